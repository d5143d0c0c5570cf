/*
 * Lets the user build a scripted conversation for one contact or group. Typed text, recordings,
 * picked media and date rows become AutoConversationEntry records saved through ChatRepository. A
 * LiveData observer on the stored entries then refills the shared conversations list and redraws
 * it through AutoConversationAdapter via refreshList. For groups, onCreate loads members into
 * groupMembers before loadConversations runs, so the adapter and dialogs can resolve senders.
 * Users without premium spend a trial counter, trialRemaining, on each save while it is above
 * zero; remainingView shows it and onPause writes it back through BillingManager.
 */
package com.norvador.whatsmock;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.AutoConversationAdapter;
import com.norvador.whatsmock.billing.Analytics;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.billing.BillingManager;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.billing.PreferenceStore;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.dialogs.ActionDialog;
import com.norvador.whatsmock.dialogs.ConversationAudioDialog;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.dialogs.GroupMembersDialog;
import com.norvador.whatsmock.observers.AppObservable;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.FeatureUtils;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomEditText;
import com.norvador.whatsmock.views.CustomTextView;
import com.norvador.whatsmock.views.SizeRelativeLayout;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.vanniktech.emoji.EmojiPopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * The activity is its own listener for clicks, dialogs, the member picker and AppObservable, and
 * several of these callbacks end in dispatchMessage or saveMessage.
 */
public class AddAutoConversationActivity extends BaseAdActivity implements View.OnClickListener, ActionDialog.ActionDialogListener, ConversationAudioDialog.OnAudioSavedListener, EditTextDialog.EditTextListener,
        GroupMembersDialog.MemberPickListener, TutorialHelper.TutorialListener, Observer {

    /**
     * Trial saves left. showTrialDialog sets it, or PreferenceStore does when its stored value is
     * zero or more. saveMessage decrements it and onDismissed writes it back. It stays 0 until one
     * of these sets it, and at 0 saveMessage refuses to save for users without premium.
     */
    private int trialRemaining = 0;
    /**
     * True when BillingManager reports ad-free or FeatureUtils finds the named package installed.
     * It is re-read in onResume, and when true saveMessage skips the trial count entirely.
     */
    private boolean isPremium;

    private CustomTextView nameView;
    private CustomTextView statusView;
    private CircleImageView profilePic;
    private CustomEditText messageInput;
    private ImageButton sendButton;
    private RecyclerView conversationList;
    private RelativeLayout progressLayout;
    private ImageButton emojiButton;
    private SizeRelativeLayout dummySizeLayout;
    private ImageButton mediaButton;
    private ImageButton attachButton;
    private LinearLayout sendContainer;
    private RecordView recordView;
    private RecordButton recordButton;
    /**
     * Members keyed by member id. Only loadGroupMembers creates it, so it stays null for single
     * contacts and the sender lookups check for null.
     */
    private LongSparseArray<GroupMember> groupMembers;

    private AutoConversationAdapter adapter;

    // Recording
    private MediaRecorder mediaRecorder;
    /**
     * Created lazily in startRecordTimer. cancelRecordTimer removes all of its callbacks, which is
     * what drops a delayed recording start that has not run yet.
     */
    private Handler handler;
    /**
     * Name of the current audio file inside the contact's media subfolder. onCancel deletes it and
     * sendRecording passes it to sendMedia.
     */
    private String recordingFile;

    private EmojiPopup emojiPopup;
    private RelativeLayout rootView;

    private TextView remainingView;

    private boolean showTutorial;
    /**
     * Set by dispatchMessage so the next refreshList treats the change as one appended row instead
     * of a full redraw. It is cleared once that row is handled.
     */
    private boolean justSent = false;
    /**
     * Paired with pendingIndexes. When true, the next refresh replaces the status of the queued
     * outgoing rows with the configured default.
     */
    private boolean statusUpdatePending;
    private final List<Integer> pendingIndexes = new ArrayList<>();
    /**
     * Set when the edit screen returns RESULT_OK. The next database emission clears it, and that
     * emission has already refilled the list with the edited entry.
     */
    private boolean reloadPending;
    private Contact contact;
    private List<AutoConversationEntry> conversations;
    /**
     * Controls whether the next database emission scrolls to the last row. It starts true so the
     * first load lands at the bottom and is reset after every emission. Each new message sets it
     * again.
     */
    private boolean scrollToEnd = true;
    /**
     * Delay in milliseconds before the member names replace the hint set in loadGroupMembers. The
     * first update waits 3000 ms and every later one uses 0.
     */
    private int groupInfoDelay = 3000;
    /**
     * startRecordTimer posts this with a 1000 ms delay. If the record gesture ends or is cancelled
     * first, cancelRecordTimer removes it and no MediaRecorder is ever created.
     */
    private Runnable recordingRunnable = new Runnable() {
        @Override
        public void run() {
            startRecording();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_conversation);
        // The tutorial shows only until the preference is set, which happens in
        // showTutorialDialog.
        showTutorial = !AppPreferences.getBooleanPreference(getApplicationContext(), "TUTORIAL_AUTO_CONVERSATION");
        // Premium is checked here as well as in onResume because the trial check below runs before
        // onResume does.
        isPremium = BillingManager.getInstance().hasAdFree(getApplicationContext())
                || FeatureUtils.isAppInstalled(getApplicationContext(), "com.friend.search_tool_number");
        // While the tutorial is due, the trial check waits and the tutorial's OK button runs it
        // instead.
        if (showTutorial) {
            showTutorialDialog();
        }else {
            if(!isPremium)
            checkTrialAccess(false);
        }
        // Without a CONTACT extra the activity finishes before any view is bound. A CONVERSATION
        // extra seeds the list, which the first database emission then clears and refills.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONTACT")) {
                contact = intent.getParcelableExtra("CONTACT");
            }
            if (intent.hasExtra("CONVERSATION")) {
                conversations = intent.getParcelableArrayListExtra("CONVERSATION");
            }
        }
        if (contact == null) {
            finish();
            return;
        }
        // Bind the views
        bindViews();
        // Bind the contact details
        bindContact();
        // Load previous messages for auto conversation
        if (contact.isGroup()) {
            // For a group, members load first and loadConversations is called from
            // their callback. For a single contact, conversations load directly.
            loadGroupMembers();
        } else {
            loadConversations();
        }
        // Removed again in onDestroy. Each notification reaches update, which redraws the list
        // without scrolling.
        AppObservable.getInstance().addObserver(this);
    }

    /**
     * The preference is written as soon as the dialog is shown, not when OK is pressed, so leaving
     * without pressing OK still counts the tutorial as seen.
     */
    private void showTutorialDialog() {
        try {
            new AlertDialog.Builder(this).setTitle(R.string.auto_conversation)
                    .setMessage(R.string.auto_conversation_tutorial)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isPremium){
                                checkTrialAccess(false);
                                // onResume has already shown the count, before it was read
                                updateRemainingText();
                            }
                        }
                    }).show();
            AppPreferences.setBooleanPreference(getApplicationContext(), "TUTORIAL_AUTO_CONVERSATION", true);
            showTutorial = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With storage permission, the count comes from BillingManager.getAdFrequency and goes to
     * showTrialDialog. Without it, a stored PreferenceStore count of zero or more is kept; a
     * negative one leaves trialRemaining as it was. It then either requests storage permission
     * with code 5010 or, if finishOnDeny is set, closes the screen. The 5010 result calls back
     * here with finishOnDeny true, so a second refusal ends the activity.
     */
    private void checkTrialAccess(boolean finishOnDeny) {
        if (PermissionManager.getInstance().hasReadWriteStoragePermission(getApplicationContext())) {
            int remaining = BillingManager.getInstance().getAdFrequency();
            showTrialDialog(remaining);
        }else {
            // Try to read trial remaining from preferences
            int remaining = PreferenceStore.getInstance(getApplicationContext()).getFreeAutoMessageCount();
            if (remaining >= 0){
                trialRemaining = remaining;
            }
            // No permission for read write storage
            if (!finishOnDeny) {
                PermissionManager.getInstance().requestReadWriteStoragePermission(this, "", 5010);
            }else {
                finish();
            }
        }
    }

    /**
     * Stores the count, formats it into the HTML trial message, and shows either the count dialog
     * or, at zero or below, the install dialog. Html.fromHtml with a mode flag exists only from
     * API 24 (N), hence the version branch.
     */
    private void showTrialDialog(int remaining) {
        trialRemaining = remaining;
        String htmlString = String.format(getString(R.string.auto_conversation_trial_message), remaining);
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(htmlString);
        }
        try {
            if (remaining > 0) {
                // Show trial dialog
                new AlertDialog.Builder(this).setTitle(R.string.auto_conversation)
                        .setMessage(spanned).setPositiveButton(R.string.ok, null).show();
            } else {
                // Trial finished
                showInstallDialog(getString(R.string.auto_conversation_trial_finished_message));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Premium is re-read on every resume, so a purchase or package install made while the
        // screen was hidden takes effect on return.
        isPremium = BillingManager.getInstance().hasAdFree(getApplicationContext())
                || FeatureUtils.isAppInstalled(getApplicationContext(), "com.friend.search_tool_number");
        if (isPremium) {
            remainingView.setVisibility(View.GONE);
        } else {
            remainingView.setVisibility(View.VISIBLE);
            updateRemainingText();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This removes a recording start that has not run yet. A recorder that is already running
        // stays until onCancel, onFinish or onDestroy releases it.
        cancelRecordTimer();
        if (!isPremium){
            // Only users without premium write the trial count back, and they do so on every
            // pause.
            onDismissed();
        }
    }

    /**
     * Writes trialRemaining back through BillingManager.setAdFrequency, the same value
     * checkTrialAccess reads when storage permission is held. Without that permission nothing is
     * written.
     */
    private void onDismissed() {
        if (PermissionManager.getInstance().hasReadWriteStoragePermission(getApplicationContext())) {
            BillingManager.getInstance().setAdFrequency(trialRemaining);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isWallpaper = false;
        switch (requestCode) {
            // 6005 is the code openContactEditor uses. The returned contact replaces the field,
            // the header is rebound, and the adapter gets the new contact before a full redraw
            // without scrolling.
            case 6005:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("CONTACT")) {
                    Contact result = data.getParcelableExtra("CONTACT");
                    if (result != null) {
                        contact = result;
                        bindContact();
                        if (adapter != null) {
                            adapter.updateChat(contact);
                            scrollToEnd = false;
                            refreshList(true);
                        }
                    }
                }
                break;
            // 6011 comes from openEditConversation. The edited entry itself reaches the list
            // through the database observer in loadConversations.
            case 6011:
                if (resultCode == RESULT_OK){
                    reloadPending = true;
                }
                break;
            // The header is rebound from the contact already held; the result data is not read.
            case 6007:
                if (resultCode == RESULT_OK) {
                    // Re load the contact
                    bindContact();
                }
                break;
            // 6001 is the request code openMediaPicker uses. Results flagged IS_WALLPAPER are
            // ignored, and only RESULT_OK results become media messages.
            case 6001:
            case 6003:
                isWallpaper = data != null && data.getBooleanExtra("IS_WALLPAPER", false);
                if (resultCode == RESULT_OK && !isWallpaper) {
                    handleMediaResult(data);
                }
                break;
        }
    }
    /**
     * Handle media picker result
     *
     * @param data  Data received from media picker
     */
    private void handleMediaResult(Intent data) {
        // Both a file name and a media type are required. The caption may be null and becomes the
        // entry text as it is.
        if (data == null) return;
        String imageName = data.getStringExtra("IMAGE_NAME");
        String imageCaption = data.getStringExtra("IMAGE_CAPTION");
        MediaPickerActivity.MediaType type = (MediaPickerActivity.MediaType) data.getSerializableExtra("IMAGE_TYPE");
        if (imageName != null && type != null) {
            sendMedia(imageName, imageCaption, type, null);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 5003 and 5002 reopen the pickers with retry false, so a refused permission is not
        // requested again. 5010 rechecks the trial and closes the screen if storage is still
        // denied. 6012 follows the microphone request by asking for storage when it is missing,
        // using request code 0.
        switch (requestCode) {
            case 5003:
                openMediaPicker(false);
                break;
            case 5002:
                openAttachPicker(false);
                break;
            case 5010:
                checkTrialAccess(true);
                break;
            case 6012:
                if (!PermissionManager.getInstance().hasReadWriteStoragePermission(getApplicationContext())) {
                    PermissionManager.getInstance().requestReadWriteStoragePermission(this, "", 0);
                }
                break;
        }
    }

    private void bindViews() {
        rootView = findViewById(R.id.rootView);
        nameView = findViewById(R.id.tvName);
        remainingView = findViewById(R.id.tvRemaining);
        statusView = findViewById(R.id.tvOnlineStatus);
        profilePic = findViewById(R.id.civProfilePic);
        conversationList = findViewById(R.id.rvConversation);
        messageInput = findViewById(R.id.etMessage);
        sendButton = findViewById(R.id.ibSendOutGoing);
        dummySizeLayout = findViewById(R.id.rlDummySize);
        progressLayout = findViewById(R.id.rlProgress);
        attachButton = findViewById(R.id.btAttach);
        mediaButton = findViewById(R.id.btMedia);
        sendContainer = findViewById(R.id.llSendContainer);
        initRecordViews();
        UiUtils.getDensity(getApplicationContext());
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        conversationList.setLayoutManager(linearLayoutManager);
        // Switches the input row between two modes. Any text hides the attach, media and record
        // buttons and shows the send icon. An empty field restores them with the mic icon, and
        // onClick then opens the audio dialog instead of sending.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    attachButton.setVisibility(View.GONE);
                    mediaButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    sendButton.setImageResource(R.drawable.input_receive);
                } else {
                    recordButton.setVisibility(View.VISIBLE);
                    attachButton.setVisibility(View.VISIBLE);
                    mediaButton.setVisibility(View.VISIBLE);
                    sendButton.setImageResource(R.drawable.ic_mic_black_24dp);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(this);
        emojiButton = findViewById(R.id.emojiButton);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibMore).setOnClickListener(this);
        findViewById(R.id.ibDeleteAll).setOnClickListener(this);
        profilePic.setOnClickListener(this);
        findViewById(R.id.rlProfilePicContainer).setOnClickListener(this);
        findViewById(R.id.rlNameInnerContainer).setOnClickListener(this);
        mediaButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(messageInput);
    }
    private void initRecordViews() {
        recordView = findViewById(R.id.recordView);
        recordButton = findViewById(R.id.recordButton);
        recordButton.setRecordView(recordView);
        recordView.setCancelBounds(50);
        // The record view drives the gesture. onStart arms a delayed start through onRecordStart,
        // so the recorder only begins one second after the press.
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                //Start Recording..
                onRecordStart();
            }
            @Override
            public void onCancel() {
                // Cancelling drops both the pending start and any running recorder, then deletes
                // the partial file from the contact's media folder.
                setRecordUiVisible(true);
                cancelRecordTimer();
                releaseRecorder();
                if (recordingFile != null) {
                    MediaStorage.getInstance().deleteFromSubfolder(recordingFile, String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA);
                    recordingFile = null;
                }
            }
            @Override
            public void onFinish(long recordTime) {
                //Stop Recording..
                setRecordUiVisible(true);
                emojiButton.setVisibility(View.VISIBLE);
                // The timer is cleared before sendRecording so a start that has not run cannot
                // create a recorder afterwards. If no recorder had started, sendRecording sends
                // nothing.
                cancelRecordTimer();
                sendRecording(recordTime);
            }
            @Override
            public void onLessThanSecond() {
                // A press the record view reports as shorter than a second opens the audio dialog
                // for a new entry instead of sending.
                setRecordUiVisible(true);
                emojiButton.setVisibility(View.VISIBLE);
                showAudioDialog(null);
                cancelRecordTimer();
            }
        });
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                emojiButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The reported time is in milliseconds. It is cut to whole seconds and one is subtracted,
     * matching the 1000 ms delay before recording starts. For example, 65400 ms gives 65, minus 1
     * is 64, shown as 01:04, while 1500 ms gives 0, shown as 00:00. If stop throws, nothing is
     * sent and the finally block still releases the recorder.
     */
    private void sendRecording(long recordTime) {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                if (recordingFile != null) {
                    recordTime = recordTime / 1000;
                    recordTime -= 1;
                    String duration;
                    if (recordTime > 0) {
                        long minutes = recordTime / 60;
                        long seconds = recordTime % 60;
                        duration = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                    } else {
                        duration = "00:00";
                    }
                    sendMedia(recordingFile, null, MediaPickerActivity.MediaType.AUDIO, duration);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            releaseRecorder();
        }
    }

    private void onRecordStart() {
        // The record UI is shown only when both microphone and storage permissions are held. A
        // missing microphone permission hides the record view and asks with code 6012, and the
        // result of that request then asks for storage.
        if (PermissionManager.getInstance().hasRecordAudioPermission(getApplicationContext())) {
            if (PermissionManager.getInstance().hasReadWriteStoragePermission(getApplicationContext())) {
                setRecordUiVisible(false);
                emojiButton.setVisibility(View.INVISIBLE);
                startRecordTimer();
            }else {
                PermissionManager.getInstance().requestReadWriteStoragePermission(this, "", 0);
            }
        } else {
            recordView.setVisibility(View.INVISIBLE);
            PermissionManager.getInstance().requestRecordAudioPermission(this, "", 6012);
        }
    }

    private void startRecordTimer() {
        if (handler == null) {
            handler = new Handler();
        }
        // Anything already pending on the handler is removed first, so only one delayed start is
        // queued at a time.
        cancelRecordTimer();
        handler.postDelayed(recordingRunnable, 1000);
    }

    private void cancelRecordTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases any previous recorder, picks a fresh random .3gp name, and records the microphone
     * as 3GPP with the AMR-NB encoder into the contact's media subfolder. The setters follow the
     * order MediaRecorder requires: source, format, output file, encoder, then prepare and start.
     * If prepare or start fails the recorder is released, but recordingFile keeps the name, so
     * onCancel still deletes the file.
     */
    private void startRecording() {
        try {
            releaseRecorder();
            recordingFile = UUID.randomUUID().toString() + ".3gp";
            String outputPath = MediaStorage.getInstance().getFilePath(recordingFile, String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA, true);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception ex) {
                releaseRecorder();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stop and release are tried separately so a failing stop, as on a recorder that never
     * started, does not skip release. The field is then nulled, which is the check sendRecording
     * makes before stopping.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                mediaRecorder.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaRecorder = null;
        }
    }

    /**
     * true restores the input row and clears the record view's background. false hides the input
     * row and gives the record view the message-box background. In both cases the record view is
     * made visible, undoing the INVISIBLE set in onRecordStart when the microphone permission is
     * missing.
     */
    private void setRecordUiVisible(boolean visible) {
        sendContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            recordView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            recordView.setBackgroundResource(R.drawable.shape_send_message);
        }
        recordView.setVisibility(View.VISIBLE);
    }

    /**
     * Load the group info for the contact
     */
    private void loadGroupMembers() {
        statusView.setText(R.string.tap_here_for_group_info);
        statusView.setVisibility(View.VISIBLE);
        // The map is created before loading starts so that the member callback and
        // showAudioDialog never see it as null in group chats.
        groupMembers = new LongSparseArray<>();
        // Observed with this activity as lifecycle owner. Each emission, including ones after
        // later member edits, refills the map and reloads the conversations.
        ChatRepository.GroupMemberRepository.loadGroupMembers(getApplicationContext(), contact.getId())
                .observe(this, new android.arch.lifecycle.Observer<List<GroupMember>>() {
                    @Override
                    public void onChanged(List<GroupMember> groupMembers) {
                        // Update group text
                        updateGroupInfo(groupMembers);
                    }
                });
    }

    /**
     * Update the group status text in header
     */
    private void updateGroupInfo(final List<GroupMember> groupMembers) {
        // Members are put into the map by id: a repeated id overwrites its earlier entry, and
        // members missing from a new emission are not removed. The header shows at most ten names
        // joined with ", ", and the final two characters are cut off. For example, members A, B
        // and C give "A, B, C".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (groupMembers != null) {
                    String text;
                    StringBuilder stringBuilder = new StringBuilder();
                    int length = 10;
                    for (GroupMember groupMember : groupMembers) {
                        AddAutoConversationActivity.this.groupMembers.put(groupMember.getId(), groupMember);
                        if (length > 0) {
                            stringBuilder.append(groupMember.getName()).append(", ");
                            length--;
                        }
                    }
                    if (stringBuilder.length() > 0) {
                        text = stringBuilder.substring(0, stringBuilder.length() - 2);
                    } else {
                        text = "";
                    }
                    final String names = text;
                    // The header text is posted with groupInfoDelay, and the task then sets the
                    // delay to 0 so only the first update waits.
                    statusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (statusView != null) {
                                    // Set the names to status view
                                    statusView.setText(names);
                                    if (!TextUtils.isEmpty(names)) {
                                        statusView.setVisibility(View.VISIBLE);
                                    } else {
                                        statusView.setVisibility(View.GONE);
                                    }
                                }
                                groupInfoDelay = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, groupInfoDelay);
                }
                // Runs after the map is filled, including when the list is null, so each member
                // emission builds a new adapter and attaches a new entries observer.
                loadConversations();
            }
        });
    }

    /**
     * Load the conversation for auto conversation
     */
    private void loadConversations() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        // The same list object goes to the adapter and is later cleared and refilled in place, so
        // the adapter reads the current entries without being rebuilt.
        adapter = new AutoConversationAdapter(conversations, contact, groupMembers, this, null);
        conversationList.setAdapter(adapter);
        // Load all auto conversations from db
        ChatRepository.AutoConversationRepository.loadEntries(contact.getId(), getApplicationContext()).observe(this, new android.arch.lifecycle.Observer<List<AutoConversationEntry>>() {
            @Override
            public void onChanged(List<AutoConversationEntry> entries) {
                if (entries != null) {
                    conversations.clear();
                    conversations.addAll(entries);
                    refreshList(scrollToEnd);
                    scrollToEnd = false;
                }
                // The loading overlay is hidden after every emission, even when the entries are
                // null.
                progressLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (reloadPending){
                    reloadPending = false;
                    noOp();
                }
            }
        });
    }

    /**
     * Refresh the chat list
     *
     * @param scrollToEnd   To scroll the list to bottom
     */
    private void refreshList(final boolean scrollToEnd) {
        // Three cases are checked in order, on the list's message queue. After a send, only the
        // last row is inserted and scrolled to. With queued status changes, each queued index
        // inside the list gets the current default status and is redrawn. Otherwise the whole list
        // is redrawn and, if asked, scrolled to the end. For example, with two rows and a third
        // outgoing row saved while the default is not SENT, one pass inserts row 2 and a second
        // posted refresh updates row 2's status.
        if (adapter != null && conversationList != null) {
            conversationList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (justSent) {
                            // A new message has been added
                            if (conversations != null && conversations.size() > 0) {
                                adapter.notifyItemInserted(conversations.size() - 1);
                                // Set the new message to visible area
                                conversationList.scrollToPosition(conversations.size() - 1);
                            }
                            justSent = false;
                            // Queued rows get their status in a refresh of their own.
                            if (statusUpdatePending) {
                                refreshList(false);
                            }
                        } else if (statusUpdatePending) {
                            // Update the status of the pending messages
                            try {
                                for (Integer index : pendingIndexes) {
                                    // An index at or past the list size is skipped, and it is
                                    // still dropped because finally clears the whole queue.
                                    if (index < conversations.size()) {
                                        AutoConversationEntry entity = conversations.get(index);
                                        // Queued rows take the status from the current settings,
                                        // replacing the SENT status given by newEntry.
                                        entity.setStatus(AppSettingsManager.getInstance().getDefaultMessageStatus(getApplicationContext()));
                                        adapter.notifyItemChanged(index);
                                    }
                                }
                                statusUpdatePending = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                pendingIndexes.clear();
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                            if (scrollToEnd) {
                                conversationList.scrollToPosition(conversations.size() - 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Bind the contact details
     */
    private void bindContact() {
        // Status text is shown only when presence is not NONE and the text is not empty; otherwise
        // the line is cleared and hidden. The picture loads through Glide from the profile folder
        // at 150x150, without the memory cache. It falls back to default_user when there is no
        // file name or no path.
        nameView.setText(contact.getName());
        String status = contact.getPresenceText(getApplicationContext());
        if (contact.getPresence() != Contact.PresenceStatus.NONE && !TextUtils.isEmpty(status)) {
            statusView.setText(status);
            statusView.setVisibility(View.VISIBLE);
            statusView.setSelected(true);
        } else {
            statusView.setText("");
            statusView.setVisibility(View.GONE);
        }
        String file = contact.getProfilePic();
        if (!TextUtils.isEmpty(file)) {
            String imagePath = MediaStorage.getInstance().getFilePath(file, null, MediaStorage.FolderType.PROFILE, false);
            if (!TextUtils.isEmpty(imagePath)) {
                Glide.with(profilePic.getContext())
                        .load(new File(imagePath))
                        .apply(new RequestOptions().skipMemoryCache(true).override(150, 150).placeholder(R.drawable.default_user))
                        .into(profilePic);
                profilePic.setBorderWidth(0);
            } else {
                profilePic.setImageResource(R.drawable.default_user);
            }
        } else {
            profilePic.setImageResource(R.drawable.default_user);
        }
    }

    @Override
    public void onClick(View v) {
        // Hide keyboard
        if (v.getId() != R.id.ibSendOutGoing) {
            UiUtils.hideKeyboard(this, v);
        }
        switch (v.getId()) {
            case R.id.ibSendOutGoing:
                // Typed text is sent with fromMe false, so it becomes an incoming message. An
                // empty field opens the audio dialog for a new entry.
                if (!TextUtils.isEmpty(messageInput.getText())) {
                    sendText(messageInput.getText().toString(), false);
                    messageInput.setText("");
                }else {
                    showAudioDialog(null);
                }
                break;
            case R.id.ibBack:
            // A tap on the picture itself goes back, while taps on its container or the name open
            // the contact editor.
            case R.id.civProfilePic:
                onBackPressed();
                break;
            case R.id.rlNameInnerContainer:
            case R.id.rlProfilePicContainer:
                openContactEditor(contact);
                break;
            case R.id.ibMore:
                showOptionsMenu(v);
                break;
            case R.id.ibDeleteAll:
                try {
                    // After confirmation, a snapshot of the list is passed to the background media
                    // delete and then to the database delete. The observer then empties the list
                    // on screen.
                    new AlertDialog.Builder(this).setTitle(R.string.are_you_sure)
                            .setMessage(R.string.are_you_sure_remove_all_auto_conversations)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // A copy of the list is handed to the media delete before
                                        // the entries are deleted.
                                        List<AutoConversationEntry> entries = new ArrayList<>();
                                        entries.addAll(conversations);
                                        MediaStorage.deleteAutoConversationFilesAsync(entries, contact.getId());
                                        try {
                                            ChatRepository.AutoConversationRepository.deleteEntries(getApplicationContext(), new ArrayList<>(entries));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(R.string.no, null).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rlRoot:
                try {
                    // Row clicks carry their entry in the view tag. Audio and music rows open the
                    // audio dialog, and all other types open the edit screen.
                    if (v.getTag() instanceof AutoConversationEntry) {
                        AutoConversationEntry message = (AutoConversationEntry) v.getTag();
                        int position = (int) v.getTag(R.id.position);
                        if (message.getType() == AutoConversationEntry.MessageType.AUDIO
                                || message.getType() == AutoConversationEntry.MessageType.MUSIC) {
                            showAudioDialog(message);
                        } else {
                            openEditConversation(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ibDeleteConversation:
                try {
                    if (v.getTag() instanceof AutoConversationEntry) {
                        AutoConversationEntry message = (AutoConversationEntry) v.getTag();
                        // The entry is deleted in the database only. The on-screen list shrinks
                        // when the observer delivers the new contents.
                        ChatRepository.AutoConversationRepository.deleteEntry(getApplicationContext(), message);
                        if (!TextUtils.isEmpty(message.getMediaFile())) {
                            // For media messages mediaFile holds the stored file name (see
                            // sendMedia), so the file is removed from the contact's media folder.
                            MediaStorage.getInstance().deleteFromSubfolder(message.getMediaFile(), String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.emojiButton:
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, messageInput);
                break;
            case R.id.btAttach:
                openAttachPicker(true);
                break;
            case R.id.btMedia:
                openMediaPicker(true);
                break;
        }
    }

    private void updateRemainingText() {
        // Shows trialRemaining as it is. It is called after each decrement, on resume, and after
        // the tutorial's trial check.
        remainingView.setText(String.format("Remaining: %d", trialRemaining));
    }

    private void showAudioDialog(AutoConversationEntry entity) {
        // A null entity means a new audio entry. For an existing group entry, the sender looked up
        // from the map is passed to the dialog. The result comes back through onAudioSaved.
        GroupMember member = null;
        try {
            if (entity != null && groupMembers != null) {
                // In groups groupMemberId holds the sender's member id (see onMemberPicked),
                // which is used to look up the member.
                member = groupMembers.get(entity.getGroupMemberId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConversationAudioDialog dialog = ConversationAudioDialog.newInstance(contact, entity, member, 1, true, this);
        dialog.show(getSupportFragmentManager(), ConversationAudioDialog.class.getSimpleName());
    }


    private void openMediaPicker(boolean retry) {
        // When PermissionManager reports camera or storage permission, the picker opens for a
        // result under 6001, which onActivityResult turns into a media message. SUB_DIR names the
        // contact's folder. Without permission, only a first attempt (retry true) asks for it,
        // with code 5003.
        if (PermissionManager.getInstance().hasCameraOrStoragePermission(getApplicationContext(), true)) {
            Bundle bundle = createMediaBundle();
            bundle.putInt("INTENT_TYPE", 1002);
            Navigator.openMediaPickerForResult(this, bundle, 6001);
        } else if (retry) {
            PermissionManager.getInstance().requestCameraPermission(this, "Permission Required", 5003);
        }
    }

    private void openAttachPicker(boolean retry) {
        // Opens the picker with INTENT_TYPE 1003 when read permission is held. Otherwise only a
        // first attempt asks for it, with code 5002.
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            Bundle bundle = createMediaBundle();
            bundle.putInt("INTENT_TYPE", 1003);
            Navigator.openMediaPicker(this, bundle);
        } else if (retry) {
            PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required", 5002);
        }
    }

    /**
     * Show the options menu
     *
     * @param anchor    Anchor view for PopupMenu
     */
    private void showOptionsMenu(View anchor) {
        // setForceShowIcon makes the item icons appear. The repeat item is checked from settings,
        // and selecting it flips the stored setting.
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.auto_conversation_options_menu, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, anchor);
        optionsMenu.setForceShowIcon(true);
        MenuItem item = menuBuilder.findItem(R.id.optRepeat);
        item.setChecked(AppSettingsManager.getInstance().isAutoConversationRepeated(getApplicationContext()));
        MenuBuilder.Callback callback = new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.optRepeat:
                        AppSettingsManager.getInstance().setAutoConversationRepeated(getApplicationContext(), !AppSettingsManager.getInstance().isAutoConversationRepeated(getApplicationContext()));
                        return true;
                }
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        };
        menuBuilder.setCallback(callback);
        optionsMenu.show();
    }

    private Bundle createMediaBundle() {
        Bundle bundle = new Bundle();
        // The contact id is the folder name, the same subfolder recordings, deletes and
        // startRecording use.
        bundle.putString("SUB_DIR", String.valueOf(contact.getId()));
        return bundle;
    }

    /**
     * Open the {@link EditConversationActivity} to edit conversation
     *
     * @param entity    Message entity for edit
     */
    private void openEditConversation(AutoConversationEntry entity) {
        // For incoming group messages, the sender is attached as GROUP_MEMBER when the lookup
        // finds one. The result returns under 6011.
        Intent intent = new Intent(AddAutoConversationActivity.this, EditConversationActivity.class);
        intent.putExtra("CONVERSATION", entity);
        if (contact.isGroup()) {
            intent.putExtra("IS_GROUP", true);
            if (entity.getDirection() == AutoConversationEntry.MessageDirection.INCOMING) {
                GroupMember groupMember = null;
                try {
                    groupMember = groupMembers.get(entity.getGroupMemberId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (groupMember != null) {
                    intent.putExtra("GROUP_MEMBER", groupMember);
                }
            }
        }
        intent.putExtra("IS_AUTO_CONVERSATION", true);
        startActivityForResult(intent, 6011);
    }

    private void sendText(final String text, boolean fromMe) {
        if (conversations == null) conversations = new ArrayList<>();
        scrollToEnd = true;
        AutoConversationEntry entity = newEntry();
        entity.setText(text);
        entity.setDate(new Date(System.currentTimeMillis()));
        entity.setDirection(fromMe ? AutoConversationEntry.MessageDirection.OUTGOING : AutoConversationEntry.MessageDirection.INCOMING);
        // In a group, the member picker decides sender and direction, and onMemberPicked saves
        // directly without the justSent path. Single chats mark and dispatch the entry here.
        if (!fromMe && contact.isGroup()) {
            // Choose which participant sends the message
            GroupMembersDialog pickDialog = GroupMembersDialog.newInstance(1, entity, false, this);
            pickDialog.show(getSupportFragmentManager(), GroupMembersDialog.class.getSimpleName());
        } else {
            // -1 as groupMemberId means the message has no group sender.
            entity.setGroupMemberId(-1);
            // Mark the message if previous message sent by same user
            markSameSender(entity);
            dispatchMessage(entity);
        }
    }

    /**
     * An outgoing entry queues the current list size, which will be its index once the list is
     * refilled, so the refresh after the database emission can set its status.
     */
    private void dispatchMessage(AutoConversationEntry entity) {
        try {
            // A new message is added
            justSent = true;
            if (entity.getDirection() == AutoConversationEntry.MessageDirection.OUTGOING) {
                queueStatusUpdate(conversations.size());
            }
            saveMessage(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If sender and last sender are same mark the current message
     *
     * @param entity    Current message
     */
    private void markSameSender(AutoConversationEntry entity) {
        // In a group, consecutive outgoing rows are extended, and incoming rows are extended only
        // when they have the same member id: member 7 after member 7 is extended, member 8 after 7
        // is not. Single chats compare direction only.
        if (conversations.size() > 0) {
            AutoConversationEntry lastAutoConversation = conversations.get(conversations.size() - 1);
            if (contact.isGroup()) {
                if (entity.getDirection() == lastAutoConversation.getDirection() && (entity.getDirection() == AutoConversationEntry.MessageDirection.OUTGOING || entity.getGroupMemberId() == lastAutoConversation.getGroupMemberId())) {
                    entity.setExtended(true);
                }
            } else {
                if (entity.getDirection() == lastAutoConversation.getDirection()) {
                    entity.setExtended(true);
                }
            }
        }
    }

    private void saveMessage(AutoConversationEntry message) {
        // Each save by a user without premium costs one trial unit. The started event is sent when
        // the count is 50 and the finished event when it is 1, both before the decrement. For
        // example, at 1 the finished event fires, the count drops to 0 and the message is saved;
        // the next call shows the install dialog and saves nothing.
        if (isPremium){
            // Save the message to db
            ChatRepository.AutoConversationRepository.saveEntry(getApplicationContext(), message);
        }else {
            if (trialRemaining > 0) {
                if (trialRemaining == 50){
                    // Trial started
                    Analytics.sendAutoConversationAnalytics(Analytics.TrialEvent.TRIAL_STARTED);
                }else if (trialRemaining == 1){
                    // Trial finished
                    Analytics.sendAutoConversationAnalytics(Analytics.TrialEvent.TRIAL_FINISHED);
                }
                trialRemaining--;
                updateRemainingText();
                // Save the message to db
                ChatRepository.AutoConversationRepository.saveEntry(getApplicationContext(), message);
            } else {
                showInstallDialog(getString(R.string.auto_conversation_trial_finished_message));
            }
        }
    }

    private void sendMedia(final String imageName, final String imageCaption, final MediaPickerActivity.MediaType type, final String duration) {
        scrollToEnd = true;
        AutoConversationEntry entity = newEntry();
        // The picker's media type maps to a message type through fromMediaKind. duration is set
        // only for recordings and is null for picked media.
        entity.setType(AutoConversationEntry.MessageType.fromMediaKind(type));
        entity.setMediaFile(imageName);
        entity.setText(imageCaption);
        entity.setDuration(duration);
        entity.setDate(new Date(System.currentTimeMillis()));
        // In single chats media entries are always incoming. In groups the member picker sets
        // direction and sender.
        if (!contact.isGroup()) {
            entity.setDirection(AutoConversationEntry.MessageDirection.INCOMING);
            dispatchMessage(entity);
        } else {
            showMemberPicker(entity);
        }
    }

    /**
     * Queue the message index for a status update
     *
     * @param index Index of the item to queue
     */
    private void queueStatusUpdate(int index) {
        // Only queued when the configured status differs from SENT. Otherwise the SENT status set
        // by newEntry is already correct.
        if (AppSettingsManager.getInstance().getDefaultMessageStatus(getApplicationContext()) != AutoConversationEntry.MessageStatus.SENT) {
            // The list itself serves as the lock while an index is added and the flag is set.
            synchronized (pendingIndexes) {
                pendingIndexes.add(index);
                statusUpdatePending = true;
            }
        }
    }

    private void showMemberPicker(AutoConversationEntry entity) {
        GroupMembersDialog pickDialog = GroupMembersDialog.newInstance(1, entity, false, this);
        pickDialog.show(getSupportFragmentManager(), GroupMembersDialog.class.getSimpleName());
    }

    public AutoConversationEntry newEntry() {
        AutoConversationEntry entity = new AutoConversationEntry();
        // Each new entry belongs to this contact and starts with the SENT status.
        entity.setContactId(contact.getId());
        entity.setStatus(AutoConversationEntry.MessageStatus.SENT);
        return entity;
    }

    @Override
    public void onMemberPicked(int requestCode, GroupMember groupMember, ChatMessage message) {
        // The picker hands back the entry as a ChatMessage, and a new AutoConversationEntry is
        // built from it. Member id -1 makes the entry outgoing; any other member makes it incoming
        // with that member as sender. A null member saves nothing.
        AutoConversationEntry entity = new AutoConversationEntry(message);
        if (groupMember != null) {
            if (groupMember.getId() == -1) {
                entity.setDirection(AutoConversationEntry.MessageDirection.OUTGOING);
            } else {
                entity.setDirection(AutoConversationEntry.MessageDirection.INCOMING);
                entity.setGroupMemberId(groupMember.getId());
            }
            // Mark the message if last sender equals current sender
            markSameSender(entity);
            scrollToEnd = true;
            saveMessage(entity);
        }
    }

    /**
     * Nothing is saved, so the entry handed to the picker is dropped.
     */
    @Override
    public void onCancelled(int requestCode) {

    }

    @Override
    public void onAudioSaved(int requestCode, ChatMessage message) {
        // Id 0 marks an entry not yet stored, which is marked and dispatched like any new message.
        // A stored entry is saved again through saveMessage, which for users without premium also
        // spends a trial unit.
        if (message instanceof AutoConversationEntry){
            AutoConversationEntry entity = (AutoConversationEntry) message;
            if (entity != null){
                scrollToEnd = true;
                // New message
                if (entity.getId() == 0) {
                    markSameSender(entity);
                    dispatchMessage(entity);
                } else {
                    noOp();
                    saveMessage(entity);
                }
            }
        }
    }

    /**
     * Open contact editor screen
     *
     * @param contact   Contact to edit
     */
    private void openContactEditor(Contact contact) {
        // Groups open the group editor and single contacts the contact editor. Both results come
        // back under 6005 with the edited contact.
        Intent intent;
        if (!contact.isGroup()) {
            intent = new Intent(this, AddContactActivity.class);
            intent.putExtra("CONTACT", contact);
        } else {
            intent = new Intent(this, AddGroupActivity.class);
            intent.putExtra("CONTACT", contact);
        }
        startActivityForResult(intent, 6005);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops update calls reaching this activity once it is destroyed, and
        // releasing stops any recording still running.
        AppObservable.getInstance().deleteObserver(this);
        releaseRecorder();
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any AppObservable notification redraws without scrolling, and the argument is ignored.
        if (o instanceof AppObservable){
            refreshList(false);
        }
    }

    @Override
    public void onTextSubmitted(int requestCode, String text, Object tag) {
        if (TextUtils.isEmpty(text)){
            return;
        }
        AutoConversationEntry entity;
        if (tag instanceof AutoConversationEntry){
            entity = (AutoConversationEntry) tag;
            entity.setText(text);
        }else {
            entity = newEntry();
            entity.setDirection(AutoConversationEntry.MessageDirection.DATE);
            entity.setDate(null);
            entity.setText(text);
        }
        if (entity.getId() == 0){
            scrollToEnd = true;
            dispatchMessage(entity);
        }else {
            List<AutoConversationEntry> entries = new ArrayList<>();
            entries.add(entity);
            ChatRepository.AutoConversationRepository.updateEntries(getApplicationContext(), entries);
        }
    }

    private void noOp() {}

    /**
     * The TutorialHelper callbacks are implemented empty and nothing here reacts to them.
     */
    @Override
    public void onTargetClick(View view) {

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

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller that at least one entry exists. With none, the result keeps
        // its default.
        if (conversations!= null && conversations.size() > 0){
            // Auto conversation created
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
