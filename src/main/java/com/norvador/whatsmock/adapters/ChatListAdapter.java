/*
 * Binds a list of chat summaries to recycled rows, showing each contact's name, last message or a
 * typing indicator, media and delivery-receipt icons, time, unread badge and profile picture.
 * onBindViewHolder fills each row from a ChatItem and hands off to bindMediaStatus and
 * setReceiptIcon, which can overwrite the text and icons it has just set. The row and its picture
 * both carry the ChatItem as a tag keyed by R.id.contact, so the click listeners passed in can
 * look up which chat was touched. setItems refills the held list in place.
 */
package com.norvador.whatsmock.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.models.ChatItem;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    /**
     * Read by position during binding and refilled in place by setItems, so it must be a mutable
     * list; a null list makes getItemCount report zero rows.
     */
    private List<ChatItem> items;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ChatListAdapter(List<ChatItem> items, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contacts_list_item, null);
        // Every row shares the same two listeners; they tell rows apart through the ChatItem tag
        // set in onBindViewHolder.
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        return new ChatViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so one bad item leaves a partly
        // bound row instead of stopping the list.
        try {
            ChatItem item = items.get(position);
            Contact contact = item.getContact();
            holder.name.setText(contact.getName());
            String lastMessage = item.getLastMessage();
            // A null or empty last message falls back to the localized "today" string, so the line
            // is never blank on the normal path.
            if (TextUtils.isEmpty(lastMessage)) {
                lastMessage = holder.name.getContext().getString(R.string.today);
            }




            // Typing replaces the last message, so the media and receipt icons are hidden on
            // this path.
            if (item.getPresenceStatus() != null &&item.getPresenceStatus() == Contact.PresenceStatus.TYPING) {
                holder.lastMessage.setText(holder.lastMessage.getContext().getString(R.string.typing));
                holder.mediaButton.setVisibility(View.GONE);
                holder.deliveryStatus.setVisibility(View.GONE);
                holder.lastMessage.setTextColor(ContextCompat.getColor(holder.lastMessage.getContext(), R.color.bright_green));
            }
            else
            {
                // The colour is reset to grey on this path because a recycled row may still carry
                // the green typing colour.
                holder.lastMessage.setTextColor(ContextCompat.getColor(holder.lastMessage.getContext(), R.color.light_grey));
                holder.lastMessage.setText(lastMessage);
                // Hidden first so a recycled row loses any old media icon; bindMediaStatus shows
                // it again only when the type is set and is not TEXT.
                holder.mediaButton.setVisibility(View.GONE);
                if (item.getMessageType() != null && item.getMessageType() != ChatMessage.MessageType.TEXT) {
                    bindMediaStatus(item, holder);
                }
                //status icon
                holder.deliveryStatus.setVisibility(View.GONE);
                // Only outgoing messages with a known status get a receipt icon; incoming rows
                // keep the icon hidden by the line above.
                if (item.getMessageDirection() == ChatMessage.MessageDirection.OUTGOING) {
                    ChatMessage.MessageStatus status = item.getMessageStatus();
                    if (status != null) {
                        setReceiptIcon(status, holder.deliveryStatus);
                    }
                }

            }

            //time
            holder.time.setText(item.getFormattedTime(holder.time.getContext()));

            // The badge shows the raw count, for example 3 unread gives "3"; zero or a negative
            // count hides it.
            if (contact.getUnread() > 0) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText(String.valueOf(contact.getUnread()));
            } else {
                holder.unreadCount.setVisibility(View.GONE);
            }

            //profile pic
            holder.profilePic.setBorderWidth(2);
            // The default picture with a border of 2 is the baseline; when a picture name is set,
            // MediaStorage.loadImage is asked for it from the PROFILE folder and the border drops
            // to 0.
            holder.profilePic.setImageResource(R.drawable.default_user);
            if (!TextUtils.isEmpty(contact.getProfilePic())) {
                MediaStorage.loadImage(contact.getProfilePic(), null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, holder.profilePic, true);
                holder.profilePic.setBorderWidth(0);
            } else {
                holder.profilePic.setImageResource(R.drawable.default_user);
            }

            // The same ChatItem is tagged on the row and on the picture, so the shared click
            // listener can read it from whichever view was tapped.
            holder.itemView.setTag(R.id.contact, item);
            holder.profilePic.setTag(R.id.contact, item);

            // Only the last row shows the bottom spacer; with 5 items, position 4 shows it and
            // positions 0 to 3 hide it.
            if (position == items.size() - 1) {
                holder.dummyBottom.setVisibility(View.VISIBLE);
            } else {
                holder.dummyBottom.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the button visible and sets its background to the drawable for SENT, DELIVERED or
     * SEEN.
     */
    private void setReceiptIcon(ChatMessage.MessageStatus status, ImageButton statusButton) {
        if (status != null && statusButton != null) {
            statusButton.setVisibility(View.VISIBLE);
            switch (status) {
                case SENT: {
                    statusButton.setBackgroundResource(R.drawable.message_got_receipt_from_server);
                    break;
                }
                case DELIVERED: {
                    statusButton.setBackgroundResource(R.drawable.message_got_receipt_from_target);
                    break;
                }
                case SEEN: {
                    statusButton.setBackgroundResource(R.drawable.message_got_read_receipt_from_target);
                    break;
                }
            }
        }
    }

    /**
     * Shows the media button and picks its icon from the message type. For AUDIO the icon also
     * follows the status: SENT uses mic, DELIVERED mic_new and SEEN mic_played. MUSIC and AUDIO
     * then replace the last-message text with the media text, so this must run after
     * onBindViewHolder sets that text or the replacement would be lost.
     */
    private void bindMediaStatus(ChatItem item, ChatViewHolder holder) {
        if (holder.mediaButton != null && item.getMessageType() != null) {
            ImageButton imageButton = holder.mediaButton;
            imageButton.setVisibility(View.VISIBLE);
            switch (item.getMessageType()) {
                case MUSIC: {
                    imageButton.setBackgroundResource(R.drawable.msg_status_audio);
                    holder.lastMessage.setText(item.getMediaText());
                    break;
                }
                case VIDEO: {
                    imageButton.setBackgroundResource(R.drawable.msg_status_video);
                    break;
                }

                case IMAGE: {
                    imageButton.setBackgroundResource(R.drawable.msg_status_cam);
                    break;
                }
                case AUDIO: {
                    if (item.getMessageStatus() != null) {
                        switch (item.getMessageStatus()) {
                            case SENT: {
                                imageButton.setBackgroundResource(R.drawable.mic);
                                break;
                            }
                            case DELIVERED: {
                                imageButton.setBackgroundResource(R.drawable.mic_new);
                                break;
                            }
                            case SEEN: {
                                imageButton.setBackgroundResource(R.drawable.mic_played);
                                break;
                            }
                        }
                    }
                    holder.lastMessage.setText(item.getMediaText());
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Copies into the held list rather than replacing it, so the argument must be a different list
     * from the held one, because clear runs before addAll. A null argument changes nothing. No
     * change notification is sent from here.
     */
    public void setItems(List<ChatItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }


    /**
     * Looks up the row's views once per inflated layout. The profile picture gets the row's click
     * listener too, and every row's picture uses the same transition name for shared-element
     * transitions.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {

        CustomTextView name;
        CustomTextView lastMessage;
        CustomTextView time;
        CircleImageView profilePic;
        ImageButton deliveryStatus;
        ImageButton mediaButton;
        RelativeLayout dummyBottom;
        TextView unreadCount;


        public ChatViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            lastMessage = itemView.findViewById(R.id.tvLastMessage);
            time = itemView.findViewById(R.id.tvTime);
            profilePic = itemView.findViewById(R.id.civProfilePic);
            deliveryStatus = itemView.findViewById(R.id.ibDeliveryStatus);
            mediaButton = itemView.findViewById(R.id.ibMedia);
            dummyBottom = itemView.findViewById(R.id.rlDummyBottom);
            unreadCount = itemView.findViewById(R.id.tvUnreadCount);

            profilePic.setOnClickListener(clickListener);
            ViewCompat.setTransitionName(profilePic, "transition_name_profile");

        }
    }
}
