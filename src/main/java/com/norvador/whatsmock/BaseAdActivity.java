/*
 * Base activity that shows or hides a layout's banner ad depending on the ad-free flag from
 * VideoAdManager, ties rewarded-ad pause, resume and teardown to the activity lifecycle, and
 * drives an in-app purchase through BillingManager. An upgrade runs as a chain: promptUpgrade
 * records pendingAction and shows a dialog, confirming binds the billing service,
 * onBillingConnected dispatches on pendingAction, onPurchaseSuccess launches the purchase flow,
 * and onActivityResult passes the outcome to BillingManager. A success code hides the banner and
 * divider, resets the rewarded ad and shows a confirmation. A static counter shared by every
 * instance makes the rewarded ad be destroyed only when the last live instance goes away.
 */
package com.norvador.whatsmock;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.Analytics;
import com.norvador.whatsmock.billing.AlertDialogHelper;
import com.norvador.whatsmock.billing.BillingManager;
import com.norvador.whatsmock.billing.VideoAdManager;
import com.norvador.whatsmock.dialogs.ActionDialog;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.FeatureUtils;
import com.norvador.whatsmock.utils.Navigator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAdActivity extends AppCompatActivity implements ActionDialog.ActionDialogListener,
        BillingManager.OnBillingReadyListener, BillingManager.PurchaseListener {

    /**
     * Shared by all subclasses: incremented in onCreate and decremented in onDestroy, so with two
     * screens open the first destroy takes it from 2 to 1 and the rewarded ad survives.
     */
    private static AtomicInteger activeCount = new AtomicInteger();

    protected boolean paused;

    /**
     * Both views are looked up in setContentView and stay null when the layout lacks R.id.adView
     * or R.id.addDivider, so every use checks for null first.
     */
    private AdView adView;
    private View adDivider;
    //actions
    private int pendingAction;

    /**
     * Set only after bindService returns without throwing, so onDestroy unbinds only when this
     * activity did the binding; cleared there so a second destroy path cannot unbind again.
     */
    private boolean billingBound = false;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ad setup is skipped for ad-free users, but the counter is still incremented so the
        // decrement in onDestroy stays balanced.
        if (!VideoAdManager.getInstance().getAdFree()) {
            VideoAdManager.getInstance().init(this);
        }
        activeCount.incrementAndGet();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The lookup must follow super.setContentView, because the ad views exist only after the
        // layout is inflated.
        super.setContentView(layoutResID);
        try{
            adView = findViewById(R.id.adView);
            adDivider = findViewById(R.id.addDivider);

            // With no banner in the layout, the divider is left untouched even for ad-free users.
            if(this.adView!=null) {
                if (!VideoAdManager.getInstance().getAdFree()) {
                    loadAd();
                } else{
                    if (adDivider != null) {
                        adDivider.setVisibility(View.GONE);
                    }
                    adView.setVisibility(View.GONE);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void loadAd(){
         try{
            //load ad
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
             adView.loadAd(adRequest);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for ad-free users, so a banner hidden in setContentView cannot be shown again
     * from here.
     */
    protected void setAdVisible(boolean visible){
        if(!VideoAdManager.getInstance().getAdFree()) {
            if (adView != null) {
                adView.setVisibility(visible ? View.VISIBLE : View.GONE);

            }
        }
    }


    @Override
    protected void onResume() {
        // The rewarded ad is resumed before super.onResume, mirroring onPause, which pauses it
        // before super.onPause.
        if(!VideoAdManager.getInstance().getAdFree()){
            VideoAdManager.getInstance().resumeRewardedAd(this);
        }
        super.onResume();
        paused = false;
        if (!VideoAdManager.getInstance().getAdFree()) {
            // When no interstitial is ready, showRewardedAd is called with false;
            // registerProListener passes true for a video the user asked for.
            if (!VideoAdManager.getInstance().isInterstitialReady(this)) {
                VideoAdManager.getInstance().showRewardedAd(this, false);
            }

            try {
                if(adView!=null) {
                    // Reload only a banner that is not on screen and for which isLoading() reports
                    // false.
                    if (!adView.isShown() && !adView.isLoading()) {
                        loadAd();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        if(!VideoAdManager.getInstance().getAdFree()){
            VideoAdManager.getInstance().pauseRewardedAd(this);
        }
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        // decrementAndGet lowers the count and tests it in one atomic step, so only the instance
        // that brings it to 0 destroys the shared rewarded ad.
        if(activeCount.decrementAndGet() == 0 && !VideoAdManager.getInstance().getAdFree()){
            VideoAdManager.getInstance().destroyRewardedAd(this);
        }

        //unbind billing service
        if(billingBound) {
            onDismissed();
            billingBound = false;
        }

        super.onDestroy();
    }

    public boolean isPaused(){
        return paused;
    }

    protected void registerProListener(){
        try{
            // Passing true marks this as the user-requested video; any failure is printed and
            // ignored.
            VideoAdManager.getInstance().showRewardedAd(this, true);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void promptUpgrade(String message){
        // The only assignment of pendingAction, so once binding completes onBillingConnected
        // starts the ad-free purchase.
        this.pendingAction=  1;
        showUpgradeDialog(message);
    }

    private void bindBillingService(){
        try {
            // The listener is registered before bindService so the connection callback reaches
            // this activity; the same shared serviceConnection is the one onDismissed later
            // unbinds.
            BillingManager.getInstance().setBillingReadyListener(this);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, BillingManager.getInstance().serviceConnection, BIND_AUTO_CREATE);
            billingBound = true;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // BillingManager turns the raw result into a code; 1 and 2 both count as a purchase here,
        // hiding the ad views, resetting the rewarded ad and logging PURCHASED, then 1 goes
        // through the overridable onPurchaseResult while 2 shows the upgraded dialog directly,
        // each after 500 ms.
        int result = BillingManager.getInstance().handleActivityResult(getApplicationContext(), requestCode, resultCode, data);

        if (result == 1 || result == 2) {
            if (this.adView != null) {
                this.adView.setVisibility(View.GONE);
            }
            if(adDivider!=null){
                adDivider.setVisibility(View.GONE);
            }

            VideoAdManager.getInstance().resetRewardedAd(getApplicationContext());

            if(result == 1){
                Analytics.sendNoAdsUpgradeAnalytics(Analytics.ActionType.PURCHASED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPurchaseResult();
                    }
                }, 500);
            } else {
                Analytics.sendNoAdsUpgradeAnalytics(Analytics.ActionType.PURCHASED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUpgradedDialog();
                    }
                }, 500);
            }
        } else if(requestCode==6013){
            if(data!=null && data.hasExtra("CONTACT")) {
                Contact contact = data.getParcelableExtra("CONTACT");
                if (contact != null) {
                    switch (resultCode) {
                        case 1234: {
                            Navigator.openChatScreen(this, contact);
                        }
                        break;
                        case 1235: {
                            Bundle args = new Bundle();
                            args.putLong("CONTACT_ID", contact.getId());
                            Navigator.openCallScreen(this, args);
                        }
                        break;
                        case 1236: {
                            // Video: as the chat's video button, the prompt to watch a support video.
                            if (!VideoAdManager.getInstance().getAdFree()) {
                                new AlertDialog.Builder(this).setTitle(R.string.keep_us_motivated).setMessage(R.string.watch_a_video)
                                        .setPositiveButton(R.string.watch, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                registerProListener();
                                            }
                                        }).setNegativeButton(R.string.cancel, null).show();
                            }
                        }
                        break;
                        case 1237: {
                            Navigator.showContactInfo(this, contact);
                        }
                        break;
                    }
                }
            }
        }
    }

    private void showUpgradeDialog(String desc) {
        try {
            String proceedMsg = getString(R.string.proceed_pro_upgrade2);
            // desc is joined to the proceed text with no separator, so a caller must supply its
            // own trailing space or punctuation; null or empty desc shows the proceed text alone.
            String message = !TextUtils.isEmpty(desc) ? desc + proceedMsg : proceedMsg;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.pro_upgrade)
                    .setMessage(message)
                    .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Binding starts the chain that ends in onBillingConnected choosing
                            // the purchase by pendingAction.
                            bindBillingService();
                            Analytics.sendNoAdsUpgradeAnalytics(Analytics.ActionType.CLICK);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as showUpgradeDialog, but the positive button opens a store listing and logs a
     * sponsored-install click instead of binding billing.
     */
    public void showInstallDialog(String desc) {
        try {
            String installMsg = getString(R.string.proceed_pro_upgrade);
            String message = !TextUtils.isEmpty(desc) ? desc + installMsg : installMsg;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.auto_conversation)
                    .setMessage(message)
                    .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FeatureUtils.openAppInStore(getApplicationContext(), "com.friend.search_tool_number");
                            Analytics.sendSponsoredInstallsAnalytics(getString(R.string.archery_day), Analytics.ActionType.CLICK);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses may override to react to a result-1 purchase; the default shows the same dialog
     * as result 2.
     */
    protected void onPurchaseResult(){
        try{
            showUpgradedDialog();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void showUpgradedDialog() {
        try {
            // This activity is passed as the listener under id 9992, so the dialog's action lands
            // in onDialogAction, which is empty unless a subclass overrides it.
            AlertDialogHelper.getInstance().showDialog(this,
                    getString(R.string.pro_upgrade),
                    getString(R.string.pro_upgraded),
                    9992, this, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAlreadyPurchased(int purchaseType) {
        // Nothing is left to buy, so the service is unbound first; post queues each visibility
        // change on the view's UI thread whichever thread delivers this callback.
        onDismissed();
        if (this.adView != null) {
            this.adView.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) adView.setVisibility(View.GONE);
                }
            });
        }
        if (adDivider != null) {
            adDivider.post(new Runnable() {
                @Override
                public void run() {
                    if(adDivider!=null) adDivider.setVisibility(View.GONE);
                }
            });
        }

        VideoAdManager.getInstance().resetRewardedAd(getApplicationContext());
    }

    @Override
    public void onPurchaseSuccess(Bundle buyIntentBundle, int purchaseType) {
        // The bundle starts the purchase flow whose result returns through onActivityResult; the
        // service is unbound right after, whether or not a bundle arrived.
        if(buyIntentBundle!=null) {
            try {
                BillingManager.getInstance().launchPurchaseFlow(this, buyIntentBundle);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        onDismissed();
    }

    @Override
    public void onPurchaseFailed(String message) {
        onDismissed();
    }


    /**
     * Called from success, failure, already-purchased, test consumption and onDestroy; each step
     * has its own try so a failed unbind (unbindService throws IllegalArgumentException for an
     * unregistered connection) still clears billingService.
     */
    private void onDismissed() {
        //unbind billing service
        try {
            if (BillingManager.getInstance().serviceConnection != null) {
                unbindService(BillingManager.getInstance().serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            BillingManager.getInstance().billingService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 1: ad-free purchase, 2: pro upgrade, 3: consume test purchase
    @Override
    public void onBillingConnected() {
        // Any other value, including the default 0, makes no billing call.
        switch (pendingAction) {
            case 1: {
                BillingManager.getInstance().purchaseAdFree(getApplicationContext(), this);
            }
            break;
            case 2: {
                BillingManager.getInstance().purchaseProUpgrade(getApplicationContext(), this);
            }
            break;
            case 3: {
                BillingManager.getInstance().consumeTestPurchase(getApplicationContext());
                try{
                  // Blocks the calling thread for one second between consuming and unbinding.
                  Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                onDismissed();
            }
            break;
        }
    }

    /**
     * Empty here; subclasses override it to react to dialogs such as the one from
     * showUpgradedDialog.
     */
    @Override
    public void onDialogAction(ActionDialog dialog, int which) {

    }

}
