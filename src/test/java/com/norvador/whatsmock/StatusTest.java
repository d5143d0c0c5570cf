/*
 * Exercises the status screens: the editor that adds a friend's status and fills it with text and
 * image entries, the viewer that plays entries in turn, and the database access objects'
 * single-row writes. Helpers poll for results that arrive asynchronously: statuses waits until the
 * stored entry total matches, rows waits for a list to lay out a given number of children, and
 * finished waits for a screen to close after its background save. pickPhoto and finished are
 * static so other tests can drive a picker with a fake gallery result. Each test creates its
 * contact through bob(), which first ensures the "my status" row, and the tests then read my
 * status at index 0 and the friend's status at index 1.
 */
package com.norvador.whatsmock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.dialogs.ContactListDialog;
import com.norvador.whatsmock.fragment.MyStatusFragment;
import com.norvador.whatsmock.fragment.StatusEntryFragment;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.db.AppDatabase;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.db.DatabaseRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.room.model.Status;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.MediaStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Statuses (J31, J32): the status tab's button opens the status editor, where a friend's status
 * is added and filled with text and image entries, and the viewer started from the status tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatusTest extends AppTestCase {

    @Before
    public void grant() {
        // All three permissions are granted in the shadow application before each test, so the
        // screens find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Hints already seen, so no tutorial covers the screens.
        AppPreferences.setBooleanPreference(app, MyStatusFragment.class.getSimpleName(), true);
        AppPreferences.setBooleanPreference(app, StatusEntryFragment.class.getSimpleName(), true);
    }

    /** The "my status" row (as the splash screen makes it) and a contact Bob. */
    @Override
    protected Contact bob() throws Exception {
        // The "my status" row is created before the contact. The tests rely on this when they read
        // index 0 as my status and index 1 as the friend's.
        ChatRepository.StatusRepository.ensureMyStatusExists(app);
        return super.bob();
    }

    private Activity statusTab() throws Exception {
        // Page 2 of the home pager is the status tab. settle runs before returning so the tab's
        // lists can load before the caller queries them.
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((ViewPager) home.findViewById(R.id.vpMainViewPager)).setCurrentItem(2);
        settle();
        return home;
    }

    /**
     * Polls loadAllStatuses until the entry counts summed over every status equal entries. For
     * example, statuses(2) accepts my status with 0 entries and the friend's with 2, or any other
     * split adding up to 2; a result with no statuses passes only when entries is 0.
     */
    private List<StatusWithEntries> statuses(final int entries) throws Exception {
        return await(ChatRepository.StatusRepository.loadAllStatuses(app), new Check<List<StatusWithEntries>>() {
            @Override
            public boolean ok(List<StatusWithEntries> list) {
                int n = 0;
                for (StatusWithEntries s : list) n += s.getEntries().size();
                return n == entries;
            }
        });
    }

    /** Waits for the list to show the given number of rows. */
    private RecyclerView rows(RecyclerView list, int count) throws Exception {
        // The list is settled at most 40 times, then the assert fails with the real child count
        // instead of hanging. getChildCount counts only laid-out rows, not adapter items.
        for (int i = 0; i < 40 && list.getChildCount() != count; i++) settle();
        assertEquals(count, list.getChildCount());
        return list;
    }

    /**
     * Returns the first laid-out row whose TextView with the given id shows exactly the text. Rows
     * without such a view are skipped.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(id);
            if (label != null && text.equals(label.getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private void clickPositive() throws Exception {
        // Takes the most recent platform AlertDialog, so this must be called right after the
        // action that opened the dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Runs the image picker a screen started: the gallery hands back a photo and Save is tapped.
     * Returns the picker, closed, with its result.
     */
    static <T extends MediaPickerActivity> T pickPhoto(AppTestCase test, Class<T> picker, Intent intent) throws Exception {
        // Registers a fake gallery activity answering GET_CONTENT for images, so the picker's
        // request resolves and is recorded as started for result.
        ComponentName gallery = new ComponentName("gallery", "gallery.Pick");
        shadowOf(test.app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(test.app.getPackageManager()).addIntentFilterForActivity(gallery, new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*"));
        T media = Robolectric.buildActivity(picker, intent).setup().get();
        // A 40x30 PNG in the cache folder serves as the chosen photo; its file URI goes back as
        // the result data.
        File photo = new File(test.app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the request the picker just made with RESULT_OK, as a gallery would after a
        // pick. The picker must already have started that request for result, or the lookup fails.
        shadowOf(media).receiveResult(shadowOf(media).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        test.settle();
        media.findViewById(R.id.tvSave).performClick();
        finished(test, media);
        return media;
    }

    /** Waits for the image a screen saves in the background, after which it closes. */
    static void finished(AppTestCase test, Activity activity) throws Exception {
        // Settles at most 40 times before asserting, because the image is saved in the background
        // and the finish can arrive several settles later.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) test.settle();
        assertTrue(activity.isFinishing());
    }

    private void openMenuItem(EditStatusActivity edit, int id) {
        ViewGroup menu = edit.findViewById(R.id.fam);
        // The last child of the floating menu is clicked first, which opens it; the item with the
        // given id is then tapped.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        edit.findViewById(id).performClick();
    }

    @Test
    public void statusEditorAddsFriendStatusWithTextAndImageEntries() throws Exception {
        // The contact exists before the editor opens, so the contact picker lists exactly one row.
        bob();
        Activity home = statusTab();
        home.findViewById(R.id.fabSupport).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditStatusActivity.class.getName(), started.getComponent().getClassName());
        EditStatusActivity edit = Robolectric.buildActivity(EditStatusActivity.class, started).setup().get();
        settle();

        // Page 0: a friend's status through the contact picker.
        edit.findViewById(R.id.fabSupport).performClick();
        // The contact picker is a dialog fragment; executing pending transactions makes it
        // findable by its tag at once.
        edit.getSupportFragmentManager().executePendingTransactions();
        settle();
        ContactListDialog picker = (ContactListDialog) edit.getSupportFragmentManager().findFragmentByTag("ContactListDialog");
        RecyclerView contacts = picker.getView().findViewById(R.id.rvContact);
        rows(contacts, 1).getChildAt(0).performClick();
        settle();
        // Two rows are expected: my status, whose delete button is hidden, and the friend's,
        // labelled with the name and the word for status in parentheses.
        RecyclerView list = rows((RecyclerView) edit.findViewById(R.id.rvMyStatusList), 2);
        View mine = row(list, R.id.tvDate, app.getString(R.string.my_status));
        assertEquals(View.GONE, mine.findViewById(R.id.ibDelete).getVisibility());
        View bobRow = row(list, R.id.tvDate, "Bob (" + app.getString(R.string.status) + ")");
        assertEquals(View.VISIBLE, bobRow.findViewById(R.id.ibDelete).getVisibility());

        // Bob's entries page: a text entry with a background colour and an image entry.
        bobRow.performClick();
        settle();
        openMenuItem(edit, R.id.fabCreateTextStatus);
        Intent textIntent = shadowOf(edit).getNextStartedActivity();
        // The row's tag holds its StatusWithEntries, and the text screen must receive that status
        // id under "STATUS_ENTRY_ID".
        long bobStatusId = ((StatusWithEntries) bobRow.getTag()).getStatus().getId();
        assertEquals(bobStatusId, textIntent.getLongExtra("STATUS_ENTRY_ID", -1));
        StatusTextActivity text = Robolectric.buildActivity(StatusTextActivity.class, textIntent).setup().get();
        ((EditText) text.findViewById(R.id.etStatusText)).setText("Hello");
        text.findViewById(R.id.ibEmojiButton).performClick();
        text.findViewById(R.id.ibChangeBGColor).performClick();
        // The colour is read after the change, so the stored entry can be compared with what the
        // screen showed.
        int colour = ((ColorDrawable) text.findViewById(R.id.rlRoot).getBackground()).getColor();
        text.findViewById(R.id.fabSend).performClick();
        finished(this, text);

        openMenuItem(edit, R.id.fabCreateImageStatus);
        // The image item starts the picker for result. The picker's result is then passed back to
        // the editor by hand with receiveResult.
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        MediaPickerActivity media = pickPhoto(this, MediaPickerActivity.class, pickIntent);
        shadowOf(edit).receiveResult(pickIntent, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
        settle();

        // The two entries in total both belong to the friend's status and are expected in creation
        // order, text first.
        List<StatusWithEntries> all = statuses(2);
        List<StatusEntry> entries = null;
        for (StatusWithEntries s : all) if (s.getStatus().getId() == bobStatusId) entries = s.getEntries();
        assertEquals(2, entries.size());
        assertEquals("Hello", entries.get(0).getText());
        assertEquals(colour, entries.get(0).getBgColor());
        String image = entries.get(1).getImageName();
        assertEquals(StatusEntry.ContentType.IMAGE, entries.get(1).getType());
        // Images are stored in the status folder, under a subfolder named after the status id.
        // getFilePath gives non-null here and null once the file has been deleted, as checked
        // below.
        assertNotNull(MediaStorage.getInstance().getFilePath(image, String.valueOf(bobStatusId), MediaStorage.FolderType.STATUS, false));

        // Seen count of the text entry, then delete the image entry.
        RecyclerView entryList = rows((RecyclerView) edit.findViewById(R.id.rvStatusEntry), 2);
        // Tapping the seen count opens a dialog whose view is an EditText; the 12 typed there must
        // become the entry's view count.
        entryList.getChildAt(0).findViewById(R.id.tvSeenCount).performClick();
        AlertDialog seen = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText count = (EditText) shadowOf(seen).getView();
        count.setText("12");
        clickPositive();
        // Index 1 is the image entry; deleting it and confirming leaves one entry in total.
        entryList.getChildAt(1).findViewById(R.id.ibDelete).performClick();
        clickPositive();
        entries = statuses(1).get(1).getEntries();
        assertEquals(12, entries.get(0).getViewCount());
        assertEquals("Hello", entries.get(0).getText());
        // The text entry also stores an image name in the same status folder, and that file must
        // survive the image entry's deletion.
        String textImage = entries.get(0).getImageName();
        assertNotNull(MediaStorage.getInstance().getFilePath(textImage, String.valueOf(bobStatusId), MediaStorage.FolderType.STATUS, false));
        assertNull(MediaStorage.getInstance().getFilePath(image, String.valueOf(bobStatusId), MediaStorage.FolderType.STATUS, false));

        // My status gets a text entry, then page 0's delete button clears everything.
        edit.onBackPressed();
        settle();
        row(list, R.id.tvDate, app.getString(R.string.my_status)).performClick();
        settle();
        openMenuItem(edit, R.id.fabCreateTextStatus);
        textIntent = shadowOf(edit).getNextStartedActivity();
        text = Robolectric.buildActivity(StatusTextActivity.class, textIntent).setup().get();
        ((EditText) text.findViewById(R.id.etStatusText)).setText("Mine");
        text.findViewById(R.id.fabSend).performClick();
        finished(this, text);
        all = statuses(2);
        // My status is the one with no contact id.
        assertEquals(null, all.get(0).getStatus().getContactId());
        assertEquals("Mine", all.get(0).getEntries().get(0).getText());

        // Back on page 0, the delete button clears every entry and the friend's status, leaving
        // only my status, which is empty. The friend's text image file must be gone as well.
        edit.onBackPressed();
        edit.findViewById(R.id.ibDelete).performClick();
        clickPositive();
        all = statuses(0);
        assertEquals(1, all.size());
        assertNull(MediaStorage.getInstance().getFilePath(textImage, String.valueOf(bobStatusId), MediaStorage.FolderType.STATUS, false));
    }

    @Test
    public void entriesPageWithoutAStatusCreatesNoEntry() throws Exception {
        // No intent and no status exists yet, so the entries page opens with nothing selected, and
        // both menu items must start nothing.
        EditStatusActivity edit = Robolectric.buildActivity(EditStatusActivity.class).setup().get();
        settle();
        edit.findViewById(R.id.rlMyFriendsStatus).performClick();
        settle();
        openMenuItem(edit, R.id.fabCreateTextStatus);
        assertNull(shadowOf(edit).getNextStartedActivity());
        openMenuItem(edit, R.id.fabCreateImageStatus);
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    /**
     * Saves an entry straight to the repository. A null image makes it a TEXT entry; a name makes
     * it an IMAGE entry, whose file the viewer looks up in the status's folder.
     */
    private StatusEntry entry(long statusId, String text, String image, int colour, int seenCount) {
        StatusEntry entry = new StatusEntry();
        entry.setStatusId(statusId);
        entry.setText(text);
        entry.setImageName(image);
        entry.setType(image == null ? StatusEntry.ContentType.TEXT : StatusEntry.ContentType.IMAGE);
        entry.setBgColor(colour);
        entry.setViewCount(seenCount);
        entry.setTimestamp(new Date());
        ChatRepository.StatusRepository.saveEntry(app, entry);
        return entry;
    }

    /** The frames the display would draw: the progress bar advances 30 ms per frame it draws. */
    private void frames(View progress, int count) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(progress.getWidth(), progress.getHeight() + 1, Bitmap.Config.ARGB_8888));
        // Each step advances the main looper by 30 ms and draws only a view that was invalidated,
        // so a bar that stops invalidating itself stops moving.
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            if (progress.isDirty()) progress.draw(canvas);
        }
    }

    private void touch(View view, int action) {
        // The point 10,10 lies inside the view. Both event times are 0; only the order of the
        // events and the real time between them vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void viewerShowsEntriesInTurnMarksThemSeenAndPausesOnHold() throws Exception {
        Status status = new Status();
        status.setContactId(bob().getId());
        ChatRepository.StatusRepository.insertStatus(app, status); // EditStatusActivity's "add"
        settle();
        List<StatusWithEntries> all = statuses(0);
        // Index 0 is my status and index 1 the friend's, the order in which bob() created them.
        long mine = all.get(0).getStatus().getId(), bobs = all.get(1).getStatus().getId();
        // The picture is written where the viewer looks for "pic.jpg": the status folder's
        // subfolder named after the friend's status id.
        File folder = new File(MediaStorage.getFolder(MediaStorage.FolderType.STATUS), String.valueOf(bobs));
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "pic.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The friend gets a text entry, then an image entry. My status gets one entry that has
        // already been seen 7 times.
        entry(bobs, "Hi", null, Color.BLUE, 0);
        entry(bobs, "Caption", "pic.jpg", 0, 0);
        entry(mine, "Me", null, Color.RED, 7);
        statuses(3);

        Activity home = statusTab();
        // The list holds one row, the friend's status; the viewer is started with its id and a
        // viewed count of 0.
        rows((RecyclerView) home.findViewById(R.id.rvStatusList), 1).getChildAt(0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(bobs, started.getLongExtra("STATUS_ID", -1));
        assertEquals(0, started.getIntExtra("STATUS_VIEWED_COUNT", -1));
        StatusViewActivity viewer = Robolectric.buildActivity(StatusViewActivity.class, started).setup().get();
        settle();
        com.norvador.whatsmock.views.StatusProgressView pv = viewer.findViewById(R.id.statusProgress);
        frames(pv, 2);
        TextView text = viewer.findViewById(R.id.tvStatus);
        assertEquals("Hi", text.getText().toString());
        assertEquals(Color.BLUE, ((ColorDrawable) viewer.findViewById(R.id.rlRoot).getBackground()).getColor());
        // The reply field is shown for a friend's status.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tvReply).getVisibility());

        View container = viewer.findViewById(R.id.rlImageTextContainer);
        touch(container, MotionEvent.ACTION_DOWN); // a tap skips to the next entry
        touch(container, MotionEvent.ACTION_UP);
        frames(pv, 2);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ivStatus).getVisibility());
        assertEquals("Caption", ((TextView) viewer.findViewById(R.id.tvCaption)).getText().toString());
        touch(container, MotionEvent.ACTION_DOWN); // holding pauses
        // 200 frames is six seconds of looper time, yet the viewer must still be open, because
        // holding stopped the bar.
        frames(pv, 200);
        assertFalse(viewer.isFinishing());
        // Unlike the tap above, 250 ms of real time pass between the down and up events.
        Thread.sleep(250);
        touch(container, MotionEvent.ACTION_UP);
        // After the release, the image entry plays out; being the last entry, it closes the
        // viewer.
        frames(pv, 200);
        assertTrue(viewer.isFinishing());

        all = statuses(3);
        // Both of the friend's entries were shown, so its seen count is 2. My status was not
        // opened, so its count stays 0.
        assertEquals(2, all.get(1).getSeenCount());
        assertEquals(0, all.get(0).getSeenCount());

        // My status shows each entry's seen count.
        home.findViewById(R.id.rlMyStatusRow).performClick();
        started = shadowOf(home).getNextStartedActivity();
        // The my-status row starts the viewer with IS_MY_STATUS set; the viewer then shows "my
        // status" as the name and the stored seen count, 7 here.
        assertTrue(started.getBooleanExtra("IS_MY_STATUS", false));
        viewer = Robolectric.buildActivity(StatusViewActivity.class, started).setup().get();
        settle();
        frames((View) viewer.findViewById(R.id.statusProgress), 2);
        assertEquals(app.getString(R.string.my_status), ((TextView) viewer.findViewById(R.id.tvName)).getText().toString());
        assertEquals("7", ((TextView) viewer.findViewById(R.id.tvSeenCount)).getText().toString());
    }

    /** The DAOs' one-row writes do what their names say: an entry updated, an entry deleted, a message deleted. */
    @Test
    public void daoUpdatesAndDeletesTheRowItNames() throws Exception {
        final AppDatabase db = DatabaseRepository.getInstance(app).getDatabase();
        final long bobId = bob().getId();
        // Every DAO call runs in one task on another thread. An assertion failing inside it comes
        // out of get as an ExecutionException, which fails the test.
        FutureTask<Void> writes = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() {
                Status status = new Status();
                status.setContactId(bobId);
                status.setCreatedAt(new Date());
                long statusId = db.statusDao().insertStatus(status);
                StatusEntry entry = new StatusEntry();
                entry.setStatusId(statusId);
                entry.setText("Hi");
                // insertEntry returns the new row id, which is set back on the entry so the update
                // and delete match that row.
                entry.setId(db.statusDao().insertEntry(entry));
                entry.setText("Edited");
                db.statusDao().updateEntry(entry);
                assertEquals("Edited", db.statusDao().getStatusByContactId(bobId).getEntries().get(0).getText());
                db.statusDao().deleteEntry(entry);
                assertTrue(db.statusDao().getStatusByContactId(bobId).getEntries().isEmpty());

                ChatMessage message = new ChatMessage();
                message.setContactId(bobId);
                message.setText("Hi");
                // The message likewise takes the id returned by insert, since delete matches on
                // it.
                message.setMessageId(db.conversationDao().insert(message));
                // The messages are counted before the delete, so the check holds whatever other
                // messages the contact already has.
                int stored = db.conversationDao().getMessagesByContactId((int) bobId).size();
                db.conversationDao().delete(message);
                assertEquals(stored - 1, db.conversationDao().getMessagesByContactId((int) bobId).size());
                return null;
            }
        });
        new Thread(writes).start(); // off the main thread, as the app's writes run
        // Blocks until the task finishes and rethrows any failure from it.
        writes.get();
    }

    /** Two text entries of one length: the one of many short lines is drawn smaller, to fit. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerSizesEachTextEntryToItsOwnText() throws Exception {
        Status status = new Status();
        status.setContactId(bob().getId());
        ChatRepository.StatusRepository.insertStatus(app, status);
        settle();
        // Index 1 is the friend's status.
        long bobs = statuses(0).get(1).getStatus().getId();
        String words = "Hi all Hi all Hi all Hi all Hi all Hi all Hi all";
        // Both strings are 48 characters long: seven "Hi all" pairs with six spaces, against 24
        // letters each followed by a newline.
        String lines = "a\nb\nc\nd\ne\nf\ng\nh\ni\nj\nk\nl\nm\nn\no\np\nq\nr\ns\nt\nu\nv\nw\nx\n";
        entry(bobs, words, null, Color.BLUE, 0);
        entry(bobs, lines, null, Color.BLUE, 0);
        statuses(2);

        Activity home = statusTab();
        rows((RecyclerView) home.findViewById(R.id.rvStatusList), 1).getChildAt(0).performClick();
        StatusViewActivity viewer = Robolectric.buildActivity(StatusViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        View pv = viewer.findViewById(R.id.statusProgress);
        frames(pv, 2);
        TextView text = viewer.findViewById(R.id.tvStatus);
        assertEquals(words, text.getText().toString());
        // The size is read while the first entry shows. The same TextView then shows the second
        // entry, so its later size can be compared with this one.
        float wordsSize = text.getTextSize();
        View container = viewer.findViewById(R.id.rlImageTextContainer);
        touch(container, MotionEvent.ACTION_DOWN);
        touch(container, MotionEvent.ACTION_UP);
        frames(pv, 2);
        assertEquals(lines, text.getText().toString());
        // If the check fails, its message gives both sizes.
        assertTrue(text.getTextSize() + " against " + wordsSize, text.getTextSize() < wordsSize);
    }
}
