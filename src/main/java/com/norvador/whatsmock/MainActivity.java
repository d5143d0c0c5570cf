/*
 * Runs the home screen: a four-page pager (camera, chats, status, calls) with a tab strip, a
 * search bar, a floating action menu with a single support button, an overflow menu, and the
 * first-run tutorials and startup dialogs. A page change drives updateFabForPage and
 * updateForPage, which set the visible buttons, ad state and one-shot tutorial hints for that
 * index. The tutorial flags, read once in onCreate and cleared as each tutorial is shown, are
 * shared by the startup flow, the dialog callbacks and the tutorial callbacks, which pass control
 * to each other. Screenshot, share and contact-pick actions request a permission first and are
 * retried from onRequestPermissionsResult, and a picked contact is stored as a new chat in
 * onActivityResult.
 */
package com.norvador.whatsmock;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.TabsPagerAdapter;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.billing.Analytics;
import com.norvador.whatsmock.billing.BillingManager;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.billing.PreferenceStore;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.billing.VideoAdManager;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.dialogs.ActionDialog;
import com.norvador.whatsmock.fragment.CallLogFragment;
import com.norvador.whatsmock.fragment.ContactFragment;
import com.norvador.whatsmock.fragment.SettingsFragment;
import com.norvador.whatsmock.fragment.StatusFragment;
import com.norvador.whatsmock.fragment.WhatsNewDialog;
import com.norvador.whatsmock.observers.SearchBus;
import com.norvador.whatsmock.observers.AppObservable;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.FeatureUtils;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.fam.FloatingActionsMenu;
import com.norvador.whatsmock.views.fam.MenuListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.StoreType;
import hotchemi.android.rate.OnClickButtonListener;

/**
 * Home screen with the camera, chats, status and calls tabs.
 */

public class MainActivity extends BaseAdActivity implements View.OnClickListener, View.OnLongClickListener, EditTextDialog.EditTextListener,
        WhatsNewDialog.DismissListener, TutorialHelper.TutorialListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionsMenu fabMenu;
    private RelativeLayout touchOverlay;
    private FloatingActionButton supportFab;
    private RelativeLayout searchContainer;
    private EditText searchInput;
    private ImageButton searchClearButton;
    private ImageButton composeButton;
    private ImageButton searchButton;



    /**
     * Each flag is true while its tutorial is still due. It is set in onCreate from a stored
     * preference and cleared in the same step that stores the preference as true, so each tutorial
     * shows at most once across launches.
     */
    private boolean showContactsTutorial, showCallsTutorial, showAppNameTutorial;


    /**
     * In-memory copy of the displayed app name. onCreate loads it from AppSettingsManager and
     * setAppName replaces it.
     */
    private String appName;
    private TextView appNameView;
    private AppBarLayout appBarLayout;
    /**
     * Written only by appBarOffsetListener.
     */
    private boolean appBarExpanded;


    /**
     * Created lazily by the first screenshot save or share and then reused by both, so either
     * action can cancel a screenshot task that is still pending from the other.
     */
    private Handler handler;

    /**
     * An empty path from takeScreenshot counts as a failure, so the user gets either the saved
     * path or a failure toast.
     */
    private Runnable screenshotSavedTask = new Runnable() {
        @Override
        public void run() {
            String screenShotPath = FeatureUtils.takeScreenshot(MainActivity.this);
            if(!TextUtils.isEmpty(screenShotPath)) {
                AppLogger.showToast(getApplicationContext(), getString(R.string.screenshot_saved) + ": " + screenShotPath);
            }  else {
                AppLogger.showToast(getApplicationContext(), getString(R.string.screenshot_failed));
            }
        }
    };

    /**
     * On an empty path this task does nothing and shows no message, unlike screenshotSavedTask.
     */
    private Runnable screenshotShareTask = new Runnable() {
        @Override
        public void run() {
            String screenShotPath = FeatureUtils.takeScreenshot(MainActivity.this);
            if(!TextUtils.isEmpty(screenShotPath)) {
                launchShare(screenShotPath);
            }
        }
    };


    /**
     * A vertical offset of 0 means the bar is fully shown, so appBarExpanded is true only then and
     * false at every other offset.
     */
    AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            appBarExpanded = verticalOffset == 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // A tutorial is due when its stored flag is false. The keys are "AppName", this class's
        // simple name and CallLogFragment's simple name, the same keys the tutorial methods write.
        showAppNameTutorial = !AppPreferences.getBooleanPreference(getApplicationContext(), "AppName");
        showContactsTutorial = !AppPreferences.getBooleanPreference(getApplicationContext(), MainActivity.class.getSimpleName());
        showCallsTutorial = !AppPreferences.getBooleanPreference(getApplicationContext(), CallLogFragment.class.getSimpleName());

        fabMenu = findViewById(R.id.fam);
        supportFab = findViewById(R.id.fabSupport);
        touchOverlay = findViewById(R.id.rlTouchOverlay);
        viewPager = findViewById(R.id.vpMainViewPager);
        appBarLayout = findViewById(R.id.appBarLayout);
        searchContainer = findViewById(R.id.rlSearchContainer);
        searchInput = findViewById(R.id.etStarch);
        searchClearButton = findViewById(R.id.ibSearchClear);

        searchButton = findViewById(R.id.ibSearch);
        composeButton = findViewById(R.id.ibCompose);

        appNameView = findViewById(R.id.tvAppName);

        // All these views share the single onClick below, which dispatches on the view id.
        searchButton.setOnClickListener(this);
        appNameView.setOnClickListener(this);
        findViewById(R.id.ibMore).setOnClickListener(this);
        findViewById(R.id.ibSearchBack).setOnClickListener(this);
        composeButton.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);

        // Each setup step has its own try block, so one failing step is logged and the later steps
        // still run. The order matters: the adapter from setupViewPager must be in place before
        // setupTabs links the tabs to the pager and before the current item is set.
        try {
            setupViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            noopSetup();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setupSearchWatcher();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setupTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh launch opens on the chats page at index 1. After recreation the pager restores
        // its page after onCreate, and onPageSelected fires then for any page but the first, so
        // the page-dependent UI and buttons are set here for the page it holds now.
        try {
            if (savedInstanceState == null) {
                viewPager.setCurrentItem(1);
            } else {
                updateFabForPage(viewPager.getCurrentItem());
                updateForPage(viewPager.getCurrentItem());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Registers the FAB menu listeners and makes the touch overlay unclickable until the
            // menu is expanded.
            setupFabMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Setting the text here does not persist it or notify observers, unlike setAppName.
            appName = AppSettingsManager.getInstance().getAppName(getApplicationContext());
            appNameView.setText(appName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sets up the rating prompt's conditions and shows it only if they are already met.
            showRateDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Startup branches three ways. The first launch that still shows the app-name tutorial
        // shows the upgraded dialog (onPurchaseResult) when the purchase is already held; closing
        // it runs the startup flow. Every other launch runs the normal startup flow.
        try {
            if (BillingManager.getInstance().hasAdFree(getApplicationContext()) && showAppNameTutorial) {
                onPurchaseResult();
            } else if (BillingManager.getInstance().isAdFree(getApplicationContext()) && showAppNameTutorial) {
                onPurchaseResult();
            } else {
                showStartupFlow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the first dialog of a launch. If AppSettingsManager reports a version upgrade, the
     * WhatsNewDialog is shown and the tutorials continue from onDismissed once it closes. If the
     * dialog cannot be shown, the tutorials start at once. Without an upgrade, a stored version of
     * 7 without the ad-free purchase shows the bonus dialog and no tutorial on this launch.
     * Otherwise the app-name tutorial runs first, and the contacts tutorial runs only when the
     * app-name tutorial is already done.
     */
    private void showStartupFlow() {
        // Read before the upgrade check and used only in the no-upgrade branch.
        int version = PreferenceStore.getInstance(getApplicationContext()).getVersion();
        if (AppSettingsManager.getInstance().hasVersionUpgrade(getApplicationContext())) {
            try {
                WhatsNewDialog dialog = new WhatsNewDialog();
                dialog.setListener(this);
                dialog.show(getSupportFragmentManager(), WhatsNewDialog.class.getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
                if (showAppNameTutorial) {
                    showAppNameTutorial();
                } else {
                    if (showContactsTutorial) {
                        showContactsTutorialDelayed(100);
                    }
                }
            }
        } else {
            if (version == 7 && !BillingManager.getInstance().hasAdFree(getApplicationContext())) {
                showBonusDialog();
            } else {
                if (showAppNameTutorial) {
                    showAppNameTutorial();
                } else {
                    if (showContactsTutorial) {
                        showContactsTutorialDelayed(100);
                    }
                }
            }
        }
    }

    /**
     * A plain informational dialog. Its OK button has no listener, so dismissing it starts
     * nothing.
     */
    private void showBonusDialog() {
       String message = getString(R.string.auto_conversation_bonus);
       try {
           new android.support.v7.app.AlertDialog.Builder(this)
                   .setTitle(R.string.bonus_update)
                   .setMessage(message)
                   .setPositiveButton(R.string.ok, null)
                   .show();
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    private void showRateDialog() {
        // The rating prompt is eligible after 5 days installed and 10 launches, and it reminds
        // again after 2 days. The button listener only logs which button was pressed.
        AppRate.with(this).setStoreType(StoreType.GOOGLEPLAY).setInstallDays(5).setLaunchTimes(10).setRemindInterval(2).setShowLaterButton(true)
                .setShowNeverButton(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        AppLogger.logDebug(Integer.toString(which));
                    }
                })
                .setTitle(R.string.rate_dialog_title)
                .setTextLater(R.string.rate_dialog_cancel)
                .setTextNever(R.string.rate_dialog_no)
                .setTextRateNow(R.string.rate_dialog_ok)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Order: the field, then the label, then persistent settings, then a change notification to
     * AppObservable observers. Any exception is logged and stops the remaining steps.
     */
    public void setAppName(String appName) {
       try {
           this.appName = appName;
           appNameView.setText(appName);
           AppSettingsManager.getInstance().setAppName(getApplicationContext(), appName);
           AppObservable.getInstance().notifyChanged();
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    /**
     * This returns the app name currently held in memory, which onCreate loads and
     * setAppName updates.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Setup page indicator
     */
    private void setupTabs() {
        // setupWithViewPager builds one tab per adapter page, so the tab weights and the camera
        // icon can only be applied after this call.
        tabLayout = findViewById(R.id.tlIndicator);
        tabLayout.setupWithViewPager(viewPager);
        styleTabWeights(tabLayout);
        try {
            if(tabLayout.getTabAt(0) != null) {
                // The camera page has an empty title in buildTabTitles, so its tab shows only this
                // icon.
                tabLayout.getTabAt(0).setIcon(R.drawable.ic_photo_camera_white_tab_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSearchWatcher() {
        // Every edit sends the full current text to SearchBus, so subscribers always get the whole
        // query and not a delta. The clear button is visible only while there is text.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    searchClearButton.setVisibility(View.GONE);
                } else {
                    searchClearButton.setVisibility(View.VISIBLE);
                }
                SearchBus.getInstance().setQuery(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A query left in the field, for example after returning from another activity, reopens
        // the search bar so the text is not hidden behind the tabs.
        if (!TextUtils.isEmpty(searchInput.getText())) {
            toggleSearchBar(true);
        }
    }

    /**
     * Shows the hint on the app-name label and marks it done at once. Its completion is handled by
     * the TutorialListener callbacks below, whose cancel and outer-click handlers start the
     * contacts tutorial.
     */
    private void showAppNameTutorial() {
        TutorialHelper.getInstance().showTutorial(this, appNameView,
                getString(R.string.tap_here_to_change_app_name), "", true, true, false, this);
        AppPreferences.setBooleanPreference(getApplicationContext(), "AppName", true);
        showAppNameTutorial = false;
    }

    /**
     * The page check runs when this method is called, not when the delayed task runs, so it only
     * schedules while the chats page (index 1) is showing. The task is posted on supportFab, so it
     * runs against that view after the delay. When it runs, it shows the hint on supportFab,
     * disables the TutorialHelper placeholder, and stores the done flag.
     */
    private void showContactsTutorialDelayed(long delay) {
        try {
            if (viewPager.getCurrentItem() == 1) {
                supportFab.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TutorialHelper.getInstance().showTutorial(MainActivity.this, supportFab,
                                    getString(R.string.click_here_to_create_contact), "", true, false, false, MainActivity.this);
                            // Turns off TutorialHelper's enabled state, which updateForPage checks
                            // before showing the chats-page placeholder, so that placeholder is
                            // not shown on top of this tutorial.
                            TutorialHelper.getInstance().setEnabled(false);

                            AppPreferences.setBooleanPreference(getApplicationContext(), MainActivity.class.getSimpleName(), true);
                            showContactsTutorial = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as showContactsTutorialDelayed, but for the calls page (index 3) and stored
     * under CallLogFragment's simple name. updateForPage calls it each time page 3 is selected
     * while showCallsTutorial is still true.
     */
    private void showPrankCallTutorialDelayed(long delay) {
        try {
            if (viewPager.getCurrentItem() == 3) {
                supportFab.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TutorialHelper.getInstance().showTutorial(MainActivity.this, supportFab,
                                    getString(R.string.make_prank_call), "", true, false, false, MainActivity.this);
                            TutorialHelper.getInstance().setEnabled(false);

                            AppPreferences.setBooleanPreference(getApplicationContext(), CallLogFragment.class.getSimpleName(), true);
                            showCallsTutorial = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Calculate the weights for the tabs so that the first (camera) tab only takes
     * the width of its icon plus a nudge, and the other tabs share the rest.
     * @param tabLayout The TabLayout containing the tabs to configure
     */
    private void styleTabWeights(TabLayout tabLayout) {
        Drawable cameraIcon;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cameraIcon = getDrawable(R.drawable.ic_photo_camera_white_tab_24dp);
        } else {
            cameraIcon = getResources().getDrawable(R.drawable.ic_photo_camera_white_tab_24dp);
        }

        int nudge = 40;
        int cameraTabWidthPx = ((BitmapDrawable)cameraIcon).getBitmap().getWidth() + nudge;
        int screenWidthPx = UiUtils.getScreenWidth();
        int numTabs = tabLayout.getTabCount();
        // Integer truncation can leave the weights summing to a little under 100. LinearLayout
        // then shares the width in proportion to the weights, so the tabs still fill the row.
        int cameraTabWeight = (int)(((float)cameraTabWidthPx/(float)screenWidthPx)*100);
        int weight = (100 - (cameraTabWeight))/(numTabs-1);
        for(int i = 0; i < numTabs; i++) {
            LinearLayout tab = (LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tab.getLayoutParams();
            if(i == 0) {
                layoutParams.weight = cameraTabWeight;
            } else {
                layoutParams.weight = weight;
            }
            // Clear the horizontal padding of the tab.
            tab.setPadding(0,tab.getPaddingTop(),0,tab.getPaddingBottom());
            tab.setLayoutParams(layoutParams);
        }
    }

    private void setupFabMenu() {
        // The overlay catches taps only while the menu is open. onClick collapses the menu on an
        // overlay tap and otherwise lets touches pass through.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.MenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                touchOverlay.setClickable(true);
            }

            @Override
            public void onMenuCollapsed() {
                touchOverlay.setClickable(false);
            }
        });

        // Receives the id of a child button after it is chosen. handleFabOption passes that id to
        // the menu through setClickedButtonId.
        fabMenu.setFloatingMenuListener(new MenuListener() {
            @Override
            public void onItemClicked(int buttonId) {
                switch (buttonId) {
                    case R.id.fabGetContact:
                        pickContact(true, false);
                        break;
                    case R.id.fabCreateAccount:
                        openAddContact();
                        break;
                    case R.id.fabCreateGroup:
                        openAddGroup();
                        break;
                }
            }
        });

        // The child buttons get this activity as their click listener. onClick routes them to
        // handleFabOption.
        supportFab.setOnClickListener(this);
        bindFabChild(R.id.fabCreateAccount);
        bindFabChild(R.id.fabCreateGroup);
        bindFabChild(R.id.fabGetContact);
        touchOverlay.setOnClickListener(this);
        touchOverlay.setClickable(false);
    }

    /**
     * checkPermission asks for the contacts permission when it is missing. checkStoragePermission
     * additionally requires storage access before the picker opens. Request codes: storage 5010,
     * contacts 5011, picker result 6010, all matched in the result callbacks below.
     */
    private void pickContact(boolean checkPermission, boolean checkStoragePermission) {
        try {
            if (PermissionManager.getInstance().hasReadContactsPermission(getApplicationContext())) {
                if (checkStoragePermission && !PermissionManager.getInstance().hasReadWriteStoragePermission(getApplicationContext())) {
                    PermissionManager.getInstance().requestReadWriteStoragePermission(this, "", 5010);
                    return;
                }
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, 6010);
            } else {
                if (checkPermission) {
                    PermissionManager.getInstance().requestReadContactsPermission(this, "", 5011);
                }
            }
        } catch (ActivityNotFoundException ex) {
            try {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, 6010);
            } catch (Exception ignored) {
                AppLogger.showToast(getApplicationContext(), getString(R.string.no_contacts_app_found));
            }
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAddContact() {
        startActivity(new Intent(MainActivity.this, AddContactActivity.class));
    }

    private void openAddGroup() {
        startActivity(new Intent(MainActivity.this, AddGroupActivity.class));
    }

    /**
     * Page indices are fixed by the list order in buildTabFragments and buildTabTitles. Every
     * switch on a page number in this class assumes 0 camera, 1 chats, 2 status, 3 calls.
     */
    private void setupViewPager() {
        viewPager.setAdapter(new TabsPagerAdapter(
                getSupportFragmentManager(), buildTabFragments(), buildTabTitles()
        ));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateFabForPage(position);

                // Leaving a page closes any open search. Closing clears the query, so the next
                // page does not start out filtered.
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    toggleSearchBar(false);
                }
                updateForPage(position);
            }
        });
    }


    /**
     * The ad is hidden first and shown again only for page 0, so any other index leaves it hidden.
     * The one-shot TutorialHelper placeholders for pages 1, 2 and 3 are each turned off after they
     * are shown, so each appears at most once per setting of its flag.
     */
    private void updateForPage(int index) {
        setAdVisible(false);
        switch (index) {
            case 0:
               setAdVisible(true);
                // Pages 0 and 2 show the compose icon on searchButton, and onClick treats a tap
                // there as a watch-video prompt instead of a search.
                searchButton.setImageResource(R.drawable.ic_action_compose);
                break;
            case 1:
                searchButton.setImageResource(R.drawable.ic_search_white_24dp);
                if (TutorialHelper.getInstance().isEnabled()) {
                    TutorialHelper.getInstance().showTutorialPlaceholder(this, supportFab,
                            getString(R.string.create_new_contact), true, Gravity.TOP);
                    TutorialHelper.getInstance().setEnabled(false);
                }

                break;
            case 2:
                if (TutorialHelper.getInstance().isInterceptEnabled()) {
                    TutorialHelper.getInstance().showTutorialPlaceholder(this, supportFab,
                            getString(R.string.create_a_status), true, Gravity.TOP);
                    TutorialHelper.getInstance().setInterceptEnabled(false);
                }
                searchButton.setImageResource(R.drawable.ic_action_compose);
                break;
            case 3:
                searchButton.setImageResource(R.drawable.ic_search_white_24dp);
                if (TutorialHelper.getInstance().isTintEnabled()) {
                    TutorialHelper.getInstance().showTutorialPlaceholder(this, supportFab, getString(R.string.make_prank_call), true, Gravity.TOP);
                    TutorialHelper.getInstance().setTintEnabled(false);
                }
                if (showCallsTutorial) {
                    showPrankCallTutorialDelayed(100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both buttons are reset to visible before the switch, so a page only has to hide what it does
     * not use and no GONE state carries over from the previous page. On page 1, supportFab is not
     * clickable and the menu is shown. On pages 2 and 3, supportFab is clickable and the menu is
     * hidden. Any other index leaves both visible.
     */
    private void updateFabForPage(int page) {

        fabMenu.setVisibility(View.VISIBLE);
        supportFab.setVisibility(View.VISIBLE);

        switch (page) {
            case 0:
                fabMenu.setVisibility(View.GONE);
                supportFab.setVisibility(View.GONE);
                break;
            case 1:
                supportFab.setClickable(false);
                supportFab.setImageResource(R.drawable.ic_action_compose);
                break;
            case 2:
                supportFab.setClickable(true);
                fabMenu.setVisibility(View.GONE);
                supportFab.setImageResource(R.drawable.ic_camera_alt_white_24dp);
                break;
            case 3:
                supportFab.setClickable(true);
                fabMenu.setVisibility(View.GONE);
                supportFab.setImageResource(R.drawable.ic_action_new_call);
                break;
        }
    }

    /**
     * A missing view is skipped, so the layout may omit any of the child buttons.
     */
    private void bindFabChild(int id) {
        View view = findViewById(id);
        if(view != null) {
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }
    }

    /**
     * Does nothing unless the menu is expanded. It records which child was chosen and then
     * collapses the menu.
     */
    private void handleFabOption(int id) {
        if(fabMenu != null && fabMenu.isExpanded()) {
            fabMenu.setClickedButtonId(id);
            fabMenu.collapse();
        }
    }

    /**
     * The camera page is a SettingsFragment created with the literal "CAMERA". The other pages are
     * created with the same upper-cased titles that buildTabTitles uses.
     */
    private List<Fragment> buildTabFragments() {
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(
                SettingsFragment.newInstance("CAMERA"));

        fragments.add(
                ContactFragment.newInstance(getString(R.string.chats).toUpperCase()));

        fragments.add(
                StatusFragment.newInstance(getString(R.string.status).toUpperCase()));

        fragments.add(
                CallLogFragment.newInstance(getString(R.string.calls).toUpperCase()));

        return fragments;
    }

    private List<String> buildTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("");
        titles.add(getString(R.string.chats).toUpperCase());
        titles.add(getString(R.string.status).toUpperCase());
        titles.add(getString(R.string.calls).toUpperCase());

        return titles;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvAppName:
                // Opens the rename dialog with request code 1. The result comes back through
                // onTextSubmitted or onCancelled.
                EditTextDialog dialog = EditTextDialog.newInstance(1, "", "",
                        getString(R.string.whatsmock), true, this);
                dialog.show(getSupportFragmentManager(), EditTextDialog.class.getSimpleName());
                break;
            case R.id.ibMore:
                showOptionsMenu(view);
                break;
            case R.id.ibSearch:
                // Search opens only on the chats and calls pages. On the other pages the same
                // button shows the compose icon and offers the rewarded video instead.
                if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 3) {
                    toggleSearchBar(true);
                } else {
                    showWatchVideoDialog();
                }
                break;
            case R.id.ibCompose:
                showWatchVideoDialog();
                break;
            case R.id.rlTouchOverlay:
                fabMenu.collapse();
                break;
            case R.id.fabSupport:
                // On page 1 the button is not clickable, and page 0 hides it, so only pages 2 and
                // 3 reach here. Page 2 calls openSupportFaq, which opens the status editor, and
                // page 3 calls openSupportChat, which opens the contact list.
                if (viewPager.getCurrentItem() == 2) {
                    openSupportFaq();
                } else if (viewPager.getCurrentItem() == 3) {
                    openSupportChat();
                }
                break;
            case R.id.ibSearchBack:
                toggleSearchBar(false);
                break;
            case R.id.ibSearchClear:
                searchInput.setText("");
                break;
            case R.id.fabGetContact:
            case R.id.fabCreateAccount:
            case R.id.fabCreateGroup:
                handleFabOption(view.getId());
                break;

        }
    }

    private void openSupportChat() {
       Navigator.openContactList(this, null);
    }

    public void openSupportFaq() {
        Navigator.openStatusEditor(this, null);
    }

    /**
     * Builds the popup from MenuBuilder and MenuPopupHelper so it can force icons to show. Item
     * visibility depends on the page: clear call log appears only on page 3, share screen is
     * hidden on page 0, and watch video is hidden once the user is ad-free.
     */
    private void showOptionsMenu(View view) {
        MenuBuilder popup = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);

        inflater.inflate(R.menu.contacts_options_menu, popup);

        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this, popup, view);

        menuPopupHelper.setForceShowIcon(true);

        if (viewPager.getCurrentItem() == 3) {
            popup.findItem(R.id.optClearCallLog).setVisible(true);

        } else {
            popup.findItem(R.id.optClearCallLog).setVisible(false);
        }

        if (viewPager.getCurrentItem() == 0) {
            popup.findItem(R.id.optShareScreen).setVisible(false);
        } else {
            popup.findItem(R.id.optShareScreen).setVisible(true);
        }

        if (VideoAdManager.getInstance().getAdFree()) {
            popup.findItem(R.id.optWatchVideo).setVisible(false);
        }


        popup.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.optTakeSnapshot:
                        saveScreenshot(true);
                        return true;
                    case R.id.optShareScreen:
                        shareScreen(true);
                        return true;
                    case R.id.optClearCallLog:
                        confirmClearCallLog();
                        return true;
                    case R.id.optRateThisApp:
                        FeatureUtils.rateApp(MainActivity.this);
                        Analytics.sendRateAnalytics(MainActivity.class.getSimpleName());
                        return true;
                    case R.id.optShare:
                        FeatureUtils.shareApp(MainActivity.this);
                        Analytics.sendAppShareAnalytics(Analytics.SharePlatform.SHARE_INTENT);
                        return true;
                    case R.id.optWatchVideo:
                        showWatchVideoDialog();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });

        menuPopupHelper.show();
    }

    /**
     * With permission, any pending screenshot task is cancelled and a share task is posted, so the
     * capture runs on a later main-loop pass instead of inside the menu callback. Without
     * permission, 5005 is requested only when checkPermission is true. The retry from
     * onRequestPermissionsResult passes false, so a refusal is not asked again.
     */
    private void shareScreen(boolean checkPermission) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            if (handler == null) {
                handler = new Handler();
            } else {
                handler.removeCallbacksAndMessages(null);
            }
            handler.post(screenshotShareTask);
        } else {
            if (checkPermission) {
                PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required",
                        5005);
            }
        }
    }

    private void launchShare(String path) {
        ShareActivity.start(this, path, currentTabShareName());
    }

    /**
     * Returns null for page 0 and any other index not listed. The share menu item is hidden on
     * page 0.
     */
    private String currentTabShareName() {
        String tabName = null;
        try {
            switch (viewPager.getCurrentItem()) {
                case 1:
                    tabName = Analytics.ShareScreen.CONTACTS.getValue();
                    break;
                case 2:
                    tabName = Analytics.ShareScreen.STATUS.getValue();
                    break;
                case 3:
                    tabName = Analytics.ShareScreen.CALL_LOG.getValue();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabName;
    }

    /**
     * Same flow as shareScreen with request code 5004. Returns true only when the task was posted.
     * A missing permission returns false whether or not it was requested.
     */
    private boolean saveScreenshot(boolean checkPermission) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            if (handler == null) {
                handler = new Handler();
            } else {
                handler.removeCallbacksAndMessages(null);
            }
            handler.post(screenshotSavedTask);
            return true;
        } else {
            if (checkPermission) {
                PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required",
                        5004);
            }
        }
        return false;
    }

    /**
     * Shown only to users who are not ad-free. Cancel just closes the dialog.
     */
    private void showWatchVideoDialog() {
        if(!VideoAdManager.getInstance().getAdFree()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.keep_us_motivated)
                    .setMessage(R.string.watch_a_video)
                    .setPositiveButton(R.string.watch, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRewardedVideo();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * registerProListener comes from BaseAdActivity. The analytics event records a click from this
     * screen.
     */
    private void startRewardedVideo() {
        registerProListener();
        Analytics.sendSupportVideoAnalytics2(MainActivity.class.getSimpleName(), Analytics.ActionType.CLICK);
    }

    /**
     * The call log is deleted only on the positive button. Cancel leaves it untouched.
     */
    private void confirmClearCallLog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.remove_call_logs)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatRepository.CallLogRepository.clearCallLog(getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Showing swaps the tab strip for the search bar and focuses the field. Hiding restores the
     * tabs, clears the text, and hides the keyboard. Clearing the text fires the watcher, which
     * sends an empty query to SearchBus and hides the clear button.
     */
    private void toggleSearchBar(boolean showSearch) {
        if (showSearch) {
            tabLayout.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchInput.requestFocus();

        } else {
            tabLayout.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            searchInput.setText("");
            UiUtils.hideKeyboard(this, searchInput);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close search, then collapse the FAB menu, then return to the
        // chats page, and only on the chats page does it leave the activity.
        if (searchContainer.getVisibility() == View.VISIBLE) {
            toggleSearchBar(false);
            return;
        }

        try {
            if(fabMenu.isExpanded()) {
                fabMenu.collapse();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (viewPager.getCurrentItem() != 1) {
                viewPager.setCurrentItem(1);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read. Each retry checks the permission again inside the action and
        // passes false so it never asks a second time. Example: 5011 calls pickContact(false,
        // true). If contacts are now granted but storage is not, storage is requested with 5010,
        // and that result calls pickContact(false, false), which opens the picker. If contacts are
        // still denied, nothing happens.
        switch (requestCode) {
            case 5004:
                saveScreenshot(false);
                break;
            case 5005:
                shareScreen(false);
                break;
            case 5010:
                pickContact(false, false);
                break;
            case 5011:
                pickContact(false, true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked contact becomes a new Contact that is marked online and last seen now. Its
        // photo, if any, is copied into profile storage, and its file name is kept as the profile picture
        // field. A missing intent, URI or cursor, or an empty cursor, saves nothing.
        if (requestCode == 6010) {
            if(data == null) return;
            Cursor cursor = null;
            try {

                Uri contactData = data.getData();
                if(contactData == null) return;

                cursor = this.getContentResolver() // ContentResolver
                        .query(
                                contactData, // URI
                                null, // projection - The list of columns to return for each row
                                null, // selection - Selection criteria
                                null, // selectionArgs - Selection criteria
                                null // sort order
                        );

                if(cursor == null)return;
                if (cursor.moveToFirst()) {
                    // _ID identifies the contact for the photo lookup. DISPLAY_NAME becomes the
                    // chat name. Both come from the null projection, which returns all columns.
                    long id = cursor.getLong(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));

                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String contactPhone = getContactPhone(contactData);

                    String photoFileName = "";
                    // A missing photo leaves photoFileName as an empty string, and a failed save
                    // is logged. Either way the contact is still saved, just without a picture.
                    try {
                        InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(),
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
                        if(photoStream != null) {
                            photoFileName = MediaStorage.getInstance().saveStream(photoStream, null, MediaStorage.FolderType.PROFILE);
                        }
                        if(photoStream != null) {
                            photoStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Contact contact = new Contact();
                    contact.setLastSeen(System.currentTimeMillis());
                    contact.setName(name);
                    contact.setProfilePic(photoFileName);
                    contact.setPhone(contactPhone);
                    contact.setPresence(Contact.PresenceStatus.ONLINE);

                    ChatRepository.saveChat(getApplicationContext(), contact);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if(cursor != null) {
                        cursor.close();
                    }
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns the first mobile-type number of the picked contact. It returns an empty string when
     * the contact has no mobile number or when an exception is swallowed, and null when either
     * query returns no cursor. The contact id is read again from the given URI and bound as the
     * selection argument, and the mobile type constant is joined into the selection text.
     */
    private String getContactPhone(Uri contactData) {
        Cursor phoneCursor;
        String result = "";

        try {
            Cursor cursor = getContentResolver().query(contactData,
                    new String[]{ContactsContract.Contacts._ID},
                    null, null, null);

            if (cursor == null) return null;
            String id = "";
            // An empty cursor leaves id as an empty string, which matches no phone rows, so the
            // result stays empty.
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                id = cursor.getString(idx);
            }

            cursor.close();

            phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                            + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{id}, null);


            if (phoneCursor == null) return null;

            if (phoneCursor.moveToFirst()) {
                result = phoneCursor.getString(
                        phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phoneCursor.close();

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * An empty submission resets the name to the default string resource instead of storing a
     * blank name. Cancelling and submitting both continue to the contacts tutorial after 400 ms
     * while it is still due.
     */
    @Override
    public void onTextSubmitted(int requestCode, String text, Object extra) {

        try {
            if (!TextUtils.isEmpty(text)) {
                setAppName(text);
            } else {
                setAppName(getString(R.string.whatsmock));
            }
            if (showContactsTutorial) {
                showContactsTutorialDelayed(400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCancelled(int requestCode) {
        if (showContactsTutorial) {
            showContactsTutorialDelayed(400);
        }
    }

    /**
     * Taps on a tutorial target are forwarded to the real control. The app name opens the rename
     * dialog. On page 3, supportFab performs its click, which calls openSupportChat. On page 1,
     * supportFab is not clickable, so the menu is expanded directly.
     */
    @Override
    public void onTargetClick(View view) {
       try {
           if (view == appNameView) {
               appNameView.performClick();
           } else if (view == supportFab) {
               if (viewPager.getCurrentItem() == 3) {
                   supportFab.performClick();
               } else if (viewPager.getCurrentItem() == 1) {
                   fabMenu.expand();
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }

    }

    /**
     * Cancelling a tutorial moves on to the contacts tutorial while it is still due.
     * showContactsTutorialDelayed clears the flag when its task runs, so dismissing the contacts
     * tutorial itself does not schedule it again.
     */
    @Override
    public void onTargetCancel(View view) {
        if (showContactsTutorial) {
            showContactsTutorialDelayed(200);
        }
    }

    @Override
    public void onTargetLongClick(View view) {

    }

    @Override
    public void onOuterCircleClick(View view) {
        if (showContactsTutorial) {
            showContactsTutorialDelayed(200);
        }
    }

    /**
     * Called when the WhatsNewDialog from showStartupFlow closes, and continues with the same
     * tutorial order showStartupFlow uses.
     */
    @Override
    public void onDismissed() {
        if (showAppNameTutorial) {
            showAppNameTutorial();
        } else {
            if (showContactsTutorial) {
                showContactsTutorialDelayed(100);
            }
        }
    }

    /**
     * After the base class handles the action, the normal startup flow runs.
     */
    @Override
    public void onDialogAction(ActionDialog dialog, int code) {
        super.onDialogAction(dialog, code);
        showStartupFlow();
    }

    private void noopSetup() {
    }

    /**
     * Returning false marks the long press on the FAB children as not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
