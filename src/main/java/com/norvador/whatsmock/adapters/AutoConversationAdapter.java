/*
 * Binds a list of AutoConversationEntry items, each used as a ChatMessage, into RecyclerView rows
 * that show a type thumbnail, a summary text and, in group chats, the sender's name. The chat
 * applied through the constructor or updateChat decides group mode and supplies the chat id under
 * which media thumbnails are loaded. groupMembers maps member ids to a display name and color.
 * onCreateViewHolder inflates a row and wires the click listener to both the row and its delete
 * button. onBindViewHolder fills the row and tags the row and button with the message so that
 * listener can tell which entry was touched.
 */
package com.norvador.whatsmock.adapters;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utils.MediaStorage;

import java.util.List;

public class AutoConversationAdapter extends RecyclerView.Adapter<AutoConversationAdapter.AutoConversationViewHolder> {

    /**
     * Read directly by position; getItemCount treats null as empty, but binding a row assumes the
     * list is present.
     */
    private List<AutoConversationEntry> entries;
    /**
     * Keyed by group member id; may be null, in which case no member name is shown on any row.
     */
    private LongSparseArray<GroupMember> groupMembers;

    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    private boolean isGroup;
    /**
     * Passed as the folder key when loading an image or video thumbnail, so thumbnails resolve
     * under this chat's media.
     */
    private long chatId;
    private String profilePicName;

    /**
     * The chat is applied through updateChat, so a null chat leaves the chat id at 0, group mode
     * off and the profile picture name null.
     */
    public AutoConversationAdapter(List<AutoConversationEntry> entries,
                                   Contact chat,
                                   LongSparseArray<GroupMember> groupMembers,
                                   View.OnClickListener clickListener,
                                   View.OnLongClickListener longClickListener){

        this.entries = entries;
        updateChat(chat);
        this.groupMembers = groupMembers;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }

    /**
     * Only overwrites the chat fields when chat is non-null, so a null keeps the values applied
     * before. Nothing here notifies the adapter, so rows already bound keep their old group and
     * thumbnail state until they are bound again.
     */
    public void updateChat(Contact chat){
        if (chat != null){
            this.chatId = chat.getId();
            this.isGroup = chat.isGroup();
            this.profilePicName = chat.getProfilePic();
        }
    }

    @Override
    public AutoConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The view type is ignored; every row uses the same layout.
        return inflateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(AutoConversationViewHolder viewHolder, int position) {
        populateViewHolder(viewHolder, position);
    }

    /**
     * As an inner class it reads the adapter's itemClickListener when each holder is created, so
     * the listener set in the constructor is the one every row gets.
     */
    class AutoConversationViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        TextView memberNameView;
        ImageView contentImage;
        ImageView typeIcon;
        ImageButton deleteButton;
        RelativeLayout textContainer;

        public AutoConversationViewHolder(View itemView) {
            super(itemView);

            contentImage = itemView.findViewById(R.id.ivImage);
            typeIcon = itemView.findViewById(R.id.ivImageType);
            textContainer = itemView.findViewById(R.id.rlTextContainer);
            memberNameView = itemView.findViewById(R.id.tvGroupMemberName);
            textView = itemView.findViewById(R.id.tvText);
            deleteButton = itemView.findViewById(R.id.ibDeleteConversation);

            itemView.setOnClickListener(itemClickListener);
            // The delete button shares the row listener; both views carry the message as their
            // tag, and the listener can tell them apart by the view it receives.
            deleteButton.setOnClickListener(itemClickListener);
        }
    }

    public AutoConversationViewHolder inflateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_auto_conversation, null);

        return new AutoConversationViewHolder(view);
    }

    public void populateViewHolder(AutoConversationViewHolder viewHolder, int position) {

        // The list holds AutoConversationEntry objects, which this assignment shows are
        // ChatMessage subtypes.
        ChatMessage message = entries.get(position);

        // Group rows look up the member with the message's getGroupMemberId() value as the key; the name
        // stays hidden if that lookup finds no member.
        if (isGroup){
            // Hidden first because holders are recycled: a row that showed a name before must not
            // keep it when this message has no member.
            viewHolder.memberNameView.setVisibility(View.GONE);
            if (groupMembers != null){
                GroupMember member = groupMembers.get(message.getGroupMemberId());
                if (member != null){
                    if (viewHolder.memberNameView != null) {
                        viewHolder.memberNameView.setText(member.getName());
                        viewHolder.memberNameView.setTextColor(member.getColor());
                        // Extended messages keep the name hidden even when the member is found,
                        // though its text and color are still set.
                        if (!message.isExtended()){
                            viewHolder.memberNameView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }else{
            viewHolder.memberNameView.setVisibility(View.GONE);
        }

        //Set text
        StringBuilder builder = new StringBuilder();
        // Audio and music always show the localized audio label and ignore any message text; if
        // getDuration gives 0:42, the text becomes the label plus " (0:42)" after the duration
        // step below.
        if (message.getType() == ChatMessage.MessageType.AUDIO || message.getType() == ChatMessage.MessageType.MUSIC){
            builder.append(viewHolder.textView.getContext().getString(R.string.audio));

        }else if (message.getType() == ChatMessage.MessageType.IMAGE){
            // Images and videos fall back to their label only when the caption is null or empty.
            if (!TextUtils.isEmpty(message.getText())){
                builder.append(message.getText());
            }else{
                builder.append(viewHolder.textView.getContext().getString(R.string.image));
            }

        }else if (message.getType() == ChatMessage.MessageType.VIDEO){
            if (!TextUtils.isEmpty(message.getText())){
                builder.append(message.getText());
            }else{
                builder.append(viewHolder.textView.getContext().getString(R.string.video));
            }

        }else {
            // Other types append the text as is; StringBuilder appends a null text as the word
            // null.
            builder.append(message.getText());
        }

        // Sets the thumbnail and video badge; it does not depend on the text being built.
        bindMessageIcon(message, viewHolder);

        //Set duration
        if (message.getType() == ChatMessage.MessageType.MUSIC || message.getType() == ChatMessage.MessageType.AUDIO ||
                message.getType() == ChatMessage.MessageType.VIDEO){
            builder.append(" (");
            builder.append(message.getDuration());
            builder.append(")");
        }

        viewHolder.textView.setText(builder);

        //Save message in the holder View, for later
        viewHolder.itemView.setTag(message);
        // The position is stored under its own key so click handlers can find the index without
        // searching the list.
        viewHolder.itemView.setTag(R.id.position, position);
        viewHolder.deleteButton.setTag(message);
    }

    /**
     * Resets to the text icon and hides the video badge first, so a recycled holder does not keep
     * the previous row's image or badge.
     */
    private void bindMessageIcon(ChatMessage message, AutoConversationViewHolder holder){
        holder.typeIcon.setVisibility(View.GONE);
        holder.contentImage.setImageResource(R.drawable.text_icon);

        if (message.getType() == ChatMessage.MessageType.AUDIO || message.getType() == ChatMessage.MessageType.MUSIC){
            holder.contentImage.setImageResource(R.drawable.audio_icon);

        }else if (message.getType() == ChatMessage.MessageType.IMAGE || message.getType() == ChatMessage.MessageType.VIDEO){
            // An image or video with no media file keeps the text icon set at the top of this
            // method.
            if (!TextUtils.isEmpty(message.getMediaFile())){
                // Loads from the MEDIA folder under this chat's id.
                MediaStorage.loadImage(message.getMediaFile(), String.valueOf(chatId),
                        MediaStorage.FolderType.MEDIA, 0, holder.contentImage, true);
            }
        }else {
            holder.contentImage.setImageResource(R.drawable.text_icon);
        }

        // Only videos show the type badge over the thumbnail.
        if (message.getType() == ChatMessage.MessageType.VIDEO){
            holder.typeIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }
}
