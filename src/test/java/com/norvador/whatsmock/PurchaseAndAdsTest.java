/*
 * Robolectric tests follow the billing and ad paths. They cover the splash screen binding billing,
 * the settings rows that offer the upgrade, the rewarded-video offer and the result of a buy
 * request. playAnswers registers PlayBilling, an IInAppBillingService binder, with the shadow
 * application for the billing bind intent; the app's bind then reaches it, and each getBuyIntent
 * returns the chosen response code. Tests read back started services, unbound connections,
 * intent-sender requests and dialogs through Robolectric shadows. waitFor advances the main looper
 * until a condition holds. VideoAd is put into VideoAdManager's private rewardedAd field to record
 * load and show calls.
 */
package com.norvador.whatsmock;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norvador.whatsmock.billing.BillingManager;
import com.norvador.whatsmock.billing.VideoAdManager;
import com.norvador.whatsmock.dialogs.AlertDialogFragment;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.MediaStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases and ads through the stand-ins (J1, J36, J37): the billing stand-in answers unpaid and
 * the ad stand-ins show nothing. Where a test needs Play to answer otherwise, it registers its own
 * billing binder (PlayBilling, below) for the app's bind intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseAndAdsTest extends AppTestCase {

    /**
     * The action the app binds billing with; started services are compared against it.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** Test-side Play billing: answers every buy request with one response code. */
    private static class PlayBilling extends IInAppBillingService.Stub {
        /**
         * Returned as RESPONSE_CODE. With 0 a buy intent is also added; 7, used below for an item
         * already owned, comes back without one.
         */
        final int responseCode;
        /**
         * Built once as an immutable pending intent. Its only role is to be handed back as
         * BUY_INTENT, so the app has an intent sender to start.
         */
        final PendingIntent buyIntent;
        /**
         * The SKUs requested, in call order, so tests can check what the app asked for first.
         */
        final List<String> askedFor = new ArrayList<>();

        PlayBilling(Context context, int responseCode) {
            this.responseCode = responseCode;
            buyIntent = PendingIntent.getActivity(context, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            askedFor.add(sku);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", responseCode);
            // The buy intent goes into the bundle only for code 0; for any other code the bundle
            // carries the code alone.
            if (responseCode == 0) {
                answer.putParcelable("BUY_INTENT", buyIntent);
            }
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            return 8;
        }
    }

    /**
     * Registers play as the service for a bind intent with action BIND and package
     * com.android.vending. Robolectric then hands this binder to the connection of a matching
     * bindService call.
     */
    private PlayBilling playAnswers(int responseCode) {
        PlayBilling play = new PlayBilling(app, responseCode);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        return play;
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Checks up to 200 times. Each round advances the main looper by 50 ms of virtual time and
     * sleeps 10 ms of real time so background threads can progress. If the condition never holds,
     * about 10 s of looper time later, fail(what) ends the test with that message.
     */
    private static void waitFor(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.met()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        fail(what);
    }

    /** Runs the launcher's splash screen until it starts the next screen, and returns that intent. */
    private Intent launch() throws InterruptedException {
        // The launcher intent is passed so the splash receives the same intent a real launch would
        // give it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        // A one-slot array lets the anonymous Condition store the intent it finds, since it can
        // only capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor("the splash screen never went on", new Condition() {
            public boolean met() {
                // getNextStartedActivity removes the intent it returns from the shadow's queue, so
                // later calls do not see it again.
                return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /** Opens the home screen as the splash does, for a user who has seen its tutorials. */
    private MainActivity home() throws InterruptedException {
        // Each flag is set to true before setup, so the activity starts with these tutorials
        // already marked as seen.
        for (String tutorial : new String[]{"AppName", "MainActivity", "CallLogFragment"}) {
            AppPreferences.setBooleanPreference(app, tutorial, true);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        return home;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        // The dialog may be a support or a framework AlertDialog depending on which one the app
        // built; each type has its own getButton.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
    }

    /**
     * Expects a standard message view; a dialog whose layout has no android.R.id.message throws
     * NullPointerException here.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a row of the settings page and answers the upgrade dialog with "Upgrade". */
    private void upgradeFrom(MainActivity home, int row) throws InterruptedException {
        // The row click shows the upgrade dialog at once, so latestDialog is the one it opened.
        home.findViewById(row).performClick();
        Dialog dialog = latestDialog();
        assertEquals(home.getString(R.string.proceed_pro_upgrade2), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // idle() runs the work posted by the positive button before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase step is finished once the app has unbound the billing connection.
        // BillingManager's serviceConnection object must appear in the shadow's list of unbound
        // connections.
        waitFor("the billing answer was never handled (service still bound)", new Condition() {
            public boolean met() {
                return shadowOf(app).getUnboundServiceConnections().contains(BillingManager.getInstance().serviceConnection);
            }
        });
    }

    private Activity appInfoFrom(MainActivity home) {
        // The app-info row starts AppInfoActivity; the popped intent is used to build that screen.
        home.findViewById(R.id.llAppInfo).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AppInfoActivity.class, next).setup().get();
    }

    /** J1: the splash binds billing (stand-in, unpaid), goes home and, on first run, wipes the media. */
    @Test
    public void launchBindsBillingGoesHomeAndWipesMediaOnFirstRun() throws Exception {
        // Storage permissions are granted so the file can be created in the media folder and later
        // wiped by the app.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File leftOver = new File(MediaStorage.getFolder(MediaStorage.FolderType.MEDIA), "old.png");
        leftOver.createNewFile();
        assertTrue(leftOver.exists());

        Intent next = launch();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The first started service is the billing bind: action BIND, package com.android.vending.
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(BIND, bound.getAction());
        assertEquals("com.android.vending", bound.getPackage());
        // The connection is already in the unbound list once the splash has moved on, so billing
        // was bound and released during launch.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(BillingManager.getInstance().serviceConnection));
        assertTrue(AppPreferences.isIntroComplete(app));
        // The media wipe finishes after launch, so the file is checked only after settling.
        settle();
        assertFalse(leftOver.exists());
        assertFalse(BillingManager.getInstance().isAdFree(app));
    }

    /** J36: both rows open the upgrade dialog; the buy request to the stand-in unlocks nothing. */
    @Test
    public void upgradeRowsAskToBuyAndUnpaidNothingUnlocks() throws Exception {
        MainActivity home = home();
        // The remove-ads row opens the same upgrade dialog and is declined with the negative
        // button; the pro row then goes through the full purchase path.
        home.findViewById(R.id.llRemoveAds).performClick();
        assertEquals(home.getString(R.string.proceed_pro_upgrade2), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        upgradeFrom(home, R.id.llProUpgrade);

        // The upgrade bound billing again, so the next started service is another bind with this
        // action.
        assertEquals(BIND, shadowOf(app).getNextStartedService().getAction());
        // With no buy intent in the billing answer, no intent sender is started for a purchase
        // screen.
        assertNull("no purchase screen without a buy intent", shadowOf(home).getLastIntentSenderRequest());
        assertFalse(BillingManager.getInstance().isAdFree(app));
        // A fresh home after the unpaid attempt still shows both upgrade rows, and app info still
        // shows its banner and divider.
        MainActivity again = home();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llRemoveAds).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.llProUpgrade).getVisibility());
        Activity info = appInfoFrom(again);
        assertEquals(View.VISIBLE, info.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.addDivider).getVisibility());
    }

    /** Rewarded video ad that records what the app asks of it; like the stand-in it has no inventory. */
    private static class VideoAd implements RewardedVideoAd {
        /**
         * Ad unit ids in the order loadAd received them.
         */
        final List<String> loads = new ArrayList<>();
        /**
         * The number of times show() was called.
         */
        int shows;

        /**
         * Always false, so the app never has a loaded video it could show.
         */
        public boolean isLoaded() { return false; }
        public void loadAd(String adUnitId, AdRequest request) { loads.add(adUnitId); }
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { }
        public void show() { shows++; }
        public void pause(Context context) { }
        public void resume(Context context) { }
        public void destroy(Context context) { }
    }

    /** J37: the compose button on page 0 offers a video; accepting asks the ad for it, nothing is granted. */
    @Test
    public void watchVideoOfferAsksForTheRewardedVideoAndGrantsNothing() throws Exception {
        MainActivity home = home();
        VideoAd video = new VideoAd();
        // VideoAdManager keeps its ad in the private field rewardedAd. Replacing it on the shared
        // instance lets the test see the app's load and show calls.
        Field field = VideoAdManager.class.getDeclaredField("rewardedAd");
        field.setAccessible(true);
        field.set(VideoAdManager.getInstance(), video);
        ((ViewPager) home.findViewById(R.id.vpMainViewPager)).setCurrentItem(0);

        // On page 0, clicking ibSearch opens the watch-video offer instead of search.
        home.findViewById(R.id.ibSearch).performClick();
        Dialog dialog = latestDialog();
        assertEquals(home.getString(R.string.watch_a_video), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();

        // Accepting leads to exactly one load with the video ad unit id and no show, because
        // isLoaded is always false; neither manager reports ad-free.
        assertEquals(1, video.loads.size());
        assertEquals(home.getString(R.string.video_support_ad_id), video.loads.get(0));
        assertEquals(0, video.shows);
        assertFalse(VideoAdManager.getInstance().getAdFree());
        assertFalse(BillingManager.getInstance().isAdFree(app));
    }

    /** A buy intent offered (RESPONSE_CODE 0) but not bought makes no one pro: rows stay, the splash asks again. */
    @Test
    public void buyRequestOfferedButNotBoughtLeavesTheUserUnpaid() throws Exception {
        // With code 0 the splash's request already gets a buy intent back. The first SKU it asks
        // for is ad_free_upgrade.
        PlayBilling play = playAnswers(0);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("ad_free_upgrade", play.askedFor.get(0));

        MainActivity home = home();
        upgradeFrom(home, R.id.llProUpgrade);
        // The buy intent was started for result with request code 1001. Answering RESULT_CANCELED
        // through onActivityResult leaves the user unpaid.
        ShadowActivity.IntentSenderRequest request = shadowOf(home).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        shadowOf(home).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);

        assertFalse(BillingManager.getInstance().isProUpgraded(app));
        MainActivity again = home();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llRemoveAds).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.llProUpgrade).getVisibility());
        // Started services are cleared so that the next one read is the splash's new bind and not
        // an older one.
        shadowOf(app).clearStartedServices();
        launch();
        assertEquals("the splash asks again", BIND, shadowOf(app).getNextStartedService().getAction());
    }

    /** Bought through Play (request 1001 answered): thanked, banners, the remove-ads row and the video offer go. */
    @Test
    public void boughtItemHidesBannersRowAndVideoOffer() throws Exception {
        // Code 0, so the upgrade gets a buy intent to start.
        playAnswers(0);
        MainActivity home = home();
        upgradeFrom(home, R.id.llRemoveAds);
        ShadowActivity.IntentSenderRequest request = shadowOf(home).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        // The result intent carries purchase data as a JSON string whose productId is
        // ad_free_upgrade.
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"ad_free_upgrade\"}");
        shadowOf(home).callOnActivityResult(request.requestCode, Activity.RESULT_OK, bought);
        // 600 ms of looper time lets the delayed work after the purchase run, including letting go
        // of the rewarded ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Field video = VideoAdManager.class.getDeclaredField("rewardedAd");
        video.setAccessible(true);
        assertNull("the destroyed rewarded ad is let go", video.get(VideoAdManager.getInstance()));

        // Pending transactions are run so the thank-you AlertDialogFragment is attached and can be
        // found by its class-name tag.
        home.getSupportFragmentManager().executePendingTransactions();
        AlertDialogFragment thanks = (AlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getSimpleName());
        assertNotNull("the upgraded dialog", thanks);
        thanks.dismiss(); // its OK goes on to the home tutorials, which are not this test's job
        Activity info = appInfoFrom(home);
        assertEquals(View.GONE, info.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.addDivider).getVisibility());
        MainActivity again = home();
        assertEquals(View.GONE, again.findViewById(R.id.llRemoveAds).getVisibility());
        // The latest dialog is kept from before the click. If the click shows no new dialog,
        // getLatestDialog still returns this same object.
        Dialog before = ShadowDialog.getLatestDialog();
        ((ViewPager) again.findViewById(R.id.vpMainViewPager)).setCurrentItem(0);
        again.findViewById(R.id.ibSearch).performClick();
        assertSame("no video offer once ad-free", before, ShadowDialog.getLatestDialog());
    }

    /** An item already owned (RESPONSE_CODE 7) is restored at the splash and thanked on the first home screen. */
    @Test
    public void ownedItemIsRestoredAtFirstLaunchAndThanked() throws Exception {
        // Code 7 comes back with no buy intent. The splash then treats the item as owned and marks
        // the app ad-free.
        PlayBilling play = playAnswers(7);
        Intent next = launch();
        assertEquals("ad_free_upgrade", play.askedFor.get(0));
        assertTrue(BillingManager.getInstance().isAdFree(app));

        // The home screen is built from the intent the splash started, so whatever that intent
        // carries reaches this first MainActivity, which shows the thank-you dialog.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        home.getSupportFragmentManager().executePendingTransactions();
        AlertDialogFragment thanks = (AlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getSimpleName());
        // The dialog's tvBody view holds the pro-upgraded text.
        assertEquals(home.getString(R.string.pro_upgraded), ((TextView) thanks.getView().findViewById(R.id.tvBody)).getText().toString());
        thanks.dismiss();
    }
}
