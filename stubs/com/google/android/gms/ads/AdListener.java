/*
 * Stand-in for Google Mobile Ads AdListener (the real SDK is not served here): callbacks with
 * empty default bodies. The stand-in ads never call them, since they never load or show.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
