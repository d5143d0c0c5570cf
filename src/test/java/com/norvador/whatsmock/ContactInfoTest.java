/*
 * Checks the screens reached from a contact: the avatar popup opened from a chat row, the profile
 * screen for a contact or a group, and the full-screen view of a chat image with its star and
 * forward buttons. Each test stores one chat with saved and builds its starting activity by hand.
 * The next screen is built from the Intent the previous one started, because Robolectric records
 * starts but does not run them. Popup results are passed back to the home screen with
 * receiveResult for the same reason.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact and group info, the profile picture popup (J29) and a chat image full screen (J30).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactInfoTest extends AppTestCase {

    Contact saved(String name, boolean group) throws Exception {
        AppPreferences.setBooleanPreference(app, "ConversationActivity", true);
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhone("+1 555 0100");
        contact.setAbout("At the gym");
        contact.setLastSeen(System.currentTimeMillis());
        contact.setGroup(group);
        GroupMember member = new GroupMember();
        member.setName("Carol");
        // A group is saved with one member named Carol, whom the group-info test later sees as the
        // creator and the only participant; a plain contact is saved with null members.
        ChatRepository.saveChatWithGroupMembers(app, contact, group ? Arrays.asList(member) : null);
        // Waits for exactly one stored contact, so saved works only once per test and before any
        // other chat is stored.
        return await(ChatRepository.loadContacts(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                return list.size() == 1;
            }
        }).get(0);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the first chat's avatar, presses the popup's button and hands its result back. */
    ContactProfileImageActivity pressOnAvatarPopup(MainActivity home, int button) {
        RecyclerView chats = home.findViewById(R.id.rvContact);
        // Child 0 of the chat list is used, which is the only chat saved.
        chats.getChildAt(0).findViewById(R.id.civProfilePic).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The test pins the request code the avatar popup is started with.
        assertEquals(6013, started.requestCode);
        ContactProfileImageActivity popup = Robolectric.buildActivity(ContactProfileImageActivity.class, started.intent).setup().get();
        popup.findViewById(button).performClick();
        // Every button tested finishes the popup. Its result code and Intent are then fed back to
        // the home screen, which decides what opens next.
        assertTrue(popup.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        return popup;
    }

    @Test
    public void chatListAvatarOpensPopupAndItsInfoButtonTheContactInfo() throws Exception {
        saved("Alice", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        ContactProfileImageActivity popup = pressOnAvatarPopup(home, R.id.rlInfo);
        assertEquals("Alice", text(popup, R.id.tvContactName));
        // The info button makes the home screen start ProfileActivity, which is built here from
        // that Intent to check the name, about text and phone.
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), info.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, info).setup().get();
        assertEquals("Alice", ((TextView) profile.findViewById(R.id.floatHeaderView).findViewById(R.id.name)).getText().toString());
        assertEquals("At the gym", text(profile, R.id.tvAbout));
        assertEquals("+1 555 0100", text(profile, R.id.tvPhone));
    }

    @Test
    public void popupButtonsOpenChatCallAndVideoPrompt() throws Exception {
        Contact alice = saved("Alice", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        // Each button is pressed through a fresh popup, because the previous popup finished after
        // its press.
        pressOnAvatarPopup(home, R.id.rlChat);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(alice.getId(), ((Contact) chat.getParcelableExtra("CONTACT")).getId());
        pressOnAvatarPopup(home, R.id.rlCall);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The default of -1 makes a missing CONTACT_ID extra fail the comparison with the stored
        // id.
        assertEquals(alice.getId(), call.getLongExtra("CONTACT_ID", -1));
        pressOnAvatarPopup(home, R.id.rlVideo);
        // Instead of starting a screen, the video button shows the watch-a-video prompt as the
        // latest dialog.
        AlertDialog video = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.watch_a_video), ((TextView) video.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Tapping the group chat's header opens the group profile. The participants card is shown and
     * the about and phone card is gone, and the count line reads "1 " plus the participants
     * string. The header's second line starts with the creator's name.
     */
    @Test
    public void groupHeaderOpensGroupInfoWithParticipantsAndCreator() throws Exception {
        Contact team = saved("Team", true);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("CONTACT", team)).setup().get();
        settle();
        chat.findViewById(R.id.rlNameInnerContainer).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.cvGroupParticipants).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.cvAboutAndPhone).getVisibility());
        assertEquals("1 " + profile.getString(R.string.participants), text(profile, R.id.tvParticipants));
        String created = ((TextView) profile.findViewById(R.id.floatHeaderView).findViewById(R.id.lastSeen)).getText().toString();
        assertTrue(created, created.startsWith("Created by Carol, "));
        RecyclerView participants = profile.findViewById(R.id.rvParticipants);
        assertEquals(1, participants.getAdapter().getItemCount());
    }

    @Test
    public void chatImageOpensFullScreenToStarAndForward() throws Exception {
        final Contact alice = saved("Alice", false);
        AppSettingsManager.getInstance().setRealMode(app, true);
        ChatMessage image = new ChatMessage();
        image.setContactId(alice.getId());
        image.setType(ChatMessage.MessageType.IMAGE);
        image.setDirection(ChatMessage.MessageDirection.INCOMING);
        image.setMediaFile("photo.jpg");
        // A fixed timestamp keeps the expected date text independent of the run's clock; the
        // expectation uses the same dd MMM, hh:mm pattern in the default locale and time zone.
        image.setDate(new Date(1700000000000L));
        ChatRepository.saveMessage(app, image);
        runStartedServices();
        // Creates the empty file the image message names, inside the MEDIA subfolder named after
        // the chat's id.
        new File(MediaStorage.getInstance().getFilePath("photo.jpg", String.valueOf(alice.getId()), MediaStorage.FolderType.MEDIA, true)).createNewFile();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("CONTACT", alice)).setup().get();
        settle();
        RecyclerView messages = chat.findViewById(R.id.rvConversation);
        // The image is the last row; the chat already holds one other message, which is why two
        // stored messages are expected below.
        View row = messages.getChildAt(messages.getChildCount() - 1);
        row.findViewById(R.id.rivImage).performClick();
        ShadowActivity.IntentForResult full = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FullScreenImageActivity.class.getName(), full.intent.getComponent().getClassName());
        FullScreenImageActivity screen = Robolectric.buildActivity(FullScreenImageActivity.class, full.intent).setup().get();
        assertEquals("Alice", text(screen, R.id.tvContactName));
        assertEquals(new SimpleDateFormat("dd MMM, hh:mm").format(new Date(1700000000000L)), text(screen, R.id.tvDate));

        screen.findViewById(R.id.ibStar).performClick();
        runStartedServices();
        await(ChatRepository.loadMessages(alice.getId(), app), new Check<List<ChatMessage>>() {
            @Override
            public boolean ok(List<ChatMessage> list) {
                // Starring must mark the second stored message, the image, as starred.
                return list.size() == 2 && list.get(1).isStarred();
            }
        });
        Contact bob = new Contact();
        bob.setName("Bob");
        ChatRepository.saveChat(app, bob);
        List<Contact> chats = await(ChatRepository.loadContacts(app), list -> list.size() == 2);
        // The load order of the two chats is not assumed, so the stored chat named Bob is picked
        // by name to learn its id.
        bob = "Bob".equals(chats.get(0).getName()) ? chats.get(0) : chats.get(1);
        screen.findViewById(R.id.ibForward).performClick();
        Intent forward = shadowOf(screen).getNextStartedActivity();
        ContactForwardListActivity picker = Robolectric.buildActivity(ContactForwardListActivity.class, forward).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rvContact);
        // Waits up to 50 settles for both chats to appear in the forward picker before scanning
        // its rows.
        for (int wait = 0; wait < 50 && rows.getChildCount() < 2; wait++) settle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Bob".equals(((TextView) rows.getChildAt(i).findViewById(R.id.tvName)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        picker.findViewById(R.id.fabSend).performClick();
        settle();
        runStartedServices();
        List<ChatMessage> received = await(ChatRepository.loadMessages(bob.getId(), app), list -> list.size() == 2);
        assertEquals(ChatMessage.MessageType.IMAGE, received.get(1).getType());
        assertEquals("photo.jpg", received.get(1).getMediaFile());
        // Forwarding must copy both the message and its file; the file lands in a MEDIA subfolder
        // named after the receiving chat's id.
        assertTrue(new File(new File(MediaStorage.getFolder(MediaStorage.FolderType.MEDIA), String.valueOf(bob.getId())), "photo.jpg").exists());
    }
}
