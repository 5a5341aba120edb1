/*
 * Turns the camera flash into a torch switched by one image button, and also shows a banner ad, an
 * interstitial ad and a live battery level. onCreate checks for a flash, then opens the camera,
 * either directly or once the runtime camera permission is granted through askPermission and
 * onRequestPermissionsResult. on and off share the camera, its parameters and the status flag, and
 * off reuses the parameters fetched by on. The battery receiver registered in onCreate is
 * unregistered in onDestroy, which also releases the camera.
 */
package dorvorix.flashlightprox;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class IssLed extends AppCompatActivity {
    /**
     * True once on() has set torch mode; the button toggles on it, and onDestroy and the exit
     * dialog call off() only when it is true.
     */
    private boolean status;
    private InterstitialAd issInteradd;
    AdView issadd;
    SurfaceTexture mPreviewTexture;
    ImageButton btnswitch;
    /**
     * Null until opened; every open site checks for null first, so at most one Camera is held, and
     * each release sets it back to null.
     */
    private Camera camera = null;
    /**
     * Filled only by on(); off() reuses this object, so off() before any on() throws a
     * NullPointerException, which off() catches and shows as a toast.
     */
    Camera.Parameters parms = null;
    /**
     * onRequestPermissionsResult never compares against this code; it reads only the first grant
     * result.
     */
    final int REQUEST_FOR_FLASH = 2;
    /**
     * Starts true so on() works on devices below M, where no runtime request is made; a denial
     * sets it false, and on() then asks again instead of lighting.
     */
    boolean check = true;
    boolean present = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering; the matching unregister is in onDestroy.
        registerReceiver(this.btcast, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        issadd = findViewById(R.id.iss_banner_AdView);
        btnswitch = findViewById(R.id.btnswitch);

        //CREATE AD
        AdRequest adRequest = new AdRequest.Builder().build();
        issadd.loadAd(adRequest);

        //CREATE AD
        issInteradd = new InterstitialAd(this);
        issInteradd.setAdUnitId(getResources().getString(R.string.iss_Inter_id));
        // Reloading after each close lets the next isLoaded() check succeed again.
        issInteradd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        //check Camera Feature
        present = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (present) {
            //ON
            try {
                // On M and above, askPermission either shows the request, with the torch then lit
                // in onRequestPermissionsResult, or, when already granted, only opens the camera
                // and leaves the torch off until the button is pressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    askPermission(Manifest.permission.CAMERA, REQUEST_FOR_FLASH);
                } else {
                    if (camera == null) {

                        camera = Camera.open();
                        on();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(IssLed.this, "camera " + e, Toast.LENGTH_SHORT).show();
            }
            //ON

            //Click Event
            btnswitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles on the last state set by on() or off(), not on the actual flash
                    // hardware.
                    if (status) {
                        //OFF
                        off();

                    } else {
                        //ON
                        on();

                    }
                }
            });
            //Click Event

        } else {
            // Without a flash, the button gets no listener and the dialog's OK button closes the
            // activity.
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
            alertbuilder.setTitle("Information");
            alertbuilder.setMessage("Sorry FlashLight Is not Available In This Device");
            alertbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    IssLed.this.finish();
                }
            });
            AlertDialog alert = alertbuilder.create();
            alert.show();
        }

    }

    //asking Permission For Marshmallow and Above
    public void askPermission(String permission, int requestcode) {
        // On a grant, the answer arrives asynchronously in onRequestPermissionsResult; otherwise
        // the camera is opened right here.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{permission}
                    , requestcode);
        else {
            if (camera == null) {
                camera = Camera.open();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            check = true;
            Toast.makeText(this, "Permission Granted Sucessfully", Toast.LENGTH_SHORT).show();
            //ON
            if (camera == null) {
                camera = Camera.open();
                on();
            }
            //ON

        } else {
            check = false;
            Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();

        }
    }

    //permission end

    //on function
    public void on() {
        // check is false only after a denial; otherwise the flash is set up.
        if (check) {
            try {
                btnswitch.setImageResource(R.drawable.ledopen);
                // Parameters are fetched fresh on each call and kept in parms for off().
                parms = camera.getParameters();
                parms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parms);
                status = true;
                // The preview needs a target before startPreview can run. A texture with name 0
                // serves as one and is never drawn; it is made on the first call and reused.
                if (mPreviewTexture == null) {
                    mPreviewTexture = new SurfaceTexture(0);
                }
                // A failure to set the texture is ignored; any error from startPreview goes to the
                // outer catch and its toast.
                try {
                    camera.setPreviewTexture(mPreviewTexture);
                } catch (IOException ex) {
                }
                camera.startPreview();
                status = true;
                // The interstitial is shown each time the torch comes on, if one has finished
                // loading.
                if (issInteradd.isLoaded()) {
                    issInteradd.show();
                }
            } catch (Exception e) {
                Toast.makeText(IssLed.this, "Something Goes Wrong To ON", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(IssLed.this, "Permission Must Need to Access Camera", Toast.LENGTH_SHORT).show();
            // Below M, check never turns false, so the re-request applies only on M and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                askPermission(Manifest.permission.CAMERA, REQUEST_FOR_FLASH);
            }
        }

    }
    //on function end

    //off function
    public void off() {
        try {
            btnswitch.setImageResource(R.drawable.ledclose);
            // Reuses the parameters stored by the last on() call.
            parms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parms);
            // Stopping the preview after clearing torch mode leaves the camera open, so on() can
            // reuse it.
            camera.stopPreview();
            status = false;
        } catch (Exception e) {
            Toast.makeText(IssLed.this, "Something Goes Wrong To OFF", Toast.LENGTH_SHORT).show();
        }
    }
    //off functio end

    //CREATING THE MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_menu, menu);
        return super.onCreateOptionsMenu(menu);


    }

    //SELECTING MENU ITEMS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item sets flag; the other two items still fall through to the superclass
        // result after acting.
        boolean flag = false;
        int id = item.getItemId();


        if (id == R.id.share) {
            String message = "Flashlight Pro X Please Install and Share:\n ";
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_TEXT, message);

            startActivity(Intent.createChooser(shareIntent, "Select "));
            flag = true;
        } else if (id == R.id.sensorcheck) {
            if (issInteradd.isLoaded()) {
                issInteradd.show();
            }
        } else if (id == R.id.rateus) {
            // Opens the store page in any app that handles a VIEW intent for the URL.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps"));
            startActivity(i);
        }
        return flag ? flag : super.onOptionsItemSelected(item);

    }

    //DESTROYING APP
    @Override
    protected void onDestroy() {
        // The torch is turned off while the camera is still held, before release.
        if (status) {
            off();
        }
        // Release errors are swallowed so that unregistering the receiver and super.onDestroy
        // still run.
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ex) {


        }
        unregisterReceiver(btcast);
        super.onDestroy();
    }


    //BACK BUTTON
    @Override
    public void onBackPressed() {
        AlertDialog.Builder qazi = new AlertDialog.Builder(IssLed.this);
        qazi.setTitle("Exit Confirmation");
        qazi.setMessage("Are You Sure To Exit!");
        qazi.setCancelable(true);
        qazi.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        qazi.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Same shutdown as onDestroy; after this, onDestroy finds status false and camera
                // null and skips both steps.
                if (status) {
                    off();
                }
                try {
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                } catch (Exception ex) {

                }
                //finish the app now
                IssLed.this.finish();
            }
        });
        AlertDialog qasmi = qazi.create();
        qasmi.show();
    }

    //NEW AD GENRATE
    private void requestNewInterstitial() {
        // Each call starts a new load; the ad can be shown only once isLoaded() turns true.
        AdRequest adRequest = new AdRequest.Builder().build();
        issInteradd.loadAd(adRequest);
    }


    //battery level receiver
    private BroadcastReceiver btcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw level extra, 0 when absent, goes straight to the bar and the text; for
            // example level 57 sets progress 57 and shows 57%.
            int levelbty = intent.getIntExtra("level", 0);
            // Views are looked up again on every broadcast rather than cached.
            ProgressBar br = findViewById(R.id.progressbar);
            br.setProgress(levelbty);
            TextView t = findViewById(R.id.btytxt);
            t.setText("Battey Level: " + Integer.toString(levelbty) + "%");
        }
    };



}
