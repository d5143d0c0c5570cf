/*
 * Drives the home screen's and the chat screen's overflow menus to check two things: the snapshot
 * item writes one picture into the exported folder each time it is tapped, and the share item
 * starts ShareActivity with the path of a picture that exists. chooseMenuItem opens a popup and
 * taps the row with the wanted id, using findList to dig the ListView out of the popup. exported()
 * counts the files on disk, and install() registers fake receiving apps in the shadow package
 * manager so ShareActivity's buttons find a target. The single test runs in order and shares
 * state: the exported folder keeps earlier pictures, and each activity's queue of started intents
 * is read right after the tap that fills it.
 */
package com.norvador.whatsmock;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.MediaStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screenshot and share (J33) from the home menu and the chat menu: the picture is written to the
 * Exported folder, and ShareActivity hands it to mail, WhatsApp or Hangouts or deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareScreenTest extends AppTestCase {

    @Before
    public void storage() {
        // Both storage permissions are granted in the shadow application before each test, because
        // the pictures are written to and read back from external storage folders.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the item of the popup menu the button opened, as a finger on its row would. */
    static void chooseMenuItem(View button, int itemId) throws Exception {
        // The click only posts the popup, so the main looper is idled to let it show; only then
        // can the shadow application report it as the latest popup window.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content view may wrap the list in other views, so findList searches it
        // depth-first.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Rows are matched by menu item id rather than by position. Each adapter item is cast to
        // MenuItemImpl, which is what the support library's popup menu adapter holds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItemImpl) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // A null view is passed, which is enough for the list's item click listener to
                // receive a tap on row i. Idling afterwards runs whatever the item posts, such as
                // the save and its toast.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // This is reached only when no shown row carries the id.
        throw new AssertionError("menu item not shown");
    }

    /**
     * Returns the first ListView met in a depth-first walk, counting the view itself, or null when
     * the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The folder is read from disk on every call, so the count includes every picture saved
     * earlier in the same test.
     */
    private File[] exported() {
        return MediaStorage.getFolder(MediaStorage.FolderType.EXPORTED).listFiles();
    }

    /**
     * Registers an activity named pkg + ".Main" with the given filter. For example, install(share,
     * "com.example.mail", mail) adds com.example.mail/com.example.mail.Main answering SENDTO with
     * a mailto scheme.
     */
    private static void install(Activity activity, String pkg, IntentFilter filter) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // The default category is added because implicit intents sent through startActivity only
        // match filters that declare it. Note that this changes the caller's filter object.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void homeAndChatMenusSaveAndShareTheScreen() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        chooseMenuItem(home.findViewById(R.id.ibMore), R.id.optTakeSnapshot);
        // Exactly one picture exists after the first snapshot. The toast is checked with
        // startsWith, which allows text after the saved message.
        assertEquals(1, exported().length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.screenshot_saved)));

        chooseMenuItem(home.findViewById(R.id.ibMore), R.id.optShareScreen);
        // getNextStartedActivity removes the intent from the activity's started queue, so each
        // call returns the next one; this one must be the share screen's intent, or reading its
        // path fails.
        Intent started = shadowOf(home).getNextStartedActivity();
        String path = started.getStringExtra("SHARE_IMAGE_PATH");
        assertTrue(new File(path).exists());
        // The captured intent is replayed into a real ShareActivity, so its extras drive that
        // screen.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();

        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        install(share, "com.example.mail", mail);
        share.findViewById(R.id.btMailShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Parcelable[] targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // With only the mail app registered, the chooser's initial intents hold exactly one
        // target.
        assertEquals(1, targets.length);
        Uri stream = ((Intent) targets[0]).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's authority is the app's content provider authority (the package name plus
        // ".provider") rather than a file path.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        // The app is registered under the package the button aims at, so the started intent must
        // name that package and carry the same stream URI as the mail target.
        install(share, "com.whatsapp", send);
        share.findViewById(R.id.btWhatsAppShare).performClick();
        Intent whatsapp = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(stream, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        // No app for this button is registered, so the screen reports it with a toast built from
        // the app's name and the "is not installed" string.
        share.findViewById(R.id.btHangoutShare).performClick();
        assertEquals("Hangouts " + app.getString(R.string.is_not_installed), ShadowToast.getTextOfLatestToast());

        // Delete asks for confirmation first. Tapping the positive button and then idling lets the
        // removal run before the file and finishing checks.
        share.findViewById(R.id.ibDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(path).exists());
        assertTrue(share.isFinishing());

        // The chat menu: a picture is saved, and sharing opens ShareActivity with a new one.
        Contact bob = new Contact();
        bob.setName("Bob");
        // The chat is saved in the background, so the contact list is polled until it holds
        // exactly one contact.
        ChatRepository.saveChat(app, bob);
        settle();
        List<Contact> chats = await(ChatRepository.loadContacts(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                return list.size() == 1;
            }
        });
        // The chat's hints already seen, so no tutorial covers it.
        AppPreferences.setBooleanPreference(app, ConversationActivity.class.getSimpleName(), true);
        // The contact is passed under the "CONTACT" extra.
        Activity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("CONTACT", chats.get(0))).setup().get();
        settle();
        chooseMenuItem(chat.findViewById(R.id.ibMore), R.id.optTakeSnapshot);
        // There are now two pictures: the home screen's snapshot and this one.
        assertEquals(2, exported().length);
        chooseMenuItem(chat.findViewById(R.id.ibMore), R.id.optShareScreen);
        started = shadowOf(chat).getNextStartedActivity();
        // The chat menu's share item must start the same ShareActivity as the home menu.
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(new File(started.getStringExtra("SHARE_IMAGE_PATH")).exists());
    }
}
