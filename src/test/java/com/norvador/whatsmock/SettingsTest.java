/*
 * Robolectric tests drive the settings page in MainActivity's pager and the SettingsActivity,
 * AppInfoActivity and WebViewActivity screens it leads to. They cover the profile picture, chat
 * options kept across a restart, clear all, outgoing store and share intents, and app info. A
 * @Before step marks tutorials as seen. settingsTab builds a home screen and stores it in the home
 * field, which the tests read for started activities. restart() clears AppSettingsManager's
 * instance fields and PreferenceStore's static instance by reflection, so later screens read
 * settings back from storage. Photo picks go through StatusTest.pickPhoto, and their results are
 * passed back with receiveResult.
 */
package com.norvador.whatsmock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import com.norvador.whatsmock.fragment.ChangeLogDialog;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.db.DatabaseRepository;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.room.model.Status;
import com.norvador.whatsmock.room.model.CallRecord;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.util.Date;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.billing.PreferenceStore;
import com.norvador.whatsmock.fragment.SettingsFragment;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.MediaStorage;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab (tab 0) and the settings screen: my profile picture, the chat settings that a
 * restart keeps and the chat follows (J34), clear all (J35), rate/share/follow and the sponsored
 * row (J38), app info (J39).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest extends AppTestCase {

    /**
     * Both storage permissions, granted before media files are picked or written.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void mounted() {
        // Hints already seen, so no tutorial covers the screens.
        AppPreferences.setBooleanPreference(app, "AppName", true);
        AppPreferences.setBooleanPreference(app, MainActivity.class.getSimpleName(), true);
        AppPreferences.setBooleanPreference(app, ConversationActivity.class.getSimpleName(), true);
        AppPreferences.setBooleanPreference(app, "TUTORIAL_CHECKOUT_AUTO_CONVERSATION", true);
    }

    /**
     * Set on each settingsTab call; tests that read it must call settingsTab first.
     */
    private MainActivity home;

    /** Tab 0's page, as the home screen shows it. */
    private View settingsTab() throws Exception {
        // Every call builds a new MainActivity and replaces home, so older pages stay attached to
        // the previous activity.
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((ViewPager) home.findViewById(R.id.vpMainViewPager)).setCurrentItem(0);
        settle();
        // The page is found by type among the manager's fragments, not by pager tag. If none is a
        // SettingsFragment, the AssertionError fails the test.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) return fragment.getView();
        }
        throw new AssertionError("no settings page");
    }

    /** The round picture holds the 4:3 photo the gallery gave (the default picture is square). */
    private static boolean showsPhoto(ImageView view) {
        // Any drawable other than a RoundedDrawable counts as showing no photo.
        if (!(view.getDrawable() instanceof RoundedDrawable)) return false;
        Bitmap shown = ((RoundedDrawable) view.getDrawable()).getSourceBitmap();
        // Width times 3 equals height times 4 only for a 4:3 picture. For example, 400x300 gives
        // 1200 on both sides, while a square 300x300 gives 900 against 1200.
        return shown.getWidth() * 3 == shown.getHeight() * 4;
    }

    /**
     * Clicks the positive button of the newest framework AlertDialog, then settles.
     */
    private void clickPositive() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** A new process: the settings kept in memory are forgotten and read back from storage. */
    private static void restart() throws Exception {
        // Only non-static fields of the object getInstance() returns are set to null, and static
        // fields are left alone. field.set with null throws IllegalArgumentException on a
        // primitive field, so every instance field must be a reference type.
        for (Field field : AppSettingsManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(AppSettingsManager.getInstance(), null);
            }
        }
        // PreferenceStore's static field instance is nulled, so the cached store is dropped.
        Field store = PreferenceStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    @Test
    public void settingsKeepProfilePictureAndChatSettingsThatTheChatFollows() throws Exception {
        View page = settingsTab();
        ImageView tabPicture = page.findViewById(R.id.civProfilePic);
        assertFalse(showsPhoto(tabPicture));

        // First tap: storage permission is asked for, and once granted the picker opens.
        page.findViewById(R.id.rlEditImage).performClick();
        // The first click asks for permission instead of opening the picker. The test grants it in
        // the shadow application, then calls onRequestPermissionsResult as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, the picker is started for result with
        // ProfileImagePickerActivity as its component.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app, ProfileImagePickerActivity.class), pick.intent.getComponent());
        Activity picker = StatusTest.pickPhoto(this, ProfileImagePickerActivity.class, pick.intent);
        // receiveResult sends the picker's result code and intent back to home as the result of
        // the matching request.
        shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // The picked photo is saved as my_profile_pic.png in the profile folder, and the tab shows
        // it without being rebuilt.
        assertNotNull(MediaStorage.getInstance().getFilePath("my_profile_pic.png", null, MediaStorage.FolderType.PROFILE, false));
        assertTrue(showsPhoto(tabPicture));

        // The settings screen: it shows the picture and deletes it; the tab follows.
        page.findViewById(R.id.llSettings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(showsPhoto((ImageView) settings.findViewById(R.id.civProfilePic)));
        settings.findViewById(R.id.rlDeleteImage).performClick();
        // Confirming the deletion removes the file, and the still-open tab falls back to the
        // square default picture.
        clickPositive();
        assertNull(MediaStorage.getInstance().getFilePath("my_profile_pic.png", null, MediaStorage.FolderType.PROFILE, false));
        assertFalse(showsPhoto(tabPicture));

        // Turning off show-both hides the incoming send button on this screen at once.
        settings.findViewById(R.id.rlShowBothButton).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.ibSendIncoming).getVisibility());
        // rlTimeFormat switches on 24-hour time, and rbDelivered selects the delivered status for
        // sent messages; after the restart both must read back as checked.
        settings.findViewById(R.id.rlTimeFormat).performClick();
        settings.findViewById(R.id.rbDelivered).performClick();
        // The wallpaper is picked through MediaPickerActivity and saved as wallpaper.png in the
        // media folder.
        settings.findViewById(R.id.rlChangeWallpaper).performClick();
        pick = shadowOf(settings).getNextStartedActivityForResult();
        picker = StatusTest.pickPhoto(this, MediaPickerActivity.class, pick.intent);
        shadowOf(settings).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNotNull(MediaStorage.getInstance().getFilePath("wallpaper.png", null, MediaStorage.FolderType.MEDIA, false));
        // Going back ends SettingsActivity with RESULT_OK.
        settings.findViewById(R.id.ibBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // After the restart the screen is rebuilt from stored values alone: the receive switch
        // off, 24-hour time on and delivered selected.
        restart();
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        assertFalse(((CompoundButton) settings.findViewById(R.id.swReceiveButton)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.cbTwentyFourHourTime)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.rbDelivered)).isChecked());

        // The chat: global wallpaper, no receive button, sent message with grey double ticks and 24-hour time.
        Contact bob = bob();
        // The chat receives the contact as its CONTACT extra.
        Activity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("CONTACT", bob)).setup().get();
        settle();
        ImageView wallpaper = chat.findViewById(R.id.ivWallpaper);
        // The wallpaper drawable must exist and must not come from the default background
        // resource.
        assertTrue(wallpaper.getDrawable() != null && shadowOf(wallpaper.getDrawable()).getCreatedFromResId() != R.drawable.background);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hi");
        assertEquals(View.GONE, chat.findViewById(R.id.ibSendIncoming).getVisibility());
        chat.findViewById(R.id.ibSendOutGoing).performClick();
        // Sending goes through started services and a delayed step. Services are run, two seconds
        // of looper time pass, and they are run again so the message can reach delivered.
        runStartedServices();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        runStartedServices();
        settle();
        // Waits for a list of two messages whose second entry has status DELIVERED; that entry is
        // the Hi just sent.
        List<ChatMessage> messages = await(ChatRepository.loadMessages(bob.getId(), app), new Check<List<ChatMessage>>() {
            @Override
            public boolean ok(List<ChatMessage> list) {
                return list.size() == 2 && list.get(1).getStatus() == ChatMessage.MessageStatus.DELIVERED;
            }
        });
        assertEquals("Hi", messages.get(1).getText());
        RecyclerView rows = chat.findViewById(R.id.rvConversation);
        settle();
        // The last laid-out row is the newest message. Its time must fully match two digits, a
        // colon and two digits, such as 14:05; a 12-hour form like 2:05 PM would fail.
        TextView time = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tvTime);
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void clearAllRemovesChatsMessagesStatusesCallsAndMediaFiles() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // My own status is created first. With bob's status added below there are two, and after
        // clear all one remains, with no entries.
        ChatRepository.StatusRepository.ensureMyStatusExists(app);
        Contact bob = bob();
        CallRecord call = new CallRecord();
        call.setContactId(bob.getId());
        call.setDate(new Date());
        ChatRepository.CallLogRepository.saveCall(app, call);
        Status status = new Status();
        status.setContactId(bob.getId());
        ChatRepository.StatusRepository.insertStatus(app, status); // EditStatusActivity's "add"
        settle();
        StatusEntry entry = new StatusEntry();
        // The entry is attached to the second status in the loaded list, read only after both
        // statuses exist.
        entry.setStatusId(await(ChatRepository.StatusRepository.loadAllStatuses(app), new Check<List<StatusWithEntries>>() {
            @Override
            public boolean ok(List<StatusWithEntries> list) {
                return list.size() == 2;
            }
        }).get(1).getStatus().getId());
        entry.setText("Hi");
        ChatRepository.StatusRepository.saveEntry(app, entry);
        // Empty files are created in the profile, media and status folders; clear all must delete
        // every one.
        File[] files = {new File(MediaStorage.getFolder(MediaStorage.FolderType.PROFILE), "my_profile_pic.png"),
                new File(MediaStorage.getFolder(MediaStorage.FolderType.MEDIA), "wallpaper.png"),
                new File(MediaStorage.getFolder(MediaStorage.FolderType.STATUS), "pic.jpg")};
        for (File file : files) assertTrue(file.createNewFile());
        // Waits until the call is stored, so clear all runs on data that is already saved.
        await(ChatRepository.CallLogRepository.loadCallLog(app), new Check<List<CallLog>>() {
            @Override
            public boolean ok(List<CallLog> list) {
                return list.size() == 1;
            }
        });

        // The clear-all row asks for confirmation in a support AlertDialog, which is confirmed
        // with its positive button.
        settingsTab().findViewById(R.id.llClearAll).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle();

        // The conversation table is queried directly through the open helper and must have no
        // rows.
        assertEquals(0, DatabaseRepository.getInstance(app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT * FROM conversation").getCount());
        await(ChatRepository.loadContacts(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                return list.isEmpty();
            }
        });
        await(ChatRepository.CallLogRepository.loadCallLog(app), new Check<List<CallLog>>() {
            @Override
            public boolean ok(List<CallLog> list) {
                return list.isEmpty();
            }
        });
        // Exactly one status survives clear all, and its entries are gone.
        List<StatusWithEntries> statuses = await(ChatRepository.StatusRepository.loadAllStatuses(app), new Check<List<StatusWithEntries>>() {
            @Override
            public boolean ok(List<StatusWithEntries> list) {
                return list.size() == 1;
            }
        });
        assertTrue(statuses.get(0).getEntries().isEmpty());
        for (File file : files) assertFalse(file.getPath(), file.exists());
    }

    @Test
    public void rateShareFollowAndSponsoredRowSendTheirIntents() throws Exception {
        View page = settingsTab();
        // Store links are this prefix followed by a package name.
        String store = "market://details?id=";
        page.findViewById(R.id.llRate).performClick();
        assertEquals(store + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        page.findViewById(R.id.llShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent; that intent's text
        // ends with the app's package name.
        Intent shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
        page.findViewById(R.id.llFollowTwitter).performClick();
        // The follow row opens a fixed web address.
        assertEquals("https://twitter.com/sampledev", shadowOf(home).getNextStartedActivity().getDataString());
        page.findViewById(R.id.llWhatsappShare).performClick();
        assertEquals(store + "com.whatsapp", shadowOf(home).getNextStartedActivity().getDataString());
        // The sponsored row is shown while its package is not installed.
        assertEquals(View.VISIBLE, page.findViewById(R.id.llSponsoredApps).getVisibility());
        page.findViewById(R.id.rlArcheryDay).performClick();
        assertEquals(store + "com.friend.search_tool_number", shadowOf(home).getNextStartedActivity().getDataString());

        // The overflow menu also offers rate and share: rate opens the same store page, and share
        // starts a chooser.
        ShareScreenTest.chooseMenuItem(home.findViewById(R.id.ibMore), R.id.optRateThisApp);
        assertEquals(store + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        ShareScreenTest.chooseMenuItem(home.findViewById(R.id.ibMore), R.id.optShare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

        // Once the sponsored app is installed its row goes.
        PackageInfo sponsor = new PackageInfo();
        // A package with the sponsored app's name is installed into the shadow package manager. A
        // newly built settings tab then hides the row.
        sponsor.packageName = "com.friend.search_tool_number";
        shadowOf(app.getPackageManager()).installPackage(sponsor);
        assertEquals(View.GONE, settingsTab().findViewById(R.id.llSponsoredApps).getVisibility());
    }

    @Test
    public void appInfoShowsVersionChangeLogLicencesAndPrivacyPolicy() throws Exception {
        settingsTab().findViewById(R.id.llAppInfo).performClick();
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("version 1.8", ((TextView) info.findViewById(R.id.tvVersion)).getText().toString());
        info.findViewById(R.id.llChangelog).performClick();
        // Pending transactions are run so the ChangeLogDialog fragment is attached and can be
        // found by its tag.
        info.getSupportFragmentManager().executePendingTransactions();
        ChangeLogDialog changes = (ChangeLogDialog) info.getSupportFragmentManager().findFragmentByTag("ChangeLogDialog");
        assertTrue(changes.getDialog().isShowing());
        changes.dismiss();
        info.findViewById(R.id.llLicences).performClick();
        AlertDialog licences = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licences.isShowing());
        // The licences dialog's view is a WebView filled through loadDataWithBaseURL, and the
        // notice text is read from its shadow.
        String notices = shadowOf((WebView) shadowOf(licences).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(notices, notices.contains("Android Support Library") && notices.contains("Licensed under the Apache License, Version 2.0"));
        info.findViewById(R.id.llPrivacyPolicy).performClick();
        // The privacy-policy row starts WebViewActivity. It is built from that intent, and its
        // title and last loaded URL are checked.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("Privacy Policy", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://privacy-policy.example/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
