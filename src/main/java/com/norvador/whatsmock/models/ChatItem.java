package com.norvador.whatsmock.models;

import android.content.Context;

import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utils.UiUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * One row of the chat list: a contact plus a summary of its latest message (text, type,
 * direction, delivery status, time and media length), as read by ContactDao's summary query.
 */
public class ChatItem {

    /**
     * Public because the chat list hands it straight to intents (ContactFragment).
     */
    public Contact contact;
    private String lastMessage;
    private ChatMessage.MessageType messageType;
    private ChatMessage.MessageDirection messageDirection;
    private ChatMessage.MessageStatus messageStatus;
    private Date time;
    /**
     * Length text of an audio or music message, e.g. "00:10".
     */
    private String mediaLength;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Presence of the chat's contact, e.g. TYPING shows "typing..." in the list.
     */
    public Contact.PresenceStatus getPresenceStatus() {
        return contact == null ? null : contact.getPresence();
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public ChatMessage.MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(ChatMessage.MessageType messageType) {
        this.messageType = messageType;
    }

    public ChatMessage.MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(ChatMessage.MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public ChatMessage.MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(ChatMessage.MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * The text shown for audio and music messages: their length.
     */
    public String getMediaText() {
        return mediaLength;
    }

    public void setMediaLength(String mediaLength) {
        this.mediaLength = mediaLength;
    }

    /**
     * Time of the last message as the chat list shows it: the clock time for today, otherwise
     * "Yesterday" or the date. With no message time, today's label is shown.
     */
    public String getFormattedTime(Context context) {
        if (time == null) {
            return UiUtils.getDateLabel(context, null, true);
        }
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return UiUtils.formatTime(context, time);
        }
        return UiUtils.getDateLabel(context, time, true);
    }
}
