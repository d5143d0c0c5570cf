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

    private int callCount = 0;
    private String adUnitId;
    private InterstitialAd interstitialAd;
    private AdListener interstitialListener;
    private int interstitialCount = 0;
    private boolean adFree = false;

    private VideoAdManager() {

    }

    public static VideoAdManager getInstance() {
        if(instance == null){
            instance = new VideoAdManager();
        }
        return instance;
    }

    public void init(Context context){
        adFree = PreferenceStore.getInstance(context).isNoAdsUnlocked();
        adUnitId = context.getString(R.string.video_support_ad_id);
        interstitialListener = new AdListener() {
            @Override
            public void a() {
                super.a();
                reloadInterstitialAd();
            }

            @Override
            public void b() {
                super.b();
                reloadInterstitialAd();
            }
        };
        loadRewardedAd(context);
        createInterstitialAd(context);
    }

    private void reloadInterstitialAd() {
        try{
            if(interstitialAd != null){
                interstitialAd.a(new AdRequest.Builder().a());
                AppLogger.logError("InterstitialAd onAdClosed");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private boolean loadRewardedAd(Context context){
        try{
            if(rewardedAd == null){
                rewardedAd = MobileAds.a(context);
                setRewardListener(this);
            }
            if(!rewardedAd.a()){
                rewardedAd.a(adUnitId,new AdRequest.Builder().a());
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
            rewardedAd.a(listener);
        }
    }

    public boolean showRewardedAd(Context context, boolean forcedShow) {
        try{
            if(forcedShow){
                if(loadRewardedAd(context)){
                    rewardedAd.b();
                    callCount = 0;
                    return true;
                }
            }else {
                callCount = callCount + 1;
                if(callCount > 23){
                    if(loadRewardedAd(context)){
                        if(interstitialCount > 4){
                            rewardedAd.b();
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

    private boolean isInterstitialReady(Context context) {
        try{
            if(interstitialAd == null){
                createInterstitialAd(context);
            }
            if(interstitialAd != null){
                if(!interstitialAd.a()){
                    if(!interstitialAd.b()){
                        interstitialAd.a(new AdRequest.Builder().a());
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

    public boolean showInterstitialAd(Context context){
        try{
            interstitialCount = interstitialCount + 1;

            if(interstitialCount > 13){
                if(isInterstitialReady(context)){
                    if(callCount > 4){
                        interstitialAd.c();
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

    private void createInterstitialAd(Context context){
        try{
            if(interstitialAd == null){
                interstitialAd = new InterstitialAd(context);
                interstitialAd.a(context.getString(R.string.interstitial_ad));
                interstitialAd.a(interstitialListener);
            }
            interstitialAd.a(new AdRequest.Builder().a());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void pauseRewardedAd(Context context){
        if(rewardedAd != null){
            rewardedAd.b(context);
        }
    }

    public void resumeRewardedAd(Context context){
        if(rewardedAd != null){
            rewardedAd.a(context);
        }
    }

    public void destroyRewardedAd(Context context){
        if(rewardedAd != null){
            rewardedAd.c(context);
            rewardedAd = null;
        }
    }

    private void reloadVideoAd() {
        try{
            if(rewardedAd != null){
                rewardedAd.a(adUnitId,new AdRequest.Builder().a());
                AppLogger.logError("videoAd forceLoadVideoAd");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void b() {
        AppLogger.logError("onRewardedVideoAdLoaded");
    }

    @Override
    public void c() {
        AppLogger.logError("onRewardedVideoAdOpened");
    }

    @Override
    public void d() {
        AppLogger.logError("onRewardedVideoStarted");
    }

    @Override
    public void e() {
        AppLogger.logError("onRewardedVideoAdClosed");
        reloadVideoAd();
    }

    @Override
    public void g() {

    }

    @Override
    public void a(RewardItem rewardItem) {
        AppLogger.logError("onRewarded");
        callCount = 0;
        interstitialCount = 0;
        Analytics.sendSupportVideoAnalytics2("RewardVideo", Analytics.ActionType.VIEW);
        reloadVideoAd();
    }

    @Override
    public void f() {
        AppLogger.logError("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void a(int i) {
        AppLogger.logError("onRewardedVideoAdFailedToLoad");
        reloadVideoAd();
    }

    public boolean getAdFree() {
        return adFree;
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    public void resetRewardedAd(Context context) {
        try{
            if(rewardedAd != null){
                rewardedAd.a(context);
                rewardedAd.c(context);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
