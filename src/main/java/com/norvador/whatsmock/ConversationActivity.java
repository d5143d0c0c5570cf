/*
 * Runs one chat screen for a stored contact or group, where the user builds a conversation.
 * Messages can be outgoing or incoming, and the screen also handles media, recorded audio and date
 * or text dividers. Selected messages can be edited, deleted or forwarded. Every new message is
 * written to ChatRepository first. The observed message list then clears and refills the list
 * shared with the adapter and calls refreshConversationList, which either inserts and scrolls,
 * applies status updates, or redraws everything. Outgoing messages are queued by list position,
 * and a one-second timer then stamps them with the default status. The refresh that follows can
 * post a scripted reply in real mode, and the reply goes back through the same save path. Group
 * chats load their members before any messages, and most steps run on the main thread through
 * posted Runnables and Handlers.
 */
package com.norvador.whatsmock;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.ConversationAdapter;
import com.norvador.whatsmock.billing.Analytics;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.billing.ConversationDatePicker;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.billing.VideoAdManager;
import com.norvador.whatsmock.dialogs.ActionDialog;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.dialogs.ConversationAudioDialog;
import com.norvador.whatsmock.dialogs.ConversationStatusDialog;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.dialogs.GroupMembersDialog;
import com.norvador.whatsmock.dialogs.SafeTimePickerDialog;
import com.norvador.whatsmock.observers.AppObservable;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.AppLogger;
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
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.vanniktech.emoji.EmojiPopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Dialog, picker, tutorial and observable callbacks all come back to this activity. Request codes
 * tell them apart: 1 for the sender, audio, text-divider and action dialogs, 2 for the status
 * dialog, 5002 to 5006 and 6012 for permissions, and 6001 to 6014 for screen results.
 */
public class ConversationActivity extends BaseAdActivity implements TimePickerDialog.OnTimeSetListener,
        View.OnClickListener, View.OnLongClickListener, ActionDialog.ActionDialogListener,
        ConversationAudioDialog.OnAudioSavedListener, ConversationStatusDialog.StatusListener, CallReceiveDialog.CallScheduleListener,
        EditTextDialog.EditTextListener, GroupMembersDialog.MemberPickListener, ConversationDatePicker.OnDateChosenListener,
        TutorialHelper.TutorialListener, Observer {


    private RelativeLayout rootLayout;
    private RelativeLayout scrollDownButton;
    private Contact contact;
    /**
     * The adapter is given this same list object in loadConversations. Store emissions clear and
     * refill it in place instead of replacing it, and list positions such as those in
     * pendingPositions refer to it.
     */
    private List<ChatMessage> conversations;
    /**
     * Holds the messages marked in edit mode. Each one also has its own selected flag set, and
     * toggleSelection keeps the two in step.
     */
    private List<ChatMessage> selectedConversations;
    private ConversationAdapter adapter;
    private View dateDividerView;
    /**
     * Maps a member id to its group member. It is created only for group chats, so it stays null
     * for one-to-one chats and code reading it must handle that or catch the failure.
     */
    private LongSparseArray<GroupMember> groupMembers;
    /**
     * Stays true until the preference keyed by this class's simple name is set. While true, the
     * date-divider tutorial is shown in onCreate and the receive tutorial on the first typed
     * character.
     */
    private boolean showConversationShowcase;
    /**
     * Stays true until the auto-conversation tutorial has been shown or the auto-conversation menu
     * item has been used. The next persisted message shows the tutorial.
     */
    private boolean showCheckoutShowcase;
    /**
     * Copied from settings in onCreate, then changed by the menu toggle and the enable dialog. In
     * real mode the receive button and editing are off, media is always outgoing, and scripted
     * replies are played.
     */
    private boolean realMode;

    private CustomTextView nameView;
    private CustomTextView statusView;
    private CircleImageView profileImage;
    private RecyclerView recyclerView;
    private CustomEditText messageInput;
    private ImageButton sendIncomingButton;
    private ImageButton sendOutgoingButton;

    private RelativeLayout editToolbar;
    private CustomTextView selectedCountView;

    private EmojiPopup emojiPopup;
    private ImageButton emojiButton;
    private ImageButton attachButton;
    private ImageButton replyButton;
    private ImageButton mediaButton;
    private ImageView wallpaperView;
    private LinearLayout sendContainer;
    private ImageButton moreButton;
    private RelativeLayout progressLayout;
    /**
     * Set when the message editor returns OK. The next store emission then recomputes the grouping
     * flags over the fresh list.
     */
    private boolean saveAllOnLoad;

    /**
     * Set by saveRunnable just before its status write. The emission caused by that write then
     * takes the status branch of refreshConversationList instead of a full redraw.
     */
    private boolean savePending;
    private Handler saveHandler;
    /**
     * Scripted replies built from the auto-conversation entries for this contact. The list is
     * rebuilt on every emission of those entries and is only read or changed while holding its own
     * lock.
     */
    private final List<ChatMessage> pendingMessages = new ArrayList<>();
    /**
     * List positions of outgoing messages whose status is still UNSENT. Each position is the list
     * size at save time, which is where the new message lands once the store emits it. Example:
     * with 5 messages, the next outgoing one is queued as 5.
     */
    private final List<Integer> pendingPositions = new ArrayList<>();
    /**
     * Makes the next store emission scroll to the last row. It starts true so the first load ends
     * at the bottom, and each send sets it again.
     */
    private boolean scrollToEndOnLoad = true;

    /**
     * Delay before group member names replace the group-info hint in the status line. It is 3000
     * ms for the first load and is set to 0 once the names have been shown.
     */
    private int initialDelayMs = 3000;
    /**
     * Set by saveConversation. The next refresh then announces only the last row as inserted,
     * scrolls to it and starts the status timer.
     */
    private boolean scrollPending = false;
    /**
     * Runs one second after a new message is inserted. Each queued position still inside the list
     * gets the default status from settings, and those messages are written in one update.
     * savePending is set before the write so the refresh it triggers reapplies the statuses on
     * screen. The positions are not cleared here; the status branch of refreshConversationList
     * clears them.
     */
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (pendingPositions) {
                try {
                    if (pendingPositions.size() > 0) {
                        ArrayList<ChatMessage> conversationList = new ArrayList<>();
                        for (int position : pendingPositions) {
                            if (position < conversations.size()) {
                                ChatMessage conversation = conversations.get(position);
                                conversation.setStatus(AppSettingsManager.getInstance().getDefaultMessageStatus(getApplicationContext()));
                                conversationList.add(conversation);
                            }
                        }
                        savePending = true;
                        ChatRepository.updateMessages(getApplicationContext(), conversationList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Index of the next scripted reply in pendingMessages. currentPendingMessage wraps it back to
     * 0 when it falls outside the list, so the script loops.
     */
    private int pendingIndex = 0;
    /**
     * Delivers the scripted reply at pendingIndex once the typing delay set in scheduleNextReply has
     * passed. Text replies stay queued for reuse when auto reply is on. Every other text reply,
     * and every media reply, is removed from the store and the index is stepped back by one. That
     * cancels the increment at the end, so the same index points at the entry that moves into its
     * place.
     */
    private Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (pendingMessages) {
                try {
                    if (pendingMessages.size() > 0) {
                        ChatMessage conversation = currentPendingMessage();
                        if (conversation != null) {
                            //Remove typed messages;
                            switch (conversation.getType()) {
                                case TEXT:
                                    if (!AppSettingsManager.getInstance().isAutoConversationRepeated(getApplicationContext())) {
                                        ChatRepository.AutoConversationRepository.deleteEntryById(getApplicationContext(), conversation.getAutoConversationEntryId());
                                        pendingIndex--;
                                    }
                                    break;
                                case AUDIO:
                                case MUSIC:
                                case VIDEO:
                                case IMAGE:
                                    ChatRepository.AutoConversationRepository.deleteEntryById(getApplicationContext(), conversation.getAutoConversationEntryId());
                                    pendingIndex--;
                                    break;
                            }
                            // The reply is stamped with the time it is delivered, not a time from
                            // the script.
                            conversation.setDate(new Date(System.currentTimeMillis()));
                            setGroupingFlags(conversation);
                            // Saving through saveConversation sends the reply through the same
                            // insert-and-scroll refresh as a message the user sent.
                            saveConversation(conversation);
                            statusView.setText(getString(R.string.online));
                            // After a removal this increment brings the index back to where it
                            // was. After a reply that stays queued, it moves on to the next entry.
                            pendingIndex++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns the reply at pendingIndex, and resets an out-of-range index to 0 first. Example:
     * with 3 entries and an index of 3 it returns the first entry. With an empty list the lookup
     * throws, the exception is caught and null is returned.
     */
    private ChatMessage currentPendingMessage() {
        synchronized (pendingMessages) {
            ChatMessage typedConversation = null;
            try {
                if (pendingIndex < 0 || pendingIndex >= pendingMessages.size()) {
                    pendingIndex = 0;
                }
                typedConversation = pendingMessages.get(pendingIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return typedConversation;
        }
    }

    /**
     * Only runs in real mode with at least one scripted reply queued. It shows a status line that
     * fits the reply type and posts typingRunnable after a delay. Text waits 100 ms per character,
     * kept between 2000 and 6000 ms: 35 characters wait 3500 ms, 10 characters are raised to 2000
     * and 80 are cut to 6000. Empty text waits 2000 ms. Audio waits for its own duration, or 2000
     * ms if that is negative, and every other type waits 2000 ms.
     */
    private void scheduleNextReply() {
        if (realMode) {
            if (pendingMessages.size() == 0) return;
            // The Handler is created on the thread that first calls this method, which is the main
            // thread through the refresh path, so typingRunnable runs there too.
            if (typingHandler == null) {
                typingHandler = new Handler();
            }
            ChatMessage message = currentPendingMessage();
            if (message != null) {
                statusView.setVisibility(View.VISIBLE);
                long delay = 6000;
                if (message.getType() == ChatMessage.MessageType.TEXT) {
                    statusView.setText(getString(R.string.typing));
                    if (TextUtils.isEmpty(message.getText())) {
                        delay = 2000;
                    } else {
                        delay = message.getText().length() * 100;
                        if (delay < 2000) {
                            delay = 2000;
                        } else if (delay > 6000) {
                            delay = 6000;
                        }
                    }
                } else if (message.getType() == ChatMessage.MessageType.AUDIO) {
                    statusView.setText(getString(R.string.recording_audio));
                    delay = message.getDurationMillis();
                    if (delay < 0) {
                        delay = 2000;
                    }
                } else {
                    statusView.setText(getString(R.string.online));
                    delay = 2000;
                }
                this.typingHandler.postDelayed(this.typingRunnable, delay);
            }
        }
    }

    private Handler typingHandler;

    /**
     * Removes every pending reply from the typing handler, so a reply that had not fired when the
     * screen paused is dropped. It is not delivered later.
     */
    private void cancelScheduledMessage() {
        if (typingHandler != null) {
            typingHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Recording starts one second after the record button is pressed, through this handler. A
     * press released sooner cancels the start before any file is created.
     */
    private Handler recordHandler;
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            startRecording();
        }
    };

    /**
     * Reads the tutorial and real-mode flags, then takes the contact and an optional starting
     * message list from the intent. Without a contact the screen closes at once. Group chats load
     * their members before their messages, and one-to-one chats load messages directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        // The tutorial flag uses this class's simple name as its preference key.
        // showEditDateShowcase and showReceiveShowcase write the same key.
        this.showConversationShowcase = !AppPreferences.getBooleanPreference(getApplicationContext(), ConversationActivity.class.getSimpleName());
        this.showCheckoutShowcase = !AppPreferences.getBooleanPreference(getApplicationContext(), "TUTORIAL_CHECKOUT_AUTO_CONVERSATION");
        this.realMode = AppSettingsManager.getInstance().isRealMode(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONTACT")) {
                this.contact = intent.getParcelableExtra("CONTACT");
            }
            if (intent.hasExtra("CONVERSATION")) {
                // A message list passed in the intent is shown until the store emits. Without it,
                // loadConversations starts from an empty list.
                this.conversations = intent.getParcelableArrayListExtra("CONVERSATION");
            }
        }

        if (contact == null) {
            finish();
            return;
        }
        this.selectedConversations = new ArrayList<>();
        bindViews();
        bindContactInfo();
        // For a group chat the members load first. onGroupMembersLoaded then calls
        // loadConversations, so the adapter never gets built with an empty member map.
        if (contact.isGroup()) {
            //Load members.
            setupGroupHeader();
        } else {
            loadConversations();
        }
        // Opening the chat sets a non-zero unread count to 0 and writes the contact back to the
        // store.
        if (contact.getUnread() > 0) {
            setUnreadCount(0);
        }
        if (this.showConversationShowcase) {
            showEditDateShowcase();
        }
        // Registers with the app-wide observable so that update() can redraw the list. onDestroy
        // removes the registration.
        AppObservable.getInstance().addObserver(this);
    }

    /**
     * Stops adapter playback, any pending record start and any scheduled scripted reply whenever
     * the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        clearAdapterState();
        cancelRecordTimer();
        cancelScheduledMessage();
    }

    /**
     * Looks up all views and wires them to the shared click handler. It also sets up the record
     * controls, list decoration, scroll tracking, input-mode switching and the emoji popup.
     */
    private void bindViews() {
        this.rootLayout = findViewById(R.id.rootView);
        this.nameView = findViewById(R.id.tvName);
        this.statusView = findViewById(R.id.tvOnlineStatus);
        this.profileImage = findViewById(R.id.civProfilePic);
        this.recyclerView = findViewById(R.id.rvConversation);
        this.messageInput = findViewById(R.id.etMessage);
        this.sendIncomingButton = findViewById(R.id.ibSendIncoming);
        this.sendOutgoingButton = findViewById(R.id.ibSendOutGoing);
        this.editToolbar = findViewById(R.id.rlEditToolBar);
        this.selectedCountView = findViewById(R.id.tvMarkCount);
        this.wallpaperView = findViewById(R.id.ivWallpaper);
        this.progressLayout = findViewById(R.id.rlProgress);
        this.attachButton = findViewById(R.id.btAttach);
        this.mediaButton = findViewById(R.id.btMedia);
        this.replyButton = findViewById(R.id.ibReply);
        this.sendContainer = findViewById(R.id.llSendContainer);
        this.dateDividerView = findViewById(R.id.rlDummyDateContainerForTutorial);
        this.scrollDownButton = findViewById(R.id.rlScrollToBottom);
        this.moreButton = findViewById(R.id.ibMore);
        setupRecordViews();

        // The spacing passed to the decoration is -3 times the density value plus 1. For a density
        // value of 3 that gives -8.
        int itemSpacing = UiUtils.getDensity(getApplicationContext()) * -3;
        itemSpacing += 1;
        ConversationAdapter.ItemSpacingDecoration spacingDecoration = new ConversationAdapter.ItemSpacingDecoration(itemSpacing);
        recyclerView.addItemDecoration(spacingDecoration);
        final LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the scroll-down button once the last item is on screen. Example: first
                // visible item 10, 8 items visible and 18 in total gives 18 >= 18, so the button
                // is hidden. If the first visible item is 5 instead, the button is shown. When
                // nothing is laid out, the button is left as it is.
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                int visibleItemCount = linearLayoutManager.getChildCount();
                if (visibleItemCount > 0) {
                    if ((firstItemPosition + visibleItemCount) >= totalItemCount) {
                        scrollDownButton.setVisibility(View.GONE);
                    } else {
                        scrollDownButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Switches the input bar between typing mode and idle mode. Typing hides attach, media and
        // record and shows the send icon. An empty field brings them back and shows the mic icon
        // on the same button.
        this.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence)) {
                    attachButton.setVisibility(View.GONE);
                    mediaButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    // The receive-as-incoming button appears only while it is not hidden in settings
                    // and real mode is off. The receive showcase fires once, on the first typed
                    // character.
                    if (AppSettingsManager.getInstance().isReceiveButtonHidden(getApplicationContext()) || realMode) {
                        sendIncomingButton.setVisibility(View.GONE);
                    } else {
                        sendIncomingButton.setVisibility(View.VISIBLE);
                        if (showConversationShowcase) {
                            showConversationShowcase = false;
                            showReceiveShowcase(400);
                        }
                    }
                    // onClick reads the emptiness of the field again, so this icon matches what a
                    // tap will do: send the text, or open the audio dialog when the field is
                    // empty.
                    sendOutgoingButton.setImageResource(R.drawable.input_send);
                } else {
                    recordButton.setVisibility(View.VISIBLE);
                    sendIncomingButton.setVisibility(View.GONE);
                    attachButton.setVisibility(View.VISIBLE);
                    mediaButton.setVisibility(View.VISIBLE);
                    sendOutgoingButton.setImageResource(R.drawable.ic_mic_black_24dp);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // All of these controls share the onClick switch, which tells them apart by view id.
        this.sendOutgoingButton.setOnClickListener(this);
        this.scrollDownButton.setOnClickListener(this);
        this.sendIncomingButton.setOnClickListener(this);
        this.replyButton.setOnClickListener(this);
        this.emojiButton = findViewById(R.id.emojiButton);
        findViewById(R.id.ibBack).setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.profileImage.setOnClickListener(this);
        findViewById(R.id.ibEditBack).setOnClickListener(this);
        findViewById(R.id.ibEdit).setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);
        findViewById(R.id.ibForward).setOnClickListener(this);
        findViewById(R.id.rlProfilePicContainer).setOnClickListener(this);
        findViewById(R.id.rlNameInnerContainer).setOnClickListener(this);
        this.mediaButton.setOnClickListener(this);
        this.attachButton.setOnClickListener(this);
        this.emojiButton.setOnClickListener(this);
        findViewById(R.id.ibCall).setOnClickListener(this);
        findViewById(R.id.ibVideo).setOnClickListener(this);
        // The emoji popup is attached to the root layout and types into the message field. onClick
        // and onBackPressed open and close it through EmojiUtils.
        emojiPopup = EmojiPopup.Builder.fromRootView(this.rootLayout).build(this.messageInput);
    }

    private RecordView recordView;
    private RecordButton recordButton;

    private MediaRecorder mediaRecorder;
    private String recordingFileName;

    /**
     * Wires the hold-to-record gesture. Pressing checks permissions and starts the one-second
     * record timer. Sliding away cancels and deletes any file already started. Releasing stops the
     * recorder and sends an audio message, and a press under one second only restores the input
     * bar.
     */
    private void setupRecordViews() {
        this.recordView = findViewById(R.id.recordView);
        this.recordButton = findViewById(R.id.recordButton);
        this.recordButton.setRecordView(recordView);
        this.recordView.setCancelBounds(50f);
        this.recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                //Start Recording..
                ConversationActivity.this.startRecordingIfPermitted();
                // Stops any message playing in the list so it does not overlap the new recording.
                ConversationActivity.this.clearAdapterState();

            }

            @Override
            public void onCancel() {
                //On Cancel clicked...
                ConversationActivity.this.setInputVisible(true);
                ConversationActivity.this.cancelRecordTimer();
                ConversationActivity.this.releaseRecorder();
                // The file name is only set once startRecording has run, so a gesture cancelled
                // within the first second has no file to delete.
                if (ConversationActivity.this.recordingFileName != null) {
                    MediaStorage.getInstance().deleteFromSubfolder(ConversationActivity.this.recordingFileName,
                            String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA);
                    ConversationActivity.this.recordingFileName = null;
                }
            }

            @Override
            public void onFinish(long recordTime) {
                //On Finish..
                ConversationActivity.this.setInputVisible(true);
                ConversationActivity.this.emojiButton.setVisibility(View.VISIBLE);
                ConversationActivity.this.cancelRecordTimer();
                ConversationActivity.this.finishRecording(recordTime);
            }

            @Override
            public void onLessThanSecond() {
                ConversationActivity.this.setInputVisible(true);
                ConversationActivity.this.emojiButton.setVisibility(View.VISIBLE);
                ConversationActivity.this.cancelRecordTimer();
            }
        });
        // A plain tap on the record button, rather than a hold, opens the audio dialog for a new
        // audio message. The dialog does nothing in real mode.
        this.recordButton.setOnRecordClickListener(new OnRecordClickListener() {
            @Override
            public void onClick(View v) {
                //Record button clicked.
                ConversationActivity.this.setInputVisible(true);
                emojiButton.setVisibility(View.VISIBLE);
                ConversationActivity.this.showAudioDialog(null);
                ConversationActivity.this.cancelRecordTimer();
            }
        });
        this.recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                //Basket animation finished.
                ConversationActivity.this.emojiButton.setVisibility(View.VISIBLE);
            }
        });
        // Hold-to-record works in real mode, or outside it when audio recording is turned on in
        // settings.
        setRecordEnabled(this.realMode || AppSettingsManager.getInstance().isAudioRecordingEnabled(getApplicationContext()));
    }

    private void setRecordEnabled(boolean enabled) {
        this.recordButton.setListenForRecord(enabled);
    }

    /**
     * Sends the recording only if a recorder is still active, which means startRecording got past
     * prepare and start. The time is turned into whole seconds minus one, the same as the delay
     * before capture began, and written as mm:ss. Example: 75400 ms gives 74 s, shown as "01:14".
     * Anything under 2000 ms gives "00:00".
     */
    private void finishRecording(long duration) {
        try {
            if (this.mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                if (recordingFileName != null) {
                    duration = (duration / 1000) - 1;
                    String durationText = "00:00";
                    if (duration > 0) {
                        durationText = String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60);
                    }
                    sendMediaMessage(recordingFileName, null, MediaPickerActivity.MediaType.AUDIO, durationText);
                    recordingFileName = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the audio permission first and the storage permission second. A missing audio
     * permission hides the record view and asks with code 6012, whose result then asks for
     * storage. A missing storage permission is requested directly. Recording only starts when both
     * are held.
     */
    private void startRecordingIfPermitted() {
        //Check permission to record
        if (PermissionManager.getInstance().hasRecordAudioPermission(getApplicationContext())) {
            //Check Storage permission.
            if (PermissionManager.getInstance().hasReadWriteStoragePermission(getApplicationContext())) {
                setInputVisible(false);
                emojiButton.setVisibility(View.INVISIBLE);
                this.startRecordTimer();
            } else {
                PermissionManager.getInstance().requestReadWriteStoragePermission(ConversationActivity.this, "", 0);
            }
        } else {
            recordView.setVisibility(View.INVISIBLE);
            PermissionManager.getInstance().requestRecordAudioPermission(ConversationActivity.this, "", 6012);
        }
    }

    /**
     * Cancelling first keeps only one start pending, so repeated presses do not start more than
     * one recorder.
     */
    private void startRecordTimer() {
        if (this.recordHandler == null) {
            this.recordHandler = new Handler();
        }
        this.cancelRecordTimer();
        this.recordHandler.postDelayed(this.recordRunnable, 1000);
    }

    private void cancelRecordTimer() {
        if (this.recordHandler != null) {
            this.recordHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases any previous recorder, then records from the mic as 3GPP with AMR-NB into a new
     * random .3gp file in this contact's media folder. If prepare or start fails, the recorder is
     * released and set to null, so finishRecording sends nothing. The file name stays set, so a
     * later cancel still deletes it.
     */
    private void startRecording() {
        try {
            releaseRecorder();
            recordingFileName = UUID.randomUUID().toString() + ".3gp";
            String path = MediaStorage.getInstance().getFilePath(recordingFileName, String.valueOf(this.contact.getId()), MediaStorage.FolderType.MEDIA, true);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                releaseRecorder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop and release are each wrapped in their own try, so a recorder that never started still
     * gets released and the field is always set back to null.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder = null;
        }
    }

    /**
     * While recording, the send container is hidden and the record view takes the input bar's
     * background shape. The record view is made visible in both cases, which undoes the hiding
     * done when the audio permission was missing.
     */
    private void setInputVisible(boolean visible) {
        sendContainer
                .setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            this.recordView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            this.recordView
                    .setBackgroundResource(R.drawable.shape_send_message);
        }
        this.recordView.setVisibility(View.VISIBLE);
    }

    /**
     * Group chats show a hint in the status line and hide the call and video buttons. The member
     * map is created here before the member list is observed, and each emission goes to
     * onGroupMembersLoaded.
     */
    private void setupGroupHeader() {
        this.statusView.setText(R.string.tap_here_for_group_info);
        this.statusView.setVisibility(View.VISIBLE);
        findViewById(R.id.ibCall).setVisibility(View.GONE);
        findViewById(R.id.ibVideo).setVisibility(View.GONE);
        this.groupMembers = new LongSparseArray<>();
        ChatRepository.GroupMemberRepository.loadGroupMembers(this.getApplicationContext(), contact.getId()).observe(this, new android.arch.lifecycle.Observer<List<GroupMember>>() {
            @Override
            public void onChanged(List<GroupMember> members) {
                onGroupMembersLoaded(members);
            }
        });
    }

    /**
     * Fills the member map keyed by member id and shows the first 10 names joined by ", ". The
     * trailing separator is cut off, so "A, B, " becomes "A, B". The names appear after
     * initialDelayMs, which is 3000 ms the first time and 0 on later updates. A null list skips
     * the header but still loads conversations the first time.
     */
    private void onGroupMembersLoaded(final List<GroupMember> members) {
        ConversationActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (members != null) {
                    StringBuilder builder = new StringBuilder();
                    int count = 10;
                    for (GroupMember member : members) {
                        // Entries are added or overwritten but never removed here, so the map only
                        // grows across emissions.
                        groupMembers.put(member.getId(), member);
                        if (count > 0) {
                            builder.append(member.getName()).append(", ");
                            count--;
                        }
                    }
                    String text = "";
                    if (builder.length() > 0) {
                        // Cuts off the trailing ", " added after the last name.
                        text = builder.substring(0, builder.length() - 2);
                    }
                    final String memberNames = text;
                    statusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (statusView != null) {
                                    statusView.setText(memberNames);
                                    if (!TextUtils.isEmpty(memberNames)) {
                                        statusView.setVisibility(View.VISIBLE);
                                    } else {
                                        statusView.setVisibility(View.GONE);
                                    }
                                }
                                // Later member updates show their names at once.
                                initialDelayMs = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, initialDelayMs);
                }
                // The messages are observed once; later member changes only redraw the rows,
                // which read the same member map.
                if (adapter == null) {
                    loadConversations();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Gives the adapter the shared list, then observes the stored messages for this contact and
     * the scripted replies. Each message emission refills the list and calls
     * refreshConversationList.
     */
    private void loadConversations() {
        if (conversations == null) {
            this.conversations = new ArrayList<>();
        }
        this.adapter = new ConversationAdapter(this.conversations, contact, groupMembers, this, this);
        this.recyclerView.setAdapter(adapter);

        ChatRepository.loadMessages(contact.getId(), getApplicationContext()).observe(this, new android.arch.lifecycle.Observer<List<ChatMessage>>() {
            @Override
            public void onChanged(List<ChatMessage> messages) {
                // Each database emission replaces the list. It scrolls to the end only on the
                // first load or after a send sets scrollToEndOnLoad.
                if (messages != null) {
                    conversations.clear();
                    conversations.addAll(messages);
                    refreshConversationList(scrollToEndOnLoad);
                    scrollToEndOnLoad = false;
                }
                // An empty chat, whether the store returned nothing or returned null, gets a
                // "today" date divider, which is also saved.
                if (conversations.size() == 0) {
                    ensureDateDivider();
                }
                // Hiding the progress overlay is posted, so it happens after the refresh work. Any
                // store change while edit mode is open also ends edit mode and clears the
                // selection.
                progressLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressLayout.setVisibility(View.GONE);
                            if (editToolbar.getVisibility() == View.VISIBLE) {
                                exitEditMode();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The flag is cleared before the update call, so the write it triggers does not
                // recompute again.
                if (saveAllOnLoad) {
                    saveAllOnLoad = false;
                    saveAllConversations();
                }
            }
        });
        this.loadScheduledMessages();
    }

    /**
     * Each emission replaces the queue, wrapping every auto-conversation entry in a ChatMessage.
     * pendingIndex is left as it is, and currentPendingMessage wraps it if the queue shrank.
     */
    private void loadScheduledMessages() {
        //Read pending messages;
        ChatRepository.AutoConversationRepository.loadEntries(contact.getId(), getApplicationContext())
                .observe(ConversationActivity.this, new android.arch.lifecycle.Observer<List<AutoConversationEntry>>() {
                    @Override
                    public void onChanged(List<AutoConversationEntry> entities) {
                        synchronized (pendingMessages) {
                            pendingMessages.clear();
                            if (entities != null && entities.size() != 0) {
                                for (AutoConversationEntry message : entities) {
                                    pendingMessages.add(new ChatMessage(message));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Posted to the list view so it runs after the current work on the main thread. An insert
     * pending from saveConversation takes priority over a status update pending from saveRunnable.
     * Only when neither is pending does the whole list redraw, scrolling to the end if asked.
     */
    private void refreshConversationList(final boolean scrollToEnd) {
        if (this.adapter != null && this.recyclerView != null) {
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (scrollPending) {
                            if (conversations != null && conversations.size() > 0) {
                                // Only the last row is announced as inserted, because every new
                                // message is added at the end of the stored order.
                                adapter.notifyItemInserted(conversations.size() - 1);
                                recyclerView.scrollToPosition(conversations.size() - 1);
                            }
                            // Starts or restarts the one-second timer that gives queued outgoing
                            // messages their default status.
                            scheduleSave();
                            scrollPending = false;
                        } else if (savePending) {
                            //update Status
                            try {
                                // Applies the default status to the shown objects and redraws
                                // those rows. The queue is always cleared, even if this loop
                                // fails, and the next scripted reply is then scheduled.
                                for (int position : pendingPositions) {
                                    if (position < conversations.size()) {
                                        ChatMessage message = conversations.get(position);
                                        message.setStatus(AppSettingsManager.getInstance().getDefaultMessageStatus(getApplicationContext()));
                                        adapter.notifyItemChanged(position);
                                    }
                                }
                                savePending = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                pendingPositions.clear();
                            }
                            scheduleNextReply();
                        } else {
                            adapter.notifyDataSetChanged();
                            if (scrollToEnd) {
                                recyclerView.scrollToPosition(conversations.size() - 1);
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
     * Points the tutorial at the placeholder divider view and marks the tutorial as seen, so it
     * appears only once.
     */
    private void showEditDateShowcase() {
        try {
            TutorialHelper.getInstance().showTutorial(this,
                    this.dateDividerView,
                    getString(R.string.showcase_title_conversation_edit_date_divider),
                    "", true, false, true, this);
            AppPreferences.setBooleanPreference(getApplicationContext(), ConversationActivity.class.getSimpleName(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the more button to point the user to auto conversation, then marks that tutorial
     * as seen so persistConversation does not show it again.
     */
    private void showAutoReplyShowcase() {
        try {
            TutorialHelper.getInstance().showTutorialWithRadius(this,
                    this.moreButton,
                    getString(R.string.checkout_auto_reply),
                    "", true, true, false, 30, this);
            markCheckoutShowcaseSeen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void markCheckoutShowcaseSeen() {
        AppPreferences.setBooleanPreference(getApplicationContext(), "TUTORIAL_CHECKOUT_AUTO_CONVERSATION", true);
        this.showCheckoutShowcase = false;
    }

    private void showReceiveShowcase(long delay) {
        try {
            // The tutorial is shown after the given delay. The preference is written straight
            // away, before it appears.
            sendIncomingButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        TutorialHelper.getInstance().showTutorial(ConversationActivity.this,
                                ConversationActivity.this.sendIncomingButton,
                                getString(R.string.showcase_title_conversation_receive_message),
                                "", true, false, false, ConversationActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
            AppPreferences.setBooleanPreference(getApplicationContext(), ConversationActivity.class.getSimpleName(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from the contact: the name, a presence line only when presence is set and
     * not empty, and the profile picture or the default one. It then loads the wallpaper.
     */
    private void bindContactInfo() {
        this.nameView.setText(contact.getName());
        String presenceText = contact.getPresenceText(getApplicationContext());
        if (contact.getPresence() != Contact.PresenceStatus.NONE && !TextUtils.isEmpty(presenceText)) {
            this.statusView.setText(presenceText);
            this.statusView.setVisibility(View.VISIBLE);
            this.statusView.setSelected(true);
        } else {
            this.statusView.setText("");
            this.statusView.setVisibility(View.GONE);
        }
        String statusText = contact.getProfilePic();
        if (!TextUtils.isEmpty(statusText)) {
            String profilePath = MediaStorage.getInstance().getFilePath(statusText, null, MediaStorage.FolderType.PROFILE, false);
            if (!TextUtils.isEmpty(profilePath)) {
                // Skipping the memory cache means a profile picture rewritten at the same path
                // shows its new content.
                Glide
                        .with(this.profileImage.getContext())
                        .load(new File(profilePath))
                        .apply(new RequestOptions().skipMemoryCache(true).override(150, 150).placeholder(R.drawable.default_user))
                        .into(this.profileImage);
                this.profileImage.setBorderWidth(0);
            } else {
                this.profileImage.setImageResource(R.drawable.default_user);
            }
        } else {
            this.profileImage.setImageResource(R.drawable.default_user);
        }

        // The default background is set first. A per-contact wallpaper, or else the shared one, is
        // then loaded over it.
        this.wallpaperView.setImageResource(R.drawable.background);
        if (!TextUtils.isEmpty(this.contact.getWallpaper())) {
            MediaStorage.loadImage(this.contact.getWallpaper(), String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA, R.drawable.background, this.wallpaperView, false);
        } else {
            loadWallpaper();
        }
    }

    /**
     * Uses the shared "wallpaper.png" in the media folder only with read permission and only if
     * the file exists and is larger than 50 bytes. Otherwise the image already set stays.
     */
    private void loadWallpaper() {
        try {
            if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
                String image = MediaStorage.getInstance().getFilePath("wallpaper.png", null, MediaStorage.FolderType.MEDIA, false);
                if (!TextUtils.isEmpty(image)) {
                    File file = new File(image);
                    if (file.exists() && file.length() > 50) {
                        // Clearing the image first makes setImageURI reload even when the path is
                        // the same as before.
                        wallpaperView.setImageBitmap(null);
                        wallpaperView.setImageURI(Uri.parse(image));
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Every click first stops list playback. The emoji popup and keyboard are then closed, except
     * for send, receive, scroll-down and the emoji button itself. Back and profile-picture taps
     * also skip this while the popup is showing, so that onBackPressed closes the popup instead of
     * leaving the screen.
     */
    @Override
    public void onClick(View view) {
        //clear adapter state.
        clearAdapterState();
        if (view.getId() != R.id.ibSendOutGoing
                && view.getId() != R.id.ibSendIncoming
                && view.getId() != R.id.rlScrollToBottom
                && view.getId() != R.id.emojiButton && !((view.getId() == R.id.ibBack || view.getId() == R.id.civProfilePic) && emojiPopup.isShowing())) {
            EmojiUtils.updateEmojiButton(emojiButton, emojiPopup, rootLayout, messageInput, true);
            UiUtils.hideKeyboard(this, view);
        }
        switch (view.getId()) {
            // The profile picture acts as a back button. The surrounding container opens contact
            // info instead.
            case R.id.ibBack:
            case R.id.civProfilePic:
                onBackPressed();
                break;
            case R.id.rlProfilePicContainer:
            case R.id.rlNameInnerContainer:
                openContactInfo(this.contact);
                break;
            case R.id.ibMore:
                showOptionsMenu(view);
                break;
            case R.id.emojiButton:
                EmojiUtils.updateEmojiButton(emojiButton, emojiPopup, rootLayout, messageInput, false);
                break;
            case R.id.btAttach:
                pickMedia(true);
                break;
            case R.id.btMedia:
                pickImage(true);
                break;
            case R.id.ibSendOutGoing:
                // The same button sends typed text as outgoing, or opens the audio dialog for a
                // new audio message when the field is empty.
                if (!TextUtils.isEmpty(this.messageInput.getText())) {
                    sendTextMessage(this.messageInput.getText().toString(), true);
                    this.messageInput.setText("");
                } else {
                    showAudioDialog(null);
                }
                break;
            // A message row click. The message and its position come from the view tags. With no
            // selection active, toggleSelection changes nothing, so audio and music open the audio
            // dialog and other messages open the editor outside real mode. While selecting, the
            // row toggles instead and the toolbar is updated.
            case R.id.rlRoot:
                try {
                    if (view.getTag(R.id.conversation) instanceof ChatMessage) {
                        ChatMessage conversation = (ChatMessage) view.getTag(R.id.conversation);
                        int pos = (int) view.getTag(R.id.position);
                        boolean selected = toggleSelection(conversation, false);
                        if (!selected) {
                            if (conversation.getType() == ChatMessage.MessageType.AUDIO || conversation.getType() == ChatMessage.MessageType.MUSIC) {
                                showAudioDialog(conversation);
                            } else if (!realMode) {
                                //Edit Conversation will appear only in non real-mode.
                                openEditConversation(conversation);
                            }
                        } else {
                            adapter.notifyItemChanged(pos);
                            updateEditToolbar();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ibVideo:
                //Show dialog to watch video.
                promptWatchVideo();
                break;
            case R.id.ibCall:
                //Open call screen.
                startCall();
                break;
            case R.id.ibEditBack:
                //Exit edit conversation mode.
                exitEditMode();
                break;
            case R.id.ibReply:
                resetSelection();
                break;
            case R.id.ibEdit:
                //Show Edit menu.
                final MenuBuilder menuBuilder = new MenuBuilder(ConversationActivity.this);
                MenuInflater inflater = new MenuInflater(ConversationActivity.this);
                inflater.inflate(R.menu.edit_conversation_menu, menuBuilder);
                MenuPopupHelper optionsMenu = new MenuPopupHelper(ConversationActivity.this, menuBuilder, view);
                optionsMenu.setForceShowIcon(true);
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.optEditTime:
                                Calendar calendar = Calendar.getInstance();
                                try {
                                    if (selectedConversations.size() > 0) {
                                        calendar.setTime(selectedConversations.get(selectedConversations.size() - 1).getDate());
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                SafeTimePickerDialog dialog = new SafeTimePickerDialog(ConversationActivity.this
                                        , ConversationActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                                dialog.show();
                                break;
                            case R.id.optEditDeliveryStatus:
                                ConversationStatusDialog.newInstance(2, ConversationActivity.this, true)
                                        .show(getSupportFragmentManager(), ConversationStatusDialog.class.getSimpleName());
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {

                    }
                });
                optionsMenu.show();
                break;
            case R.id.ibDelete:
                //Show confirmation delete dialog.
                confirmDelete();
                break;
            case R.id.ibForward:
                //Forward selected message.
                forwardSelected();
                break;
            case R.id.ibSendIncoming:
                // Receives the typed text as an incoming message. Empty input does nothing here.
                if (!TextUtils.isEmpty(this.messageInput.getText())) {
                    sendTextMessage(this.messageInput.getText().toString(), false);
                    this.messageInput.setText("");
                }
                break;
            case R.id.rlScrollToBottom:
                try {
                    // Scrolls to the last item the layout manager reports. A failure, such as no
                    // layout manager yet, is only logged.
                    recyclerView.scrollToPosition(recyclerView.getLayoutManager().getItemCount() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A date or text divider row. The first row never joins the selection and opens its
            // date picker only when nothing is selected. Other rows toggle while selecting, and
            // otherwise a divider with a date opens the date picker and one without a date opens
            // the text dialog.
            case R.id.rlConversationDateRoot:
                try {
                    if (view.getTag(R.id.conversation) instanceof ChatMessage) {
                        ChatMessage conversation = (ChatMessage) view.getTag(R.id.conversation);
                        int pos = (int) view.getTag(R.id.position);
                        if (pos == 0) {
                            if (this.selectedConversations.size() == 0) {
                                showDateTimePicker(conversation);
                            }
                        } else {
                            if (!toggleSelection(conversation, false)) {
                                if (conversation.getDate() != null) {
                                    showDateTimePicker(conversation);
                                } else {
                                    showTextDividerDialog(conversation);
                                }
                            } else {
                                adapter.notifyItemChanged(pos);
                                updateEditToolbar();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // An image tap. In real mode it opens the full-screen viewer with a shared-element
            // transition from the tapped view, and otherwise it opens the message editor. While
            // selecting, it toggles the row instead.
            case R.id.rivImage:
                try {
                    if (view.getTag(R.id.conversation) instanceof ChatMessage) {
                        ChatMessage conversation = (ChatMessage) view.getTag(R.id.conversation);
                        int pos = (int) view.getTag(R.id.position);
                        if (!toggleSelection(conversation, false)) {
                            if (realMode) {
                                Intent intent = new Intent(this, FullScreenImageActivity.class);
                                intent.putExtra("CONTACT", contact);
                                intent.putExtra("CONVERSATION", conversation);
                                if (contact.isGroup()) {
                                    // A sender not in the member map makes this lookup throw. The
                                    // exception is caught and the viewer opens without a sender
                                    // name.
                                    try {
                                        // In a group the message's groupMemberId holds the sender's
                                        // member id, and that is used to look up the name.
                                        intent.putExtra("GROUP_MEMBER", groupMembers.get(conversation.getGroupMemberId()).getName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                startActivityForResult(intent, 6013, ActivityOptionsCompat
                                        .makeSceneTransitionAnimation(this, view, ViewCompat.getTransitionName(view)).toBundle());
                            } else {
                                openEditConversation(conversation);
                            }
                        } else {
                            adapter.notifyItemChanged(pos);
                            updateEditToolbar();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stops any audio or video the adapter is playing.
     */
    private void clearAdapterState() {
        if (this.adapter != null) {
            this.adapter.stopPlayback();
        }
    }

    private void resetSelection() {

    }

    /**
     * Forwards only incoming and outgoing messages from the selection, so dividers are dropped.
     * Nothing happens when the selection is empty.
     */
    private void forwardSelected() {
        if (this.selectedConversations.size() > 0) {
            ArrayList<ChatMessage> conversations = new ArrayList<>();
            for (ChatMessage conversation : this.selectedConversations) {
                if (conversation != null && (conversation.getDirection() == ChatMessage.MessageDirection.INCOMING
                        || conversation.getDirection() == ChatMessage.MessageDirection.OUTGOING)) {
                    conversations.add(conversation);
                }
            }
            Intent intent = new Intent(this, ContactForwardListActivity.class);
            intent.putExtra("FORWARD_MESSAGES", conversations);
            startActivity(intent);
        }
    }

    /**
     * Asks the user to watch a video only when the app is not ad-free. Declining does nothing.
     */
    private void promptWatchVideo() {
        if (!VideoAdManager.getInstance().getAdFree()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.keep_us_motivated)
                    .setMessage(R.string.watch_a_video)
                    .setPositiveButton(R.string.watch, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onVideoWatched();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    private void onVideoWatched() {
        registerProListener();
        Analytics.sendSupportVideoAnalytics2(ConversationActivity.class.getSimpleName(), Analytics.ActionType.CLICK);
    }

    // Date picker for a date divider.
    private void showDateTimePicker(ChatMessage conversation) {
        if (!realMode) {
            Date fromDate = conversation.getDate();
            if (fromDate == null) {
                fromDate = new Date(System.currentTimeMillis());
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            ConversationDatePicker dialog = new ConversationDatePicker(this, calendar, conversation, this);
            dialog.show();
        }
    }

    /**
     * Passes the divider as the dialog tag so onTextSubmitted edits it in place. A null tag makes
     * onTextSubmitted create a new text divider.
     */
    private void showTextDividerDialog(ChatMessage conversation) {
        String text = (conversation != null) ? conversation.getText() : "";
        EditTextDialog dialog = EditTextDialog.newInstance(1
                , getString(R.string.add_text_divider), text, "", true, this);
        dialog.setTag(conversation);
        dialog.show(getSupportFragmentManager(), EditTextDialog.class.getSimpleName());
    }

    /**
     * Opens the audio dialog outside real mode only. For an existing message in a group, the
     * sender is looked up by its member id. A null message asks the dialog for a new audio
     * message, and onAudioSaved receives the result.
     */
    private void showAudioDialog(ChatMessage conversation) {
        if (!realMode) {
            GroupMember member = null;
            if (conversation != null) {
                try {
                    if (groupMembers != null) {
                        member = groupMembers.get(conversation.getGroupMemberId());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            ConversationAudioDialog dialog = ConversationAudioDialog.newInstance(this.contact,
                    conversation, member, 1, false, this);
            dialog.show(getSupportFragmentManager(), ConversationAudioDialog.class.getSimpleName());
        }
    }

    private void startCall() {
        Bundle args = new Bundle();
        args.putLong("CONTACT_ID", contact.getId());
        Navigator.openCallScreen(this, args);
    }

    /**
     * Opens the media picker for a result with request code 6001 when camera or storage access is
     * held. Permission retries pass false, so a second denial does not ask again.
     */
    private void pickImage(boolean showPermissionRequest) {
        //Check Permission.
        if (PermissionManager.getInstance().hasCameraOrStoragePermission(getApplicationContext(), true)) {
            Bundle args = createSubDirBundle();
            args.putInt("INTENT_TYPE", 1002);
            Navigator.openMediaPickerForResult(this, args, 6001);
        } else {
            if (showPermissionRequest)
                PermissionManager.getInstance().requestCameraPermission(this, "Permission Required", 5003);
        }
    }

    /**
     * Opens the media picker without waiting for a result. The SUB_DIR argument places picked
     * files in this contact's folder.
     */
    private void pickMedia(boolean showPermissionRequest) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            Bundle args = createSubDirBundle();
            args.putInt("INTENT_TYPE", 1003);
            Navigator.openMediaPicker(this, args);
        } else {
            if (showPermissionRequest)
                PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required", 5002);
        }
    }

    /**
     * Builds the chat options menu. Auto conversation gets a red title, incoming calls are hidden
     * for groups, the real-mode and audio items show their stored state, and the audio toggle is
     * hidden in real mode. Each choice is handled in the callback below.
     */
    private void showOptionsMenu(View view) {
        final MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.conversation_options_menu, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        optionsMenu.setForceShowIcon(true);
        try {
            MenuItem autoConversationItem = menuBuilder.findItem(R.id.optAutoConversation);
            SpannableString title = new SpannableString(getString(R.string.auto_conversation));
            title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
            autoConversationItem.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contact.isGroup()) {
            menuBuilder.findItem(R.id.optReceiveCall).setVisible(false);
        }
        menuBuilder.findItem(R.id.optRealMode).setChecked(AppSettingsManager.getInstance().isRealMode(getApplicationContext()));
        menuBuilder.findItem(R.id.optEnableAudio).setChecked(AppSettingsManager.getInstance().isAudioRecordingEnabled(getApplicationContext()));

        if (realMode) {
            menuBuilder.findItem(R.id.optEnableAudio).setVisible(false);
        }
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.optReceiveCall:
                        try {
                            CallReceiveDialog dialog = CallReceiveDialog.newInstance(contact.getId(), ConversationActivity.this);
                            dialog.show(getSupportFragmentManager(), CallReceiveDialog.class.getSimpleName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.optEditContact:
                        openContactEditor(contact);
                        break;
                    case R.id.optTakeSnapshot:
                        takeScreenshot(true, 5004, true);
                        break;
                    case R.id.optShareScreen:
                        shareScreen(true, 5005);
                        break;
                    case R.id.optAutoConversation:
                        if (showCheckoutShowcase) {
                            markCheckoutShowcaseSeen();
                        }
                        Navigator.openAutoConversation(ConversationActivity.this, contact);
                        break;
                    case R.id.optRealMode:
                        AppSettingsManager settingsManager = AppSettingsManager.getInstance();
                        // The new mode is the inverse of the stored setting, not of the field.
                        // Turning real mode on also turns audio recording on and enables it.
                        // Turning it off leaves the audio setting as it is.
                        realMode = !settingsManager.isRealMode(getApplicationContext());
                        settingsManager.setRealMode(getApplicationContext(), realMode);
                        if (realMode) {
                            settingsManager.setAudioRecordingEnabled(getApplicationContext(), true);
                            setRecordEnabled(true);
                        }
                        break;
                    case R.id.optAddDateDivider:
                        // The new date divider is not saved here. It is saved only when the picker
                        // confirms and onDateChosen receives it with a message id of 0.
                        final ChatMessage message = newMessage();
                        message.setDate(new Date(System.currentTimeMillis()));
                        message.setText(null);
                        message.setDirection(ChatMessage.MessageDirection.DATE);
                        showDateTimePicker(message);
                        break;
                    case R.id.optAddTextDivider:
                        showTextDividerDialog(null);
                        break;
                    case R.id.optSetUnreadCount:
                        //Show dialog for Unread count picker.
                        showUnreadCountDialog();
                        break;
                    case R.id.optEnableAudio:
                        AppSettingsManager manager = AppSettingsManager.getInstance();
                        // Outside real mode this flips the stored audio setting and applies it to
                        // the record button at once.
                        if (!realMode) {
                            boolean audioEnabled = !manager.isAudioRecordingEnabled(getApplicationContext());
                            manager.setAudioRecordingEnabled(getApplicationContext(), audioEnabled);
                            setRecordEnabled(audioEnabled);
                        }
                        break;
                    case R.id.optChangeWallpaper:
                        changeWallpaper(true);
                        break;
                    case R.id.optDefaultWallpaper:
                        resetWallpaper();
                        break;
                    case R.id.optSettings:
                        Intent intent = new Intent(ConversationActivity.this, SettingsActivity.class);
                        startActivityForResult(intent, 6007);
                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        optionsMenu.show();
    }

    /**
     * Lists the counts 0 to 99. The tapped index is the count itself, so tapping "7" stores 7.
     */
    private void showUnreadCountDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Unread Count");
        String[] items = new String[100];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConversationActivity.this.setUnreadCount(which);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Stores the count on the contact and writes the whole contact back.
     */
    private void setUnreadCount(int count) {
        this.contact.setUnread(count);
        ChatRepository.updateChat(getApplicationContext(), contact);
    }

    /**
     * Shares only when takeScreenshot returned a path. Without read permission it asks with the
     * given code, and the permission result calls this again with showRequest set to false.
     */
    private void shareScreen(boolean showRequest, int requestCode) {
        //Take ScreenShot.
        String path = takeScreenshot(showRequest, requestCode, false);
        if (!TextUtils.isEmpty(path)) {
            //Share to other apps.
            ShareActivity.start(this, path, Analytics.ShareScreen.CONVERSATION.getValue());
        }
    }

    /**
     * Returns the saved file path, or null if saving failed or read permission is missing. Only a
     * user action asks for the permission. Retries from the permission result pass false and so
     * stay silent.
     */
    private String takeScreenshot(boolean isUserCommand, int requestCode, boolean showToast) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            //Take Screenshot.
            String path = FeatureUtils.takeScreenshot(this);
            if (!TextUtils.isEmpty(path)) {
                if (showToast) {
                    AppLogger.showToast(getApplicationContext(), getString(R.string.screenshot_saved) + ": " + path);
                }
                return path;
            } else {
                if (showToast) {
                    AppLogger.showToast(getApplicationContext(), getString(R.string.screenshot_failed));
                }
            }
        } else {
            if (isUserCommand) { //If user-command show request else do not show.
                PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required", requestCode);
            }
        }
        return null;
    }

    /**
     * Opens the media picker with the IS_WALLPAPER flag. onActivityResult checks that flag on the
     * returned data to tell a wallpaper from a message image.
     */
    private void changeWallpaper(boolean showRequest) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            Bundle args = buildWallpaperBundle();
            Navigator.openMediaPicker(this, args);
        } else {
            if (showRequest)
                PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required", 5006);
        }
    }

    /**
     * Deletes this contact's own wallpaper file, clears it on the contact and saves the contact.
     * The default background then shows, with the shared wallpaper on top if one exists.
     */
    private void resetWallpaper() {
        String imageName = this.contact.getWallpaper();
        if (!TextUtils.isEmpty(imageName)) {
            MediaStorage.getInstance().deleteFromSubfolder(imageName, String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA);
            contact.setWallpaper(null);
            ChatRepository.updateChat(getApplicationContext(), contact);
        }
        wallpaperView.setImageResource(R.drawable.background);
        loadWallpaper();
    }


    /**
     * Offers three choices. "Mark deleted" sets the removed flag and writes the messages back,
     * keeping them stored. "Delete" removes them with deleteSelected. "No" does nothing.
     */
    private void confirmDelete() {
        int size = this.selectedConversations.size();
        String message = getResources().getQuantityString(R.plurals.delete_message, size, size);
        new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setNeutralButton(R.string.mark_deleted, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
                        for (ChatMessage conversation : selectedConversations) {
                            conversation.setRemoved(true);
                            messages.add(conversation);
                        }
                        ChatRepository.updateMessages(getApplicationContext(), messages);
                    }
                }).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * SUB_DIR is the contact id as text, the same subfolder name MediaStorage is given for this
     * contact's media.
     */
    private Bundle createSubDirBundle() {
        Bundle args = new Bundle();
        args.putString("SUB_DIR", String.valueOf(contact.getId()));
        return args;
    }

    private Bundle buildWallpaperBundle() {
        Bundle args = createSubDirBundle();
        args.putBoolean("IS_WALLPAPER", true);
        return args;
    }

    /**
     * Sends the message with its neighbours, because the editor receives the previous and next
     * messages. For a group it also sends IS_GROUP, plus the sender for incoming messages. The
     * editor's OK result, request code 6011, sets saveAllOnLoad so grouping is recomputed.
     */
    private void openEditConversation(ChatMessage conversation) {
        int index = this.conversations.indexOf(conversation);
        Intent intent = new Intent(this, EditConversationActivity.class);
        intent.putExtra("CONVERSATION", conversation);
        if (index > 0) {
            intent.putExtra("PREV_CONVERSATION", conversations.get(index - 1));
        }
        // NEXT_CONVERSATION is sent for every message but the last one.
        // An index of -1 (not found) sends the first message as the next one.
        if (index < (conversations.size() - 1)) {
            intent.putExtra("NEXT_CONVERSATION", conversations.get(index + 1));
        }

        if (contact.isGroup()) {
            intent.putExtra("IS_GROUP", true);
            if (conversation.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                GroupMember groupMember;
                try {
                    groupMember = groupMembers.get(conversation.getGroupMemberId());
                } catch (Exception e) {
                    e.printStackTrace();
                    groupMember = null;
                }
                if (groupMember != null) {
                    intent.putExtra("GROUP_MEMBER", groupMember);
                }
            }
        }
        startActivityForResult(intent, 6011);
    }

    /**
     * Only an empty list gets the "today" divider. It is added to the shown list at once and also
     * saved, so grouping and queued positions already count it. Example: the first outgoing
     * message in an empty chat is queued at position 1, after the divider at 0.
     */
    private void ensureDateDivider() {
        if (this.conversations == null) {
            this.conversations = new ArrayList<>();
        }
        if (this.conversations.size() == 0) {
            final ChatMessage message = newMessage();
            message.setText(getString(R.string.today).toUpperCase());
            message.setDate(new Date(System.currentTimeMillis()));
            message.setDirection(ChatMessage.MessageDirection.DATE);
            this.conversations.add(message);
            persistConversation(message);
        }
    }


    /**
     * Outgoing text, and any text in a one-to-one chat, is saved straight away with member id -1.
     * Incoming text in a group first asks for the sender, and onMemberPicked completes the save.
     */
    private void sendTextMessage(String text, boolean isSelf) {
        if (this.conversations == null) {
            this.conversations = new ArrayList<>();
        }
        this.scrollToEndOnLoad = true;
        ensureDateDivider();
        final ChatMessage message = newMessage();
        message.setText(text);
        message.setDate(new Date(System.currentTimeMillis()));
        message.setDirection(isSelf ? ChatMessage.MessageDirection.OUTGOING : ChatMessage.MessageDirection.INCOMING);
        if (isSelf || !contact.isGroup()) {
            message.setGroupMemberId(-1);
            setGroupingFlags(message);
            saveConversation(message);
        } else {
            //Show sender dialog.
            GroupMembersDialog dialog = GroupMembersDialog.newInstance(1, message, false, this);
            dialog.show(getSupportFragmentManager(), GroupMembersDialog.class.getSimpleName());
        }
    }

    /**
     * Marks the insert for the next refresh. Only outgoing messages get their future position
     * queued for the status update, and dividers and incoming messages keep the status they were
     * saved with.
     */
    private void saveConversation(final ChatMessage message) {
        try {
            this.scrollPending = true;
            if (message.getDirection() == ChatMessage.MessageDirection.OUTGOING) {
                queuePendingPosition(this.conversations.size());
            }
            persistConversation(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each saved message sets the contact's last-seen time to now and writes the contact.
     */
    private void touchContactTimestamp() {
        try {
            this.contact.setLastSeen(System.currentTimeMillis());
            ChatRepository.updateChat(getApplicationContext(), contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the message with the current last message to decide whether it continues the same
     * bubble group, stored in the extended flag. In a group, outgoing messages group with
     * outgoing ones, and incoming ones group only when the same member sent them. Outside a group,
     * matching direction is enough. An empty list leaves the flag untouched.
     */
    private void setGroupingFlags(ChatMessage message) {
        if (this.conversations.size() > 0) {
            ChatMessage lastMessage = this.conversations.get(conversations.size() - 1);
            if (contact.isGroup()) { //Forwarded when outgoing and between same members.
                // In a group, a message with the same direction but a different sender keeps
                // whatever extended value it already had.
                if (message.getDirection() == lastMessage.getDirection()) {
                    if (message.getDirection() == ChatMessage.MessageDirection.OUTGOING ||
                            (message.getGroupMemberId() == lastMessage.getGroupMemberId())) {
                        message.setExtended(true);
                    }
                } else {
                    message.setExtended(false);
                }
            } else { //Forwarded when between same direction.
                if (message.getDirection() == lastMessage.getDirection()) {
                    message.setExtended(true);
                } else {
                    message.setExtended(false);
                }
            }
        }
    }

    //Internal Save.
    private void persistConversation(final ChatMessage message) {
        ChatRepository.saveMessage(this.getApplicationContext(), message);
        touchContactTimestamp();
        if (this.showCheckoutShowcase) {
            showAutoReplyShowcase();
        }
    }

    /**
     * New messages start as UNSENT for this contact. Outgoing ones later get the default status
     * from saveRunnable.
     */
    public ChatMessage newMessage() {
        ChatMessage conversation = new ChatMessage();
        conversation.setContactId(contact.getId());
        conversation.setStatus(ChatMessage.MessageStatus.UNSENT);
        return conversation;
    }

    /**
     * A long press always selects or unselects, and returns true to consume the press. The date
     * divider in the first row cannot be selected. The toolbar is only shown or hidden when the
     * count moves to 0 or 1, because larger counts are already updated by toggleSelection.
     */
    @Override
    public boolean onLongClick(View view) {
        try {
            //clear Adapter State;
            clearAdapterState();
            ChatMessage conversation = (ChatMessage) view.getTag(R.id.conversation);
            int pos = (int) view.getTag(R.id.position);
            if (pos == 0 && conversation.getDirection() == ChatMessage.MessageDirection.DATE) {
                return false;
            }

            if (conversation != null) {
                //check and toggle selection.
                toggleSelection(conversation, true);
                adapter.notifyItemChanged(pos);
                if (selectedConversations.size() == 0 || selectedConversations.size() == 1) {
                    updateEditToolbar();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears every selected flag and the selection, hides the toolbar and redraws the list.
     */
    private void exitEditMode() {
        try {
            for (ChatMessage conversation : selectedConversations) {
                conversation.setSelected(false);
            }
            this.selectedConversations.clear();
            updateEditToolbar();
            refreshConversationList(this.scrollToEndOnLoad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back leaves edit mode first, then closes the emoji popup, and only then leaves the screen.
     * If any of this throws, the screen still closes.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.editToolbar.getVisibility() == View.VISIBLE) {
                exitEditMode();
            } else {
                if (emojiPopup.isShowing()) {
                    EmojiUtils.updateEmojiButton(emojiButton, emojiPopup, rootLayout, messageInput, true);
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    /**
     * Selection is stored in the message's selected flag. A marked message is always unmarked. An
     * unmarked one is marked only when a selection is already active or forceSelect is set, so a
     * first plain click returns false and opens the normal action instead. The return value is
     * true when the selection changed.
     */
    private boolean toggleSelection(ChatMessage conversation, boolean forceSelect) {
        boolean isChanged = false;
        if (conversation != null) {
            if (conversation.isSelected()) {
                conversation.setSelected(false);
                this.selectedConversations.remove(conversation);
                isChanged = true;
            } else if (this.selectedConversations.size() != 0 || forceSelect) {
                conversation.setSelected(true);
                if (!this.selectedConversations.contains(conversation)) {
                    this.selectedConversations.add(conversation);
                }
                isChanged = true;
            }
            if (this.selectedConversations.size() == 1) {
                this.replyButton.setVisibility(View.GONE);
            } else {
                this.replyButton.setVisibility(View.GONE);
            }
            // The count view is refreshed even when nothing changed.
            this.selectedCountView.setText(String.valueOf(this.selectedConversations.size()));
        }
        return isChanged;
    }

    /**
     * Shows the edit toolbar with the current count while anything is selected, and hides it
     * otherwise.
     */
    private void updateEditToolbar() {
        if (this.selectedConversations.size() > 0) {
            this.selectedCountView.setText(String.valueOf(this.selectedConversations.size()));
            this.editToolbar.setVisibility(View.VISIBLE);
        } else {
            this.editToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogAction(ActionDialog dialog, int action) {
        int requestCode = dialog.getRequestCode();
        if (requestCode == 1 && action == 201) {
            deleteSelected();
        }
    }

    /**
     * Removes the selected messages from the shown list and from the store, then recomputes
     * grouping over what remains and redraws. Files of image, video and audio messages are deleted
     * in the background after the selection has been cleared.
     */
    private void deleteSelected() {
        final ArrayList<ChatMessage> mediaMessages = new ArrayList<>();
        for (ChatMessage conversation : selectedConversations) {
            conversations.remove(conversation);
            if (conversation.getType() == ChatMessage.MessageType.IMAGE
                    || conversation.getType() == ChatMessage.MessageType.VIDEO
                    || conversation.getType() == ChatMessage.MessageType.AUDIO) {
                mediaMessages.add(conversation);
            }
        }
        ArrayList<ChatMessage> messages = new ArrayList<>();
        messages.addAll(selectedConversations);
        ChatRepository.deleteMessages(getApplicationContext(), messages);

        saveAllConversations();
        this.adapter.notifyDataSetChanged();
        selectedConversations.clear();
        updateEditToolbar();
        MediaStorage.deleteMessageFilesAsync(mediaMessages, contact.getId());
    }

    /**
     * Grouping flags are recomputed by the repository from the full list, using the member map
     * when one exists.
     */
    private void saveAllConversations() {
        ChatRepository.updateGroupingFlags(getApplicationContext(), conversations, contact, groupMembers);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Each edited message keeps its own date and takes the chosen hour and minute. Date
        // dividers and messages without a date are left alone.
        Calendar calendar = Calendar.getInstance();
        try {
            for (ChatMessage conversation : this.selectedConversations) {
                if (conversation.getDate() != null && conversation.getDirection() != ChatMessage.MessageDirection.DATE) {
                    calendar.setTime(conversation.getDate());
                    // Seconds and the day are kept. Example: a message at 09:15:30 with 17:40
                    // chosen becomes 17:40:30 on the same day.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    conversation.setDate(calendar.getTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ArrayList<ChatMessage> conversations = new ArrayList<>(selectedConversations);
            // All selected messages are written, dividers included, even though dividers were not
            // changed.
            ChatRepository.updateMessages(getApplicationContext(), conversations);
            this.selectedConversations.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateEditToolbar();
    }

    @Override
    public void onStatusSelected(int requestCode, ChatMessage.MessageStatus status) {
        if (requestCode == 2) {
            for (ChatMessage conversation : this.selectedConversations) {
                conversation.setStatus(status);
            }
            ArrayList<ChatMessage> messages = new ArrayList<>();
            messages.addAll(this.selectedConversations);
            ChatRepository.updateMessages(getApplicationContext(), messages);
            this.selectedConversations.clear();
            updateEditToolbar();
        }
    }

    @Override
    public void onTextSubmitted(int requestCode, String value, Object tag) {
        if (TextUtils.isEmpty(value)) return;
        ChatMessage conversation;
        if (tag instanceof ChatMessage) {
            conversation = (ChatMessage) tag;
            conversation.setText(value);
        } else {
            conversation = newMessage();
            conversation.setDirection(ChatMessage.MessageDirection.DATE);
            conversation.setDate(null);
            conversation.setText(value);
        }
        if (conversation.getMessageId() == 0) {
            this.scrollToEndOnLoad = true;
            saveConversation(conversation);
        } else {
            //Save
            ArrayList<ChatMessage> messages = new ArrayList<>();
            messages.add(conversation);
            ChatRepository.updateMessages(getApplicationContext(), messages);
        }
    }

    @Override
    public void onCancelled(int requestCode) {
    }

    @Override
    public void onCallScheduled(long contactId, boolean callReceived) {
        if (callReceived) {
            try {
                Bundle args = new Bundle();
                args.putLong("CONTACT_ID", contactId);
                Navigator.openReceivedCallScreen(this, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each retry after a permission result passes false, so a denial does not trigger another
     * request. After the audio request, storage is requested too if it is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6012:
                if (!PermissionManager.getInstance().hasReadWriteStoragePermission(getApplicationContext())) {
                    PermissionManager.getInstance().requestReadWriteStoragePermission(ConversationActivity.this, "", 0);
                }
                break;
            case 5002:
                pickMedia(false);
                break;
            case 5003:
                pickImage(false);
                break;
            case 5004:
                takeScreenshot(false, 5004, true);
                break;
            case 5005:
                shareScreen(false, 5005);
                break;
            case 5006:
                changeWallpaper(false);
                break;
        }
    }

    /**
     * Handles results from other screens. Picker results 6001 and 6003 become a message or a
     * wallpaper, depending on IS_WALLPAPER. An edited contact, 6005, rebinds the header and the
     * adapter. Editor OK, 6011, flags a regrouping, and settings, 6007, rebind the header. Result
     * 6014 offers to turn on real mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6003 || requestCode == 6001) {
            if (resultCode == RESULT_OK) {
                boolean isWallpaper = data != null && data.getBooleanExtra("IS_WALLPAPER", false);
                if (!isWallpaper) {
                    handleImageResult(data);
                } else {
                    handleWallpaperResult(data);
                }
            }
        } else if (requestCode == 6005) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("CONTACT")) {
                    Contact updatedContact = data.getParcelableExtra("CONTACT");
                    if (updatedContact != null) {
                        contact = updatedContact;
                        bindContactInfo();
                        if (adapter != null) {
                            adapter.updateChat(contact);
                            // scrollToEndOnLoad is reset before the refresh, so a later store emission
                            // will not scroll again.
                            scrollToEndOnLoad = false;
                            refreshConversationList(true);
                        }
                    }
                }
            }
        } else if (requestCode == 6011) {
            if (resultCode == RESULT_OK) {
                saveAllOnLoad = true;
            }
        } else if (requestCode == 6007) {
            if (resultCode == RESULT_OK) {
                bindContactInfo();
            }
        } else if (requestCode == 6014) {
            if (resultCode == RESULT_OK) {
                showEnableRealModeDialog();
            }
        }
    }

    /**
     * The dialog appears only when real mode is off. Choosing yes sets both the field and the
     * stored setting.
     */
    private void showEnableRealModeDialog() {
        if (!realMode) {
            try {
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(R.string.prompt_enable_real_mode)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                realMode = true;
                                AppSettingsManager.getInstance().setRealMode(getApplicationContext(), true);
                            }
                        }).setNegativeButton(R.string.no, null).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs both an image name and a media type before sending. The caption may be null.
     */
    private void handleImageResult(Intent data) {
        if (data == null) {
            return;
        }
        String imageName = data.getStringExtra("IMAGE_NAME");
        String imageText = data.getStringExtra("IMAGE_CAPTION");
        MediaPickerActivity.MediaType mediaType = (MediaPickerActivity.MediaType) data.getSerializableExtra("IMAGE_TYPE");
        if (imageName != null && mediaType != null) {
            sendMediaMessage(imageName, imageText, mediaType, null);
        }
    }

    private void handleWallpaperResult(Intent data) {
        // data is never null here, because isWallpaper is only true when data exists. The previous
        // per-contact wallpaper file is deleted before the new name is stored.
        String imageName = data.getStringExtra("IMAGE_NAME");
        if (imageName != null) {
            //Delete if previous wall-paper.
            if (!TextUtils.isEmpty(this.contact.getWallpaper())) {
                MediaStorage.getInstance().deleteFromSubfolder(contact.getWallpaper(), String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA);
            }
            contact.setWallpaper(imageName);
            MediaStorage.loadImage(imageName, String.valueOf(contact.getId()), MediaStorage.FolderType.MEDIA, R.drawable.background, wallpaperView, false);
            ChatRepository.updateChat(getApplicationContext(), contact);
        }
    }

    /**
     * Grouping flags are set once the direction is chosen. In real mode the message is always
     * outgoing. Otherwise the user picks the sender first.
     */
    private void sendMediaMessage(final String imageName, String imageText, MediaPickerActivity.MediaType mediaType, String duration) {
        this.scrollToEndOnLoad = true;
        ensureDateDivider();
        final ChatMessage message = newMessage();
        // The message type is taken from the picker's media kind. The duration text is only set
        // for recordings, and picker results pass null.
        message.setType(ChatMessage.MessageType.fromMediaKind(mediaType));
        message.setMediaFile(imageName);
        message.setText(imageText);
        message.setDuration(duration);
        message.setDate(new Date(System.currentTimeMillis()));
        if (!contact.isGroup()) {
            if (realMode) {
                message.setDirection(ChatMessage.MessageDirection.OUTGOING);
                setGroupingFlags(message);
                saveConversation(message);
            } else {
                // Show sender dialog.
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.from_who))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.my_friend), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                message.setDirection(ChatMessage.MessageDirection.INCOMING);
                                setGroupingFlags(message);
                                saveConversation(message);
                            }
                        }).setPositiveButton(getString(R.string.me), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                message.setDirection(ChatMessage.MessageDirection.OUTGOING);
                                setGroupingFlags(message);
                                saveConversation(message);
                            }
                        }).create().show();
            }
       } else {
            if (realMode) {
                message.setDirection(ChatMessage.MessageDirection.OUTGOING);
                setGroupingFlags(message);
                saveConversation(message);
            } else {
                //Show sender dialog.
                showSenderDialog(message);
            }
        }
    }

    /**
     * Positions are added under the list's own lock, the same lock saveRunnable holds while
     * reading them.
     */
    private void queuePendingPosition(int position) {
        synchronized (this.pendingPositions) {
            this.pendingPositions.add(position);
        }
    }

    /**
     * Cancelling first restarts the one-second delay. Several sends within a second therefore get
     * a single status update covering all queued positions. Example: two sends 500 ms apart lead
     * to one run, one second after the second insert.
     */
    private void scheduleSave() {
        try {
            cancelSave();
            if (this.saveHandler == null) {
                this.saveHandler = new Handler();
            }
            this.saveHandler.postDelayed(this.saveRunnable, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelSave() {
        try {
            if (this.saveHandler != null) {
                this.saveHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The member dialog uses request code 1, and onMemberPicked receives the chosen member.
     */
    private void showSenderDialog(ChatMessage conversation) {
        GroupMembersDialog dialog = GroupMembersDialog.newInstance(1, conversation, true, this);
        dialog.show(getSupportFragmentManager(), GroupMembersDialog.class.getSimpleName());
    }

    //Group Member Picked.
    @Override
    public void onMemberPicked(int requestCode, GroupMember member, ChatMessage conversation) {
        // A null member leaves the message unsaved.
        if (member != null) {
            // A member id of -1 means the user. Any other id becomes the sender, stored in the
            // groupMemberId.
            if (member.getId() == -1) {
                conversation.setDirection(ChatMessage.MessageDirection.OUTGOING);
            } else {
                conversation.setDirection(ChatMessage.MessageDirection.INCOMING);
                conversation.setGroupMemberId(member.getId());
            }
            setGroupingFlags(conversation);
            this.scrollToEndOnLoad = true;
            saveConversation(conversation);
        }
    }

    @Override
    public void onDateChosen(ChatMessage conversation) {
        if (conversation != null) {
            this.scrollToEndOnLoad = true;
            ensureDateDivider();
            if (conversation.getMessageId() == 0) {
                setGroupingFlags(conversation);
                saveConversation(conversation);
            } else {
                //Update
                saveAllConversations();
                persistConversation(conversation);
            }
        }
    }

    @Override
    public void onTargetLongClick(View view) {

    }

    @Override
    public void onAudioSaved(int requestCode, ChatMessage conversation) {
        if (conversation != null) {
            if (conversation.getMessageId() == 0) {
                //Save
                this.scrollToEndOnLoad = true;
                persistConversation(conversation);
            } else {
                //Save
                ArrayList<ChatMessage> messages = new ArrayList<>();
                messages.add(conversation);
                ChatRepository.updateMessages(getApplicationContext(), messages);
            }
        }
    }

    //Edit contact.
    private void openContactEditor(Contact contact) {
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

    //View Contact Info
    private void openContactInfo(Contact contact) {
        Navigator.showContactInfo(this, contact);
    }

    /**
     * Stops listening to the app-wide observable, cancels the status timer and releases any active
     * recorder.
     */
    @Override
    protected void onDestroy() {
        AppObservable.getInstance().deleteObserver(this);
        cancelSave();
        releaseRecorder();
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof AppObservable) {
            refreshConversationList(false);
        }
    }

    /**
     * Passes tutorial taps on to the real control. The placeholder divider clicks the first row
     * when it shows a date, which opens its picker. The receive button focuses the message field,
     * and the more button opens the options menu.
     */
    @Override
    public void onTargetClick(View view) {
        try {
            if (view == this.dateDividerView) {
                RecyclerView.ViewHolder target = this.recyclerView.findViewHolderForAdapterPosition(0);
                if (target instanceof ConversationAdapter.DateViewHolder) {
                    target.itemView.performClick();
                }
            } else if (view == this.sendIncomingButton) {
                this.messageInput.requestFocus();
            } else if (view == this.moreButton) {
                this.moreButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetCancel(View view) {
        try {
            if (view == this.sendIncomingButton) {
                this.messageInput.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOuterCircleClick(View view) {
        try {
            if (view == this.sendIncomingButton) {
                this.messageInput.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
