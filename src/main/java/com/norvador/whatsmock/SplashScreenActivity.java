/*
 * Launch screen that may run an in-app billing check before moving on. If the app is not upgraded,
 * it binds the store's billing service and waits for BillingManager callbacks. A connection
 * triggers purchaseAdFree, and each purchase outcome unbinds and schedules navigation. Navigation
 * runs after 1 second when the intro is complete and after 2 seconds otherwise. It finishes this
 * screen and opens MainActivity; on first run it may first clear the media folders and then marks
 * the intro complete.
 */
package com.norvador.whatsmock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.BillingManager;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.MediaStorage;

public class SplashScreenActivity extends AppCompatActivity implements BillingManager.OnBillingReadyListener, BillingManager.PurchaseListener {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window flags are added before super.onCreate and setContentView so they apply to the
        // first layout. A failure is only logged.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        try {
            // Any Throwable is caught here, including a missing action bar, so hiding system UI
            // can never stop the launch.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getActionBar().hide();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if(!BillingManager.getInstance().isProUpgraded(getApplicationContext())) {
            startBilling();
        }else {
            scheduleNavigation();
        }
    }

    private void startBilling() {
        try {
            BillingManager.getInstance().setBillingReadyListener(this);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // The bind is asynchronous; the flow continues in onBillingConnected. If it throws,
            // navigation is scheduled directly so the splash does not stall.
            bindService(serviceIntent, BillingManager.getInstance().serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            scheduleNavigation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void scheduleNavigation() {
        // The user's own status entry is ensured on every launch before navigation is queued.
        ChatRepository.StatusRepository.ensureMyStatusExists(getApplicationContext());
        if (AppPreferences.isIntroComplete(getApplicationContext())) {
            handler = new Handler();
            // A returning user waits 1000 ms; a first run waits 2000 ms.
            handler.postDelayed(navigateRunnable, 1000);
        }else {
            handler = new Handler();
            handler.postDelayed(navigateRunnable, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay opens nothing.
        if (handler != null) handler.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }

    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            navigate();
        }
    };

    private void navigate() {
        if (AppPreferences.isIntroComplete(getApplicationContext())) {
            // finish is called before starting MainActivity, so the splash is not left in the back
            // stack.
            finish();
            openMainActivity();
        } else {
            finish();
            openMainActivityAfterSetup();
        }
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    private void openMainActivityAfterSetup() {
        // Media folders are cleared only when both storage permissions are held. The intro is
        // marked complete either way, so the next launch takes the 1-second path.
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())
                && PermissionManager.getInstance().hasWriteStoragePermission(getApplicationContext())) {
            MediaStorage.clearFoldersAsync(true);
        }
        AppPreferences.setIntroComplete(getApplicationContext(), true);
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onBillingConnected() {
        // Runs once the billing service connects; its outcome arrives through the three listener
        // callbacks below.
        BillingManager.getInstance().purchaseAdFree(getApplicationContext(), this);
    }

    @Override
    public void onAlreadyPurchased(int responseCode) {
        unbindBilling();
        scheduleNavigation();
    }

    @Override
    public void onPurchaseSuccess(Bundle transactionData, int billingResponse) {
        unbindBilling();
        scheduleNavigation();
    }

    @Override
    public void onPurchaseFailed(String errorMessage) {
        unbindBilling();
        scheduleNavigation();
    }

    /**
     * Unbinds the service connection and nulls the BillingManager's service reference, with each
     * step guarded separately so a failed unbind still clears the reference.
     */
    private void unbindBilling() {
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
}
