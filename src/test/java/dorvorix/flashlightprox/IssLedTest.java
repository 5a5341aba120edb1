/*
 * Robolectric tests that drive the IssLed activity through an ActivityController and check what
 * the user would see and what happens to the camera. Each test first calls start, which sets the
 * flash feature and the camera permission before the activity is set up. The test then acts
 * through button clicks, menu items, the back key, battery broadcasts and permission answers.
 * Results are read from the camera held in the activity's camera field, from toasts and dialogs,
 * and from the intents the activity starts. The helpers answer and closeInterstitial expect a
 * permission request or an ad dialog to be pending, so they must come after the step that causes
 * it.
 */
package dorvorix.flashlightprox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class IssLedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keys of the extras that carry the permissions asked for and their answers, in both the
     * framework's permission request intent and its result intent.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * Set by start and kept so that a test can drive the later lifecycle steps itself, as
     * leavingTurnsOffAndReleases does.
     */
    private ActivityController<IssLed> controller;

    /**
     * The feature and the grant must be in place before setup(), because setup() runs the activity
     * through create, start and resume, and those steps read both of them.
     */
    private IssLed start(boolean flash, boolean granted) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(IssLed.class).setup();
        return controller.get();
    }

    /**
     * Reads the activity's camera field by reflection; it stays null until the activity opens a
     * camera.
     */
    private static Camera camera(IssLed activity) throws Exception {
        Field field = IssLed.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(activity);
    }

    /**
     * Checks two things for on: flash mode torch and a running preview. Off means flash mode off
     * and no preview, so a press that changes only one of them still fails.
     */
    private static void assertTorch(Camera camera, boolean on) {
        assertEquals(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF,
                camera.getParameters().getFlashMode());
        assertEquals(on, shadowOf(camera).isPreviewing());
    }

    /**
     * getCreatedFromResId gives the resource the drawable was loaded from, so the result can be
     * compared with R.drawable ids.
     */
    private static int image(IssLed activity) {
        return shadowOf(activity.btnswitch.getDrawable()).getCreatedFromResId();
    }

    private static CharSequence title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText();
    }

    private static void click(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        // Runs the work that the button click posted to the main looper, such as the dismissal and
        // its listeners, so their effects are in place before the asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The user answers the system's dialog that asks for the camera permission. */
    private static void answer(IssLed activity, int result) {
        // The permission request is the next activity started for a result; CAMERA must be the
        // first name asked for.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra(NAMES);
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // The results array lines up with the names by index, so the single answer belongs to
        // CAMERA.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, asked).putExtra(RESULTS, new int[]{result}));
    }

    /** Closes the stand-in's interstitial that is showing, as its user would. */
    private static void closeInterstitial() {
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        // The positive button dismisses the ad dialog; idling then runs its dismiss listener,
        // which clears the loaded flag and calls onAdClosed.
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ad.isShowing());
    }

    @Test
    public void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IssLed.class.getName(), launch.getComponent().getClassName());
        // Sent as sticky before start, so the receiver the activity registers during setup gets
        // level 57 without any further broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        IssLed activity = start(true, true);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(R.drawable.ledclose, image(activity));
        ProgressBar bar = activity.findViewById(R.id.progressbar);
        assertEquals(100, bar.getMax());
        assertEquals(57, bar.getProgress());
        // The expected text keeps the activity's exact spelling, "Battey".
        assertEquals("Battey Level: 57%", ((TextView) activity.findViewById(R.id.btytxt)).getText().toString());
        assertEquals("Ad banner", activity.issadd.getText().toString());
        // The menu was already built during setup, so the sensorcheck item exists without opening
        // the menu.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.sensorcheck));
    }

    @Test
    public void batteryLevelIsShownOnEachChange() {
        IssLed activity = start(true, true);
        ProgressBar bar = activity.findViewById(R.id.progressbar);
        TextView text = activity.findViewById(R.id.btytxt);

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        ShadowLooper.idleMainLooper();
        assertEquals(80, bar.getProgress());
        assertEquals("Battey Level: 80%", text.getText().toString());

        // An intent without EXTRA_LEVEL yields 0 here: both the bar and the text drop from 80 to
        // 0.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, bar.getProgress());
        assertEquals("Battey Level: 0%", text.getText().toString());
    }

    @Test
    public void grantedPermissionOpensTheCameraAndLightsTheTorch() throws Exception {
        IssLed activity = start(true, false);
        assertNull(camera(activity));
        // The shadow grant is made before the answer, so the app's own permission state matches
        // the GRANTED result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("Permission Granted Sucessfully", ShadowToast.getTextOfLatestToast());
        // Unlike a grant made before start, a grant by answer lights the torch at once.
        assertTorch(camera(activity), true);
    }

    @Test
    public void deniedPermissionIsAskedForAgainOnThePress() throws Exception {
        IssLed activity = start(true, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());

        // A press without the permission shows a toast and asks again; a second denial still
        // leaves no camera opened.
        activity.btnswitch.performClick();
        assertEquals("Permission Must Need to Access Camera", ShadowToast.getTextOfLatestToast());
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(camera(activity));
    }

    @Test
    public void grantedBeforeStartOnlyOpensTheCameraAndEachPressFlipsTheTorch() throws Exception {
        IssLed activity = start(true, true);
        // With the permission granted before start, no request is made; the camera is opened but
        // the preview is not running, so the torch is off.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Camera camera = camera(activity);
        assertFalse(shadowOf(camera).isPreviewing());

        activity.btnswitch.performClick();
        assertTorch(camera, true);
        assertEquals(R.drawable.ledopen, image(activity));
        // Turning the torch on shows the ad dialog, and closeInterstitial fails if none is
        // showing.
        closeInterstitial();

        activity.btnswitch.performClick();
        assertTorch(camera, false);
        assertEquals(R.drawable.ledclose, image(activity));
    }

    @Test
    public void switchingOffBeforeOnShowsTheFailure() {
        // Calls off() directly, before any press has turned the torch on.
        start(true, true).off();
        assertEquals("Something Goes Wrong To OFF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFlashSaysSoAndOkCloses() {
        // Without the flash feature, setup shows a dialog titled Information; the positive button
        // finishes the activity.
        IssLed activity = start(false, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Information", title(dialog).toString());
        assertFalse(activity.isFinishing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheMessageThroughAChooser() {
        IssLed activity = start(true, true);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The expected text includes the trailing newline and space exactly.
        assertEquals("Flashlight Pro X Please Install and Share:\n ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsOpensTheStore() {
        IssLed activity = start(true, true);
        shadowOf(activity).clickMenuItem(R.id.rateus);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps", view.getDataString());
    }

    @Test
    public void sensorCheckShowsTheInterstitialAndANewOneIsLoadedWhenItCloses() {
        IssLed activity = start(true, true);
        shadowOf(activity).clickMenuItem(R.id.sensorcheck);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        closeInterstitial();

        shadowOf(activity).clickMenuItem(R.id.sensorcheck);
        // show() does nothing unless an ad is loaded, and closing the dialog clears that flag. A
        // new dialog therefore proves that onAdClosed loaded a fresh ad.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backAsksAndYesTurnsOffReleasesAndCloses() throws Exception {
        IssLed activity = start(true, true);
        Camera camera = camera(activity);
        activity.btnswitch.performClick();
        closeInterstitial();

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit Confirmation", title(dialog).toString());
        // The negative button only closes the dialog; the activity keeps running with the torch
        // still on.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTorch(camera, true);

        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTorch(camera, false);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTurnsOffAndReleases() throws Exception {
        IssLed activity = start(true, true);
        Camera camera = camera(activity);
        activity.btnswitch.performClick();
        closeInterstitial();
        // The activity is driven through pause, stop and destroy. Afterwards the torch must be
        // off, the camera released, and no receiver left registered for battery changes.
        controller.pause().stop().destroy();
        assertTorch(camera, false);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }
}
