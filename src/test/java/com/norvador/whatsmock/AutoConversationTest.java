/*
 * Robolectric tests that drive the chat and auto-conversation screens through their own menus,
 * buttons and dialogs, then check the script entries read back from the repository. The @Before
 * method saves the contact Alice and waits for its stored copy. Tests open the chat with openChat
 * and reach the script screen through the "more" menu with openAutoConversation, which keeps that
 * screen's controller in autoScreen so its lifecycle can be driven. The helpers at the end find
 * rows, dialogs, alerts and popup items. Entry counts are checked through rows, which settles
 * background work and then waits until the stored entries reach the expected size.
 */
package com.norvador.whatsmock;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23: a script of replies is built on the auto-conversation screen opened from the chat menu,
 * and played back in the chat in real mode; the free trial counts each new reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AutoConversationTest extends AppTestCase {

    private Contact contact;
    /**
     * Controller of the last script screen built by openAutoConversation, kept so a test can pause
     * or destroy that screen.
     */
    private ActivityController<AddAutoConversationActivity> autoScreen;

    /**
     * Runs before each test, after the base class has mounted storage, so every test starts with
     * exactly one saved chat.
     */
    @Before
    public void savedContactWithStorage() throws Exception {
        // Storage read and write are granted up front, so the screens run as they would for a user
        // who has allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a returning user: the chat's showcase was seen
        AppPreferences.setBooleanPreference(app, ConversationActivity.class.getSimpleName(), true);
        Contact c = new Contact();
        c.setName("Alice");
        c.setLastSeen(System.currentTimeMillis());
        ChatRepository.saveChat(app, c);
        // The contact is read back from the repository instead of reusing c, so the helpers use
        // the stored copy whose id they pass to loadEntries and loadMessages.
        contact = await(ChatRepository.loadContacts(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                return list.size() == 1;
            }
        }).get(0);
    }

    @Test
    public void scriptIsBuiltEditedAndDeletedFromTheChatMenu() throws Exception {
        ConversationActivity chat = openChat();
        AddAutoConversationActivity screen = openAutoConversation(chat);
        clickAlert(DialogInterface.BUTTON_POSITIVE);   // tutorial; the trial dialog follows
        // With no stored count, the first alert after the tutorial and the screen's counter both
        // show a trial of 50.
        assertEquals("You can try auto conversation for free. Remaining tries: 50", alertText());
        assertEquals("Remaining: 50", remaining(screen));

        // Four replies are added in turn: text; an audio reply, opened by sending with empty input
        // and accepted with the dialog's values; an image answered from the picker; and text
        // again. Each new reply lowers the counter, so 50 - 4 = 46.
        send(screen, "Hi there");
        screen.findViewById(R.id.ibSendOutGoing).performClick();     // empty input: audio dialog
        dialogView(screen, "ConversationAudioDialog").findViewById(R.id.tvOk).performClick();
        settle();
        screen.findViewById(R.id.btAttach).performClick();
        // The attach button starts MediaPickerActivity for a result, and the test answers it
        // directly with an image name and type as extras.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("IMAGE_NAME", "photo.jpg").putExtra("IMAGE_TYPE", MediaPickerActivity.MediaType.IMAGE));
        send(screen, "Bye");
        // Entries come back in the order they were added.
        List<AutoConversationEntry> rows = rows(4);
        assertEquals("Hi there", rows.get(0).getText());
        assertEquals(ChatMessage.MessageType.AUDIO, rows.get(1).getType());
        assertEquals("photo.jpg", rows.get(2).getMediaFile());
        assertEquals("Bye", rows.get(3).getText());
        assertEquals("Remaining: 46", remaining(screen));

        // The first row is edited to "Hello there". Then row 2 (the photo) is deleted from its row
        // button, and the new row 2 ("Bye") is deleted from the editor after confirmation, leaving
        // the text and the audio reply.
        EditConversationActivity editor = openEditor(screen, 0);
        ((EditText) editor.findViewById(R.id.etMessage)).setText("Hello there");
        editor.findViewById(R.id.ibSave).performClick();
        row(screen, 2).findViewById(R.id.ibDeleteConversation).performClick();
        settle();
        editor = openEditor(screen, 2);
        editor.findViewById(R.id.ibDelete).performClick();
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // Intents started for ConversationIntentService are run here, so work handed to the
        // service reaches the database before the rows are read.
        runStartedServices();
        rows = rows(2);
        assertEquals("Hello there", rows.get(0).getText());
        assertEquals(ChatMessage.MessageType.AUDIO, rows.get(1).getType());
        // The counter stays at 46: neither the editor's text edit nor the two deletions change it.
        assertEquals("Remaining: 46", remaining(screen));

        // Each click on the repeat option flips the stored setting.
        clickMenuItem(screen, R.id.optRepeat);
        assertTrue(AppSettingsManager.getInstance().isAutoConversationRepeated(app));
        clickMenuItem(screen, R.id.optRepeat);
        assertFalse(AppSettingsManager.getInstance().isAutoConversationRepeated(app));

        screen.findViewById(R.id.ibDeleteAll).performClick();
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // rows(0) passes only once the script is empty; otherwise await fails the test.
        rows(0);
    }

    /**
     * Two script entries are saved straight through the repository. Opening the script screen from
     * the chat and returning RESULT_OK makes the chat offer real mode, which is accepted. Each
     * sent message is then answered by the next entry.
     */
    @Test
    public void realModeChatIsAnsweredByTheScriptInTurn() throws Exception {
        reply("First reply");
        reply("Second reply");
        rows(2);
        ConversationActivity chat = openChat();
        clickMenuItem(chat, R.id.optAutoConversation);
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, null);
        clickAlert(DialogInterface.BUTTON_POSITIVE);                 // "enable real mode?"
        assertTrue(AppSettingsManager.getInstance().isRealMode(app));

        TextView status = chat.findViewById(R.id.tvOnlineStatus);
        // Without repeat, the used entry is removed from the script, leaving one.
        sendAndAwaitReply(chat, "Hi", status, "First reply", 3);
        rows(1);
        AppSettingsManager.getInstance().setAutoConversationRepeated(app, true);   // repeat on: it stays
        // The message count grows by two per exchange (the sent text and its reply), so 3 becomes
        // 5. With repeat on, the answered entry is kept, so one row remains.
        sendAndAwaitReply(chat, "How are you?", status, "Second reply", 5);
        rows(1);
    }

    @Test
    public void trialCountsEachSavedReplyAndStopsAtZero() throws Exception {
        // The trial starts at 2 tries through the same preference file and key the screen stores
        // on pause.
        app.getSharedPreferences("general_preference", 0).edit().putInt("FREE_AUTO_MESSAGE_COUNT", 2).commit();
        AddAutoConversationActivity screen = openAutoConversation(openChat());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You can try auto conversation for free. Remaining tries: 2", alertText());

        screen.findViewById(R.id.ibSendOutGoing).performClick();
        dialogView(screen, "ConversationAudioDialog").findViewById(R.id.tvOk).performClick();
        settle();
        // Accepting the audio dialog unchanged stores the duration 00:10; this new reply costs one
        // try, leaving 1.
        assertEquals("00:10", rows(1).get(0).getDuration());
        editAudio(screen, "00:42");                                   // an edited audio reply counts one
        assertEquals("00:42", rows(1).get(0).getDuration());
        assertEquals("Remaining: 0", remaining(screen));

        // At 0 tries a further edit is refused with the trial-finished alert, and the stored
        // duration stays 00:42.
        editAudio(screen, "00:50");                                   // no trial left: refused
        assertTrue(alertText().contains(screen.getString(R.string.auto_conversation_trial_finished_message)));
        assertEquals("00:42", rows(1).get(0).getDuration());
        autoScreen.pause();                                           // the count is stored on pause
        assertEquals(0, app.getSharedPreferences("general_preference", 0).getInt("FREE_AUTO_MESSAGE_COUNT", -1));

        // the stored count wiped (as with cleared app data): the hidden copies still say 0
        app.getSharedPreferences("general_preference", 0).edit().clear().commit();
        // After the preferences are cleared, the screen still reports the trial as finished when
        // opened again.
        openAutoConversation(openChat());
        assertTrue(alertText().contains(screen.getString(R.string.auto_conversation_trial_finished_message)));
    }

    /**
     * A group chat with the single member Zoe gets three scripted lines, and the member's name
     * must show only on Zoe's plain row.
     */
    @Test
    public void groupScriptNamesTheMemberOnlyOnTheMembersOwnRows() throws Exception {
        Contact team = new Contact();
        team.setName("Team");
        team.setGroup(true);
        GroupMember zoe = new GroupMember();
        zoe.setName("Zoe");
        ChatRepository.saveChatWithGroupMembers(app, team, Collections.singletonList(zoe));
        // Check has one method, so a lambda can stand in for it.
        for (Contact c : await(ChatRepository.loadContacts(app), l -> l.size() == 2)) {
            if (c.isGroup()) contact = c;
        }
        zoe = await(ChatRepository.GroupMemberRepository.loadGroupMembers(app, contact.getId()), l -> l.size() == 1).get(0);
        for (int i = 0; i < 3; i++) {
            AutoConversationEntry entity = new AutoConversationEntry();
            entity.setContactId(contact.getId());
            entity.setText("line " + i);
            entity.setDate(new Date());
            // Zoe is the only member saved, so her id + 1 matches no member.
            entity.setGroupMemberId(i == 1 ? zoe.getId() + 1 : zoe.getId());      // row 1: no such member
            entity.setExtended(i == 2);                                 // row 2: forwarded
            ChatRepository.AutoConversationRepository.saveEntry(app, entity);
        }
        rows(3);
        AddAutoConversationActivity screen = openAutoConversation(openChat());
        RecyclerView list = screen.findViewById(R.id.rvConversation);
        TextView name = row(screen, 0).findViewById(R.id.tvGroupMemberName);
        // The holder shown at position 0 is bound back to Zoe's row and then to row 1 or 2.
        // Binding a row without a named member must hide the name view, even though the reused
        // holder had it visible.
        for (int position = 1; position < 3; position++) {              // Zoe's row reused
            list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
            assertEquals("Zoe", name.getText().toString());
            assertEquals(View.VISIBLE, name.getVisibility());
            list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(0), position);
            assertEquals(View.GONE, name.getVisibility());
        }
    }

    /**
     * A group chat's audio reply needs a member chosen in the member list before it is saved.
     */
    @Test
    public void groupAudioReplyWaitsForItsMember() throws Exception {
        GroupMember zoe = new GroupMember();
        zoe.setName("Zoe");
        contact.setGroup(true);
        ChatRepository.saveChatWithGroupMembers(app, contact, Collections.singletonList(zoe));
        settle();
        AddAutoConversationActivity screen = openAutoConversation(openChat());
        clickAlert(DialogInterface.BUTTON_POSITIVE);   // tutorial
        screen.findViewById(R.id.ibSendOutGoing).performClick();     // audio dialog; the member list opens
        View form = dialogView(screen, "ConversationAudioDialog");
        form.findViewById(R.id.tvOk).performClick();                 // no member picked: refused, twice
        form.findViewById(R.id.tvOk).performClick();
        settle();
        screen.getSupportFragmentManager().executePendingTransactions();
        // After two refused OK clicks, the audio dialog is still attached to the screen.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ConversationAudioDialog"));

        // The member list is searched for the row named Zoe, which is clicked to pick her.
        RecyclerView members = dialogView(screen, "GroupMembersDialog").findViewById(R.id.rvGroupMembers);
        for (int i = 0; i < members.getChildCount(); i++) {
            if ("Zoe".equals(((TextView) members.getChildAt(i).findViewById(R.id.tvMemberName)).getText().toString())) {
                members.getChildAt(i).performClick();
            }
        }
        form.findViewById(R.id.tvOk).performClick();
        AutoConversationEntry reply = rows(1).get(0);
        // The saved reply is incoming and carries the picked member's id.
        assertEquals(ChatMessage.MessageDirection.INCOMING, reply.getDirection());
        assertTrue(reply.getGroupMemberId() > 0);
    }

    /**
     * Holding the record button makes an audio reply, and the recorder must end up released both
     * after a normal release and when the screen closes mid-recording.
     */
    @Test
    public void heldRecordingBecomesAnAudioReplyAndTheRecorderIsFreed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AddAutoConversationActivity screen = openAutoConversation(openChat());
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        View record = screen.findViewById(R.id.recordButton);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper by 3.5 s runs whatever the screen scheduled while the button
        // is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // The screen's recorder is read by reflection while recording, so its state can be checked
        // after the screen lets go of it.
        Field field = AddAutoConversationActivity.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(screen);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 3500, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        // The stored duration of the recording is checked as 00:02.
        assertEquals("00:02", rows(1).get(0).getDuration());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        recorder = (MediaRecorder) field.get(screen);
        autoScreen.pause().stop().destroy();                         // the screen closes while recording
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    // ---- the app's own paths ----

    private ConversationActivity openChat() {
        // The chat is opened for the current contact through the CONTACT extra, and setup takes it
        // through create, start, resume and visible.
        Intent intent = new Intent(app, ConversationActivity.class).putExtra("CONTACT", contact);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    /**
     * Clicking the menu item starts the script screen for a result with request code 6014. The
     * test builds that screen from the started intent and settles so its entries load.
     */
    private AddAutoConversationActivity openAutoConversation(ConversationActivity chat) throws Exception {
        clickMenuItem(chat, R.id.optAutoConversation);
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(6014, started.requestCode);
        autoScreen = Robolectric.buildActivity(AddAutoConversationActivity.class, started.intent).setup();
        settle();
        return autoScreen.get();
    }

    /**
     * Clicking a row starts EditConversationActivity for a result flagged IS_AUTO_CONVERSATION,
     * and the editor is built from that intent.
     */
    private EditConversationActivity openEditor(AddAutoConversationActivity screen, int position) throws Exception {
        row(screen, position).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(started.intent.getBooleanExtra("IS_AUTO_CONVERSATION", false));
        return Robolectric.buildActivity(EditConversationActivity.class, started.intent).setup().get();
    }

    /**
     * Clicking the audio row at position 0 opens the audio dialog, which is given a new length and
     * accepted.
     */
    private void editAudio(AddAutoConversationActivity screen, String length) throws Exception {
        row(screen, 0).performClick();
        View edit = dialogView(screen, "ConversationAudioDialog");
        ((EditText) edit.findViewById(R.id.etAudioLength)).setText(length);
        edit.findViewById(R.id.tvOk).performClick();
        settle();
    }

    /**
     * Sets the input text and presses send, then settles so the new entry is stored.
     */
    private void send(AddAutoConversationActivity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.etMessage)).setText(text);
        screen.findViewById(R.id.ibSendOutGoing).performClick();
        settle();
    }

    /**
     * Saves a text entry for the current contact straight through the repository, without any
     * screen.
     */
    private void reply(String text) {
        AutoConversationEntry entity = new AutoConversationEntry();
        entity.setContactId(contact.getId());
        entity.setText(text);
        entity.setDate(new Date());
        ChatRepository.AutoConversationRepository.saveEntry(app, entity);
    }

    /** Sends a message in the chat, checks the "typing…" state and waits for the scripted reply. */
    private void sendAndAwaitReply(ConversationActivity chat, String text, TextView status, String reply, final int count) throws Exception {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.ibSendOutGoing).performClick();
        String typing = chat.getString(R.string.typing);
        // This loops up to 100 rounds, each running started services and 50 ms of looper time,
        // until the status line reads "typing".
        for (int i = 0; i < 100 && !typing.equals(status.getText().toString()); i++) {
            runStartedServices();                      // the message, then its delivery status
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(typing, status.getText().toString());
        // Six seconds of main-looper time are let pass so the scheduled reply is posted, and the
        // service intents it starts are then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        runStartedServices();
        List<ChatMessage> messages = await(ChatRepository.loadMessages(contact.getId(), app), new Check<List<ChatMessage>>() {
            @Override
            public boolean ok(List<ChatMessage> list) {
                return list.size() == count;
            }
        });
        // The sent text is the second-to-last message and the reply is the last, so count must be
        // the total expected once the reply is stored.
        assertEquals(text, messages.get(count - 2).getText());
        assertEquals(reply, messages.get(count - 1).getText());
        assertEquals(ChatMessage.MessageDirection.INCOMING, messages.get(count - 1).getDirection());
        assertEquals(chat.getString(R.string.online), status.getText().toString());
    }

    /**
     * Settles background work and then waits until exactly count entries are stored. await fails
     * the test after 500 looper rounds of 10 ms each.
     */
    private List<AutoConversationEntry> rows(final int count) throws Exception {
        settle();
        return await(ChatRepository.AutoConversationRepository.loadEntries(contact.getId(), app), new Check<List<AutoConversationEntry>>() {
            @Override
            public boolean ok(List<AutoConversationEntry> list) {
                return list.size() == count;
            }
        });
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvConversation);
        // The list is measured and laid out at 720 × 1280 px, which is 360 × 640 dp at the
        // configured xhdpi (2×), so holders exist for the rows that fit.
        // findViewHolderForAdapterPosition returns null for a row that has no laid-out holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String remaining(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvRemaining)).getText().toString();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // Pending transactions are executed first, so a dialog fragment shown just before can be
        // found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void clickAlert(int button) {
        // The looper is idled so a posted alert is shown. The latest dialog may be a support or a
        // platform AlertDialog, and each cast handles one kind.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertText() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so a dismissed alert's text is never read by
        // mistake.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the screen's "more" menu and clicks the item as the popup's list would. */
    private static void clickMenuItem(Activity screen, int itemId) throws Exception {
        screen.findViewById(R.id.ibMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's window is outside the activity's view tree, so the window manager's root
        // views are read by reflection and the last one added, the popup, is searched.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(global);
        ListView list = findList((View) roots.get(roots.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // The click goes through the list with the item's position as its id, as a tap on
                // the popup row would.
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
