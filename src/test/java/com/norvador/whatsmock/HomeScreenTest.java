/*
 * Robolectric tests drive MainActivity on a fixed 360x640dp xhdpi screen. They check its
 * what's-new dialog, tap-target tutorials, tab pages, app-name editing and search. Each test
 * builds the activity through startHome or an ActivityController, clicks views by id, and calls
 * settle() before reading visibility or text. The helpers tutorials, submitName and assertListed
 * read results back out of the view tree. tutorials reads each TapTargetView's private title by
 * reflection, and assertListed polls a RecyclerView until its sorted names match. The stored
 * version and app name carry over from one startHome call to the next within a test.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.norvador.whatsmock.billing.PreferenceStore;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.CallRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen (J2): its four tabs and pages, the what's-new dialog on a new version and the
 * tutorials shown on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest extends AppTestCase {

    /**
     * Builds MainActivity from an explicit intent and runs setup(), which takes it through create,
     * start and resume. It then settles, so dialogs and tutorials posted during start-up exist
     * before the caller looks for them.
     */
    MainActivity startHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        return home;
    }

    /** Titles of the tap-target tutorials shown over the activity. */
    static List<String> tutorials(Activity activity) throws Exception {
        // TapTargetView keeps its title in a private field named title, so reflection is the only
        // way to read it. If the library renames that field, getDeclaredField throws
        // NoSuchFieldException and every test using this helper fails.
        Field title = TapTargetView.class.getDeclaredField("title");
        title.setAccessible(true);
        List<String> titles = new ArrayList<>();
        // Only direct children of the window's decor view are scanned, so a TapTargetView attached
        // deeper in the hierarchy is not counted. String.valueOf turns a null title into the text
        // "null" rather than throwing.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                titles.add(String.valueOf(title.get(decor.getChildAt(i))));
            }
        }
        return titles;
    }

    @Test
    public void homeShowsWhatsNewThenTutorialsOnItsPages() throws Exception {
        MainActivity home = startHome();
        // The dialog is looked up by its fragment tag. With no version stored yet, the first start
        // counts as a new version, so the fragment must be there.
        DialogFragment whatsNew = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("WhatsNewDialog");
        assertNotNull("a first start is a new version", whatsNew);
        ((AlertDialog) whatsNew.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog lets the first tutorial appear. At this point exactly one is
        // expected, the app-name hint.
        settle();
        assertEquals(1, tutorials(home).size());
        assertEquals(home.getString(R.string.tap_here_to_change_app_name), tutorials(home).get(0));

        TabLayout tabs = home.findViewById(R.id.tlIndicator);
        // Tab 2 is the status page and tab 3 the calls page; each adds its own tutorial on top of
        // those already shown.
        tabs.getTabAt(2).select();
        settle();
        // On the status page the floating action menu fam is hidden. The newest tutorial, the last
        // decor child, is the create-a-status hint.
        assertEquals(View.GONE, home.findViewById(R.id.fam).getVisibility());
        assertEquals(home.getString(R.string.create_a_status), tutorials(home).get(tutorials(home).size() - 1));
        tabs.getTabAt(3).select();
        settle();
        assertEquals(home.getString(R.string.make_prank_call), tutorials(home).get(tutorials(home).size() - 1));
        // A frequency of 1 proves the calls-page tutorial was added once and not stacked again by
        // the tab selection.
        assertEquals(1, Collections.frequency(tutorials(home), home.getString(R.string.make_prank_call)));
        // No calls have been saved in this test, so the empty call log text is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoCallLogs).getVisibility());
        tabs.getTabAt(0).select();
        settle();
        // Page 0 hides the support button and shows the settings row instead.
        assertEquals(View.GONE, home.findViewById(R.id.fabSupport).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llSettings).getVisibility());

        // A second start within the same test sees the version the first start stored, so no
        // what's-new fragment is added.
        MainActivity again = startHome();
        assertNull("the same version shows no what's new", again.getSupportFragmentManager().findFragmentByTag("WhatsNewDialog"));
    }

    @Test
    public void updateFromVersionSevenShowsTheBonusInsteadOfWhatsNew() throws Exception {
        // Storing version 7 makes this start an update from 7. The app then shows the bonus in a
        // plain dialog instead of the what's-new fragment, and stores 8 as the current version.
        PreferenceStore.getInstance(app).setVersion(7);
        MainActivity home = startHome();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("WhatsNewDialog"));
        // ShadowDialog.getLatestDialog returns the most recently shown dialog; its
        // android.R.id.message view holds the bonus text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.auto_conversation_bonus), message.getText().toString());
        assertEquals(8, PreferenceStore.getInstance(app).getVersion());
    }

    @Test
    public void recreatedHomeShowsTheButtonOfItsPage() throws Exception {
        // The controller is kept, not just the activity, so recreate() can tear the activity down
        // and rebuild it as a configuration change would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        settle();
        ((TabLayout) controller.get().findViewById(R.id.tlIndicator)).getTabAt(3).select();
        settle();
        MainActivity home = controller.recreate().get();   // e.g. rotated on the calls page
        settle();
        // After recreation the pager restores item 3, and that page's button state is rebuilt: fam
        // hidden, and the support button visible and clickable.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vpMainViewPager)).getCurrentItem());
        assertEquals(View.GONE, home.findViewById(R.id.fam).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fabSupport).getVisibility());
        assertTrue(home.findViewById(R.id.fabSupport).isClickable());

        ((TabLayout) home.findViewById(R.id.tlIndicator)).getTabAt(0).select();
        settle();
        home = controller.recreate().get();                // and on the settings page
        settle();
        // Recreated on page 0, both floating buttons stay hidden.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.vpMainViewPager)).getCurrentItem());
        assertEquals(View.GONE, home.findViewById(R.id.fam).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fabSupport).getVisibility());
    }

    /** Types the text into the name dialog the screen opened and confirms it. */
    void submitName(MainActivity home, String text) throws Exception {
        // Settles first, so the EditTextDialog fragment opened by the caller's click is attached
        // before it is found by tag. getView() is then used directly, so a missing fragment throws
        // NullPointerException.
        settle();
        View dialog = home.getSupportFragmentManager().findFragmentByTag("EditTextDialog").getView();
        ((EditText) dialog.findViewById(R.id.etAppName)).setText(text);
        // tvOk confirms the name, and the settle after it lets both title views update.
        dialog.findViewById(R.id.tvOk).performClick();
        settle();
    }

    @Test
    public void appTitleRenamedFromHeaderAndSettingsSurvivesRestart() throws Exception {
        MainActivity home = startHome();
        TextView header = home.findViewById(R.id.tvAppName);
        // The settings page fragment is found by the tag FragmentPagerAdapter gives page 0:
        // android:switcher:, the pager id, a colon, then the position 0.
        TextView onSettings = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMainViewPager + ":0")
                .getView().findViewById(R.id.tvAppName);
        header.performClick();
        submitName(home, "ChatFake");
        // One rename from the header updates both the header and the copy on the settings page.
        assertEquals("ChatFake", header.getText().toString());
        assertEquals("ChatFake", onSettings.getText().toString());

        onSettings.performClick();
        // Confirming an empty name falls back to the default title WhatsMock.
        submitName(home, "");
        assertEquals("WhatsMock", header.getText().toString());
        onSettings.performClick();
        submitName(home, "Mock Talk");
        assertEquals("Mock Talk", header.getText().toString());
        assertEquals("Mock Talk", onSettings.getText().toString());

        // After endProcess a fresh startHome must still show the last name, so it comes from
        // storage and not from memory.
        endProcess();
        assertEquals("Mock Talk", ((TextView) startHome().findViewById(R.id.tvAppName)).getText().toString());
    }

    /** Waits until the list shows these names, in any order. */
    void assertListed(MainActivity home, int listId, String... names) throws Exception {
        // Both lists are sorted, so their order does not matter: for example, Bob, Alice and
        // Alice, Bob both become Alice, Bob.
        List<String> wanted = new ArrayList<>(Arrays.asList(names));
        Collections.sort(wanted);
        List<String> shown = new ArrayList<>();
        // Polls up to 50 rounds, settling each time, because the list updates only after the
        // filter runs. The loop stops early once shown equals wanted, and the final assertEquals
        // reports the last reading.
        for (int wait = 0; wait < 50 && !shown.equals(wanted); wait++) {
            settle();
            shown.clear();
            RecyclerView list = home.findViewById(listId);
            // Only child views that are currently laid out are read, so names scrolled off screen
            // are not counted.
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
            }
            Collections.sort(shown);
        }
        assertEquals(wanted, shown);
    }

    @Test
    public void searchFiltersChatsAndCallsByName() throws Exception {
        // Three contacts are saved. Alicia gets no call below, so the call log holds only Alice
        // and Bob.
        for (String name : new String[]{"Alice", "Alicia", "Bob"}) {
            Contact contact = new Contact();
            contact.setName(name);
            ChatRepository.saveChat(app, contact);
        }
        // Waits until all three contacts load, so each one has its id before a call record refers
        // to it.
        for (Contact contact : await(ChatRepository.loadContacts(app), l -> l.size() == 3)) {
            if (!"Alicia".equals(contact.getName())) {
                CallRecord call = new CallRecord();
                call.setContactId(contact.getId());
                call.setDate(new Date());
                ChatRepository.CallLogRepository.saveCall(app, call);
            }
        }
        MainActivity home = startHome();
        EditText query = home.findViewById(R.id.etStarch);
        // The search button opens the search bar before the query is typed.
        home.findViewById(R.id.ibSearch).performClick();
        // The lowercase query ali matches Alice and Alicia, and BOB further down matches Bob,
        // which shows the filter ignores case.
        query.setText("ali");
        assertListed(home, R.id.rvContact, "Alice", "Alicia");
        // Clearing the query brings back all three chats.
        home.findViewById(R.id.ibSearchClear).performClick();
        assertListed(home, R.id.rvContact, "Alice", "Alicia", "Bob");

        ((TabLayout) home.findViewById(R.id.tlIndicator)).getTabAt(3).select();
        // On the calls tab, the same query field filters rvCallLog instead of the chat list.
        assertListed(home, R.id.rvCallLog, "Alice", "Bob");
        home.findViewById(R.id.ibSearch).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlSearchContainer).getVisibility());
        query.setText("BOB");
        assertListed(home, R.id.rvCallLog, "Bob");
        // The back button hides the search bar and drops the filter, so both calls show again.
        home.findViewById(R.id.ibSearchBack).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rlSearchContainer).getVisibility());
        assertListed(home, R.id.rvCallLog, "Alice", "Bob");
    }
}
