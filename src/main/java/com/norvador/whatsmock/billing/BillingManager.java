/*
 * Runs in-app purchases through the Play billing AIDL service and stores unlock flags in
 * PreferenceStore. serviceConnection fills billingService when bound and fires a one-shot ready
 * listener. purchaseAdFree and purchaseProUpgrade store the caller's listener and start a
 * PurchaseRequestThread, which asks the service for a buy bundle and posts it back through
 * ResponseHandler to handlePurchaseResult. That method updates flags and notifies the listener.
 * launchPurchaseFlow starts the bundle's intent with request code 1001, and handleActivityResult
 * reads the returned purchase JSON to set the unlock flags. The context field, set by the purchase
 * methods, is also used by the ad-frequency methods.
 */
package com.norvador.whatsmock.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;

import org.json.JSONObject;

public class BillingManager {

    /**
     * Null until the service connects and again after a disconnect; purchase threads receive
     * whatever value it has when they start.
     */
    public IInAppBillingService billingService = null;

    /**
     * Last context passed to a purchase method; handlePurchaseResult and the ad-frequency methods
     * write and read preferences through it.
     */
    private Context context;
    private static BillingManager instance;
    private Handler responseHandler;
    /**
     * Set only when a purchase request actually starts, and cleared after a result is handled,
     * except in the null-data branch.
     */
    private PurchaseListener purchaseListener;
    private OnBillingReadyListener billingReadyListener;

    public interface PurchaseListener {
        void onPurchaseSuccess(Bundle data, int purchaseType);
        void onPurchaseFailed(String reason);
        void onAlreadyPurchased(int which);
    }

    public interface OnBillingReadyListener {
        void onBillingConnected();
    }

    /**
     * The Handler's no-argument constructor binds it to the calling thread's Looper, so the first
     * getInstance call fixes the thread on which purchase results are handled.
     */
    private BillingManager() {
        responseHandler = new ResponseHandler();
    }

    /**
     * On connect, the service binder is wrapped and a pending ready listener is called once, then
     * cleared.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLogger.logError("onServiceDisconnected");
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);

            if(billingReadyListener != null){
                billingReadyListener.onBillingConnected();
                billingReadyListener = null;
            }

            AppLogger.logError("onServiceConnected");
        }
    };

    /**
     * msg.what supplies purchaseType: 1 means ad-free and 2 means pro.
     */
    private void handlePurchaseResult(Bundle data, int purchaseType) {
        if (data != null) {
            int value = data.getInt("RESPONSE_CODE", 0);
            if (value == 7) {
                // Already owned the product
                setAdFree(context, true);
                VideoAdManager.getInstance().setAdFree(true);
                if (purchaseType == 2) {
                    setProUpgraded(context, true);
                }
                if(purchaseListener != null){
                    purchaseListener.onAlreadyPurchased(purchaseType);
                }
            } else {
                // The two different defaults matter: when getBuyIntent failed, the message carries
                // no bundle, Message.getData returns an empty one, the first lookup gives 0 (not
                // 7) and this one gives -1, which lands in the "Unlock failed..." branch.
                int code = data.getInt("RESPONSE_CODE", -1);
                // A 0 code means the service returned a buy bundle; the matching flag is written
                // false and the bundle is passed to the listener.
                if (code == 0) {
                    if (purchaseType == 1) {
                        setAdFree(context, false);
                    } else if (purchaseType == 2) {
                        setProUpgraded(context, false);
                    }
                    if(purchaseListener != null){
                        purchaseListener.onPurchaseSuccess(data, purchaseType);
                    }
                } else {
                    if(purchaseListener != null){
                        purchaseListener.onPurchaseFailed("Unlock failed...");
                    }
                }
            }
        } else {
            // Returns before the listener is cleared, so it stays registered in this case.
            if(purchaseListener != null){
                purchaseListener.onPurchaseFailed("Data is null...");
            }
            return;
        }

        purchaseListener = null;
    }

    /**
     * Created on first call; that first call also decides the response handler's thread.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public boolean isAdFree(Context context) {
        return PreferenceStore.getInstance(context).isNoAdsUnlocked();
    }

    public void setAdFree(Context context, boolean adFree) {
        PreferenceStore.getInstance(context).setNoAdsUnlocked(adFree);
    }

    public boolean isProUpgraded(Context context) {
        return PreferenceStore.getInstance(context).isProUnlocked();
    }

    public boolean hasAdFree(Context context){
        return isAdFree(context);
    }

    public void setProUpgraded(Context context, boolean proUpgraded){
        PreferenceStore.getInstance(context).setProUnlocked(proUpgraded);
    }

    /**
     * An existing ad-free flag reports onAlreadyPurchased(1) at once, without a network check or
     * service call; with no network the listener hears "No Internet" and is not stored.
     */
    public void purchaseAdFree(final Context context, PurchaseListener listener){
        this.context = context;
        if( isAdFree(context) ) {
            if(listener != null){
                listener.onAlreadyPurchased(1);
            }
        }else{
            if(UiUtils.isNetworkAvailable(context)) {
                this.purchaseListener = listener;
                new PurchaseRequestThread(1, context.getPackageName(), "payload",
                        billingService, responseHandler).start();
            }else {
                if(listener != null){
                    listener.onPurchaseFailed("No Internet");
                }
            }
        }
    }

    /**
     * Short-circuits on the ad-free flag, not the pro flag, so any ad-free owner gets
     * onAlreadyPurchased(2) and no request is made.
     */
    public void purchaseProUpgrade(final Context context, PurchaseListener listener) {

        this.context = context;

        if (hasAdFree(context)) {
            if(listener != null){
                listener.onAlreadyPurchased(2);
            }
        } else {

            if(UiUtils.isNetworkAvailable(context)) {
                this.purchaseListener = listener;
                new PurchaseRequestThread(2, context.getPackageName(), "payload",
                        billingService, responseHandler).start();
            }else {
                if(listener !=null ){
                    listener.onPurchaseFailed("No Internet");
                }
            }
        }
    }

    /**
     * Does nothing when the bundle lacks a BUY_INTENT; request code 1001 must match the one
     * handleActivityResult checks.
     */
    public void launchPurchaseFlow(Activity activity, Bundle buyIntentBundle) throws IntentSender.SendIntentException {
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        if (pendingIntent != null && pendingIntent.getIntentSender() != null) {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), 0, 0, 0);
        }
    }

    /**
     * Example: JSON with productId "ad_free_upgrade" gives 1 and sets ad-free; the pro product id
     * gives 2 and sets both ad-free and pro; any other id, a JSON error, another request code or a
     * non-OK result gives -1 and writes nothing.
     */
    public int handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // -1 : failed
        // 1  : ad free
        // 2  : pro upgraded
        int which = -1;
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (purchaseData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    String productId = jsonObject.getString("productId");
                    if ("ad_free_upgrade".equals(productId)) {
                        which = 1;
                    } else if ("com.norvador.whatsmock.pro_upgrade".equals(productId)) {
                        which = 2;
                    }
                    if (which == 2 || which == 1) {
                        setAdFree(context, true);
                        VideoAdManager.getInstance().setAdFree(true);
                        if (which == 2) {
                            setProUpgraded(context, true);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return which;
    }

    /**
     * Bridges the worker thread back to the handler's thread; msg.what carries the purchase type.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            handlePurchaseResult(data, msg.what);
        }
    }

    /**
     * Runs the blocking getBuyIntent call off the caller's thread and always posts one reply
     * message.
     */
    private static class PurchaseRequestThread extends Thread {

        private int messageWhat;
        private String productId;
        private String packageName;
        private String payload;
        private IInAppBillingService billingService;
        private Handler replyHandler;

        public PurchaseRequestThread(int purchaseType, String packageName,
                                     String extraData, IInAppBillingService service,
                                     Handler replyHandler){
            messageWhat = purchaseType;
            // Any other type leaves productId null.
            if(purchaseType == 1){
                productId = "ad_free_upgrade";
            }else if(purchaseType == 2){
                productId = "com.norvador.whatsmock.pro_upgrade";
            }
            this.packageName = packageName;
            this.payload = extraData;
            this.billingService = service;
            this.replyHandler = replyHandler;
        }

        @Override
        public void run() {
            super.run();

            Bundle data = null;
            try{
                // Uses billing API version 3 and product type "inapp"; any failure, including a
                // null service, leaves data null.
                data = billingService.getBuyIntent(3, packageName, productId,
                        "inapp", payload);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try{
                // A message is sent even without data, so handlePurchaseResult always runs and the
                // listener always hears back.
                Message msg = Message.obtain();
                if(data != null){
                    msg.setData(data);
                }
                msg.what = messageWhat;
                if(replyHandler != null){
                    replyHandler.sendMessage(msg);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }

    /**
     * One-shot: cleared after it fires, and not called if the service is already connected when it
     * is set.
     */
    public void setBillingReadyListener(OnBillingReadyListener billingReadyListener) {
        this.billingReadyListener = billingReadyListener;
    }

    /**
     * Consumes the test product on a background thread; a 0 response clears the stored unlock
     * flags.
     */
    public void consumeTestPurchase(final Context context) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                String productId = "inapp:"+context.getPackageName()+":android.test.purchased";
                try{
                    int response = billingService.consumePurchase(3, context.getPackageName(), productId);
                    if(response == 0){
                        PreferenceStore.getInstance(context).clearUnlockFlags();
                    }
                }catch (RemoteException ex){
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fallback order: preferences, then the MediaStorage temp value, then 50; a negative value
     * means unset, so -1 and -1 yield 50.
     */
    public int getAdFrequency() {
        int frequency = PreferenceStore.getInstance(context).getFreeAutoMessageCount();
        if(frequency < 0){
            frequency = MediaStorage.getInstance().readTempValue();
            if(frequency < 0){
                frequency = 50;
            }
        }
        return frequency;
    }

    /**
     * Writes both stores so getAdFrequency can recover the value from either one.
     */
    public void setAdFrequency(int count) {
        PreferenceStore.getInstance(context).setFreeAutoMessageCount(count);
        MediaStorage.getInstance().saveTempValue(count);
    }
}
