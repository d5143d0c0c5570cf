/*
 * Stand-in for Google Mobile Ads MobileAds (the real SDK is not served here): initialises nothing
 * and hands out a rewarded video ad that never loads, never shows and never rewards.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: there is no ad network to initialise. */
    public static void initialize(Context context, String applicationCode) {
    }

    /** Returns a new rewarded video ad that never loads. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new NoRewardedVideoAd();
    }

    /**
     * A rewarded video ad with no inventory: isLoaded() is always false, show() shows nothing and
     * the listener is never called. In particular it never gets onRewarded, and it does not get
     * onRewardedVideoAdFailedToLoad either, because a listener that reloads on failure (as the
     * app's VideoAdManager does) would then spin in an endless load/fail loop.
     */
    private static final class NoRewardedVideoAd implements RewardedVideoAd {

        private RewardedVideoAdListener listener;

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void show() {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            listener = null;
        }
    }
}
