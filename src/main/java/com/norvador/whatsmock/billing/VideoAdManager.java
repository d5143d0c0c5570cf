/*
 * Holds one rewarded video ad and one interstitial ad from Google Mobile Ads behind a lazy
 * singleton, and paces how often each is shown. init must run first: it reads the ad-free flag and
 * the rewarded unit id, builds the interstitial listener and starts loading both ads. Each show
 * method bumps its own counter and shows only once that counter passes a threshold and the other
 * counter passes a small one; a show resets the shown counter. The manager is its own rewarded
 * listener: it reloads after a close, a failed load or a reward, and a reward resets both
 * counters.
 */
package com.norvador.whatsmock.billing;

import android.content.Context;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.utils.AppLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class VideoAdManager implements RewardedVideoAdListener {

    private static VideoAdManager instance;
    private RewardedVideoAd rewardedAd;

    /**
     * Counts non-forced showRewardedAd calls since the last rewarded show or reward;
     * showInterstitialAd also requires it to be above 4.
     */
    private int callCount = 0;
    private String adUnitId;
    private InterstitialAd interstitialAd;
    private AdListener interstitialListener;
    /**
     * Counts showInterstitialAd calls since the last interstitial show or reward; a non-forced
     * rewarded show also requires it to be above 4.
     */
    private int interstitialCount = 0;
    /**
     * Seeded from preferences in init and updated by BillingManager through setAdFree.
     */
    private boolean adFree = false;

    private VideoAdManager() {

    }

    public static VideoAdManager getInstance() {
        if(instance == null){
            instance = new VideoAdManager();
        }
        return instance;
    }

    /**
     * Order matters: adUnitId must be read before loadRewardedAd uses it, and the listener must
     * exist before createInterstitialAd attaches it.
     */
    public void init(Context context){
        adFree = PreferenceStore.getInstance(context).isNoAdsUnlocked();
        adUnitId = context.getString(R.string.video_support_ad_id);
        // Reloads after close or when the user leaves the app, so a later show can find a loaded
        // ad.
        interstitialListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                reloadInterstitialAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                reloadInterstitialAd();
            }
        };
        loadRewardedAd(context);
        createInterstitialAd(context);
    }

    private void reloadInterstitialAd() {
        try{
            if(interstitialAd != null){
                interstitialAd.loadAd(new AdRequest.Builder().build());
                AppLogger.logError("InterstitialAd onAdClosed");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates the ad object on first use and registers this class as its listener; it returns true
     * only if an ad is already loaded, otherwise it starts a load and returns false.
     */
    private boolean loadRewardedAd(Context context){
        try{
            if(rewardedAd == null){
                rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
                setRewardListener(this);
            }
            if(!rewardedAd.isLoaded()){
                rewardedAd.loadAd(adUnitId,new AdRequest.Builder().build());
            }else {
                return true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    public void setRewardListener(RewardedVideoAdListener listener){
        if(rewardedAd != null){
            rewardedAd.setRewardedVideoAdListener(listener);
        }
    }

    /**
     * Forced: shows whenever an ad is loaded. Non-forced example: from a reset, the 24th call
     * makes callCount 24 (above 23); it shows only if an ad is loaded and interstitialCount is at
     * least 5, otherwise later calls keep retrying.
     */
    public boolean showRewardedAd(Context context, boolean forcedShow) {
        try{
            if(forcedShow){
                if(loadRewardedAd(context)){
                    rewardedAd.show();
                    callCount = 0;
                    return true;
                }
            }else {
                callCount = callCount + 1;
                if(callCount > 23){
                    if(loadRewardedAd(context)){
                        if(interstitialCount > 4){
                            rewardedAd.show();
                            callCount = 0;
                            return true;
                        }
                    }
                }
            }
            return false;
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the interstitial if needed and starts a load only when one is neither loaded nor
     * loading; returns true only for a loaded ad.
     */
    public boolean isInterstitialReady(Context context) {
        try{
            if(interstitialAd == null){
                createInterstitialAd(context);
            }
            if(interstitialAd != null){
                if(!interstitialAd.isLoaded()){
                    if(!interstitialAd.isLoading()){
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    return false;
                }else {
                    return true;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * From a reset, the 14th call makes interstitialCount 14 (above 13); it also needs a loaded ad
     * and callCount above 4. Because showing resets interstitialCount, a non-forced rewarded show
     * is then blocked until five more calls here.
     */
    public boolean showInterstitialAd(Context context){
        try{
            interstitialCount = interstitialCount + 1;

            if(interstitialCount > 13){
                if(isInterstitialReady(context)){
                    if(callCount > 4){
                        interstitialAd.show();
                        interstitialCount = 0;
                        return true;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the interstitial only once, but starts a new load on every call.
     */
    private void createInterstitialAd(Context context){
        try{
            if(interstitialAd == null){
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad));
                interstitialAd.setAdListener(interstitialListener);
            }
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void pauseRewardedAd(Context context){
        if(rewardedAd != null){
            rewardedAd.pause(context);
        }
    }

    public void resumeRewardedAd(Context context){
        if(rewardedAd != null){
            rewardedAd.resume(context);
        }
    }

    /**
     * Clearing the reference makes the next loadRewardedAd create a new ad and register the
     * listener again.
     */
    public void destroyRewardedAd(Context context){
        if(rewardedAd != null){
            rewardedAd.destroy(context);
            rewardedAd = null;
        }
    }

    /**
     * Unlike loadRewardedAd, starts a load even if an ad is already loaded.
     */
    private void reloadVideoAd() {
        try{
            if(rewardedAd != null){
                rewardedAd.loadAd(adUnitId,new AdRequest.Builder().build());
                AppLogger.logError("videoAd forceLoadVideoAd");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        AppLogger.logError("onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        AppLogger.logError("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        AppLogger.logError("onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        AppLogger.logError("onRewardedVideoAdClosed");
        reloadVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Resets both counters, so both thresholds must build up again, records a support-video view,
     * and loads the next ad.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        AppLogger.logError("onRewarded");
        callCount = 0;
        interstitialCount = 0;
        Analytics.sendSupportVideoAnalytics2("RewardVideo", Analytics.ActionType.VIEW);
        reloadVideoAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        AppLogger.logError("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // A failed load starts another load right away.
        AppLogger.logError("onRewardedVideoAdFailedToLoad");
        reloadVideoAd();
    }

    public boolean getAdFree() {
        return adFree;
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    /**
     * Resumes and then destroys the ad, and clears the reference so the next load builds a fresh
     * one.
     */
    public void resetRewardedAd(Context context) {
        try{
            if(rewardedAd != null){
                rewardedAd.resume(context);
                rewardedAd.destroy(context);
                rewardedAd = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
