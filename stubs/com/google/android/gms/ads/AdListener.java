// Stand-in for the ads SDK's AdListener: the callbacks that an ad calls back; IssLed overrides
// onAdClosed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
