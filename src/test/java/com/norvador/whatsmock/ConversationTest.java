/*
 * Runs the conversation screen end to end under Robolectric. Each test stores a chat through
 * ChatRepository, opens it with the Intent Navigator builds, and drives its buttons, popup menus
 * and dialog fragments. It then reads the bound RecyclerView rows and the messages reloaded from
 * the database. Because stored writes complete through started services and the app's own threads,
 * helpers such as messages, row and waitUntil run services, settle and poll until the expected
 * count or layout appears. Screens started for a result are built from their Intent, and their
 * answer is fed back with answer. Both started-intent queues are drained, so each step reads only
 * the start it caused.
 */
package com.norvador.whatsmock;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation screen as a user runs it from a chat row (J10-J22): each test opens the chat
 * the way the chat list does, clicks its views, answers its dialogs and reads the result back
 * from the screen and the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConversationTest extends AppTestCase {

    /**
     * Granted before every test, so the attach, camera and recording flows run without a
     * permission request to answer.
     */
    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    // ---- the app's own ways in ----

    private Contact savedContact(final String name, GroupMember... members) throws Exception {
        Contact contact = new Contact();
        contact.setName(name);
        // A contact becomes a group exactly when at least one member is passed; with none, an
        // empty list is saved with it.
        contact.setGroup(members.length > 0);
        ChatRepository.saveChatWithGroupMembers(app, contact, Arrays.asList(members));
        // Waits until a contact with this name is stored and returns it. Matching by name lets a
        // test save several chats; a size check would break on the second save.
        for (Contact c : await(ChatRepository.loadContacts(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                for (Contact c : list) if (name.equals(c.getName())) return true;
                return false;
            }
        })) {
            if (name.equals(c.getName())) return c;
        }
        throw new AssertionError();
    }

    private static GroupMember member(String name) {
        GroupMember member = new GroupMember();
        member.setName(name);
        // Every member gets the same fixed colour, so tests tell members apart only by name.
        member.setColor(0xff00aa00);
        return member;
    }

    /** Stores sent messages grouped in one run, as a chat already written holds them. */
    private void stored(Contact contact, String... texts) throws Exception {
        for (String text : texts) {
            ChatMessage message = new ChatMessage();
            // Only the first text starts a run; each later text is marked extended. The check
            // compares references, so stored(ann, "a", "b", "c") saves a unextended, and b and c
            // extended.
            message.setExtended(text != texts[0]);
            message.setContactId(contact.getId());
            message.setText(text);
            message.setDate(new Date());
            message.setDirection(ChatMessage.MessageDirection.OUTGOING);
            ChatRepository.saveMessage(app, message);
        }
        // Runs the services the saves started, so the messages are stored before the chat is
        // opened.
        runStartedServices();
    }

    /** Selects the row and gives it a new time through the edit menu's time picker. */
    private void newTimeForRow(ConversationActivity chat, int position, int hour, int minute) throws Exception {
        // The long press selects the row, and the edit popup's time item opens a TimePickerDialog.
        // updateTime sets the hour and minute before the positive button applies them to the
        // selection.
        row(chat, position).performLongClick();
        menu(chat, R.id.ibEdit, R.id.optEditTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Opens the chat with the Intent the chat list's row builds (Navigator.openChatScreen). */
    private ConversationActivity openChat(Contact contact) throws Exception {
        // A bare Activity plays the part of the chat list. openChatScreen starts the chat from it,
        // and lastStarted returns that Intent for building ConversationActivity.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openChatScreen(list, contact);
        return open(ConversationActivity.class, lastStarted(list));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The chat's stored messages once the writes started (and those they start) have run. */
    private List<ChatMessage> messages(Contact contact, final int count) throws Exception {
        // Two rounds let a write that starts further work finish: whatever the first round queues,
        // the second round runs.
        for (int i = 0; i < 2; i++) {
            runStartedServices();
            settle();
        }
        // Polls until exactly count messages are stored. A newly saved chat already holds one
        // message, so the first message a test adds is index 1 and makes the count 2.
        List<ChatMessage> list = await(ChatRepository.loadMessages(contact.getId(), app), new Check<List<ChatMessage>>() {
            @Override
            public boolean ok(List<ChatMessage> list) {
                return list.size() == count;
            }
        });
        settle();
        return list;
    }

    private Contact reloaded(Contact contact) throws Exception {
        // Polls until loadChat returns the contact, giving fresh values for fields such as unread
        // and wallpaper.
        return await(ChatRepository.loadChat(app, contact.getId()), new Check<Contact>() {
            @Override
            public boolean ok(Contact c) {
                return c != null;
            }
        });
    }

    /** The row shown at the position once the list has laid out its latest data. */
    private View row(Activity screen, int listId, final int position) throws Exception {
        settle();
        final RecyclerView list = screen.findViewById(listId);
        // Waits until no adapter update is pending and a holder is bound at the adapter position.
        // Looking up by adapter position avoids relying on the order of attached children.
        waitUntil(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(Activity chat, int position) throws Exception {
        return row(chat, R.id.rvConversation, position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds (work on the app's own threads). */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds; the
        // sleep lets the app's own threads progress between idles. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** Opens a popup menu from its button and picks the item, as a tap on the menu row does. */
    private void menu(Activity screen, int buttonId, int itemId) throws Exception {
        click(screen.findViewById(buttonId));
        // The popup's content is searched for its ListView, because the menu list may sit inside
        // other layout views of the popup.
        ListView items = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // A null view, with the position passed as the id, is enough for the menu's
                // item-click listener to find the chosen item.
                items.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found; a leaf that is not a list, or
        // a tree without one, gives null.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static View dialog(FragmentActivity screen, Class<? extends DialogFragment> type) {
        // Pending fragment transactions are run first, so a dialog just shown can be found. Each
        // dialog must be tagged with its class's simple name, or the cast target is null.
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Taps the row of the group member dialog that shows the given name. */
    private void pickMember(FragmentActivity chat, String name) throws Exception {
        settle();
        RecyclerView rows = dialog(chat, com.norvador.whatsmock.dialogs.GroupMembersDialog.class).findViewById(R.id.rvGroupMembers);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // every member row must fit in the dialog's list.
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(text(row, R.id.tvMemberName))) {
                click(row);
                return;
            }
        }
        throw new AssertionError("no member " + name);
    }

    private void answerFromWho(int button) throws Exception {
        // Answers the latest AlertDialog, the prompt asking who sent a picture. Positive stores
        // the picture as OUTGOING and negative as INCOMING, as the gallery and camera tests check.
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 40x30 PNG into the cache directory, so the pick hands back a decodable
            // image rather than an empty file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs the media picker a screen started: the gallery hands back a picture, Save stores it;
     * returns the picker's result.
     */
    private Intent pickFromGallery(Intent pickerIntent) throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        MediaPickerActivity picker = open(MediaPickerActivity.class, pickerIntent);
        // The picker's own request is answered with a file URI to a freshly written PNG, before
        // Save is pressed.
        shadowOf(picker).receiveResult(startedForResult(picker).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("photo.png"))));
        save(picker);
        // Save must have set RESULT_OK; the returned Intent is what the opening screen is answered
        // with.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** The screen last started for a result; older records are dropped (they are process-wide). */
    private static ShadowActivity.IntentForResult startedForResult(Activity by) {
        // Takes one for-result record, then loops each queue until it returns null. Neither stale
        // for-result starts nor plain starts are left for a later step.
        ShadowActivity.IntentForResult latest = shadowOf(by).getNextStartedActivityForResult();
        while (shadowOf(by).getNextStartedActivityForResult() != null) ;
        while (shadowOf(by).getNextStartedActivity() != null) ;
        return latest;
    }

    /**
     * Mirrors startedForResult for a plain start. Null comes back when nothing was started, which
     * the real-mode test relies on.
     */
    private static Intent lastStarted(Activity by) {
        Intent latest = shadowOf(by).getNextStartedActivity();
        while (shadowOf(by).getNextStartedActivity() != null) ;
        while (shadowOf(by).getNextStartedActivityForResult() != null) ;
        return latest;
    }

    private void save(final MediaPickerActivity picker) throws Exception {
        final com.theartofdev.edmodo.cropper.CropImageView crop = picker.findViewById(R.id.cropImageView);
        // Waits until the cropper has an image to crop before pressing Save. It then waits for the
        // picker to finish, so its result code and Intent are set.
        waitUntil(() -> crop.getCroppedImage() != null);
        click(picker.findViewById(R.id.tvSave));
        waitUntil(picker::isFinishing);
    }

    /** Feeds a started-for-result screen's answer back to the screen that started it. */
    private void answer(Activity caller, ShadowActivity.IntentForResult started, int code, Intent data) throws Exception {
        // receiveResult calls the caller's onActivityResult for the started Intent; settle then
        // lets the dialogs and writes it triggers take place.
        shadowOf(caller).receiveResult(started.intent, code, data);
        settle();
    }

    // ---- J10-J22 ----

    @Test
    public void chatRowOpensTheChatWithHeaderBubblesAndGroupMembers() throws Exception {
        // Opening a group chat from the home list shows the name, and the members joined by a
        // comma and space in saved order. The call button is hidden, and row 0 is the date divider
        // reading the upper-cased today string.
        savedContact("Team", member("Zoe"), member("Max"));
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));

        click(row(home, R.id.rvContact, 0));
        ConversationActivity chat = open(ConversationActivity.class, lastStarted(home));
        // Advances the main looper by four seconds, so any delayed work started when the chat
        // opens has run before the header is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("Team", text(chat.getWindow().getDecorView(), R.id.tvName));
        assertEquals("Zoe, Max", text(chat.getWindow().getDecorView(), R.id.tvOnlineStatus));
        assertEquals(View.GONE, chat.findViewById(R.id.ibCall).getVisibility());
        assertEquals(app.getString(R.string.today).toUpperCase(), text(row(chat, 0), R.id.tvDate));
    }

    @Test
    public void sentAndReceivedTextShowAsBubblesWithDefaultTicks() throws Exception {
        Contact ann = savedContact("Ann");
        ConversationActivity chat = openChat(ann);

        // With no text typed, the incoming send stores nothing; the check is that no service is
        // left queued after running the started ones.
        click(chat.findViewById(R.id.ibSendIncoming));
        runStartedServices();
        assertNull("an empty message is not sent", shadowOf(app).peekNextStartedService());

        type(chat.getWindow().getDecorView(), R.id.etMessage, "Hi Ann");
        click(chat.findViewById(R.id.ibSendOutGoing));
        messages(ann, 2);
        // Two seconds of looper time pass between the two sends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        type(chat.getWindow().getDecorView(), R.id.etMessage, "Hello you, see https://example.com today");
        click(chat.findViewById(R.id.ibSendIncoming));
        List<ChatMessage> stored = messages(ann, 3);

        assertEquals(ChatMessage.MessageDirection.OUTGOING, stored.get(1).getDirection());
        // An outgoing text sent from the screen is stored as SEEN, and its bubble shows the
        // read-receipt icon.
        assertEquals(ChatMessage.MessageStatus.SEEN, stored.get(1).getStatus());
        assertEquals(ChatMessage.MessageDirection.INCOMING, stored.get(2).getDirection());
        View sent = row(chat, 1);
        assertTrue(text(sent, R.id.tvMessage).startsWith("Hi Ann"));
        assertEquals(R.drawable.message_got_read_receipt_from_target,
                shadowOf(((ImageView) sent.findViewById(R.id.ivMessageStatus)).getDrawable()).getCreatedFromResId());
        View received = row(chat, 2);
        assertTrue(text(received, R.id.tvMessage).startsWith("Hello you"));
        TextView link = received.findViewById(R.id.tvMessage);
        // Exactly one URLSpan means the address in the text was turned into a link.
        assertEquals(1, ((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.URLSpan.class).length);
        assertEquals(View.GONE, received.findViewById(R.id.ivMessageStatus).getVisibility());
    }

    @Test
    public void groupMessageTakesThePickedOrNewlyAddedMemberAsSender() throws Exception {
        // An incoming group message asks for a sender. Picking an existing member sends as that
        // member; adding a member from the same dialog creates one and sends as them. The adapter
        // instance must stay the same through the redraw.
        Contact team = savedContact("Team", member("Zoe"));
        ConversationActivity chat = openChat(team);
        type(chat.getWindow().getDecorView(), R.id.etMessage, "Hi all");
        click(chat.findViewById(R.id.ibSendIncoming));
        pickMember(chat, "Zoe");
        List<ChatMessage> stored = messages(team, 2);
        assertEquals(ChatMessage.MessageDirection.INCOMING, stored.get(1).getDirection());
        assertEquals("Zoe", text(row(chat, 1), R.id.tvGroupMemberName));

        RecyclerView.Adapter<?> rows = ((RecyclerView) chat.findViewById(R.id.rvConversation)).getAdapter();
        type(chat.getWindow().getDecorView(), R.id.etMessage, "I'm new");
        click(chat.findViewById(R.id.ibSendIncoming));
        click(dialog(chat, com.norvador.whatsmock.dialogs.GroupMembersDialog.class).findViewById(R.id.tvAddNewMember));
        View add = dialog(chat, com.norvador.whatsmock.dialogs.AddGroupMemberDialog.class);
        type(add, R.id.etMemberName, "Max");
        click(add.findViewById(R.id.tvOk));
        stored = messages(team, 3);
        // Different member ids show that the added member was created and used as the sender, not
        // Zoe.
        assertNotEquals(stored.get(1).getGroupMemberId(), stored.get(2).getGroupMemberId());
        assertEquals("Max", text(row(chat, 2), R.id.tvGroupMemberName));
        // the new member redraws the rows; the messages stay observed once, in the same list
        assertSame(rows, ((RecyclerView) chat.findViewById(R.id.rvConversation)).getAdapter());
    }

    @Test
    public void galleryPictureIsSentAsAnImageBubble() throws Exception {
        // Attach starts the media picker, which is run through a gallery pick and answered back.
        // The positive answer stores an OUTGOING IMAGE with a media path in this chat's folder,
        // and the bubble shows its image view.
        Contact ann = savedContact("Ann");
        ConversationActivity chat = openChat(ann);
        click(chat.findViewById(R.id.btAttach));
        ShadowActivity.IntentForResult picker = startedForResult(chat);
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());

        answer(chat, picker, Activity.RESULT_OK, pickFromGallery(picker.intent));
        answerFromWho(DialogInterface.BUTTON_POSITIVE);

        ChatMessage image = messages(ann, 2).get(1);
        assertEquals(ChatMessage.MessageType.IMAGE, image.getType());
        assertEquals(ChatMessage.MessageDirection.OUTGOING, image.getDirection());
        assertNotNull(MediaStorage.getInstance().getFilePath(image.getMediaFile(), String.valueOf(ann.getId()), MediaStorage.FolderType.MEDIA, false));
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.rivImage).getVisibility());
    }

    @Test
    public void cameraPictureIsSentThroughThePicker() throws Exception {
        Contact ann = savedContact("Ann");
        ConversationActivity chat = openChat(ann);
        // Registers a camera activity for IMAGE_CAPTURE with the default category, so the picker
        // can resolve one to start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter shoot = new IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, shoot);
        click(chat.findViewById(R.id.btMedia));
        ShadowActivity.IntentForResult started = startedForResult(chat);
        // The media button's picker start is pinned to request code 6001.
        assertEquals(6001, started.requestCode);

        MediaPickerActivity picker = open(MediaPickerActivity.class, started.intent);
        Intent shot = startedForResult(picker).intent;
        assertNotNull(shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // The picker has already created its output file under its external Pictures folder;
        // taken[0] is that file, filled with a PNG as a camera would do.
        File[] taken = picker.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        org.apache.commons.io.FileUtils.copyFile(picture("shot.png"), taken[0]);
        // RESULT_OK with no data, as a camera replies when it wrote to the EXTRA_OUTPUT location.
        shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, null);
        save(picker);
        answer(chat, started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        answerFromWho(DialogInterface.BUTTON_NEGATIVE);

        ChatMessage image = messages(ann, 2).get(1);
        assertEquals(ChatMessage.MessageType.IMAGE, image.getType());
        assertEquals(ChatMessage.MessageDirection.INCOMING, image.getDirection());
    }

    private void hold(View button, long ms, int endAction) throws Exception {
        // Presses at (10, 10) at time 0, advances the looper by ms, then ends the gesture with
        // endAction at event time ms, so the screen sees a hold of that length.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.dispatchTouchEvent(MotionEvent.obtain(0, ms, endAction, 10, 10, 0));
        settle();
    }

    /**
     * With recording enabled, a 2.5 s hold ended by CANCEL leaves the chat's media folder empty. A
     * 3.5 s hold ended by UP asks for the sender, and picking Me stores an OUTGOING AUDIO message
     * whose file exists. A later 0.5 s cancelled hold leaves that file in place.
     */
    @Test
    public void heldRecordButtonSendsAVoiceNoteAndCancelDeletesIt() throws Exception {
        AppSettingsManager.getInstance().setAudioRecordingEnabled(app, true);
        Contact team = savedContact("Team", member("Zoe"));
        ConversationActivity chat = openChat(team);
        File folder = new File(MediaStorage.getFolder(MediaStorage.FolderType.MEDIA), String.valueOf(team.getId()));

        hold(chat.findViewById(R.id.recordButton), 2500, MotionEvent.ACTION_CANCEL);
        assertEquals(0, folder.list().length);

        hold(chat.findViewById(R.id.recordButton), 3500, MotionEvent.ACTION_UP);
        pickMember(chat, "Me");
        ChatMessage voice = messages(team, 2).get(1);
        assertEquals(ChatMessage.MessageType.AUDIO, voice.getType());
        assertEquals(ChatMessage.MessageDirection.OUTGOING, voice.getDirection());
        // A 3500 ms hold is stored and shown as 00:02, the value the test pins.
        assertEquals("00:02", voice.getDuration());
        assertTrue(new File(folder, voice.getMediaFile()).exists());
        assertEquals("00:02", text(row(chat, 1), R.id.tvAudioTime));

        hold(chat.findViewById(R.id.recordButton), 500, MotionEvent.ACTION_CANCEL);
        assertTrue("a quickly cancelled hold keeps the sent voice note", new File(folder, voice.getMediaFile()).exists());
    }

    @Test
    public void closingTheChatWhileRecordingReleasesTheRecorder() throws Exception {
        AppSettingsManager.getInstance().setAudioRecordingEnabled(app, true);
        Contact ann = savedContact("Ann");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openChatScreen(list, ann);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, lastStarted(list)).setup();
        settle();

        chat.get().findViewById(R.id.recordButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The recorder is read from the private mediaRecorder field by reflection, because the
        // screen exposes no getter.
        java.lang.reflect.Field field = ConversationActivity.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(chat.get());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Running the screen through pause, stop and destroy while still holding must leave the
        // recorder released.
        chat.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void fakeMusicMessageTakesItsLengthDirectionAndState() throws Exception {
        Contact ann = savedContact("Ann");
        ConversationActivity chat = openChat(ann);
        // With no text, the outgoing send opens the audio form rather than sending a text.
        click(chat.findViewById(R.id.ibSendOutGoing));
        View form = dialog(chat, com.norvador.whatsmock.dialogs.ConversationAudioDialog.class);
        type(form, R.id.etAudioLength, "01:30");
        ((CompoundButton) form.findViewById(R.id.rbIncoming)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.rbMusic)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.swStarred)).setChecked(true);
        click(form.findViewById(R.id.tvOk));

        ChatMessage music = messages(ann, 2).get(1);
        assertEquals(ChatMessage.MessageType.MUSIC, music.getType());
        assertEquals(ChatMessage.MessageDirection.INCOMING, music.getDirection());
        // An incoming music message is stored DELIVERED even though the form has no status choice.
        assertEquals(ChatMessage.MessageStatus.DELIVERED, music.getStatus());
        assertTrue(music.isStarred());
        assertEquals("01:30", text(row(chat, 1), R.id.tvAudioTimeMusic));
    }

    @Test
    public void dateAndTextDividersAreAddedFromTheMenu() throws Exception {
        Contact ann = savedContact("Ann");
        ConversationActivity chat = openChat(ann);
        menu(chat, R.id.ibMore, R.id.optAddDateDivider);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so MARCH is passed as a constant; only the day of month,
        // 14, is checked afterwards.
        picker.updateDate(2020, Calendar.MARCH, 14);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        ChatMessage date = messages(ann, 2).get(1);
        assertEquals(ChatMessage.MessageDirection.DATE, date.getDirection());
        Calendar day = Calendar.getInstance();
        day.setTime(date.getDate());
        assertEquals(14, day.get(Calendar.DAY_OF_MONTH));

        menu(chat, R.id.ibMore, R.id.optAddTextDivider);
        View form = dialog(chat, com.norvador.whatsmock.dialogs.EditTextDialog.class);
        type(form, R.id.etAppName, "Holidays");
        click(form.findViewById(R.id.tvOk));
        ChatMessage label = messages(ann, 3).get(2);
        assertEquals(ChatMessage.MessageDirection.DATE, label.getDirection());
        // A text divider is stored with the DATE direction but no date, and its label shows in the
        // divider row's date view.
        assertNull(label.getDate());
        assertEquals("Holidays", text(row(chat, 2), R.id.tvDate));
    }

    @Test
    public void tappedBubbleIsEditedAndDeleted() throws Exception {
        Contact ann = savedContact("Ann");
        stored(ann, "first", "second");
        ConversationActivity chat = openChat(ann);

        // Tapping a bubble, outside selection mode, starts the editor for a result with request
        // code 6011.
        click(row(chat, 1));
        ShadowActivity.IntentForResult started = startedForResult(chat);
        assertEquals(6011, started.requestCode);
        EditConversationActivity edit = open(EditConversationActivity.class, started.intent);
        // The form is two levels above the message container; a zero height would mean the preview
        // left it no room.
        View form = (View) edit.findViewById(R.id.rlMessageContainer).getParent().getParent();
        assertTrue("the form under the preview has room", form.getHeight() > 0);
        type(edit.getWindow().getDecorView(), R.id.etMessage, "edited");
        ((CompoundButton) edit.findViewById(R.id.rbIncoming)).setChecked(true);
        ((CompoundButton) edit.findViewById(R.id.rbDelivered)).setChecked(true);
        ((CompoundButton) edit.findViewById(R.id.swStarred)).setChecked(true);
        click(edit.findViewById(R.id.btChangeTime));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        click(edit.findViewById(R.id.ibSave));
        // The editor's result is passed back with null data, and the edits are then read from the
        // database.
        answer(chat, started, shadowOf(edit).getResultCode(), null);

        List<ChatMessage> list = messages(ann, 3);
        ChatMessage edited = list.get(1);
        assertEquals("edited", edited.getText());
        assertEquals(ChatMessage.MessageDirection.INCOMING, edited.getDirection());
        assertEquals(ChatMessage.MessageStatus.DELIVERED, edited.getStatus());
        assertTrue(edited.isStarred());
        Calendar at = Calendar.getInstance();
        at.setTime(edited.getDate());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(text(row(chat, 1), R.id.tvMessage).startsWith("edited"));

        click(row(chat, 2));
        edit = open(EditConversationActivity.class, startedForResult(chat).intent);
        click(edit.findViewById(R.id.ibDelete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Deleting the second stored message from its editor leaves two: the chat's first message
        // and the edited one.
        assertEquals("edited", messages(ann, 2).get(1).getText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                               // styles of typefaces
    public void selectedBubblesGetNewTicksTimeDeletedMarkOrAreRemoved() throws Exception {
        // A long press starts selection and a tap adds a row, so two bubbles get SENT together.
        // One is then flagged deleted through the neutral button and shown in italics, and another
        // is removed outright through the positive button. Finally row 1 gets a new time.
        Contact ann = savedContact("Ann");
        stored(ann, "a", "b", "c");
        ConversationActivity chat = openChat(ann);

        row(chat, 1).performLongClick();
        click(row(chat, 2));
        assertEquals("2", text(chat.getWindow().getDecorView(), R.id.tvMarkCount));
        assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.rlMarkedOverlay).getVisibility());
        menu(chat, R.id.ibEdit, R.id.optEditDeliveryStatus);
        View ticks = dialog(chat, com.norvador.whatsmock.dialogs.ConversationStatusDialog.class);
        ((CompoundButton) ticks.findViewById(R.id.rbSent)).setChecked(true);
        click(ticks.findViewById(R.id.tvOk));
        runStartedServices();
        // Four messages: the chat's first message plus a, b and c; rows 1 and 2 were the two
        // selected.
        List<ChatMessage> list = messages(ann, 4);
        assertEquals(ChatMessage.MessageStatus.SENT, list.get(1).getStatus());
        assertEquals(ChatMessage.MessageStatus.SENT, list.get(2).getStatus());

        row(chat, 2).performLongClick();
        click(chat.findViewById(R.id.ibDelete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        // The neutral answer keeps the message and flags it removed, so the count stays four.
        assertTrue(messages(ann, 4).get(2).isRemoved());
        assertTrue(text(row(chat, 2), R.id.tvMessage).contains(app.getString(R.string.you_deleted_this_message)));
        assertTrue(((TextView) row(chat, 2).findViewById(R.id.tvMessage)).getTypeface().isItalic());
        RecyclerView bubbles = chat.findViewById(R.id.rvConversation);      // its row reused for "a"
        // Rebinding position 2's holder with item 1's data must clear the italic style that the
        // deleted message set.
        bubbles.getAdapter().onBindViewHolder(bubbles.findViewHolderForAdapterPosition(2), 1);
        assertFalse(((TextView) row(chat, 2).findViewById(R.id.tvMessage)).getTypeface().isItalic());

        row(chat, 3).performLongClick();
        click(chat.findViewById(R.id.ibDelete));
        // The positive answer deletes the message for good, so three remain.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        messages(ann, 3);
        newTimeForRow(chat, 1, 9, 30);
        Calendar at = Calendar.getInstance();
        for (ChatMessage m : messages(ann, 3)) if ("a".equals(m.getText())) at.setTime(m.getDate());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void newTimeOfSelectedMessagesKeepsTheirOwnDay() throws Exception {
        Contact ann = savedContact("Ann");
        Calendar day = Calendar.getInstance();
        // The message is dated three days back, so a new time must change only the hour and minute
        // and keep that date.
        day.add(Calendar.DAY_OF_YEAR, -3);
        ChatMessage old = new ChatMessage();
        old.setContactId(ann.getId());
        old.setText("old");
        old.setDate(day.getTime());
        old.setDirection(ChatMessage.MessageDirection.OUTGOING);
        ChatRepository.saveMessage(app, old);
        runStartedServices();
        ConversationActivity chat = openChat(ann);

        newTimeForRow(chat, 1, 9, 30);
        Calendar at = Calendar.getInstance();
        at.setTime(messages(ann, 2).get(1).getDate());
        assertEquals(day.get(Calendar.YEAR), at.get(Calendar.YEAR));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void forwardedMessagesArriveInTheChosenChatWithTheirMedia() throws Exception {
        Contact ann = savedContact("Ann");
        Contact bob = savedContact("Bob");
        stored(ann, "look");
        File pic = new File(MediaStorage.getInstance().getFilePath("pic.jpg", String.valueOf(ann.getId()), MediaStorage.FolderType.MEDIA, true));
        org.apache.commons.io.FileUtils.copyFile(picture("pic.png"), pic);
        ChatMessage image = new ChatMessage();
        image.setContactId(ann.getId());
        image.setType(ChatMessage.MessageType.IMAGE);
        image.setMediaFile("pic.jpg");
        image.setDate(new Date());
        // This image is saved without running services; messages(ann, 3) after opening runs its
        // write.
        ChatRepository.saveMessage(app, image);
        ConversationActivity chat = openChat(ann);
        messages(ann, 3);

        row(chat, 1).performLongClick();
        click(row(chat, 2));
        click(chat.findViewById(R.id.ibForward));
        ContactForwardListActivity forward = open(ContactForwardListActivity.class, lastStarted(chat));
        // The forward list's order is not assumed, so the row is chosen by reading row 0's name.
        int bobRow = "Bob".equals(text(row(forward, R.id.rvContact, 0), R.id.tvName)) ? 0 : 1;
        click(row(forward, R.id.rvContact, bobRow));
        assertEquals("Bob", text(forward.getWindow().getDecorView(), R.id.tvSelectedContacts));
        assertEquals(app.getResources().getColor(R.color.item_selected_white),
                ((ColorDrawable) row(forward, R.id.rvContact, bobRow).getBackground()).getColor());
        click(forward.findViewById(R.id.fabSend));

        // Bob's chat receives both in order after its first message: the text at index 1 and the
        // image at index 2, stored as OUTGOING.
        List<ChatMessage> received = messages(bob, 3);
        assertEquals("look", received.get(1).getText());
        assertEquals(ChatMessage.MessageDirection.OUTGOING, received.get(2).getDirection());
        assertTrue(new File(new File(MediaStorage.getFolder(MediaStorage.FolderType.MEDIA), String.valueOf(bob.getId())), "pic.jpg").exists());
    }

    @Test
    public void unreadCountShowsAsBadgeInTheChatList() throws Exception {
        Contact ann = savedContact("Ann");
        ConversationActivity chat = openChat(ann);
        menu(chat, R.id.ibMore, R.id.optSetUnreadCount);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 7, 7);
        settle();
        assertEquals(7, reloaded(ann).getUnread());

        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("7", text(row(home, R.id.rvContact, 0), R.id.tvUnreadCount));
    }

    /**
     * Changing the wallpaper stores a picked image in the chat's media folder and records its name
     * on the contact. Choosing the default wallpaper deletes that file and clears the name.
     */
    @Test
    public void wallpaperIsChangedAndResetPerChat() throws Exception {
        Contact ann = savedContact("Ann");
        ConversationActivity chat = openChat(ann);
        menu(chat, R.id.ibMore, R.id.optChangeWallpaper);
        ShadowActivity.IntentForResult picker = startedForResult(chat);
        answer(chat, picker, Activity.RESULT_OK, pickFromGallery(picker.intent));
        runStartedServices();
        String name = reloaded(ann).getWallpaper();
        File file = new File(new File(MediaStorage.getFolder(MediaStorage.FolderType.MEDIA), String.valueOf(ann.getId())), name);
        assertTrue(file.exists());

        menu(chat, R.id.ibMore, R.id.optDefaultWallpaper);
        assertFalse(file.exists());
        assertNull(reloaded(ann).getWallpaper());
    }

    /**
     * Enabling audio makes a click on the record button open no audio form. Real mode hides the
     * incoming send button once text is typed and keeps a bubble tap from starting the editor. A
     * second toggle turns real mode off.
     */
    @Test
    public void realModeAndAudioRecordingAreToggledFromTheMenu() throws Exception {
        Contact ann = savedContact("Ann");
        stored(ann, "hi");
        ConversationActivity chat = openChat(ann);
        menu(chat, R.id.ibMore, R.id.optEnableAudio);
        assertTrue(AppSettingsManager.getInstance().isAudioRecordingEnabled(app));
        click(chat.findViewById(R.id.recordButton));
        assertNull("a held button records instead of opening the audio form",
                chat.getSupportFragmentManager().findFragmentByTag("ConversationAudioDialog"));

        menu(chat, R.id.ibMore, R.id.optRealMode);
        assertTrue(AppSettingsManager.getInstance().isRealMode(app));
        type(chat.getWindow().getDecorView(), R.id.etMessage, "x");
        assertEquals(View.GONE, chat.findViewById(R.id.ibSendIncoming).getVisibility());
        click(row(chat, 1));
        assertNull("real mode opens no editor", lastStarted(chat));

        menu(chat, R.id.ibMore, R.id.optRealMode);
        assertFalse(AppSettingsManager.getInstance().isRealMode(app));
    }

    @Test
    public void forwardScreenAddsANewContactToItsList() throws Exception {
        Contact ann = savedContact("Ann");
        stored(ann, "look");
        ConversationActivity chat = openChat(ann);
        row(chat, 1).performLongClick();
        click(chat.findViewById(R.id.ibForward));
        ContactForwardListActivity forward = open(ContactForwardListActivity.class, lastStarted(chat));

        click(forward.findViewById(R.id.tvAddContact));
        ShadowActivity.IntentForResult started = startedForResult(forward);
        // The forward screen starts the add-contact editor with request code 6005; saving Cleo and
        // answering back makes the list hold Ann and Cleo.
        assertEquals(6005, started.requestCode);
        AddContactActivity add = open(AddContactActivity.class, started.intent);
        type(add.getWindow().getDecorView(), R.id.etName, "Cleo");
        click(add.findViewById(R.id.tvSave));
        answer(forward, started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(2, ((RecyclerView) forward.findViewById(R.id.rvContact)).getAdapter().getItemCount());
    }
}
