/*
 * Stand-in for Google Mobile Ads RewardedVideoAd (the real SDK is not served here): the
 * instance from MobileAds.getRewardedVideoAdInstance never loads, shows or rewards anything.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    boolean isLoaded();

    void loadAd(String adUnitId, AdRequest request);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
