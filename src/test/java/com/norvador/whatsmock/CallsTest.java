/*
 * Robolectric tests that drive the fake-call screens end to end: scheduling an incoming call from
 * a chat or the contact list, the ringing screen and its drag buttons, the schedule list, the
 * outgoing call screen and the call log. Each test begins with savedContact, which stores one
 * contact and starts watching the call-log and schedule LiveData. The callLog and schedules
 * helpers then wait on those watched lists for an expected size, so they only work after
 * savedContact has run. Popup menus are found by walking every window's view tree, and pass moves
 * the main looper's clock in 100 ms steps so running timers update.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.arch.lifecycle.LiveData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.PreferenceStore;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.ReceiveCall;
import com.norvador.whatsmock.room.model.CallRecord;
import com.norvador.whatsmock.service.CallReceiveService;
import com.norvador.whatsmock.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fake calls (J24-J28): scheduling an incoming call, receiving it, listing and cancelling
 * schedules, the outgoing call screen and the call log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallsTest extends AppTestCase {

    /** Lets the given time pass in steps, so handlers that repost themselves tick on. */
    static void pass(long ms) {
        // The clock moves in whole 100 ms steps, rounded up: pass(2200) runs 22 steps, pass(150)
        // runs 2 steps or 200 ms, and a zero or negative time runs none.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Both fields are null until savedContact assigns them, so callLog() and schedules() must not
     * be called before it.
     */
    LiveData<List<CallLog>> callLogs;
    LiveData<List<CallSchedule>> schedules;

    Contact savedContact(String name) throws InterruptedException {
        // a returning user: the first-run tutorials of the chat and contact list were seen
        AppPreferences.setBooleanPreference(app, "ConversationActivity", true);
        AppPreferences.setBooleanPreference(app, "TUTORIAL_CALL_SCHEDULE", true);
        AppPreferences.setBooleanPreference(app, "CallLogFragment", true);
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhone("+1 555 0100");
        contact.setAbout("Busy");
        // The local object is only used to save the row; the caller gets the copy read back from
        // the database, which carries the stored id that later intents and rows are matched on.
        contact.setLastSeen(System.currentTimeMillis());
        ChatRepository.saveChat(app, contact);
        // the call log and the schedules are watched from the start, as the app's screens do
        callLogs = ChatRepository.CallLogRepository.loadCallLog(app);
        schedules = ChatRepository.ReceiveCallRepository.loadReceiveCalls(app);
        // Waiting for both lists to be empty pins a known start, so every later size check counts
        // only the rows the test itself adds.
        callLog(0);
        schedules(0);
        // The check passes only when exactly one contact is stored, and item 0 of that list is
        // returned.
        return await(ChatRepository.loadContacts(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                return list.size() == 1;
            }
        }).get(0);
    }

    /** Clicks the item of the popup menu that is showing (support PopupMenu / MenuPopupHelper). */
    static void clickMenuItem(int id) {
        // Popup menus show in their own windows, so every root view is searched and not just the
        // activity's.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = findList(windows.getRootView(name));
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                    // Position and id are both i. Idling afterwards runs whatever the click posted
                    // to the main looper before the caller asserts.
                    list.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached when no showing menu has the id, for example when the menu never opened or the
        // item is hidden.
        throw new AssertionError("no menu item " + id);
    }

    /** Whether a showing popup menu offers the item. */
    static boolean menuOffers(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = findList(windows.getRootView(name));
            // A root without a menu list gives null, and the null test in the loop condition skips
            // it. With no popup showing at all the result is false.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search that returns the first ListView whose adapter is non-empty and holds a
     * MenuItem at position 0. Empty lists and lists of other items are passed over, and its
     * children are still searched.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > 0 && ((ListView) view).getAdapter().getItem(0) instanceof MenuItem) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    ConversationActivity openChat(Contact contact) throws Exception {
        // The contact goes in as the "CONTACT" extra, and setup() runs the activity through
        // create, start and resume before settling.
        Intent intent = new Intent(app, ConversationActivity.class).putExtra("CONTACT", contact);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        settle();
        return chat;
    }

    /** Picks "receive call" in the menu that shows, then the choice in its dialog, and OK. */
    void receiveCall(FragmentActivity host, int choice) throws Exception {
        // The menu holding this item must already be showing; callers open it first with the
        // overflow button or a contact row click.
        clickMenuItem(R.id.optReceiveCall);
        // Runs the pending dialog transaction at once so findFragmentByTag can see the dialog;
        // without it the lookup gives null and the next lines fail.
        host.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CallReceiveDialog");
        settle();
        // choice is the id of a radio button in the dialog, such as rbCallNow or rbCallAfter,
        // picked before OK confirms it.
        dialog.getView().findViewById(choice).performClick();
        dialog.getView().findViewById(R.id.tvOk).performClick();
        settle();
    }

    void scheduleFromChat(ConversationActivity chat, int choice) throws Exception {
        chat.findViewById(R.id.ibMore).performClick();
        receiveCall(chat, choice);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    List<CallLog> callLog(final int size) throws InterruptedException {
        // The check passes only at the given size, so callLog(1) matches exactly one logged call
        // and not two.
        return await(callLogs, new Check<List<CallLog>>() {
            @Override
            public boolean ok(List<CallLog> list) {
                return list.size() == size;
            }
        });
    }

    @Test
    public void scheduleIncomingCallFromChat() throws Exception {
        Contact alice = savedContact("Alice");
        ConversationActivity chat = openChat(alice);

        // "Call now" starts the ringing screen directly, with the contact's id as the CONTACT_ID
        // extra and no alarm.
        scheduleFromChat(chat, R.id.rbCallNow);
        Intent now = shadowOf(chat).getNextStartedActivity();
        assertEquals(ReceiveCallActivity.class.getName(), now.getComponent().getClassName());
        assertEquals(alice.getId(), now.getLongExtra("CONTACT_ID", -1));

        scheduleFromChat(chat, R.id.rbCallAfter);
        // Without the no-ads unlock no alarm is set, and the dialog message is the two strings
        // joined with no separator.
        assertNull("delayed calls are for ad-free users", alarms().getNextScheduledAlarm());
        assertEquals(chat.getString(R.string.this_feature_in_pro_only) + chat.getString(R.string.proceed_pro_upgrade),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        PreferenceStore.getInstance(app).setNoAdsUnlocked(true);
        long before = System.currentTimeMillis();
        scheduleFromChat(chat, R.id.rbCallAfter);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        // The "after" choice rings at least 10 minutes (600000 ms) after the time taken just
        // before OK.
        assertTrue(alarm.getTriggerAtMs() >= before + 10 * 60 * 1000);
        // The alarm's PendingIntent keeps the intent it will start, so the screen and extras it
        // opens can be checked without firing it.
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReceiveCallActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(alice.getId(), ring.getLongExtra("CONTACT_ID", -1));
        CallSchedule schedule = schedules(1).get(0);
        // The default of -1 makes a missing SCHEDULE_CODE extra fail, and a match ties the alarm
        // to the stored schedule row.
        assertEquals(ring.getIntExtra("SCHEDULE_CODE", -1), schedule.getScheduleCode());
        assertEquals("Alice", schedule.getTitle());
    }

    @Test
    public void callAtAnEarlierClockTimeRingsTomorrow() throws Exception {
        ConversationActivity chat = openChat(savedContact("Alice"));
        // Set before the dialog opens, as the rbCallAfter case shows delayed calls need the
        // unlock.
        PreferenceStore.getInstance(app).setNoAdsUnlocked(true);
        chat.findViewById(R.id.ibMore).performClick();
        clickMenuItem(R.id.optReceiveCall);
        chat.getSupportFragmentManager().executePendingTransactions();
        View dialog = ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("CallReceiveDialog")).getView();
        settle();
        dialog.findViewById(R.id.rbCallAt).performClick();
        dialog.findViewById(R.id.tvCallAt).performClick();
        Calendar anHourAgo = Calendar.getInstance();
        anHourAgo.add(Calendar.HOUR_OF_DAY, -1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A time one hour before now has already passed today. At 14:30 the picker gets 13:30,
        // which can only ring tomorrow, about 23 hours ahead.
        picker.updateTime(anHourAgo.get(Calendar.HOUR_OF_DAY), anHourAgo.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.tvOk).performClick();
        settle();
        long at = alarms().getNextScheduledAlarm().getTriggerAtMs();
        // The picker keeps only hours and minutes, so the dropped seconds pull the alarm slightly
        // under 23 hours; the 22 to 24 hour window leaves room for that.
        assertTrue("rings in 23 hours: " + new Date(at), at > before + 22 * 3600000L && at < before + 24 * 3600000L);
    }

    /** Opens the call screen as the alarm does; its ringing service binds as on a device. */
    ReceiveCallActivity ring(Contact contact, int scheduleCode) throws Exception {
        // Carries the same two extras the scheduled alarm's intent was checked for, so the screen
        // opens as if the alarm fired.
        Intent intent = new Intent(app, ReceiveCallActivity.class).putExtra("CONTACT_ID", contact.getId()).putExtra("SCHEDULE_CODE", scheduleCode);
        // The service is created by hand and its binder registered for its intent, so bindService
        // from the screen connects and can be counted later.
        CallReceiveService service = Robolectric.buildService(CallReceiveService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CallReceiveService.class),
                new ComponentName(app, CallReceiveService.class), service.onBind(intent));
        // frames follow the clock: the arrows' fade animation restarts itself without end
        ShadowChoreographer.setPaused(true);
        ReceiveCallActivity call = Robolectric.buildActivity(ReceiveCallActivity.class, intent).setup().get();
        settle();
        return call;
    }

    /** Drags the button up to the top of its track and lets go, as a finger would. */
    static void dragUp(Activity activity, int buttonId) {
        View button = activity.findViewById(buttonId);
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the button: it is pressed 5000 px below and moved to y = 0,
        // past the top of any track, 50 ms apart, then released there.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 0, 0));
        // Idling runs the work the release posted, such as finishing the screen or showing the
        // reply panel.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        Contact alice = savedContact("Alice");
        // A stored schedule with code 7 lets the test check that ringing with the same code
        // removes it.
        scheduleCallRow(alice, 7);
        ReceiveCallActivity call = ring(alice, 7);
        assertEquals("Alice", ((TextView) call.findViewById(R.id.tvCallerName)).getText().toString());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The screen deletes the schedule row whose code came in its intent, so the watched list
        // drops back to empty.
        schedules(0);

        dragUp(call, R.id.ibAcceptCall);
        // Answering unbinds the ringing service; the bound count stays 1 and the unbound count
        // becomes 1.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // 2.2 s of clock lets the call timer tick twice, giving "00:02".
        pass(2200);
        assertEquals("00:02", ((TextView) call.findViewById(R.id.tvCallTime)).getText().toString());
        // An answered incoming call is logged with status 3.
        assertEquals(3, callLog(1).get(0).getStatus());
    }

    @Test
    public void acceptButtonFollowsTheFingerAfterItsPulse() throws Exception {
        ReceiveCallActivity call = ring(savedContact("Alice"), 1);
        pass(1000);                                       // the button has pulsed up and down
        View button = call.findViewById(R.id.ibAcceptCall);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
        // The 50 ms idle lets the move be handled after the pulse animation, so the button's y
        // must match the finger at 0 within half a pixel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("at the top of its track, under the finger", 0f, button.getY(), 0.5f);
    }

    void scheduleCallRow(Contact contact, int code) throws InterruptedException {
        ReceiveCall row = new ReceiveCall();
        row.setContactId(contact.getId());
        row.setScheduleCode(code);
        // One minute ahead, so the row is a pending schedule when the screen opens.
        row.setCallDate(System.currentTimeMillis() + 60000);
        ChatRepository.ReceiveCallRepository.saveReceiveCall(app, row);
        // Waits until the row shows up in the watched list before ringing.
        schedules(1);
    }

    List<CallSchedule> schedules(final int size) throws InterruptedException {
        // Same size check as callLog, on the schedule list.
        return await(schedules, new Check<List<CallSchedule>>() {
            @Override
            public boolean ok(List<CallSchedule> list) {
                return list.size() == size;
            }
        });
    }

    @Test
    public void incomingCallDeclinedOrAnsweredWithAMessage() throws Exception {
        Contact alice = savedContact("Alice");
        ReceiveCallActivity call = ring(alice, 1);
        // Dragging the decline button ends the call: the activity finishes and the call is logged
        // with status 2.
        dragUp(call, R.id.ibDeclineCall);
        settle();
        assertTrue(call.isFinishing());
        assertEquals(2, callLog(1).get(0).getStatus());

        // Codes 1 and 2 have no stored schedule rows, so these calls only ring and have nothing to
        // remove.
        call = ring(alice, 2);
        // Dragging the chat button shows the panel of ready-made replies.
        dragUp(call, R.id.ibChat);
        assertEquals(View.VISIBLE, call.findViewById(R.id.rlChatContainer).getVisibility());
        TextView reply = call.findViewById(R.id.tvMessage1);
        reply.performClick();
        settle();
        // The reply starts services, which Robolectric does not run on its own; running them lets
        // the reply reach the chat before the check.
        runStartedServices();
        Intent chat = shadowOf(call).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        final String text = reply.getText().toString();
        // The chat must then hold two messages, the second being the tapped reply text sent as
        // outgoing.
        await(ChatRepository.loadMessages(alice.getId(), app), new Check<List<ChatMessage>>() {
            @Override
            public boolean ok(List<ChatMessage> list) {
                return list.size() == 2 && text.equals(list.get(1).getText())
                        && list.get(1).getDirection() == ChatMessage.MessageDirection.OUTGOING;
            }
        });
    }

    @Test
    public void scheduledCallsAreListedAndCancelled() throws Exception {
        PackageInfo sponsor = new PackageInfo();
        sponsor.packageName = "com.friend.search_tool_number";
        shadowOf(app.getPackageManager()).installPackage(sponsor);
        savedContact("Alice");
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, new Intent(app, ContactListActivity.class)).setup().get();
        settle();
        RecyclerView list = contacts.findViewById(R.id.rvContact);
        // Clicking the contact row opens the menu that receiveCall picks "receive call" from.
        list.getChildAt(0).performClick();
        receiveCall(contacts, R.id.rbCallAfter);
        assertEquals(1, alarms().getScheduledAlarms().size());
        schedules(1);

        // The schedule-list button is checked once a schedule exists.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.ibCallScheduleList).getVisibility());
        contacts.findViewById(R.id.ibCallScheduleList).performClick();
        // Robolectric only records started activities, so the list screen is built from the
        // recorded intent.
        Intent next = shadowOf(contacts).getNextStartedActivity();
        ReceiveCallScheduleListActivity scheduled = Robolectric.buildActivity(ReceiveCallScheduleListActivity.class, next).setup().get();
        settle();
        RecyclerView rows = scheduled.findViewById(R.id.rvCallSchedule);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Alice", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // A long click on the row opens the menu with the remove item.
        rows.getChildAt(0).performLongClick();
        clickMenuItem(R.id.optRemoveCallLog);
        settle();
        // Removing a schedule cancels its alarm and deletes its row; the list then shows its empty
        // text.
        assertEquals(0, alarms().getScheduledAlarms().size());
        schedules(0);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, scheduled.findViewById(R.id.tvCallScheduled).getVisibility());
    }

    @Test
    public void outgoingCallShowsContactAndRunningTimer() throws Exception {
        Contact alice = savedContact("Alice");
        ConversationActivity chat = openChat(alice);
        chat.findViewById(R.id.ibCall).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        settle();
        assertEquals("Alice", ((TextView) call.findViewById(R.id.tvCallerName)).getText().toString());
        // After 6.1 s of clock the timer reads "00:02", so it starts counting some seconds after
        // the screen opens.
        pass(6100);
        assertEquals("00:02", ((TextView) call.findViewById(R.id.tvCallTime)).getText().toString());
        // An outgoing call is logged with status 1.
        assertEquals(1, callLog(1).get(0).getStatus());
        call.findViewById(R.id.ibEndCall).performClick();
        assertTrue(call.isFinishing());
    }

    void logCall(Contact contact, int status) {
        // Writes a call straight to the log, dated now, without going through any call screen.
        CallRecord call = new CallRecord();
        call.setContactId(contact.getId());
        call.setCallStatus(status);
        call.setDate(new Date());
        ChatRepository.CallLogRepository.saveCall(app, call);
    }

    @Test
    public void callLogShowsRemovesAndClearsCalls() throws Exception {
        Contact alice = savedContact("Alice");
        logCall(alice, 1);
        logCall(alice, 2);
        logCall(alice, 3);
        // All three rows must be in the watched log before the home screen loads, or it could show
        // fewer.
        callLog(3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        ((TabLayout) home.findViewById(R.id.tlIndicator)).getTabAt(3).select();
        settle();
        RecyclerView rows = home.findViewById(R.id.rvCallLog);
        assertEquals(3, rows.getAdapter().getItemCount());
        // One icon per call status (incoming, missed, outgoing), compared with the rows in the
        // order the adapter lists them.
        int[] icons = {R.drawable.call_inc, R.drawable.call_missed, R.drawable.call_out};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals("Alice", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageButton) row.findViewById(R.id.ibCallStatus)).getDrawable()).getCreatedFromResId());
        }

        longPress(rows.getChildAt(0));
        // A long press must open only the remove menu; the make-call item belongs to the menu a
        // normal click opens.
        assertFalse("the row's click menu stays closed", menuOffers(R.id.optMakeCall));
        clickMenuItem(R.id.optRemoveCallLog);
        settle();
        assertEquals(2, rows.getAdapter().getItemCount());

        home.findViewById(R.id.ibMore).performClick();
        // Clearing the whole log asks first, so the positive button of the latest AlertDialog
        // confirms it.
        clickMenuItem(R.id.optClearCallLog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        callLog(0);
        assertEquals(0, rows.getAdapter().getItemCount());
        // With no calls left, the empty-log text is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoCallLogs).getVisibility());
    }
}
