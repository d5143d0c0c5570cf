/*
 * Stand-in for Google Mobile Ads InterstitialAd (the real SDK is not served here): loads and shows
 * nothing; isLoaded() and isLoading() are always false and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Requests nothing: there is no ad network behind this stand-in. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    /** Shows nothing (nothing is ever loaded). */
    public void show() {
    }
}
