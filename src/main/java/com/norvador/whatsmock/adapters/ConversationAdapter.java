/*
 * Renders a chat conversation in a RecyclerView, turning each ChatMessage into a text or media
 * bubble, an inline audio player row, or a date separator. getItemViewType picks the row kind from
 * the message's type, removed flag and direction; onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it from the message, the chat fields set by updateChat and the group
 * member lookup. Each bound row carries its message and position as view tags, so the shared click
 * listeners can find which message was touched. Every audio row shares one MediaPlayer;
 * playingPosition and playingHolder record which row owns it, and AudioProgressUpdater reposts
 * itself every 100 ms on that row's seek bar until the row is reset or the player is released.
 * Static helpers change RelativeLayout rules and build text that starts with an icon.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.AudioSeekBar;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;
import com.norvador.whatsmock.views.ResizeImageView;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter over a caller-supplied message list. It keeps the chat identity, the group member lookup
 * and the audio playback state, and all of it is read on the main thread during binding and
 * clicks.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and read by adapter position. A null list makes getItemCount return 0.
     */
    private List<ChatMessage> messages;
    /**
     * Group members keyed by the id stored on each message. It may be null, and it is only
     * consulted for group chats.
     */
    private LongSparseArray<GroupMember> groupMembers;
    /**
     * Used as the media folder name when image and video thumbnails are resolved. It is set only
     * by updateChat.
     */
    private long chatId;
    /**
     * Switches binding between the group-member name label and the one-to-one profile picture.
     */
    private boolean isGroup;
    /**
     * Profile picture file of the one-to-one contact, loaded as the avatar of incoming AUDIO rows.
     */
    private String profilePicName;
    /**
     * The single player shared by every audio row. It is created in prepareAudio and set back to
     * null by releasePlayer, so null means nothing is loaded.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Adapter position of the audio row that owns the player. onBindViewHolder compares it with
     * the bound position to decide whether a row shows live progress, and completion sets it to
     * RecyclerView.NO_POSITION.
     */
    private int playingPosition;
    /**
     * Holder now showing playback progress. It changes when rows are rebound, clicked or recycled,
     * so it may point at a different holder than the one that started playback.
     */
    private AudioViewHolder playingHolder;
    /**
     * One shared Runnable, so removeCallbacks on any seek bar can cancel the pending progress tick
     * by identity.
     */
    private AudioProgressUpdater progressUpdater;

    /**
     * Shared listeners set on every row root, and for message rows also on the image. They read
     * the message and position back from the view tags.
     */
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    /**
     * The chat may be null; updateChat then leaves chatId at 0, isGroup false and profilePicName
     * null.
     */
    public ConversationAdapter(List<ChatMessage> messages, Contact chat,
                               LongSparseArray<GroupMember> groupMembers,
                               View.OnClickListener clickListener,
                               View.OnLongClickListener longClickListener) {
        this.messages = messages;
        updateChat(chat);
        this.groupMembers = groupMembers;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
        progressUpdater = new AudioProgressUpdater();
    }

    /**
     * A null chat is ignored and the earlier values stay. Nothing is re-bound here, so rows
     * already on screen keep their old avatar and group layout until the caller refreshes them.
     */
    public void updateChat(Contact chat) {
        if (chat != null) {
            this.chatId = chat.getId();
            this.isGroup = chat.isGroup();
            this.profilePicName = chat.getProfilePic();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ChatMessage.MessageDirection.INCOMING.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_incoming, null);
            view.setOnClickListener(itemClickListener);
            view.setOnLongClickListener(itemLongClickListener);
            return new MessageViewHolder(view, itemClickListener, itemLongClickListener);
        } else if (viewType == ChatMessage.MessageDirection.OUTGOING.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_outgoing, null);
            view.setOnClickListener(itemClickListener);
            view.setOnLongClickListener(itemLongClickListener);
            return new MessageViewHolder(view, itemClickListener, itemLongClickListener);
        } else if (viewType == 51) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_incoming_audio, null);
            view.setOnLongClickListener(itemLongClickListener);
            view.setOnClickListener(itemClickListener);
            return new AudioViewHolder(view, itemClickListener);
        } else if (viewType == 50) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_outgoing_audio, null);
            view.setOnLongClickListener(itemLongClickListener);
            view.setOnClickListener(itemClickListener);
            return new AudioViewHolder(view, itemClickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_date, null);
            view.setOnClickListener(itemClickListener);
            view.setOnLongClickListener(itemLongClickListener);
            return new DateViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // audio and music rows that are not deleted get their own view types: 51 incoming, 50 outgoing
        if ((messages.get(position).getType() == ChatMessage.MessageType.AUDIO
                || messages.get(position).getType() == ChatMessage.MessageType.MUSIC)
                && !messages.get(position).isRemoved()) {
            if (messages.get(position).getDirection() == ChatMessage.MessageDirection.INCOMING) {
                return 51;
            } else {
                return 50;
            }
        }
        return messages.get(position).getDirection().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        try {
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder holderItem = (MessageViewHolder) holder;
                // The time is formatted once and reused by bindMessageText for text and captioned
                // media.
                String time = formatTime(holderItem.tvTime.getContext(), message.getDate());
                // Starred messages get a star icon in front of the time through setStarredText.
                if (message.isStarred()) setStarredText(holderItem.tvTime.getContext(), time, holderItem.tvTime);
                else holderItem.tvTime.setText(time);
                // Measuring with spec 0, which is MeasureSpec.UNSPECIFIED, computes the label's
                // natural size right after its text changed.
                holderItem.tvTime.measure(0, 0);

                // Deleted message: grey italic notice with a block icon, every media part hidden,
                // and the status icon made invisible while it still holds its space. The null
                // checks allow for views that a layout does not contain.
                if (message.isRemoved()) {
                    holderItem.tvMessage.setVisibility(View.VISIBLE);
                    holderItem.tvMessage.setTextColor(ContextCompat.getColor(holderItem.tvMessage.getContext(), R.color.light_grey));
                    // The italic style stays on the view after recycling; the non-removed branch
                    // undoes it with Typeface.create(..., NORMAL).
                    holderItem.tvMessage.setTypeface(holderItem.tvMessage.getTypeface(), Typeface.ITALIC);
                    String deletedNotice;
                    if (message.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                        deletedNotice = holderItem.tvMessage.getContext().getString(R.string.this_message_was_deleted);
                    } else {
                        deletedNotice = holderItem.tvMessage.getContext().getString(R.string.you_deleted_this_message);
                    }
                    setDeletedText(holderItem.tvMessage.getContext(), holderItem.tvMessage, deletedNotice);
                    // Passing false hides the reply view and clears the side rules left over from
                    // a media row.
                    alignRelativeTo(holderItem.rlReplyLayout, holderItem.layoutBubble, message.getDirection(), false);
                    if (holderItem.rivImage != null)
                        holderItem.rivImage.setVisibility(View.GONE);
                    if (holderItem.tvVideoPlayTime != null)
                        holderItem.tvVideoPlayTime.setVisibility(View.GONE);
                    if (holderItem.rlVideoPlay != null)
                        holderItem.rlVideoPlay.setVisibility(View.GONE);
                    if (holderItem.rlVideoTimeOverlay != null)
                        holderItem.rlVideoTimeOverlay.setVisibility(View.GONE);

                    // In groups the sender name is filled from the member lookup. It is shown only
                    // when the message is not extended, the same flag that makes
                    // setBubbleBackground pick the continuation drawable.
                    if (isGroup) {
                        if (holderItem.tvGroupMemberName != null)
                            holderItem.tvGroupMemberName.setVisibility(View.GONE);
                        if (groupMembers != null) {
                            GroupMember member = groupMembers.get(message.getGroupMemberId());
                            if (member != null && holderItem.tvGroupMemberName != null) {
                                holderItem.tvGroupMemberName.setText(member.getName());
                                holderItem.tvGroupMemberName.setTextColor(member.getColor());
                                if (!message.isExtended()) holderItem.tvGroupMemberName.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (holderItem.tvGroupMemberName != null)
                            holderItem.tvGroupMemberName.setVisibility(View.GONE);
                    }
                    if (holderItem.ivMessageStatus != null)
                        holderItem.ivMessageStatus.setVisibility(View.INVISIBLE);
                    setBubbleBackground(message, holderItem.rlBubbleBg, holderItem.rlExtensionPadding);
                    // The time colour is set back to grey because media rows turn it white.
                    holderItem.tvTime.setTextColor(ContextCompat.getColor(holderItem.tvTime.getContext(), R.color.conversation_time_color));
                } else {
                    // Not removed: every view that another message type may have changed on this
                    // recycled holder is reset first, and the switch below then shows only what
                    // this type needs.
                    if (holderItem.ivMessageStatus != null)
                        holderItem.ivMessageStatus.setVisibility(View.VISIBLE);
                    holderItem.tvMessage.setText("");
                    holderItem.tvMessage.setTextColor(ContextCompat.getColor(holderItem.tvMessage.getContext(), R.color.black));
                    holderItem.tvMessage.setTypeface(Typeface.create(holderItem.tvMessage.getTypeface(), Typeface.NORMAL));
                    holderItem.tvVideoPlayTime.setVisibility(View.GONE);
                    holderItem.rlVideoPlay.setVisibility(View.GONE);
                    holderItem.rlVideoTimeOverlay.setVisibility(View.GONE);
                    holderItem.tvMessage.setVisibility(View.GONE);
                    if (holderItem.tvGroupMemberName != null)
                        holderItem.tvGroupMemberName.setVisibility(View.GONE);

                    // Types with no case here keep the reset state, with the text hidden and no
                    // image.
                    switch (message.getType()) {
                        case TEXT:
                            // The emoji size comes from the message text, so short emoji-only
                            // messages can render differently from normal text.
                            holderItem.tvMessage.setEmojiSize(EmojiUtils.getEmojiSize(holderItem.tvMessage.getContext(), message.getText()));
                            holderItem.tvTime.setPadding(0, 0, 0, 0);
                            holderItem.ivMessageStatus.setPadding(0, 0, 0, 2);
                            // Text rows never show the reply view, so its side rules are cleared.
                            alignRelativeTo(holderItem.rlReplyLayout, holderItem.layoutBubble, message.getDirection(), false);
                            holderItem.rivImage.setVisibility(View.GONE);
                            // The time computed above is passed on, and bindMessageText pads the
                            // text so the time fits after its last line.
                            bindMessageText(holderItem.rivImage.getContext(), message, holderItem, time);
                            break;
                        // Only the paddings change here, and the bubble text stays hidden. Audio
                        // playback rows are built by the AudioViewHolder branch instead.
                        case MUSIC:
                        case AUDIO:
                            holderItem.tvTime.setPadding(0, 0, 0, 0);
                            holderItem.ivMessageStatus.setPadding(0, 0, 0, 2);
                            break;
                        case VIDEO:
                        case IMAGE:
                            // Without a caption the time sits over the image, so it gets 8 px of
                            // bottom padding (plus 5 px at the end for incoming) and the status
                            // icon gets 10 px. With a caption both go back to the text-row values.
                            if (TextUtils.isEmpty(message.getText())) {
                                if (message.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                                    holderItem.tvTime.setPadding(0, 0, 5, 8);
                                } else {
                                    holderItem.tvTime.setPadding(0, 0, 0, 8);
                                }
                                holderItem.ivMessageStatus.setPadding(0, 0, 0, 10);
                            } else {
                                holderItem.tvTime.setPadding(0, 0, 0, 0);
                                holderItem.ivMessageStatus.setPadding(0, 0, 0, 2);
                            }
                            // Media rows show the reply view and place the bubble beside it on the
                            // side set by direction.
                            alignRelativeTo(holderItem.rlReplyLayout, holderItem.layoutBubble, message.getDirection(), true);
                            holderItem.rivImage.setVisibility(View.VISIBLE);
                            // No image is loaded when the media name or the resolved path is
                            // empty; the previous image is cleared first, so a recycled holder
                            // does not show it.
                            Glide.with(holderItem.rivImage.getContext()).clear(holderItem.rivImage);
                            if (!TextUtils.isEmpty(message.getMediaFile())) {
                                // The file is looked up in the media folder named after chatId.
                                // skipMemoryCache(true) makes Glide bypass its in-memory cache for
                                // this load, and centerCrop fills the view.
                                String pathImage = MediaStorage.getInstance().getFilePath(message.getMediaFile(), String.valueOf(chatId), MediaStorage.FolderType.MEDIA, false);
                                if (!TextUtils.isEmpty(pathImage)) {
                                    Glide.with(holderItem.rivImage.getContext()).load(new File(pathImage))
                                            .apply(new RequestOptions().skipMemoryCache(true).centerCrop())
                                            .into(holderItem.rivImage);
                                }
                            }
                            // White time over the image. When there is a caption, bindMessageText
                            // sets it back to grey, so that call has to come after this line.
                            holderItem.tvTime.setTextColor(ContextCompat.getColor(holderItem.tvTime.getContext(), R.color.white));

                            if (!TextUtils.isEmpty(message.getText())) {
                                holderItem.tvMessage.setEmojiSize(EmojiUtils.getEmojiSize(holderItem.tvMessage.getContext(), message.getText()));
                                bindMessageText(holderItem.rivImage.getContext(), message, holderItem, time);
                            }
                            // Video adds the play overlay and shows the duration string from the
                            // message as it is.
                            if (message.getType() == ChatMessage.MessageType.VIDEO) {
                                holderItem.rlVideoPlay.setVisibility(View.VISIBLE);
                                holderItem.rlVideoTimeOverlay.setVisibility(View.VISIBLE);
                                holderItem.tvVideoPlayTime.setVisibility(View.VISIBLE);
                                holderItem.tvVideoPlayTime.setText(message.getDuration());
                            }
                            break;
                    }

                    // Captionless images and videos are centred in their container. Otherwise
                    // CENTER_IN_PARENT is removed and only horizontal centring stays.
                    if ((message.getType() == ChatMessage.MessageType.VIDEO || message.getType() == ChatMessage.MessageType.IMAGE) && TextUtils.isEmpty(message.getText())) {
                        alignCentered(holderItem.rlImageContainer, true);
                    } else {
                        alignCentered(holderItem.rlImageContainer, false);
                    }

                    // Chosen after the content so the bubble drawable matches the extended flag
                    // even on a recycled holder.
                    setBubbleBackground(message, holderItem.rlBubbleBg, holderItem.rlExtensionPadding);

                    // Incoming bubbles never show a delivery status. In groups they show the
                    // sender name, unless the message is extended.
                    if (message.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                        holderItem.ivMessageStatus.setVisibility(View.GONE);
                        if (groupMembers != null) {
                            if (isGroup) {
                                GroupMember member = groupMembers.get(message.getGroupMemberId());
                                if (member != null && holderItem.tvGroupMemberName != null) {
                                    holderItem.tvGroupMemberName.setText(member.getName());
                                    holderItem.tvGroupMemberName.setTextColor(member.getColor());
                                    if (!message.isExtended()) holderItem.tvGroupMemberName.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // Text rows use the plain tick drawables and every other type uses the
                        // "onmedia" variants. An unknown status keeps the unsent icon. For
                        // example, an outgoing IMAGE with DELIVERED gets
                        // message_got_receipt_from_target_onmedia.
                        int icon = R.drawable.message_unsent_onmedia;
                        if (message.getType() == ChatMessage.MessageType.TEXT) {
                            icon = R.drawable.message_unsent;
                        }
                        switch (message.getStatus()) {
                            case SENT:
                                icon = R.drawable.message_got_receipt_from_server_onmedia;
                                if (message.getType() == ChatMessage.MessageType.TEXT) {
                                    icon = R.drawable.message_got_receipt_from_server;
                                }
                                break;
                            case DELIVERED:
                                icon = R.drawable.message_got_receipt_from_target_onmedia;
                                if (message.getType() == ChatMessage.MessageType.TEXT) {
                                    icon = R.drawable.message_got_receipt_from_target;
                                }
                                break;
                            case SEEN:
                                icon = R.drawable.message_got_read_receipt_from_target_onmedia;
                                if (message.getType() == ChatMessage.MessageType.TEXT) {
                                    icon = R.drawable.message_got_read_receipt_from_target;
                                }
                                break;
                            default:
                                break;
                        }

                        holderItem.ivMessageStatus.setImageResource(icon);
                    }

                }

                // The selection overlay follows the message's selected flag on every bind, so
                // recycled rows never keep a stale highlight.
                if (message.isSelected()) {
                    holderItem.rlMarkedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holderItem.rlMarkedOverlay.setVisibility(View.GONE);
                }

                // The image has its own listeners, so it carries the same tags as the row root.
                holderItem.rivImage.setTag(R.id.conversation, message);
                holderItem.rivImage.setTag(R.id.position, position);
            } else if (holder instanceof AudioViewHolder) {
                // Audio or music row: time, duration label and selection overlay are set, and the
                // seek bar is reset before the playing-row check below.
                AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                String time = formatTime(audioViewHolder.tvTime.getContext(), message.getDate());
                audioViewHolder.tvTime.setText(time);
                audioViewHolder.tvAudioTime.setText(message.getDuration());
                // Starts at 0 with a fixed 60000 ms (one minute) maximum. For the playing row,
                // updateProgress replaces both with the player's real duration and position.
                audioViewHolder.sbAudio.setCurrentTimeInMS(0);
                audioViewHolder.sbAudio.setMaxTimeInMS(60000);

                if (message.isSelected()) {
                    audioViewHolder.rlMarkedOverlay.setVisibility(View.VISIBLE);
                } else {
                    audioViewHolder.rlMarkedOverlay.setVisibility(View.GONE);
                }

                setBubbleBackground(message, audioViewHolder.rlBubbleBg, audioViewHolder.rlExtensionPadding);

                // Music rows hide the avatar and the voice duration label, show the group profile
                // background instead, and put the duration in their own music label.
                if (message.getType() == ChatMessage.MessageType.MUSIC) {
                    audioViewHolder.civAudioProfilePic.setVisibility(View.INVISIBLE);
                    audioViewHolder.tvAudioTime.setVisibility(View.INVISIBLE);
                    audioViewHolder.rlGroupProfileBG.setVisibility(View.VISIBLE);
                    audioViewHolder.tvAudioTimeMusic.setText(message.getDuration());
                } else {
                    audioViewHolder.civAudioProfilePic.setVisibility(View.VISIBLE);
                    audioViewHolder.tvAudioTime.setVisibility(View.VISIBLE);
                    audioViewHolder.rlGroupProfileBG.setVisibility(View.GONE);
                }

                // SEEN wins whatever the direction and gives the played mic and colour. Otherwise
                // incoming rows get the "new" look and outgoing rows the "sent" look.
                if (message.getStatus() == ChatMessage.MessageStatus.SEEN) {
                    audioViewHolder.ivMic.setImageResource(R.drawable.mic_played);
                    audioViewHolder.sbAudio.setSeekColor(getColorCompat(audioViewHolder.ivMic.getContext(), R.color.audio_payed));
                } else if (message.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                    audioViewHolder.ivMic.setImageResource(R.drawable.mic_new);
                    audioViewHolder.sbAudio.setSeekColor(getColorCompat(audioViewHolder.ivMic.getContext(), R.color.audio_new));
                } else {
                    audioViewHolder.ivMic.setImageResource(R.drawable.mic);
                    audioViewHolder.sbAudio.setSeekColor(getColorCompat(audioViewHolder.ivMic.getContext(), R.color.audio_sent));
                }

                // One-to-one chats: incoming AUDIO shows the contact's picture and outgoing AUDIO
                // shows the fixed own-profile file, with the default user drawable as the
                // fallback. MUSIC rows load no avatar because theirs is hidden.
                if (!isGroup) {
                    if (message.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                        if (message.getType() == ChatMessage.MessageType.AUDIO) {
                            MediaStorage.loadImage(profilePicName, null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, audioViewHolder.civAudioProfilePic, true);
                        }
                        if (audioViewHolder.tvGroupMemberName != null)
                            audioViewHolder.tvGroupMemberName.setVisibility(View.GONE);
                    } else {
                        if (message.getType() == ChatMessage.MessageType.AUDIO) {
                            MediaStorage.loadImage("my_profile_pic.png", null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, audioViewHolder.civAudioProfilePic, true);
                        }
                    }
                } else {
                    // Group chats: incoming rows always show the default avatar, and the sender
                    // name is filled only when the member is found.
                    if (message.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                        audioViewHolder.civAudioProfilePic.setImageResource(R.drawable.default_user);
                        if (audioViewHolder.tvGroupMemberName != null) {
                            audioViewHolder.tvGroupMemberName.setVisibility(View.GONE);
                            // Here groupMembers is used without a null check, unlike the other branches;
                            // a null groupMembers would throw and be caught by the outer handler.
                            GroupMember member = groupMembers.get(message.getGroupMemberId());
                            if (member != null) {
                                audioViewHolder.tvGroupMemberName.setTextColor(member.getColor());
                                audioViewHolder.tvGroupMemberName.setText(member.getName());
                                audioViewHolder.tvGroupMemberName.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (message.getType() == ChatMessage.MessageType.AUDIO) {
                            MediaStorage.loadImage("my_profile_pic.png", null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, audioViewHolder.civAudioProfilePic, true);
                        }
                    }
                }

                // When this position owns the player, the freshly bound holder becomes
                // playingHolder and continues the progress display. Every other row is reset, so a
                // recycled holder does not keep the pause icon or an earlier seek position.
                if (position == playingPosition) {
                    playingHolder = audioViewHolder;
                    updateProgress();
                } else {
                    resetAudioRow(audioViewHolder);
                }
            } else if (holder instanceof DateViewHolder) {
                // Date separator: only the row at position 0 also shows the encryption notice.
                DateViewHolder dateHolder = (DateViewHolder) holder;
                if (position == 0) {
                    dateHolder.rlEncryptionContainer.setVisibility(View.VISIBLE);
                    showEncryptionNotice(dateHolder.tvEncryption);
                } else {
                    dateHolder.rlEncryptionContainer.setVisibility(View.GONE);
                }
                String date;
                // A dated row shows the upper-cased label from UiUtils.getDateLabel. Without a
                // date, the message text is shown as the label.
                if (message.getDate() != null) {
                    date = UiUtils.getDateLabel(dateHolder.tvDate.getContext(), message.getDate(), true).toUpperCase();
                } else {
                    date = message.getText();
                }
                dateHolder.tvDate.setText(date);
                if (message.isSelected()) {
                    dateHolder.rlMarkedOverlay.setVisibility(View.VISIBLE);
                } else {
                    dateHolder.rlMarkedOverlay.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setTag(R.id.conversation, message);
        holder.itemView.setTag(R.id.position, position);
    }

    /**
     * Builds the notice as a one-character placeholder replaced by a lock ImageSpan, a space and
     * the "tap for more info" string. append(text, span, flags) exists only from API 21, so older
     * devices append first and then span the last character. Failures are logged and the view
     * keeps its old text.
     */
    private void showEncryptionNotice(TextView tvEncryption) {
        if (tvEncryption != null) {
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String fixedBullet = " ";
                    String tapForInfo = tvEncryption.getContext().getString(R.string.encryption_message_tap_for_more_info);
                    builder.append(fixedBullet,
                            new ImageSpan(tvEncryption.getContext(), R.drawable.ic_lock_encryption, DynamicDrawableSpan.ALIGN_BASELINE), 0)
                            .append(" ")
                            .append(tapForInfo);
                } else {
                    String fixedBullet = " ";
                    String tapForInfo = tvEncryption.getContext().getString(R.string.encryption_message_tap_for_more_info);
                    builder.append(fixedBullet);
                    builder.setSpan(new ImageSpan(tvEncryption.getContext(), R.drawable.ic_lock_encryption, DynamicDrawableSpan.ALIGN_BASELINE),
                            builder.length() - 1, builder.length(), 0);
                    builder.append(" ");
                    builder.append(tapForInfo);
                }
                tvEncryption.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one of four balloon drawables from the extended flag and direction. Extended messages
     * also hide the extension padding view, and non-extended ones show it. Any exception is logged
     * and the row keeps its previous background.
     */
    private void setBubbleBackground(ChatMessage message, RelativeLayout bubbleBackground, View extensionPadding) {
        try {
            if (message.isExtended()) {
                extensionPadding.setVisibility(View.GONE);
                if (message.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                    bubbleBackground.setBackgroundResource(R.drawable.balloon_incoming_normal_ext);
                } else {
                    bubbleBackground.setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);
                }
            } else {
                extensionPadding.setVisibility(View.VISIBLE);
                if (message.getDirection() == ChatMessage.MessageDirection.INCOMING) {
                    bubbleBackground.setBackgroundResource(R.drawable.balloon_incoming_normal);
                } else {
                    bubbleBackground.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null view or one whose parent is not a RelativeLayout. Otherwise the
     * existing layout params are edited in place, and new WRAP_CONTENT params are created only
     * when the view has none.
     */
    public static void alignCentered(View targetView, boolean align) {
        if (targetView == null) return;
        if (!(targetView.getParent() instanceof RelativeLayout)) return;
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        if (rlParams == null) {
            rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            targetView.setLayoutParams(rlParams);
        }
        if (align) {
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            rlParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    /**
     * With showReply true, the reply view is shown and the bubble is placed beside it on the side
     * set by direction. With false, the reply view is hidden and all side rules are removed so
     * recycled rows start from a neutral layout.
     */
    public static void alignRelativeTo(View replyView, View bubble, ChatMessage.MessageDirection direction, boolean showReply) {
        // Both views must exist; layouts without a reply view leave the bubble rules untouched.
        if (bubble == null) {
            return;
        }
        if (replyView == null) {
            return;
        }
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
        if (bubbleParams == null) {
            bubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bubble.setLayoutParams(bubbleParams);
        }

        RelativeLayout.LayoutParams replyParams = (RelativeLayout.LayoutParams) replyView.getLayoutParams();
        if (replyParams == null) {
            replyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            replyView.setLayoutParams(replyParams);
        }

        // Outgoing: the reply view loses its parent-end pin and the bubble goes after it (END_OF).
        // Incoming: the bubble goes before the reply view (START_OF) and the reply view is pinned
        // to the parent end.
        if (showReply) {
            replyView.setVisibility(View.VISIBLE);
            if (direction == ChatMessage.MessageDirection.OUTGOING) {
                replyParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                bubbleParams.addRule(RelativeLayout.END_OF, replyView.getId());
            } else {
                bubbleParams.addRule(RelativeLayout.START_OF, replyView.getId());
                replyParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
        } else {
            replyView.setVisibility(View.GONE);
            replyParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            bubbleParams.removeRule(RelativeLayout.START_OF);
            bubbleParams.removeRule(RelativeLayout.END_OF);
        }
    }

    /**
     * Makes the text view visible and fills it with the message text plus trailing spacer strings,
     * so the time overlay fits after the last line. The spacer depends on the 24-hour setting, and
     * a starred message gets an extra spacer in front for the star icon. For example, a starred
     * message in 12-hour mode becomes text + starred_space + long_space_with_am_pm.
     */
    private void bindMessageText(final Context context, final ChatMessage message, final MessageViewHolder holderItem, String time) {
        holderItem.tvMessage.setVisibility(View.VISIBLE);
        String offset;
        if (AppSettingsManager.getInstance().isTwentyFourHourTime(context)) {
            offset = holderItem.tvMessage.getContext().getString(R.string.long_space);
        } else {
            offset = holderItem.tvMessage.getContext().getString(R.string.long_space_with_am_pm);
        }
        String messageText;
        if (message.isStarred()) {
            offset = holderItem.tvMessage.getContext().getString(R.string.starred_space) + offset;
        }
        // With an empty caption the view still gets just the spacer, keeping the bubble wide
        // enough for the time.
        if (!TextUtils.isEmpty(message.getText())) {
            messageText = message.getText() + offset;
        } else {
            messageText = offset;
        }
        holderItem.tvMessage.setText(messageText);
        try {
            // The cast throws when the view's text is not Spannable. The catch then leaves the
            // text without the URL span replacement.
            UiUtils.replaceUrlSpans((Spannable) holderItem.tvMessage.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Grey time, overriding the white that media rows set before calling this.
        holderItem.tvTime.setTextColor(ContextCompat.getColor(holderItem.tvTime.getContext(), R.color.conversation_time_color));
    }

    /**
     * Same layout as the encryption notice: a placeholder character carrying a grey star
     * ImageSpan, a space, then the time. On any exception the plain time is set, so the label is
     * never left empty. A null view is ignored.
     */
    public static void setStarredText(Context context, String time, TextView tvTime) {
        if (tvTime == null) return;
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String offset = " ";
                builder.append(offset,
                        new ImageSpan(context, R.drawable.ic_starred_grey, DynamicDrawableSpan.ALIGN_BASELINE), 0)
                        .append(" ")
                        .append(time);
            } else {
                String fixedBullet = " ";
                builder.append(fixedBullet);
                builder.setSpan(new ImageSpan(context, R.drawable.ic_starred_grey, DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.length() - 1, builder.length(), 0);
                builder.append(" ");
                builder.append(time);
            }
            tvTime.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
            tvTime.setText(time);
        }
    }

    /**
     * This puts a block icon in front of the text. On failure the plain text is used.
     */
    public static void setDeletedText(Context context, TextView tvMessage, String text) {
        if (tvMessage == null) return;
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Same API 21 split as setStarredText: a single append with the span on newer devices,
            // and append then setSpan on the last character on older ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String fixedBullet = " ";
                builder.append(fixedBullet,
                        new ImageSpan(context, R.drawable.ic_block_grey, DynamicDrawableSpan.ALIGN_BASELINE), 0)
                        .append(" ")
                        .append(text);
            } else {
                String fixedBullet = " ";
                builder.append(fixedBullet);
                builder.setSpan(new ImageSpan(context, R.drawable.ic_block_grey, DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.length() - 1, builder.length(), 0);
                builder.append(" ");
                builder.append(text);
            }
            tvMessage.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
            tvMessage.setText(text);
        }
    }

    /**
     * Context.getColor exists from API 23; older devices go through the Resources method.
     */
    private int getColorCompat(Context context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(color);
        } else {
            return context.getResources().getColor(color);
        }
    }

    /**
     * A message without a date gets an empty time label instead of reaching UiUtils.formatTime.
     */
    private String formatTime(Context context, Date msgDate) {
        if (msgDate == null) {
            return "";
        }
        return UiUtils.formatTime(context, msgDate);
    }

    @Override
    public int getItemCount() {
        if (messages != null) {
            return messages.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns false when there is no player or when isPlaying throws, for example on a player in
     * an invalid state.
     */
    private boolean isAudioPlaying() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Releases any existing player first and builds a new one only if releasePlayer reports that
     * nothing was actually playing. So a player that was playing is just stopped and false is
     * returned. A paused player is released and replaced, so playback restarts from the beginning.
     * Returns true once asynchronous preparation has started; start happens later in the prepared
     * callback.
     */
    private boolean prepareAudio(Context context, ChatMessage message) {
        try {
            boolean released = releasePlayer();
            if (!released) {
                // Audio files are resolved in the folder named after the message's own contact id,
                // unlike image paths, which use chatId.
                String pathAudio = MediaStorage.getInstance().getFilePath(message.getMediaFile(), String.valueOf(message.getContactId()), MediaStorage.FolderType.MEDIA, false);
                if (!TextUtils.isEmpty(pathAudio)) {
                    // left unprepared so that prepareAsync below is valid and triggers the prepared listener
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(context, Uri.parse(pathAudio));
                    // When preparation finishes, playback starts and updateProgress begins the 100
                    // ms progress loop on the current playingHolder.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            try {
                                ConversationAdapter.this.mediaPlayer.start();
                                updateProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // On completion the player is released, the owning row is reset to the play
                    // icon at position 0, and ownership is cleared, so the next bind of that
                    // position no longer counts as playing.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            releasePlayer();
                            if (playingHolder != null) {
                                resetAudioRow(playingHolder);
                            }
                            playingPosition = RecyclerView.NO_POSITION;
                            playingHolder = null;
                        }
                    });
                    // Returns immediately; errors that happen during preparation are not reported
                    // to this method.
                    mediaPlayer.prepareAsync();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets the playing row and releases the player. playingPosition is kept, so a later bind of
     * that row reattaches it, but updateProgress then finds no player and shows nothing live.
     */
    public void stopPlayback() {
        if (playingHolder != null) {
            resetAudioRow(playingHolder);
        }
        releasePlayer();
    }

    /**
     * Returns true only if the player was playing and stop() succeeded. release() is still
     * attempted if stop throws, and the field is cleared either way, so a failed release never
     * leaves a half-dead player in use.
     */
    private boolean releasePlayer() {
        boolean stopped = false;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    stopped = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        return stopped;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof AudioViewHolder) {
            if (playingPosition == holder.getAdapterPosition()) {
                resetAudioRow(playingHolder);
                playingHolder = null;
            }
        }
    }

    /**
     * Cancels this row's pending progress tick, zeroes the seek bar and shows the play icon. The
     * elapsed-time label written by AudioProgressUpdater is left as it is; onBindViewHolder
     * restores the duration text on the next bind.
     */
    private void resetAudioRow(AudioViewHolder holder) {
        try {
            if (holder != null) {
                holder.sbAudio.removeCallbacks(progressUpdater);
                holder.sbAudio.setCurrentTimeInMS(0);
                holder.ibPlayAudio.setImageResource(R.drawable.inline_audio_play_normal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs playingHolder with the player: the seek bar maximum becomes the real duration, and the
     * current position is applied. While playing, one progress tick is queued after 100 ms and the
     * pause icon is shown. Otherwise queued ticks are cancelled and the play icon comes back. It
     * runs after preparation, after each click and when the playing row is rebound.
     */
    private void updateProgress() {
        try {
            if (playingHolder != null && mediaPlayer != null) {
                playingHolder.sbAudio.setMaxTimeInMS(mediaPlayer.getDuration());
                playingHolder.sbAudio.setCurrentTimeInMS(mediaPlayer.getCurrentPosition());
                if (isAudioPlaying()) {
                    playingHolder.sbAudio.postDelayed(progressUpdater, 100);
                    playingHolder.ibPlayAudio.setImageResource(R.drawable.ic_pause_black_36px);
                } else {
                    playingHolder.sbAudio.removeCallbacks(progressUpdater);
                    playingHolder.ibPlayAudio.setImageResource(R.drawable.inline_audio_play_normal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress tick. Each run reads the player position, moves the seek bar, writes mm:ss into the
     * duration label and queues itself again 100 ms later. For example, 75500 ms gives 75 s and
     * shows "01:15". The loop ends when playingHolder or mediaPlayer is null, or when
     * removeCallbacks cancels it.
     */
    private class AudioProgressUpdater implements Runnable {

        @Override
        public void run() {
            try {
                if (playingHolder != null && mediaPlayer != null) {
                    int currentPos = mediaPlayer.getCurrentPosition();
                    playingHolder.sbAudio.setCurrentTimeInMS(currentPos);

                    int seconds = currentPos / 1000;
                    String time = String.format(Locale.getDefault(), "%02d:%02d", (seconds / 60), (seconds % 60));
                    playingHolder.tvAudioTime.setText(time);
                    playingHolder.sbAudio.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the given spacing, in pixels, below every item and leaves the other sides at zero.
     */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }

    }

    /**
     * Holds the views of the incoming and outgoing message layouts. A view missing from a layout
     * comes back null from findViewById, and binding checks some of these fields for null.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        CustomTextView tvMessage;
        TextView tvTime;
        TextView tvGroupMemberName;
        ImageView ivMessageStatus;
        TextView tvTimeDummyBelow;
        TextView tvVideoPlayTime;
        RelativeLayout rlBubbleBg;
        RelativeLayout rlVideoPlay;
        View rlVideoTimeOverlay;
        ResizeImageView rivImage;
        RelativeLayout rlReplyLayout;
        RelativeLayout rlImageContainer;
        RelativeLayout layoutBubble;
        View rlMarkedOverlay;
        View rlExtensionPadding;

        MessageViewHolder(View view, View.OnClickListener clickListener,
                          View.OnLongClickListener longClickListener
        ) {
            super(view);

            tvMessage = view.findViewById(R.id.tvMessage);
            tvTime = view.findViewById(R.id.tvTime);
            tvGroupMemberName = view.findViewById(R.id.tvGroupMemberName);
            ivMessageStatus = view.findViewById(R.id.ivMessageStatus);
            tvTimeDummyBelow = view.findViewById(R.id.tvTimeDummyBelow);
            rlBubbleBg = view.findViewById(R.id.rlBubbleBg);
            tvVideoPlayTime = view.findViewById(R.id.tvVideoPlayTime);
            rlVideoPlay = view.findViewById(R.id.rlVideoPlay);
            rivImage = view.findViewById(R.id.rivImage);
            rlReplyLayout = view.findViewById(R.id.rlReplyLayout);
            rlImageContainer = view.findViewById(R.id.rlImageContainer);
            layoutBubble = view.findViewById(R.id.layoutBubble);
            rlVideoTimeOverlay = view.findViewById(R.id.rlVideoTimeOverlay);
            rlMarkedOverlay = view.findViewById(R.id.rlMarkedOverlay);
            rlExtensionPadding = view.findViewById(R.id.rlExtensionPadding);

            // The image gets the row's listeners, because it takes its own touches; all images
            // share one transition name for activity transitions.
            rivImage.setOnClickListener(clickListener);
            rivImage.setOnLongClickListener(longClickListener);
            ViewCompat.setTransitionName(rivImage, "transition_name_conversation_image");
        }
    }

    /**
     * Holds the audio row views. It handles clicks only on the play button; the row root uses the
     * adapter's shared listeners.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTime;
        TextView tvGroupMemberName;
        TextView tvAudioTime;
        TextView tvAudioTimeMusic;
        CircleImageView civAudioProfilePic;
        ImageButton ibPlayAudio;
        ImageButton ivMic;
        AudioSeekBar sbAudio;
        RelativeLayout rlBubbleBg;
        RelativeLayout rlMarkedOverlay;
        RelativeLayout rlExtensionPadding;
        RelativeLayout rlGroupProfileBG;

        public AudioViewHolder(View view, View.OnClickListener clickListener) {
            super(view);

            tvTime = view.findViewById(R.id.tvTime);
            tvGroupMemberName = view.findViewById(R.id.tvGroupMemberName);
            tvAudioTime = view.findViewById(R.id.tvAudioTime);
            tvAudioTimeMusic = view.findViewById(R.id.tvAudioTimeMusic);
            civAudioProfilePic = view.findViewById(R.id.civAudioProfilePic);
            ibPlayAudio = view.findViewById(R.id.ibPlayAudio);
            ivMic = view.findViewById(R.id.ivMic);
            sbAudio = view.findViewById(R.id.sbAudio);
            rlMarkedOverlay = view.findViewById(R.id.rlMarkedOverlay);
            rlBubbleBg = view.findViewById(R.id.rlBubbleBg);
            rlExtensionPadding = view.findViewById(R.id.rlExtensionPadding);
            rlGroupProfileBG = view.findViewById(R.id.rlGroupProfileBG);

            ibPlayAudio.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibPlayAudio) {
                try {
                    boolean shouldPlay = true;
                    if (getAdapterPosition() == playingPosition) {
                        if (isAudioPlaying()) {
                            mediaPlayer.pause();
                            shouldPlay = false;
                        }
                    } else {
                        if (mediaPlayer != null) {
                            if (playingHolder != null) {
                                resetAudioRow(playingHolder);
                            }
                            releasePlayer();
                        }
                        playingHolder = this;
                        playingPosition = getAdapterPosition();
                    }
                    if (shouldPlay) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout
                        // is pending, so the position is range-checked before the list is read.
                        if (messages != null && playingPosition >= 0 && playingPosition < messages.size()) {
                            ChatMessage message = messages.get(playingPosition);
                            if (!TextUtils.isEmpty(message.getMediaFile())) {
                                if (prepareAudio(v.getContext(), message)) {
                                    playingHolder = this;
                                }
                            }
                        }
                    }
                    updateProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the date label, selection overlay and encryption notice views of a date separator row.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {

        CustomTextView tvDate;
        RelativeLayout rlMarkedOverlay;
        RelativeLayout rlEncryptionContainer;
        TextView tvEncryption;

        public DateViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
            rlMarkedOverlay = view.findViewById(R.id.rlMarkedOverlay);
            rlEncryptionContainer = view.findViewById(R.id.rlEncryptionContainer);
            tvEncryption = view.findViewById(R.id.tvEncryption);
        }
    }

}
