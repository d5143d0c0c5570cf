/*
 * Hosts a two-page status editor: page 0 lists statuses and page 1 shows the entries of the status
 * picked there. Each page change goes through onPageSelected, which swaps the floating buttons,
 * recolours the two tab headers and may post a one-time tutorial hint. The entries page is always
 * reached through the adapter's getItem(1), both to read the current status id and to pass it
 * selection, removal and clear requests. New entries are created in two ways: text entries go to
 * StatusTextActivity, and image entries come back from the media picker through request code 6008.
 * A missing permission is requested once; the result handler then retries without asking again.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.dialogs.ContactListDialog;
import com.norvador.whatsmock.fragment.MyStatusFragment;
import com.norvador.whatsmock.fragment.StatusEntryFragment;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.Status;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.views.fam.FloatingActionsMenu;
import com.norvador.whatsmock.views.fam.MenuListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditStatusActivity extends BaseAdActivity implements View.OnClickListener, View.OnLongClickListener, ContactListDialog.ContactPickListener, MyStatusFragment.MyStatusListener,
        TutorialHelper.TutorialListener {

    /**
     * Expandable menu holding the text and image entry buttons; it is hidden on page 0.
     */
    private FloatingActionsMenu actionsMenu;
    /**
     * Full-screen layer that is clickable only while the menu is expanded, so a tap outside the
     * menu collapses it.
     */
    private RelativeLayout overlay;
    private ViewPager viewPager;
    private RelativeLayout myStatusLayout;
    private RelativeLayout friendsStatusLayout;
    /**
     * Single action button. On page 0 it opens the contact picker; on page 1 it only shows a
     * camera icon and is not clickable.
     */
    private FloatingActionButton supportFab;
    /**
     * True until the page-0 hint has been shown. It starts as the negation of the stored
     * preference, so the hint appears once per install.
     */
    private boolean showMyStatusHint;
    private boolean showFriendsHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_status);
        // Each hint's "already shown" flag is stored under the simple name of a fragment class.
        showMyStatusHint = !AppPreferences.getBooleanPreference(getApplicationContext(), MyStatusFragment.class.getSimpleName());
        showFriendsHint = !AppPreferences.getBooleanPreference(getApplicationContext(), StatusEntryFragment.class.getSimpleName());
        actionsMenu = findViewById(R.id.fam);
        overlay = findViewById(R.id.rlTouchOverlay);
        myStatusLayout = findViewById(R.id.rlMyStatus);
        friendsStatusLayout = findViewById(R.id.rlMyFriendsStatus);
        supportFab = findViewById(R.id.fabSupport);
        viewPager = findViewById(R.id.vpStatusViewPager);

        myStatusLayout.setOnClickListener(this);
        friendsStatusLayout.setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);

        // The pager must exist before the calls below, because they all start from page 0 to match
        // the pager's initial item.
        setupPager();
        setupFloatingMenu();
        updateFabForPage(0);
        updateTabColors(0);
        showHintForPage(0);
    }

    private void setupFloatingMenu() {

        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.MenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Touches reach the overlay only while the menu is open; in the collapsed state
                // they fall through to the pager.
                overlay.setClickable(true);
            }

            @Override
            public void onMenuCollapsed() {
                overlay.setClickable(false);
            }
        });

        actionsMenu.setFloatingMenuListener(new MenuListener() {
            @Override
            public void onItemClicked(int buttonId) {

                // Switches on the id recorded by onFabMenuItemClicked. The true argument means a
                // missing permission leads to a request dialog.
                switch (buttonId){
                    case R.id.fabCreateTextStatus:
                        openTextStatus(true);
                        break;
                    case R.id.fabCreateImageStatus:
                        openImageStatus(true);
                        break;
                }
            }
        });

        supportFab.setOnClickListener(this);
        bindClickListeners(R.id.fabCreateTextStatus);
        bindClickListeners(R.id.fabCreateImageStatus);
        overlay.setOnClickListener(this);
        // Starts out not clickable because the menu starts collapsed.
        overlay.setClickable(false);
    }

    /**
     * Needs read-storage permission. Without it, a request is shown only when showRequestDialog is
     * true, and the result arrives as request code 5008.
     */
    private void openTextStatus(boolean showRequestDialog) {

        try {
            if(PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {

                Long id = getCurrentStatusId();
                if(id != null) {

                    Intent intent = new Intent(EditStatusActivity.this, StatusTextActivity.class);
                    intent.putExtra("STATUS_ENTRY_ID", id);
                    startActivity(intent);
                }
            }else if(showRequestDialog) {

                PermissionManager.getInstance().requestReadStoragePermission(EditStatusActivity.this, "Permission Required", 5008);
            }
        }catch (Exception e) {

            e.printStackTrace();
        }
    }

    private Bundle createImagePickerBundle() {
        Bundle bundle = new Bundle();
        // The picker works in a subfolder named after the status id; for example, id 42 gives
        // subfolder "42".
        bundle.putString("SUB_DIR", String.valueOf(getCurrentStatusId()));
        bundle.putSerializable("IMAGE_TYPE", MediaStorage.FolderType.STATUS);
        return bundle;
    }

    // Id of the status whose entries are shown on the second page
    private Long getCurrentStatusId() {
        // A failed cast or lookup is caught, and the method then falls back to 0L instead of
        // throwing.
        try {
            TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();
            Fragment page = adapter.getItem(1);
            if(page != null) {
                StatusEntryFragment fragment = (StatusEntryFragment)page;
                return fragment.getStatusId();
            }
        }catch (Exception e) {

            e.printStackTrace();
        }
        return 0L;

    }

    private void openImageStatus(boolean showRequestDialog) {

        try {
            // Image entries need camera or storage permission. The request goes out under 5009 and
            // is retried by onRequestPermissionsResult.
            if(PermissionManager.getInstance().hasCameraOrStoragePermission(getApplicationContext(), true)) {

                // As for a text entry, an image needs a chosen status.
                if(getCurrentStatusId() == null) return;
                Navigator.openMediaPickerForResult(EditStatusActivity.this, createImagePickerBundle(), 6008);
            }else if(showRequestDialog){

                PermissionManager.getInstance().requestCameraPermission(EditStatusActivity.this, "Permission Required", 5009);
            }
        }catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void bindClickListeners(int id) {
        View view = findViewById(id);
        if(view != null) {

            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }
    }

    /**
     * Only buttons bound in bindClickListeners reach this method. The id is stored on the menu and
     * the menu is collapsed; opening the flow is left to the MenuListener in setupFloatingMenu. If
     * the menu is not expanded, the click does nothing.
     */
    private void onFabMenuItemClicked(int id) {

        if(actionsMenu != null) {

            if(actionsMenu.isExpanded()){
                actionsMenu.setClickedButtonId(id);
                actionsMenu.collapse();
            }
        }
    }

    private void setupPager() {

        // Page order and titles come from two parallel lists; the two lists must stay the same
        // length and in the same order.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), createPages(), createPageTitles()));
        // onPageSelected is the page-selected callback. The other two overrides are left empty on purpose.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The same three updates that onCreate applies to page 0 are run again for every
                // newly selected page.
                updateFabForPage(position);
                updateTabColors(position);
                showHintForPage(position);
            }
        });
    }

    /**
     * Posts the page-0 tutorial on the support button after the given delay, so it runs once the
     * view is laid out. It then writes the MyStatusFragment preference and clears
     * showMyStatusHint, so the hint is not shown again.
     */
    private void scheduleFriendHint(long delay) {

        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    try {
                        TutorialHelper.getInstance().showTutorial(EditStatusActivity.this,
                                supportFab, getString(R.string.showcase_status_add_friend),
                                "", true, false, false, EditStatusActivity.this);

                        AppPreferences.setBooleanPreference(getApplicationContext(), MyStatusFragment.class.getSimpleName(), true);
                        showMyStatusHint = false;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // postDelayed runs the hint on the UI thread, after the given delay in milliseconds.
            supportFab.postDelayed(runnable, delay);

        }catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Page-1 counterpart of scheduleFriendHint. It marks the StatusEntryFragment preference and
     * clears showFriendsHint.
     */
    private void scheduleStatusHint(long delay) {

        try {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    try {
                        TutorialHelper.getInstance().showTutorial(EditStatusActivity.this,
                                supportFab, getString(R.string.showcase_status_add_status),
                                "", true, false, false, EditStatusActivity.this);

                        AppPreferences.setBooleanPreference(getApplicationContext(), StatusEntryFragment.class.getSimpleName(), true);
                        showFriendsHint = false;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            supportFab.postDelayed(runnable, delay);

        }catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Each hint is scheduled at most once per activity, because the scheduled runnable clears its
     * flag. A position other than 0 or 1 shows nothing.
     */
    private void showHintForPage(int position) {

        switch (position) {

            case 0:
                if(showMyStatusHint){

                    scheduleFriendHint(100);
                }
                break;
            case 1:

                if(showFriendsHint) {

                    scheduleStatusHint(100);
                }
                break;

        }

    }

    /**
     * The selected page's header gets light_green2 and the other gets main_green. For example, on
     * page 0 the rlMyStatus header is light_green2.
     */
    private void updateTabColors(int position) {

        switch (position) {
            case 0:
                friendsStatusLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.main_green));
                myStatusLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_green2));
                break;
            case 1:
                friendsStatusLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_green2));
                myStatusLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.main_green));
                break;
        }
    }

    private void updateFabForPage(int position) {

        // Both controls are made visible first, so that a GONE set for page 0 does not remain
        // after moving to page 1.
        actionsMenu.setVisibility(View.VISIBLE);
        supportFab.setVisibility(View.VISIBLE);

        switch (position) {

            case 0:
                actionsMenu.setVisibility(View.GONE);
                supportFab.setClickable(true);
                supportFab.setImageResource(R.drawable.ic_person_add_white_24dp);
                break;
            case 1:
                // On page 1 the button is not clickable. It becomes the tutorial target there, and
                // onTargetClick expands the menu instead.
                supportFab.setClickable(false);
                supportFab.setImageResource(R.drawable.ic_camera_alt_white_24dp);
                break;
        }
    }

    /**
     * Order matters: index 0 is the status list and index 1 is the entries page. The code fetches
     * the entries page with getItem(1) and compares getCurrentItem against 0 and 1.
     */
    private List<Fragment> createPages() {

        List<Fragment> pages = new ArrayList<>();
        pages.add(MyStatusFragment.newInstance("STATUS_LIST"));
        // The entries page starts with no status (null); onStatusSelected supplies one later.
        pages.add(StatusEntryFragment.newInstance("STATUS_ENTRIES", null));
        return pages;
    }

    private List<String> createPageTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("STATUS_LIST");
        titles.add("STATUS_ENTRIES");
        return titles;
    }

    @Override
    public void onClick(View view) {

        // The delete button acts on the visible page: on page 1 it clears the current status's
        // entries, and on page 0 it clears every status.
        switch (view.getId()) {
            case R.id.ibDelete:

                if(viewPager.getCurrentItem() == 1) {
                    confirmClearEntries();
                }else if(viewPager.getCurrentItem() == 0) {

                    confirmClearStatuses();
                }

                break;
            case R.id.rlTouchOverlay:
                actionsMenu.collapse();
                break;
            case R.id.fabSupport:
                // The contact picker opens only on page 0, even if the button is tapped elsewhere.
                if(viewPager.getCurrentItem() == 0)
                    showContactPicker();
                break;
            case R.id.fabCreateTextStatus:
            case R.id.fabCreateImageStatus:
                onFabMenuItemClicked(view.getId());
                break;
            case R.id.rlMyStatus:
                if(viewPager.getCurrentItem() != 0)
                    viewPager.setCurrentItem(0);
                break;
            case R.id.rlMyFriendsStatus:
                if(viewPager.getCurrentItem() != 1)
                    viewPager.setCurrentItem(1);
                break;
        }
    }

    private void confirmClearEntries() {

        // Cancel only closes the dialog; entries are cleared only through the positive button.
        new AlertDialog.Builder(EditStatusActivity.this)
                .setCancelable(true)
                .setMessage(R.string.are_you_sure_remove_all_status_entries)
                .setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        clearStatusEntries();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void confirmClearStatuses() {

        new AlertDialog.Builder(EditStatusActivity.this)
                .setCancelable(true)
                .setMessage(R.string.are_you_sure_remove_all_status)
                .setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        clearAllStatuses();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Clearing is delegated to the entries fragment, which holds the current status.
     */
    private void clearStatusEntries() {

        try {
            TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();
            Fragment page = adapter.getItem(1);
            if(page != null) {
                StatusEntryFragment fragment = (StatusEntryFragment)page;
                fragment.clearEntries();
            }

        }catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void clearAllStatuses() {

        // The database clear and the media clear each have their own try block, so a failure in
        // the first does not stop the second.
        try {
            ChatRepository.StatusRepository.clearStatuses(getApplicationContext());

        }catch (Exception e) {

            e.printStackTrace();
        }

        try {
            MediaStorage.getInstance().clearSubfolder(null, MediaStorage.FolderType.STATUS);
        }catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void showContactPicker() {

        ContactListDialog dialog = ContactListDialog.newInstance(1, this);
        dialog.show(getSupportFragmentManager(), ContactListDialog.class.getSimpleName());
    }

    @Override
    public void onContactPicked(Contact contact) {

        // Each picked contact creates a new Status stamped with the current time. Picking the same
        // contact again adds another status.
        Status status = new Status();
        status.setContactId(contact.getId());
        status.setCreatedAt(new Date());
        ChatRepository.StatusRepository.insertStatus(getApplicationContext(), status);

    }

    @Override
    public boolean onLongClick(View view) {

        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onBackPressed() {

        // On the entries page, Back returns to the list instead of closing the activity.
        if(viewPager.getCurrentItem() == 1) {

            viewPager.setCurrentItem(0);
        }else {

            super.onBackPressed();
        }
    }

    @Override
    public void onStatusSelected(StatusWithEntries statusItem) {

        // A null selection is ignored. Otherwise the entries page is updated before the pager
        // moves to it, so it opens showing the chosen status.
        if(statusItem != null) {

            try {

                TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();
                Fragment page = adapter.getItem(1);
                if(page != null) {
                    StatusEntryFragment fragment = (StatusEntryFragment)page;
                    fragment.onStatusChanged(statusItem);
                    viewPager.setCurrentItem(1);
                }

            }catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the entries page react when a status is deleted from the list, for example by dropping
     * entries it shows for that status.
     */
    @Override
    public void onStatusDeleted(StatusWithEntries statusItem) {

        try {

            TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();
            Fragment page = adapter.getItem(1);
            if(page != null) {
                StatusEntryFragment fragment = (StatusEntryFragment)page;
                fragment.onStatusRemoved(statusItem);
            }

        }catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the user answers the permission request, the action is retried with
        // showRequestDialog false. A denial therefore ends quietly instead of asking again in a
        // loop.
        switch (requestCode) {
            case 5008:
                openTextStatus(false);
                break;
            case 5009:
                openImageStatus(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6008:
                // Cancelled results, and results without data, are ignored.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null)
                        try {
                            handleImageResult(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                break;
        }
    }

    private void handleImageResult(Intent data) {
        String name = data.getStringExtra("IMAGE_NAME");
        String caption = data.getStringExtra("IMAGE_CAPTION");
        // With no IMAGE_NAME extra, nothing is saved. The caption may be null.
        if (name != null) {
            saveImageStatus(name, caption);
        }
    }

    /**
     * Stores the picked image as an IMAGE entry of the status currently on page 1, stamped with
     * the current time.
     */
    private void saveImageStatus(String name, String caption) {
        StatusEntry entry = new StatusEntry();
        entry.setText(caption);
        entry.setImageName(name);
        entry.setType(StatusEntry.ContentType.IMAGE);
        entry.setTimestamp(new Date());
        entry.setStatusId(getCurrentStatusId());
        ChatRepository.StatusRepository.saveEntry(getApplicationContext(), entry);
    }

    /**
     * Handles a tap on the tutorial target: on page 0 it does what a press of the support button
     * does, and on other pages it opens the action menu.
     */
    @Override
    public void onTargetClick(View view) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                supportFab.performClick();
            } else {

                actionsMenu.expand();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetLongClick(View view) {

    }

    @Override
    public void onTargetCancel(View view) {

    }

    @Override
    public void onOuterCircleClick(View view) {

    }
}
