/*
 * Edits a single chat message, or a single scripted auto-conversation entry, and shows the result
 * in a live preview bubble before saving. onCreate reads the message, its neighbours and the group
 * flags from the intent. bindViews then wires the form, and fillForm copies the message into radio
 * groups, switches and text fields before attaching listeners. Every later form change goes to the
 * update methods, which redraw whichever of the incoming or outgoing preview bubbles selectBubble
 * made current through selectedView. Saving copies the form back onto the same message object,
 * recomputes the neighbours' extended flags and hands the list to ChatRepository. A newly picked
 * media file waits in imageName until it is either committed on save or deleted on back.
 */
package com.norvador.whatsmock;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.ConversationAdapter;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.dialogs.GroupMembersDialog;
import com.norvador.whatsmock.dialogs.SafeTimePickerDialog;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.CustomEditText;
import com.norvador.whatsmock.views.CustomTextView;
import com.norvador.whatsmock.views.ResizeImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Edit a message
 */
public class EditConversationActivity extends BaseAdActivity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, GroupMembersDialog.MemberPickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The message being edited. It is non-null once onCreate passes its check, and
     * saveConversation writes the form values straight onto this object.
     */
    private ChatMessage conversation;
    /**
     * Neighbours of the edited message in the chat. Either may be null, and they are used only to
     * recompute extended flags when saving.
     */
    private ChatMessage prevConversation, nextConversation;
    /**
     * Holds the message's date and time. The time picker changes only hour and minute, so the day
     * part of the original date is kept.
     */
    private Calendar calendar;
    private TextView editTimeText;
    private CustomEditText messageEdit, playTimeEdit;
    private TextView groupMemberNameView, selectedGroupMemberNameView;
    private RadioButton deliveredButton, seenButton, imageButton, videoButton;
    private RadioGroup fromGroup, statusGroup, mediaTypeGroup;
    private RadioButton incomingButton, outgoingButton, sentButton;
    private ImageButton emojiButton;
    private ViewGroup rootView;
    private View videoLengthContainer, starredRemovedContainer;
    private ResizeImageView outgoingImage, incomingImage;
    private RelativeLayout mediaContainer, messageContainer, timeContainer;
    /**
     * selectedView points at whichever preview bubble is shown. It stays null until the posted
     * runnable first calls selectBubble, so every update method checks it before drawing.
     */
    private View incomingView, outgoingView, selectedView;
    /**
     * Both are read once from the intent. isAutoConversation sends save and delete to the
     * auto-conversation repository and hides the direction, time, status and starred controls.
     */
    private boolean isGroup, isAutoConversation;
    /**
     * The sender shown on incoming group bubbles. While it is null, updateGroupMember does nothing
     * and saving keeps the stored member id.
     */
    private GroupMember groupMember;
    private Switch starredSwitch, deletedSwitch;
    private EmojiPopup emojiPopup;
    /**
     * Name of a newly picked media file that is not yet committed to the message. It is null until
     * a pick, moved into mediaFile on save, and deleted from storage on back.
     */
    private String imageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_conversation);

        // Missing extras keep the field defaults: null messages and false flags.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONVERSATION"))
                conversation = intent.getParcelableExtra("CONVERSATION");
            if (intent.hasExtra("PREV_CONVERSATION"))
                prevConversation = intent.getParcelableExtra("PREV_CONVERSATION");
            if (intent.hasExtra("NEXT_CONVERSATION"))
                nextConversation = intent.getParcelableExtra("NEXT_CONVERSATION");
            if (intent.hasExtra("IS_GROUP"))
                isGroup = intent.getBooleanExtra("IS_GROUP", false);
            if (intent.hasExtra("IS_AUTO_CONVERSATION"))
                isAutoConversation = intent.getBooleanExtra("IS_AUTO_CONVERSATION", false);

            // GROUP_MEMBER is read only when IS_GROUP is set, so groupMember stays null for
            // one-to-one chats.
            if (isGroup && intent.hasExtra("GROUP_MEMBER"))
                groupMember = intent.getParcelableExtra("GROUP_MEMBER");
        }

        // Without a message nothing can be bound, so the screen closes before any view is looked
        // up.
        if (conversation == null) {
            AppLogger.showToast(getApplicationContext(), "Cannot edit empty conversationEntity...");
            finish();
            return;
        }
        // bindViews must run first, because fillForm uses the bound views and the emoji popup.
        bindViews();
        fillForm();
    }

    private void bindViews() {
        incomingView = findViewById(R.id.viewIncoming);
        outgoingView = findViewById(R.id.viewOutgoing);

        incomingButton = findViewById(R.id.rbIncoming);
        outgoingButton = findViewById(R.id.rbOutgoing);

        sentButton = findViewById(R.id.rbSent);
        deliveredButton = findViewById(R.id.rbDelivered);
        seenButton = findViewById(R.id.rbSeen);

        imageButton = findViewById(R.id.rbImage);
        videoButton = findViewById(R.id.rbVideo);

        messageEdit = findViewById(R.id.etMessage);
        playTimeEdit = findViewById(R.id.etPlayTime);
        editTimeText = findViewById(R.id.tvEditTime);
        messageContainer = findViewById(R.id.rlMessageContainer);
        mediaContainer = findViewById(R.id.rlMediaContainer);
        rootView = findViewById(R.id.rootView);
        videoLengthContainer = findViewById(R.id.llVideoLengthContainer);

        emojiButton = findViewById(R.id.ibEmojiButton);

        starredSwitch = findViewById(R.id.swStarred);
        deletedSwitch = findViewById(R.id.swDeleted);

        selectedGroupMemberNameView = findViewById(R.id.tvSelectedGroupMemberName);
        // The member name label is looked up inside the incoming bubble only, so outgoing bubbles
        // never show a sender name.
        groupMemberNameView = incomingView.findViewById(R.id.tvGroupMemberName);
        fromGroup = findViewById(R.id.rgFrom);
        statusGroup = findViewById(R.id.rgStatus);
        mediaTypeGroup = findViewById(R.id.rgMediaType);
        timeContainer = findViewById(R.id.rlTimeContainer);
        starredRemovedContainer = findViewById(R.id.cvStarredRemovedContainer);

        findViewById(R.id.btChangeTime).setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibSave).setOnClickListener(this);
        selectedGroupMemberNameView.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        // The popup is tied to the root view and types into messageEdit. onClick passes the same
        // pair to toggleEmojiKeyboard.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(messageEdit);

        // For auto-conversation entries, a group hides the status group with INVISIBLE so it keeps
        // its space in the layout, while a one-to-one chat removes it with GONE.
        if (isAutoConversation) {
            incomingButton.setVisibility(View.GONE);
            outgoingButton.setVisibility(View.GONE);
            timeContainer.setVisibility(View.GONE);
            statusGroup.setVisibility(isGroup ? View.INVISIBLE : View.GONE);
            starredRemovedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only image and video messages change the preview here. It hides the text line in both
     * bubbles, shows both image views, aligns the reply layout for media and then loads the stored
     * file.
     */
    private void showMediaPreview() {
        switch (conversation.getType()) {
            case IMAGE:
            case VIDEO:
                incomingView.findViewById(R.id.tvMessage).setVisibility(View.GONE);
                outgoingView.findViewById(R.id.tvMessage).setVisibility(View.GONE);

                // These two fields are assigned only here. For text messages they stay null, which
                // is why updateMediaVisibility null-checks them.
                incomingImage = incomingView.findViewById(R.id.rivImage);
                outgoingImage = outgoingView.findViewById(R.id.rivImage);

                incomingImage.setVisibility(View.VISIBLE);
                outgoingImage.setVisibility(View.VISIBLE);

                ConversationAdapter.alignRelativeTo(incomingView.findViewById(R.id.rlReplyLayout), incomingView.findViewById(R.id.layoutBubble), ChatMessage.MessageDirection.INCOMING, true);
                ConversationAdapter.alignRelativeTo(outgoingView.findViewById(R.id.rlReplyLayout), outgoingView.findViewById(R.id.layoutBubble), ChatMessage.MessageDirection.OUTGOING, true);

                loadPreviewImage(conversation.getMediaFile());
                break;
            default:
                break;
        }
    }

    private void loadPreviewImage(String imageName) {
        // The media subfolder is named after the message's contact id. The same key is used for
        // picking, deleting and loading, so every media call here must pass it the same way.
        String path = MediaStorage.getInstance().getFilePath(imageName, String.valueOf(conversation.getContactId()), MediaStorage.FolderType.MEDIA, false);
        // An empty path leaves both previews unchanged.
        if (!TextUtils.isEmpty(path)) {
            // A file that fails validation puts the placeholder in both bubbles, and Glide is
            // never called.
            if (!MediaStorage.isValidImageFile(incomingImage, path)) {
                incomingImage.setImageResource(R.drawable.conversation_placeholder);
                outgoingImage.setImageResource(R.drawable.conversation_placeholder);
                return;
            }
            // Any failure while loading is printed and swallowed, and the image views keep
            // whatever they showed before.
            try {
                // skipMemoryCache(true) makes Glide decode the file again instead of reusing an
                // image held in its memory cache. centerCrop fills the view, and the placeholder
                // appears while loading.
                Glide
                        .with(incomingImage.getContext())
                        .load(new File(path))
                        .apply(new RequestOptions().skipMemoryCache(true).placeholder(R.drawable.conversation_placeholder).centerCrop())
                        .into(incomingImage);
                MediaStorage.isValidImageFile(outgoingImage, path);
                Glide
                        .with(outgoingImage.getContext())
                        .load(new File(path))
                        .apply(new RequestOptions().skipMemoryCache(true).placeholder(R.drawable.conversation_placeholder).centerCrop())
                        .into(outgoingImage);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listeners are attached only after the initial setChecked calls, so restoring the saved
     * state fires no redraw before selectedView exists.
     */
    private void fillForm() {
        // A message without a date falls back to the current time.
        calendar = Calendar.getInstance();
        if (conversation.getDate() != null)
            calendar.setTime(conversation.getDate());

        editTimeText.setText(UiUtils.formatTime(getApplicationContext(), calendar.getTime()));

        if (!TextUtils.isEmpty(conversation.getText())) {
            messageEdit.append(conversation.getText());
        }

        // Only media messages make the preview images clickable, and onClick sends those clicks to
        // the media picker. For other types neither media button is checked, so selectedMediaType
        // reports TEXT.
        if (conversation.getType() == ChatMessage.MessageType.VIDEO) {
            incomingView.findViewById(R.id.rivImage).setOnClickListener(this);
            outgoingView.findViewById(R.id.rivImage).setOnClickListener(this);
            videoButton.setChecked(true);
            if (conversation.getDuration() != null)
                playTimeEdit.setText(conversation.getDuration());
        } else if (conversation.getType() == ChatMessage.MessageType.IMAGE) {
            incomingView.findViewById(R.id.rivImage).setOnClickListener(this);
            outgoingView.findViewById(R.id.rivImage).setOnClickListener(this);
            imageButton.setChecked(true);
        }

        // A direction or status with no matching case leaves its group unchecked. In that case
        // selectedDirection yields OUTGOING and selectedStatus yields SEEN.
        switch (conversation.getDirection()) {
            case INCOMING:
                incomingButton.setChecked(true);
                break;
            case OUTGOING:
                outgoingButton.setChecked(true);
                break;
        }

        switch (conversation.getStatus()) {
            case SENT:
                sentButton.setChecked(true);
                break;
            case DELIVERED:
                deliveredButton.setChecked(true);
                break;
            case SEEN:
                seenButton.setChecked(true);
                break;
        }

        //update views only when rendered
        incomingView.post(new Runnable() {
            @Override
            public void run() {
                // selectBubble must come first, because it sets selectedView, which every
                // following update needs.
                selectBubble();
                updateStatusIcon();
                EditConversationActivity.this.updateTimeLabel();
                updateMessageText();

                // The media part of the form is shown only for image and video messages.
                if (conversation.getType() == ChatMessage.MessageType.VIDEO || conversation.getType() == ChatMessage.MessageType.IMAGE) {
                    updateMediaVisibility();
                    mediaContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        fromGroup.setOnCheckedChangeListener(this);
        statusGroup.setOnCheckedChangeListener(this);
        mediaTypeGroup.setOnCheckedChangeListener(this);
        // Every edit of the message text redraws the preview bubble's text and its time padding.
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateMessageText();
            }
        });
        // Editing the play time refreshes the duration overlay on a video preview.
        playTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateMediaVisibility();
            }
        });
        // The switches are restored before their listener is attached, so setting them causes no
        // redraw.
        starredSwitch.setChecked(conversation.isStarred());
        deletedSwitch.setChecked(conversation.isRemoved());
        starredSwitch.setOnCheckedChangeListener(this);
        deletedSwitch.setOnCheckedChangeListener(this);

        // This runs at once, before the posted runnable. The image views are therefore in place
        // when updateMediaVisibility first runs.
        showMediaPreview();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the click is dispatched.
        UiUtils.hideKeyboard(this, v);
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ibEmojiButton:
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, messageEdit);
                break;
            // This only asks for confirmation. The actual deletion happens in the dialog's
            // positive button.
            case R.id.ibDelete:
                confirmDelete();
                return;
            case R.id.ibSave:
                saveConversation();
                break;
            // The member picker opens only for incoming messages in a group chat, since outgoing
            // group messages carry no sender.
            case R.id.tvSelectedGroupMemberName:
                if (isGroup && incomingButton.isChecked())
                    showGroupMemberPicker();
                break;
            case R.id.btChangeTime:
                // The picker starts at the calendar's current hour and minute. The chosen time
                // comes back through onTimeSet, because this activity is passed in as the
                // listener.
                new SafeTimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                break;
            // Both preview images share this id, so clicking either one opens the picker for the
            // message's contact subfolder.
            case R.id.rivImage:
                Navigator.openMediaPicker(this, createMediaBundle());
                break;
            default:
                break;
        }
    }

    /**
     * Asks before deleting. The negative button does nothing except let the dialog close.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.remove_conversation);
        builder.setMessage(R.string.are_you_sure);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteConversation();

            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void saveConversation() {
        // A text message saved with empty text is removed instead of stored. Media messages may be
        // saved without a caption.
        if (conversation.getType() == ChatMessage.MessageType.TEXT && TextUtils.isEmpty(messageEdit.getText().toString())) {
            deleteConversation();
            return;
        }
        conversation.setText(messageEdit.getText().toString());
        conversation.setStatus(selectedStatus());
        conversation.setDirection(selectedDirection());
        conversation.setDate(calendar.getTime());
        // The type is set before the checks below, so they test the newly selected type and not
        // the original one.
        conversation.setType(selectedMediaType());
        if (conversation.getType() == ChatMessage.MessageType.VIDEO)
            conversation.setDuration(playTimeEdit.getText().toString());
        if (conversation.getType() == ChatMessage.MessageType.VIDEO || conversation.getType() == ChatMessage.MessageType.IMAGE) {
            // A newly picked file replaces the old one. The old file in this message's media
            // subfolder is deleted first, then mediaFile takes the new file name. When no
            // new file was picked, the stored file is left untouched.
            if (imageName != null) {
                MediaStorage.getInstance().deleteFromSubfolder(conversation.getMediaFile(), String.valueOf(conversation.getContactId()), MediaStorage.FolderType.MEDIA);
                conversation.setMediaFile(imageName);
            }
        }
        // For groups groupMemberId carries the sender's member id. Outgoing messages get -1. An
        // incoming message with no member picked keeps its previous value.
        if (isGroup) {
            if (conversation.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                if (groupMember != null)
                    conversation.setGroupMemberId(groupMember.getId());
            } else
                conversation.setGroupMemberId((long) -1);
        }
        // The starred switch is stored in the starred flag and the deleted switch in the removed
        // flag. These pairings must match those read back in fillForm.
        conversation.setStarred(starredSwitch.isChecked());
        conversation.setRemoved(deletedSwitch.isChecked());
        // Neighbour flags are only recomputed for chat messages. The extended flag of the edited
        // message and of the following one is true when the message has the same direction as the
        // one before it. Example: prev OUTGOING, edited changed to INCOMING, next INCOMING gives
        // edited=false and next=true. Both are queued together so they stay consistent.
        if (!isAutoConversation) {
            ArrayList<ChatMessage> list = new ArrayList<>();
            if (prevConversation != null) {
                if (conversation.getDirection() == prevConversation.getDirection())
                    conversation.setExtended(true);
                else
                    conversation.setExtended(false);
            }
            if (nextConversation != null) {
                if (conversation.getDirection() == nextConversation.getDirection())
                    nextConversation.setExtended(true);
                else
                    nextConversation.setExtended(false);
                list.add(nextConversation);
            }
            list.add(conversation);
            // The result is set before the repository call and before finish.
            setResult(RESULT_OK);
            // The list holds the next message first and then the edited one. When there is no next
            // message, only the edited message is sent.
            ChatRepository.updateMessages(getApplicationContext(), list);
        } else if (conversation instanceof AutoConversationEntry) {
            ArrayList<AutoConversationEntry> entries = new ArrayList<>();
            entries.add((AutoConversationEntry) conversation);
            setResult(RESULT_OK);
            ChatRepository.AutoConversationRepository.updateEntries(getApplicationContext(), entries);
        }
        finish();
    }

    /**
     * If neither media button is checked, the result is TEXT.
     */
    private ChatMessage.MessageType selectedMediaType() {
        ChatMessage.MessageType mediaType = ChatMessage.MessageType.TEXT;
        if (imageButton.isChecked())
            mediaType = ChatMessage.MessageType.IMAGE;
        else if (videoButton.isChecked()) {
            mediaType = ChatMessage.MessageType.VIDEO;
        }
        return mediaType;
    }

    /**
     * Any state other than incoming being checked counts as outgoing.
     */
    private ChatMessage.MessageDirection selectedDirection() {
        if (incomingButton.isChecked())
            return ChatMessage.MessageDirection.INCOMING;
        return ChatMessage.MessageDirection.OUTGOING;
    }

    /**
     * Sent and then delivered are tested. Anything else, including nothing checked, gives SEEN.
     */
    private ChatMessage.MessageStatus selectedStatus() {
        if (sentButton.isChecked())
            return ChatMessage.MessageStatus.SENT;
        else if (deliveredButton.isChecked())
            return ChatMessage.MessageStatus.DELIVERED;
        return ChatMessage.MessageStatus.SEEN;
    }

    /**
     * A scripted reply is deleted from the auto-conversation table. A chat message goes through
     * deleteMessages with a one-item list holding the edited message. Either way the screen closes
     * without setting a result.
     */
    private void deleteConversation() {
        if (isAutoConversation) {
            // The message is cast because the auto-conversation repository deletes entries of that
            // type.
            ChatRepository.AutoConversationRepository.deleteEntry(getApplicationContext(), (AutoConversationEntry) conversation);
            finish();
            return;
        }
        ArrayList<ChatMessage> list = new ArrayList<>();
        list.add(conversation);
        ChatRepository.deleteMessages(getApplicationContext(), list);
        finish();
    }

    /**
     * Only hour and minute change, so the day of the calendar stays as it was. Example: 10:05 on a
     * given day, picked as 14:30, becomes 14:30 on the same day. The form label is set first
     * because updateTimeLabel copies its text into the bubble.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        editTimeText.setText(UiUtils.formatTime(getApplicationContext(), calendar.getTime()));
        updateTimeLabel();
    }

    /**
     * Copies the form's time text into the selected bubble. Nothing happens before a bubble is
     * selected, and any exception is printed and ignored.
     */
    private void updateTimeLabel() {
        try {
            if (selectedView != null) {
                TextView tvTime = selectedView.findViewById(R.id.tvTime);
                setTimeLabel(editTimeText.getText().toString(), tvTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the starred switch is on, the time goes through ConversationAdapter.setStarredText.
     * Otherwise the plain text is set.
     */
    private void setTimeLabel(String text, TextView timeView) {
        if (starredSwitch.isChecked())
            ConversationAdapter.setStarredText(getApplicationContext(), text, timeView);
        else
            timeView.setText(text);
    }

    /**
     * The incoming bubble shows that the message was deleted, and the outgoing bubble shows that
     * you deleted it.
     */
    private void showDeletedMessage(TextView messageView) {
        String text = selectedView == incomingView ? getString(R.string.this_message_was_deleted) : getString(R.string.you_deleted_this_message);
        ConversationAdapter.setDeletedText(getApplicationContext(), messageView, text);
    }

    /**
     * message stays null while the field is empty and is used only to size emoji in the preview.
     */
    private void updateMessageText() {
        String message = null;
        if (!TextUtils.isEmpty(messageEdit.getText()))
            message = messageEdit.getText().toString();

        if (selectedView != null) {
            CustomTextView tvMessage = selectedView.findViewById(R.id.tvMessage);
            // A deleted message hides the edit field and shows the deleted notice in grey italics
            // instead of the message text.
            if (deletedSwitch.isChecked()) {
                messageEdit.setVisibility(View.GONE);
                tvMessage.setTypeface(tvMessage.getTypeface(), Typeface.ITALIC);
                tvMessage.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_grey));
                tvMessage.setVisibility(View.VISIBLE);
                showDeletedMessage(tvMessage);
            } else {
                tvMessage.setTypeface(Typeface.create(tvMessage.getTypeface(), Typeface.NORMAL));
                tvMessage.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                messageEdit.setVisibility(View.VISIBLE);

                // Text messages always show the padded text, even when empty. Media messages show
                // a caption only when some text exists.
                if (conversation.getType() == ChatMessage.MessageType.TEXT) {
                    String text = buildMessageText();
                    tvMessage.setEmojiSize(EmojiUtils.getEmojiSize(getApplicationContext(), message));
                    tvMessage.setText(text);
                } else {
                    RelativeLayout imageContainer = selectedView.findViewById(R.id.rlImageContainer);
                    if (messageEdit.getText().length() > 0) {
                        String text = buildMessageText();
                        tvMessage.setEmojiSize(EmojiUtils.getEmojiSize(getApplicationContext(), message));
                        tvMessage.setText(text);
                        tvMessage.setVisibility(View.VISIBLE);
                        // With a caption, the image container is not centred. Without one it is
                        // centred, and the caption is hidden and cleared.
                        ConversationAdapter.alignCentered(imageContainer, false);
                    } else {
                        tvMessage.setVisibility(View.GONE);
                        tvMessage.setText("");
                        ConversationAdapter.alignCentered(imageContainer, true);
                    }
                }
            }
        }
    }

    /**
     * The text is followed by padding so the time label fits on the bubble's last line. Which
     * padding string is used depends on the 24-hour time setting, and starred messages get extra
     * room for the star. Example: "Hi" + starred padding + time padding.
     */
    private String buildMessageText() {
        String timeText;
        if (AppSettingsManager.getInstance().isTwentyFourHourTime(getApplicationContext()))
            timeText = getString(R.string.long_space);
        else
            timeText = getString(R.string.long_space_with_am_pm);
        if (starredSwitch.isChecked())
            timeText = getString(R.string.starred_space) + timeText;
        if (!TextUtils.isEmpty(messageEdit.getText())) {
            timeText = messageEdit.getText().toString() + timeText;
        }
        return timeText;
    }

    /**
     * Shows one bubble and hides the other with INVISIBLE, so it keeps its layout space. It then
     * points selectedView at the shown bubble and redraws text, time, status, media and sender,
     * because each bubble has its own views.
     */
    private void selectBubble() {
        if (incomingButton.isChecked()) {
            incomingView.setVisibility(View.VISIBLE);
            outgoingView.setVisibility(View.INVISIBLE);
            selectedView = incomingView;
        } else {
            incomingView.setVisibility(View.INVISIBLE);
            outgoingView.setVisibility(View.VISIBLE);
            selectedView = outgoingView;
        }
        updateMessageText();
        updateTimeLabel();
        updateStatusIcon();
        updateMediaVisibility();
        updateGroupMember();
    }

    /**
     * Does nothing while no member is set. A deleted message hides only the bubble's name, while
     * an outgoing message clears and hides both the bubble label and the form label.
     */
    private void updateGroupMember() {
        if (groupMember != null) {
            if (deletedSwitch.isChecked())
                groupMemberNameView.setVisibility(View.GONE);
            else {
                if (incomingButton.isChecked()) {
                    groupMemberNameView.setText(groupMember.getName());
                    selectedGroupMemberNameView.setText(groupMember.getName());
                    groupMemberNameView.setTextColor(groupMember.getColor());
                    selectedGroupMemberNameView.setTextColor(groupMember.getColor());
                    groupMemberNameView.setVisibility(View.VISIBLE);
                    selectedGroupMemberNameView.setVisibility(View.VISIBLE);
                } else {
                    groupMemberNameView.setText("");
                    selectedGroupMemberNameView.setText("");
                    groupMemberNameView.setVisibility(View.GONE);
                    selectedGroupMemberNameView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A deleted message hides the icon with INVISIBLE, keeping its space. Otherwise the icon
     * follows the checked status, and with no status checked it keeps its previous image.
     */
    private void updateStatusIcon() {
        if (selectedView != null) {
            ImageView statusView = selectedView.findViewById(R.id.ivMessageStatus);
            if (deletedSwitch.isChecked())
                statusView.setVisibility(View.INVISIBLE);
            else {
                statusView.setVisibility(View.VISIBLE);
                if (sentButton.isChecked())
                    statusView.setImageResource(R.drawable.message_got_receipt_from_server);
                else if (deliveredButton.isChecked())
                    statusView.setImageResource(R.drawable.message_got_receipt_from_target);
                else if (seenButton.isChecked())
                    statusView.setImageResource(R.drawable.message_got_read_receipt_from_target);
            }
        }
    }

    private void updateMediaVisibility() {
        if (selectedView != null) {
            // The overlay views are taken from the selected bubble only, while the image views
            // below belong to both bubbles.
            TextView videoPlayTime = selectedView.findViewById(R.id.tvVideoPlayTime);
            RelativeLayout videoPlayIcon = selectedView.findViewById(R.id.rlVideoPlay);
            View videoTimeOverLay = selectedView.findViewById(R.id.rlVideoTimeOverlay);

            // A deleted message hides all media and video overlays, aligns the reply layout for a
            // bubble without media, and returns before the image and video checks.
            if (deletedSwitch.isChecked()) {
                ConversationAdapter.alignRelativeTo(incomingView.findViewById(R.id.rlReplyLayout), incomingView.findViewById(R.id.layoutBubble), ChatMessage.MessageDirection.INCOMING, false);
                ConversationAdapter.alignRelativeTo(outgoingView.findViewById(R.id.rlReplyLayout), outgoingView.findViewById(R.id.layoutBubble), ChatMessage.MessageDirection.OUTGOING, false);
                if (incomingImage != null)
                    incomingImage.setVisibility(View.GONE);
                if (outgoingImage != null)
                    outgoingImage.setVisibility(View.GONE);
                videoPlayTime.setVisibility(View.GONE);
                videoPlayIcon.setVisibility(View.GONE);
                videoTimeOverLay.setVisibility(View.GONE);
                videoLengthContainer.setVisibility(View.GONE);
                return;
            } else if (conversation.getType() == ChatMessage.MessageType.IMAGE || conversation.getType() == ChatMessage.MessageType.VIDEO) {
                if (incomingImage != null)
                    incomingImage.setVisibility(View.VISIBLE);
                if (outgoingImage != null)
                    outgoingImage.setVisibility(View.VISIBLE);
                ConversationAdapter.alignRelativeTo(incomingView.findViewById(R.id.rlReplyLayout), incomingView.findViewById(R.id.layoutBubble), ChatMessage.MessageDirection.INCOMING, true);
                ConversationAdapter.alignRelativeTo(outgoingView.findViewById(R.id.rlReplyLayout), outgoingView.findViewById(R.id.layoutBubble), ChatMessage.MessageDirection.OUTGOING, true);
            }


            // When neither media button is checked, the overlays are left as they are.
            if (imageButton.isChecked()) {
                videoPlayTime.setVisibility(View.GONE);
                videoPlayIcon.setVisibility(View.GONE);
                videoTimeOverLay.setVisibility(View.GONE);
                videoLengthContainer.setVisibility(View.GONE);
            } else if (videoButton.isChecked()) {
                videoPlayTime.setVisibility(View.VISIBLE);
                videoPlayIcon.setVisibility(View.VISIBLE);
                videoTimeOverLay.setVisibility(View.VISIBLE);
                videoLengthContainer.setVisibility(View.VISIBLE);
                // The overlay shows the play time exactly as typed.
                videoPlayTime.setText(playTimeEdit.getText());
            }
        }
    }

    /**
     * A direction change swaps bubbles and, in a group with incoming checked, asks for a sender.
     * Status and media type changes redraw only their own part.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == fromGroup) {
            selectBubble();
            if (isGroup && incomingButton.isChecked())
                showGroupMemberPicker();
        } else if (group == statusGroup)
            updateStatusIcon();
        else if (group == mediaTypeGroup)
            updateMediaVisibility();
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch, so a member has to be chosen.
     * The choice comes back through onMemberPicked.
     */
    private void showGroupMemberPicker() {
        GroupMembersDialog groupMembersDialog = GroupMembersDialog.newInstance(1, conversation, false, this);
        groupMembersDialog.setCancelable(false);
        groupMembersDialog.show(getSupportFragmentManager(), GroupMembersDialog.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1004 with RESULT_OK reopens the media picker once read-storage permission is
        // held. Request 6003 with RESULT_OK delivers a picked file. Other requests and cancelled
        // results change nothing.
        switch (requestCode) {
            case 1004:
                if (resultCode == RESULT_OK) {
                    if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext()))
                        Navigator.openMediaPicker(this, createMediaBundle());
                }
                break;
            case 6003:
                if (resultCode == RESULT_OK) {
                    onImagePicked(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new pick replaces any earlier unsaved pick. The new file is previewed, the previous pick
     * is deleted from the message's subfolder, and imageName takes the new name. Example: picking
     * a.jpg and then b.jpg leaves only b.jpg pending. The message's stored file is untouched until
     * save.
     */
    private void onImagePicked(Intent data) {
        String name = data.getStringExtra("IMAGE_NAME");
        // A result without a name changes neither the preview nor imageName.
        if (name != null) {
            loadPreviewImage(name);
            if (imageName != null)
                MediaStorage.getInstance().deleteFromSubfolder(imageName, String.valueOf(conversation.getContactId()), MediaStorage.FolderType.MEDIA);
            imageName = name;
        }
    }

    /**
     * Leaving without saving deletes the pending pick, so the message keeps its original media
     * file.
     */
    @Override
    public void onBackPressed() {
        if (imageName != null)
            MediaStorage.getInstance().deleteFromSubfolder(imageName, String.valueOf(conversation.getContactId()), MediaStorage.FolderType.MEDIA);
        super.onBackPressed();
    }

    /**
     * The subfolder key is the contact id as a string, the same key used when loading and deleting
     * media.
     */
    private Bundle createMediaBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("SUB_DIR", String.valueOf(conversation.getContactId()));
        return bundle;
    }

    /**
     * Stores the chosen member and redraws the name labels. saveConversation later copies this
     * member's id onto incoming group messages.
     */
    @Override
    public void onMemberPicked(int rowIndex, GroupMember groupMember, ChatMessage conversation) {
        this.groupMember = groupMember;
        updateGroupMember();
    }

    /**
     * Starring changes the time label and the text padding. The deleted switch affects text,
     * status, media and sender name, so it redraws the whole bubble through selectBubble.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swStarred:
                updateTimeLabel();
                updateMessageText();
                break;
            case R.id.swDeleted:
                selectBubble();
                break;
        }
    }
}
