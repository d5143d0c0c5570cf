/*
 * Builds the settings screen, hooks its rows to one click handler and shows the saved profile
 * picture and the host's app name. Picking a picture runs in a set order: pickProfileImage either
 * starts the picker activity or asks for read-storage permission. The permission callback
 * re-enters pickProfileImage without prompting again, and a successful picker result calls
 * loadProfileImage. The fragment registers with AppObservable in onAttach and unregisters in
 * onDetach, so update() refreshes the picture and name only while it is attached. Renames go
 * through EditTextDialog and return in onTextSubmitted, which hands the name to MainActivity.
 */
package com.norvador.whatsmock.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.AppInfoActivity;
import com.norvador.whatsmock.BaseAdActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.SettingsActivity;
import com.norvador.whatsmock.billing.Analytics;
import com.norvador.whatsmock.billing.BillingManager;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.observers.AppObservable;
import com.norvador.whatsmock.managers.ProfileCache;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.utils.FeatureUtils;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity;
import com.norvador.whatsmock.views.CircleImageView;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Application settings fragment
 * Handles user to select profile pic & change app settings
 * User can opt to remove ads by upgrading to pro version of this app
 * There are some sponsored apps displayed
 */

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        EditTextDialog.EditTextListener, Observer{

    private CircleImageView profileImage;
    private TextView appNameView;

    /**
     * Name of the picture file in the profile media folder. It is sent to the picker as IMAGE_NAME
     * and read back by loadProfileImage, so both sides use the same file.
     */
    private String profilePicName = "my_profile_pic.png";

    /**
     * The title is stored under FRAGMENT_TITLE in the arguments bundle, so it survives when the
     * system recreates the fragment.
     */
    public static Fragment newInstance(String title){
        SettingsFragment fragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews(View view){

        // The sponsored-apps section is hidden once that sponsored app's package is installed on
        // the device.
        if(FeatureUtils.isAppInstalled(view.getContext(), "com.friend.search_tool_number")){
            view.findViewById(R.id.llSponsoredApps).setVisibility(View.GONE);
        }

        view.findViewById(R.id.rlEditImage).setOnClickListener(this);
        view.findViewById(R.id.llRate).setOnClickListener(this);
        view.findViewById(R.id.llShare).setOnClickListener(this);
        view.findViewById(R.id.llClearAll).setOnClickListener(this);
        view.findViewById(R.id.llAppInfo).setOnClickListener(this);
        view.findViewById(R.id.llAppName).setOnClickListener(this);

        // Ad-free users lose the remove-ads row. The pro check below then hides both rows for pro
        // users, so a pro user never sees the remove-ads row, whatever their ad-free state.
        if(BillingManager.getInstance().isAdFree(getActivity())) {
            view.findViewById(R.id.llRemoveAds).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.llRemoveAds).setOnClickListener(this);
        }

        if(BillingManager.getInstance().isProUpgraded(getActivity())) {
            view.findViewById(R.id.llRemoveAds).setVisibility(View.GONE);
            view.findViewById(R.id.llProUpgrade).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.llProUpgrade).setOnClickListener(this);
        }

        view.findViewById(R.id.rlArcheryDay).setOnClickListener(this);
        view.findViewById(R.id.llRemoveAdsReset).setOnClickListener(this);
        view.findViewById(R.id.llGooglePlusOne).setOnClickListener(this);
        view.findViewById(R.id.llFbShare).setOnClickListener(this);
        view.findViewById(R.id.llWhatsappShare).setOnClickListener(this);
        view.findViewById(R.id.llFollowTwitter).setOnClickListener(this);
        view.findViewById(R.id.llSettings).setOnClickListener(this);
        view.findViewById(R.id.squareView).setOnClickListener(this);

        profileImage = view.findViewById(R.id.civProfilePic);
        appNameView = view.findViewById(R.id.tvAppName);


        appNameView.setOnClickListener(this);
        // The default image is set first so a picture still shows when permission is missing or
        // loading fails.
        profileImage.setImageResource(R.drawable.default_user);

        // Without read permission nothing is requested here; the prompt appears only when the user
        // taps to edit the picture.
        if(PermissionManager.getInstance().hasReadStoragePermission(getActivity())){
            loadProfileImage();
        }

        try {
            // Fallback name used when the host is not MainActivity, because only MainActivity
            // provides a stored name.
            String appName = "WhatsMock";
            if (getActivity() instanceof MainActivity) {
                appName = ((MainActivity) getActivity()).getAppName();
            }
            appNameView.setText(appName);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.squareView:
            case R.id.rlEditImage:
                // True allows a permission prompt, because the user started this action.
                pickProfileImage(true);
                break;

            case R.id.llAppName:
            case R.id.tvAppName:
                // The dialog is prefilled with the default app-name string, and the entered text
                // comes back through onTextSubmitted.
                String text = "";
                try {
                    text = getString(R.string.whatsmock);
                }catch (Exception e){
                    e.printStackTrace();
                }
                EditTextDialog dialog = EditTextDialog.newInstance(1, "", "", text, true, this);
                dialog.show(getFragmentManager(), EditTextDialog.class.getSimpleName());
                break;


            case R.id.rlArcheryDay:
                FeatureUtils.launchApp(getContext(), "com.friend.search_tool_number");
                Analytics.sendSponsoredInstallsAnalytics(getString(R.string.archery_day), Analytics.ActionType.CLICK);
                break;

            case R.id.llRemoveAds:
            case R.id.llProUpgrade:
                // Both rows open the host's upgrade prompt; in any other host the tap does
                // nothing.
                if(getActivity() instanceof BaseAdActivity){
                    ((BaseAdActivity) getActivity()).promptUpgrade(null);
                }
                break;

            case R.id.llFollowTwitter:
                UiUtils.openUrl(getActivity(), "https://twitter.com/sampledev");
                Analytics.sendFollowAnalytics(Analytics.SocialPlatform.TWITTER);
                break;

            case R.id.llWhatsappShare:
                FeatureUtils.launchApp(getActivity(), "com.whatsapp");
                Analytics.sendAppShareAnalytics(Analytics.SharePlatform.WHATSAPP);
                break;

            case R.id.llClearAll:
                if(getActivity() != null) {
                    // Data is deleted only after the user confirms. The activity is checked again
                    // inside the callback because the fragment may have been detached while the
                    // dialog was open.
                    new AlertDialog.Builder(getActivity())
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getActivity() != null) {
                                        // Chats, statuses and the media folders are all cleared;
                                        // the folder cleanup runs asynchronously.
                                        ChatRepository.clearChats(getActivity().getApplicationContext());

                                        ChatRepository.clearChats(getActivity().getApplicationContext());
                                        ChatRepository.StatusRepository.clearStatuses(getActivity().getApplicationContext());
                                        MediaStorage.clearFoldersAsync(false);
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setMessage(getString(R.string.are_you_sure))
                            .setTitle(getString(R.string.delete_all_conversation))
                            .setCancelable(true)
                            .show();
                }
                break;

            case R.id.llRate:
                FeatureUtils.rateApp(getActivity());
                Analytics.sendRateAnalytics(SettingsFragment.class.getSimpleName());

                break;

            case R.id.llShare:
                FeatureUtils.shareApp(getActivity());
                Analytics.sendAppShareAnalytics(Analytics.SharePlatform.SHARE_INTENT);
                break;


            case R.id.llSettings:
                if(getActivity() != null) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                }
                break;

            case R.id.llAppInfo:
                if(getActivity() != null) {
                    startActivity(new Intent(getActivity(), AppInfoActivity.class));
                }
                break;

        }
    }

    /**
     * If permission is held, the picker opens with request code 6004, which onActivityResult
     * matches. Otherwise, when prompting is allowed, permission is requested with code 5001, which
     * onRequestPermissionsResult matches.
     */
    private void pickProfileImage(boolean promptForPermission){
        // This guard covers callbacks that arrive after the fragment has been detached.
        if(isAdded() && getActivity() != null) {
            if (PermissionManager.getInstance().hasReadStoragePermission(getActivity().getApplicationContext())) {
                Intent intent = new Intent(getActivity(), ProfileImagePickerActivity.class);
                intent.putExtra("IMAGE_NAME", profilePicName);
                startActivityForResult(intent, 6004);
            } else if (promptForPermission) {
                int requestCode = 5001;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again rather than reading grantResults. If granted, the picker
        // opens; if denied, the false flag stops a second prompt, so a refusal cannot loop.
        if(requestCode == 5001) {
            pickProfileImage(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick reloads the image; a cancelled picker leaves the current picture
        // as it is.
        if(requestCode == 6004
                && resultCode == Activity.RESULT_OK){
            try {
                loadProfileImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the saved profile picture and keeps its path in ProfileCache, or falls back
     * to the default image.
     */
    private void loadProfileImage() {
        try {
            if (getActivity() != null) {
                // The final false argument is passed to MediaStorage as it stands; an empty path
                // falls through to the default image.
                String path = MediaStorage.getInstance().getFilePath(profilePicName, null,
                        MediaStorage.FolderType.PROFILE, false);
                if (!TextUtils.isEmpty(path)) {

                    File file = new File(path);
                    // Clearing the view first means a new file saved under the same path is set
                    // fresh instead of reusing the earlier image.
                    profileImage.setImageBitmap(null);
                    // A file of 50 bytes or less, for example an empty or truncated 40-byte write,
                    // counts as missing. Only a larger file is shown and its path stored in
                    // ProfileCache.
                    if (file.exists() && file.length() > 50) {
                        profileImage.setImageURI(Uri.parse(path));
                        ProfileCache.getInstance().setProfilePath(path);
                    } else {
                        profileImage.setImageResource(R.drawable.default_user);
                    }
                }else{
                    profileImage.setImageBitmap(null);
                    profileImage.setImageResource(R.drawable.default_user);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTextSubmitted(int type, String text, Object object) {
        try {
            // Submitting empty text resets the name to the default string.
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.whatsmock);
            }
            // The label is only updated when hosted by MainActivity, which also stores the new
            // name.
            if (getActivity() instanceof MainActivity) {
                appNameView.setText(text);
                ((MainActivity) getActivity()).setAppName(text);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelled(int type) {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here means update() can fire before onCreateView has set the views. The
        // try/catch in update() absorbs that case.
        AppObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppObservable.getInstance().deleteObserver(this);
    }

    /**
     * Any AppObservable change reloads the profile picture and the app name (it may have been
     * changed from the home header); errors are logged and swallowed.
     */
    @Override
    public void update(Observable observable, Object arg) {
        try {
            if (observable instanceof AppObservable) {
                loadProfileImage();
                if (getActivity() instanceof MainActivity) {
                    appNameView.setText(((MainActivity) getActivity()).getAppName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
