/*
 * Drives the home screen's chats tab under Robolectric. Each test builds MainActivity and reaches
 * the add-contact or add-group screen through the floating menu, or through a row's long-press
 * popup. It fills and saves that screen, then checks the visible RecyclerView rows and the lists
 * ChatRepository loads. Screens started by one activity are taken from the application shadow's
 * started-activity queue and built by startNext, so a test must consume starts in the order the
 * app makes them. AddressBook is registered under the contacts authority to answer the import
 * test's queries. Rows are found by polling, because a saved chat appears in the list only after
 * later settle calls.
 */
package com.norvador.whatsmock;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.CallRecord;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.views.fam.FloatingActionsMenu;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chats tab (J4-J8): chats made from the floating menu or the address book, groups, and a
 * chat row's menu (edit, delete, read/unread).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatsTest extends AppTestCase {

    /**
     * Builds MainActivity from an explicit Intent and runs settle once before returning, so a test
     * reads the chats list only after that settle.
     */
    MainActivity startHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        return home;
    }

    void clickFabItem(MainActivity home, int id) throws Exception {
        FloatingActionsMenu menu = home.findViewById(R.id.fam);
        // Clicks the menu's last child before the item itself; the tests rely on that click to
        // open the menu so the item responds. The item is then looked up anywhere in the activity
        // by its id, not inside the menu.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        home.findViewById(id).performClick();
        settle();
    }

    <T extends Activity> T startNext(Class<T> type) throws Exception {
        // Removes the next recorded start from the application shadow and asserts it names the
        // expected class. If an unrelated start is still queued, this assertion fails, so callers
        // must consume each start before the next one is made.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the started screen from that very Intent, so whatever extras the app put on it
        // reach the activity as they would on a device.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** The chats tab's row that shows the name; waits for it to come, or to go when absent. */
    View row(MainActivity home, String name, boolean present) throws Exception {
        RecyclerView list = home.findViewById(R.id.rvContact);
        // Polls up to 50 rounds and calls settle before each scan. Only children the RecyclerView
        // has attached are seen, so a row outside the laid-out area counts as absent.
        for (int wait = 0; wait < 50; wait++) {
            settle();
            View found = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.tvName);
                // Scans every child without breaking; when two rows show the same name, the last
                // one found is kept.
                if (name.equals(shown.getText().toString())) {
                    found = list.getChildAt(i);
                }
            }
            // With present=true the found row is returned; with present=false null is returned
            // once no row matches. After the rename to Bobby, row(home, "Bob", false) keeps
            // settling until no child reads exactly Bob; the comparison is exact, so "Bobby" does
            // not count.
            if ((found != null) == present) {
                return found;
            }
        }
        // After 50 rounds without reaching the wanted state, the test fails and the message names
        // the chat.
        throw new AssertionError(name + (present ? " never shown" : " still shown"));
    }

    /** Long-presses the chat's row and picks the item from its menu. */
    void rowMenu(MainActivity home, String name, int item) throws Exception {
        row(home, name, true).performLongClick();
        // getLatestPopupWindow returns the most recent popup the application shadow recorded, so
        // the long press above must have shown one.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup's content view is cast straight to a ListView whose adapter items are
        // MenuItems; any other popup layout fails here with a ClassCastException.
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                // Clicks through performItemClick with a row view built by the adapter, so the
                // popup's item listener gets the same position and id that a tap would give.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /**
     * Creates a contact from the create-account menu item, then renames it from its row's popup.
     * The edit screen must arrive with the saved phone, and exactly one stored contact must remain
     * afterwards, so the edit changed the existing record and did not add a second one.
     */
    @Test
    public void contactCreatedFromMenuAndEditedFromItsRow() throws Exception {
        MainActivity home = startHome();
        clickFabItem(home, R.id.fabCreateAccount);
        AddContactActivity add = startNext(AddContactActivity.class);
        ((EditText) add.findViewById(R.id.etName)).setText("Bob");
        ((EditText) add.findViewById(R.id.etPhone)).setText("+1 555 0199");
        add.findViewById(R.id.tvSave).performClick();
        // Saving with a name finishes the add screen; the row then appears on the home screen that
        // is still alive behind it.
        assertTrue(add.isFinishing());
        row(home, "Bob", true);

        rowMenu(home, "Bob", R.id.optEditContact);
        AddContactActivity edit = startNext(AddContactActivity.class);
        assertEquals("+1 555 0199", ((EditText) edit.findViewById(R.id.etPhone)).getText().toString());
        ((EditText) edit.findViewById(R.id.etName)).setText("Bobby");
        edit.findViewById(R.id.tvSave).performClick();
        row(home, "Bobby", true);
        row(home, "Bob", false);
        // await reloads until there is one contact named Bobby. The phone kept from the first save
        // shows that the rename left the rest of the record as it was.
        List<Contact> saved = await(ChatRepository.loadContacts(app), l -> l.size() == 1 && "Bobby".equals(l.get(0).getName()));
        assertEquals("+1 555 0199", saved.get(0).getPhone());
    }

    /**
     * A long press must open the row's popup and must start no screen; for example, the chat
     * itself must not open.
     */
    @Test
    public void longPressOnARowOpensItsMenuAndNotTheChat() throws Exception {
        bob();
        MainActivity home = startHome();
        View row = row(home, "Bob", true);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        longPress(row);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The phone's address book: one contact, Ada, with a mobile number and a photo. */
    public static class AddressBook extends ContentProvider {
        /**
         * Picks the answer from the URI path. A path ending in /photo gets one PHOTO row of five
         * bytes. A path starting with /data/phones gets a mobile number only for contact 7 and the
         * mobile type. Any other path gets the single contact row with id 7.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows;
            if (uri.getPath().endsWith("/photo")) {
                rows = new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
                // Five bytes, which is why the import test expects a 5-byte profile file.
                rows.addRow(new Object[]{new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}});
            } else if (uri.getPath().startsWith("/data/phones")) {
                rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Matches only when the first selection argument is the id 7 and the selection
                // ends with the mobile type's value; any other contact or number kind gets an
                // empty cursor with just the NUMBER column.
                if ("7".equals(args[0]) && selection.endsWith(" = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) {
                    rows.addRow(new Object[]{"+44 20 7946 0000"});
                }
            } else {
                rows = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                rows.addRow(new Object[]{7, "Ada Lovelace"});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not served: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Imports a contact through the address-book path. The menu item must ask for READ_CONTACTS;
     * the test grants it, replays the permission callback, and answers the pick with contact 7's
     * URI. It then checks the row, the stored phone and the profile photo file.
     */
    @Test
    public void contactImportedFromAddressBook() throws Exception {
        // Registers AddressBook under ContactsContract.AUTHORITY, so every contacts query made
        // during the test reaches query above.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Storage permissions are granted before the app starts, which leaves READ_CONTACTS as the
        // permission the test expects the app to request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = startHome();
        clickFabItem(home, R.id.fabGetContact);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric records the permission request but does not answer it, so
        // onRequestPermissionsResult is called directly with a granted result.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the recorded ACTION_PICK with the Contacts CONTENT_URI plus id 7, the id that
        // AddressBook's phone branch accepts.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        row(home, "Ada Lovelace", true);
        Contact ada = await(ChatRepository.loadContacts(app), l -> l.size() == 1).get(0);
        assertEquals("+44 20 7946 0000", ada.getPhone());
        File photo = new File(MediaStorage.getFolder(MediaStorage.FolderType.PROFILE), ada.getProfilePic());
        // A length of 5 means the five bytes returned by the /photo branch were written to the
        // file named by the contact's profilePic.
        assertEquals(5, photo.length());
    }

    /**
     * Walks the tree depth first and adds each view of the type to the caller's list, in layout
     * order. A matching view's own children are not searched, and the same list is returned so
     * calls can be chained.
     */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The group screen's member row that shows the name. */
    View memberRow(AddGroupActivity screen, String name) throws Exception {
        settle();
        for (TextView shown : views(screen.findViewById(R.id.rvGroupMembers), TextView.class, new ArrayList<TextView>())) {
            // Returns the parent of the first tvMemberName whose text equals the name exactly;
            // tests then find that row's edit and delete buttons under it.
            if (shown.getId() == R.id.tvMemberName && name.equals(shown.getText().toString())) {
                return (View) shown.getParent();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Fills in the member dialog the screen opened, picking the palette's fourth colour. */
    void saveMember(AddGroupActivity screen, String name) throws Exception {
        settle();
        // Both dialogs are found by fragment tag, so the screen must already have opened
        // AddGroupMemberDialog before this helper runs; otherwise dialog is null.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AddGroupMemberDialog");
        ((EditText) dialog.getView().findViewById(R.id.etMemberName)).setText(name);
        // Tapping the colour container opens the colour dialog, which is looked up next by its
        // SpectrumDialog tag after a settle.
        dialog.getView().findViewById(R.id.rlColorContainer).performClick();
        settle();
        DialogFragment colours = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SpectrumDialog");
        // Index 3 is the fourth ColorItem in layout order; the group test checks the text colour
        // that this choice gives.
        views(colours.getDialog().getWindow().getDecorView(), ColorItem.class, new ArrayList<ColorItem>()).get(3).performClick();
        settle();
        ((AlertDialog) colours.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        dialog.getView().findViewById(R.id.tvOk).performClick();
        settle();
    }

    /**
     * Builds a group with a picture and two members, stores an incoming greeting from each member,
     * then renames one member and deletes the other. The final checks expect one member named
     * Father and two stored messages, with Dad's greeting second.
     */
    @Test
    public void groupCreatedWithPictureAndMembersThenEdited() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = startHome();
        clickFabItem(home, R.id.fabCreateGroup);
        AddGroupActivity create = startNext(AddGroupActivity.class);
        ((EditText) create.findViewById(R.id.etName)).setText("Family");
        create.findViewById(R.id.civProfilePic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // Creates the empty file the picker's answer refers to, because the result carries only
        // the file name in IMAGE_NAME.
        new File(MediaStorage.getInstance().getFilePath("family.jpg", null, MediaStorage.FolderType.PROFILE, true)).createNewFile();
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE_NAME", "family.jpg"));
        create.findViewById(R.id.tvAddMembers).performClick();
        saveMember(create, "Mum");
        create.findViewById(R.id.tvAddMembers).performClick();
        saveMember(create, "Dad");
        // Mum was given the fourth palette colour in saveMember, and her member row draws her name
        // in that colour.
        assertEquals(0xFF3949AB, ((TextView) memberRow(create, "Mum").findViewById(R.id.tvMemberName)).getCurrentTextColor());
        create.findViewById(R.id.tvSave).performClick();
        row(home, "Family", true);
        Contact group = await(ChatRepository.loadContacts(app), l -> l.size() == 1).get(0);
        assertTrue(group.isGroup());
        assertEquals("family.jpg", group.getProfilePic());
        List<GroupMember> members = await(ChatRepository.GroupMemberRepository.loadGroupMembers(app, group.getId()), l -> l.size() == 2);
        for (GroupMember member : members) {
            ChatMessage said = new ChatMessage();
            said.setContactId(group.getId());
            said.setGroupMemberId(member.getId());
            said.setText(member.getName() + " says hi");
            said.setDirection(ChatMessage.MessageDirection.INCOMING);
            ChatRepository.saveMessage(app, said);
        }
        // Runs the services started so far, as the other tests do after saveMessage, before the
        // group is opened for editing.
        runStartedServices();

        rowMenu(home, "Family", R.id.optEditContact);
        AddGroupActivity edit = startNext(AddGroupActivity.class);
        // Dad's edit button reopens the member dialog, and saveMember overwrites the name with
        // Father.
        memberRow(edit, "Dad").findViewById(R.id.ibEditMember).performClick();
        saveMember(edit, "Father");
        memberRow(edit, "Mum").findViewById(R.id.ibDeleteMember).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.tvSave).performClick();
        settle();
        members = await(ChatRepository.GroupMemberRepository.loadGroupMembers(app, group.getId()), l -> l.size() == 1);
        assertEquals("Father", members.get(0).getName());
        List<ChatMessage> messages = await(ChatRepository.loadMessages(group.getId(), app), l -> l.size() == 2);
        assertEquals("Dad says hi", messages.get(1).getText());
    }

    /**
     * On a first new group, the first back press goes to the save tutorial and leaves the screen
     * open, and the last tutorial shown must be the save-conversation one; only the second back
     * press finishes the screen.
     */
    @Test
    public void firstNewGroupPointsAtSaveOnceThenBackLeaves() throws Exception {
        MainActivity home = startHome();
        clickFabItem(home, R.id.fabCreateGroup);
        AddGroupActivity group = startNext(AddGroupActivity.class);
        group.onBackPressed();
        settle();
        assertFalse(group.isFinishing());
        List<String> shown = HomeScreenTest.tutorials(group);
        assertEquals(group.getString(R.string.showcase_title_save_conversation), shown.get(shown.size() - 1));
        group.onBackPressed();
        assertTrue(group.isFinishing());
    }

    /** A chat as the app stores it, with one message and, for media, its file. */
    Contact savedChat(String name, ChatMessage.MessageType type, ChatMessage.MessageStatus status) throws Exception {
        Contact contact = new Contact();
        contact.setName(name);
        ChatRepository.saveChat(app, contact);
        // await demands exactly one contact, so this helper works only on a database with no other
        // chat; the reload gives the contact its stored id.
        contact = await(ChatRepository.loadContacts(app), l -> l.size() == 1).get(0);
        ChatMessage message = new ChatMessage();
        message.setContactId(contact.getId());
        message.setType(type);
        // Image messages get no text, while every type names photo.jpg as its media file.
        message.setText(type == ChatMessage.MessageType.IMAGE ? null : "hello");
        message.setMediaFile("photo.jpg");
        message.setDirection(ChatMessage.MessageDirection.OUTGOING);
        message.setStatus(status);
        message.setDate(new Date());
        ChatRepository.saveMessage(app, message);
        runStartedServices();
        if (type == ChatMessage.MessageType.IMAGE) {
            // Only image chats get the file, created inside a MEDIA subfolder named after the
            // contact id, the folder the delete test expects to disappear.
            new File(MediaStorage.getInstance().getFilePath("photo.jpg", String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA, true)).createNewFile();
        }
        return contact;
    }

    /**
     * Deleting a chat from its row must remove the row, the contact, its messages, its call record
     * and its media folder.
     */
    @Test
    public void deletedChatTakesItsRowMessagesAndFiles() throws Exception {
        Contact chat = savedChat("Carol", ChatMessage.MessageType.IMAGE, ChatMessage.MessageStatus.SENT);
        File media = new File(MediaStorage.getFolder(MediaStorage.FolderType.MEDIA), String.valueOf(chat.getId()));
        assertTrue(new File(media, "photo.jpg").exists());
        CallRecord call = new CallRecord();
        call.setContactId(chat.getId());
        call.setDate(new Date());
        ChatRepository.CallLogRepository.saveCall(app, call);
        // The call is awaited into the log first, so the later empty call-log check proves the
        // deletion removed it.
        await(ChatRepository.CallLogRepository.loadCallLog(app), list -> list.size() == 1);
        MainActivity home = startHome();
        rowMenu(home, "Carol", R.id.optRemoveContact);
        // The removal asks for confirmation; the latest AlertDialog's positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        row(home, "Carol", false);
        await(ChatRepository.loadContacts(app), List::isEmpty);
        await(ChatRepository.loadMessages(chat.getId(), app), List::isEmpty);
        await(ChatRepository.CallLogRepository.loadCallLog(app), List::isEmpty);   // its call log too
        assertFalse(media.exists());
    }

    /**
     * The row's ticks follow the status of the last message. DELIVERED shows the receipt icon;
     * marking read shows the read icon and stores SEEN; marking unread restores the receipt icon
     * and stores DELIVERED.
     */
    @Test
    public void chatMarkedReadAndUnreadChangesItsTicks() throws Exception {
        Contact chat = savedChat("Dan", ChatMessage.MessageType.IMAGE, ChatMessage.MessageStatus.DELIVERED);
        MainActivity home = startHome();
        assertEquals(R.drawable.message_got_receipt_from_target, ticks(home, "Dan"));
        rowMenu(home, "Dan", R.id.optMarkAsRead);
        assertEquals(R.drawable.message_got_read_receipt_from_target, ticks(home, "Dan"));
        await(ChatRepository.loadMessages(chat.getId(), app), l -> l.get(l.size() - 1).getStatus() == ChatMessage.MessageStatus.SEEN);
        rowMenu(home, "Dan", R.id.optMarkAsUnRead);
        assertEquals(R.drawable.message_got_receipt_from_target, ticks(home, "Dan"));
        await(ChatRepository.loadMessages(chat.getId(), app), l -> l.get(l.size() - 1).getStatus() == ChatMessage.MessageStatus.DELIVERED);
    }

    int ticks(MainActivity home, String name) throws Exception {
        // The status view must be visible; ticks then reports the resource id its background
        // drawable was created from, read through the drawable's shadow.
        View ticks = row(home, name, true).findViewById(R.id.ibDeliveryStatus);
        assertEquals(View.VISIBLE, ticks.getVisibility());
        return shadowOf(ticks.getBackground()).getCreatedFromResId();
    }

    /**
     * Saving with an empty name must keep both editors open and store nothing. The contact editor
     * stays alive in the background while the group editor is tried.
     */
    @Test
    public void editorsStayOpenWithoutAName() throws Exception {
        MainActivity home = startHome();
        clickFabItem(home, R.id.fabCreateAccount);
        AddContactActivity contact = startNext(AddContactActivity.class);
        contact.findViewById(R.id.tvSave).performClick();
        clickFabItem(home, R.id.fabCreateGroup);
        AddGroupActivity group = startNext(AddGroupActivity.class);
        ((EditText) group.findViewById(R.id.etName)).setText("");
        group.findViewById(R.id.tvSave).performClick();
        settle();
        assertFalse(contact.isFinishing());
        assertFalse(group.isFinishing());
        // The check accepts any list, so await returns the first load, which must hold no
        // contacts.
        assertTrue(await(ChatRepository.loadContacts(app), l -> true).isEmpty());
    }
}
