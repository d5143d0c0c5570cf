/*
 * Base message model carrying text or media, direction, delivery status, timestamp and flags, with
 * a messageId that defines equality and hashing. Nested enums for type, direction and status map
 * stored ordinals back to constants and fall back to a fixed default when no constant matches.
 * This class and AutoConversationEntry copy fields both ways through their constructors. Both
 * parcel the same content fields in the same order after different leading ids, so writeToParcel
 * and the Parcel constructor must change together.
 */
package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvador.whatsmock.utility_activities.MediaPickerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base message model; equality and parcelling rely on messageId, with autoConversationEntryId
 * carried alongside.
 */
public class ChatMessage implements Parcelable {

    /**
     * A new message defaults to an incoming text message that has been seen. The Parcel
     * constructor overwrites these values.
     */
    protected MessageType type = MessageType.TEXT;
    protected MessageDirection direction = MessageDirection.INCOMING;
    protected MessageStatus status = MessageStatus.SEEN;
    protected String text;
    protected String mediaFile;
    protected Date date;
    protected String duration;
    protected boolean extended;
    protected boolean downloaded;
    protected long contactId;
    protected long groupMemberId;
    protected boolean starred;
    protected boolean removed;
    protected boolean selected;
    /**
     * Set only by setMessageId or by unparcelling. It stays 0 after the AutoConversationEntry
     * constructor, so all such copies are equal to one another under equals.
     */
    private long messageId;
    private long autoConversationEntryId;

    /**
     * Copies an entry's id into autoConversationEntryId and leaves messageId at 0.
     */
    public ChatMessage(AutoConversationEntry entry) {
        this.autoConversationEntryId = entry.getId();
        this.text = entry.text;
        this.mediaFile = entry.mediaFile;
        this.type = entry.type;
        this.direction = entry.direction;
        this.status = entry.status;
        this.date = entry.date;
        this.duration = entry.duration;
        this.extended = entry.extended;
        this.contactId = entry.contactId;
        this.groupMemberId = entry.groupMemberId;
        this.downloaded = entry.downloaded;
        this.starred = entry.starred;
        this.removed = entry.removed;
        this.selected = entry.selected;
    }



    public long getGroupMemberId() {
        return groupMemberId;
    }

    public void setGroupMemberId(long groupMemberId) {
        this.groupMemberId = groupMemberId;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public long getAutoConversationEntryId() {
        return autoConversationEntryId;
    }

    public ChatMessage() {
    }

    protected ChatMessage(Parcel in) {
        // The two ids come first, then the fields in the order writeToParcel writes them.
        this.messageId = in.readLong();
        this.autoConversationEntryId = in.readLong();
        this.text = in.readString();
        this.mediaFile = in.readString();
        int tmpType = in.readInt();
        // -1 means null. Other values index values(), so writer and reader must share the enum
        // order, and an out-of-range number throws.
        this.type = tmpType == -1 ? null : MessageType.values()[tmpType];
        int tmpDirection = in.readInt();
        this.direction = tmpDirection == -1 ? null : MessageDirection.values()[tmpDirection];
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : MessageStatus.values()[tmpStatus];
        long tmpDate = in.readLong();
        // A stored -1 is read as null, so a date exactly 1 ms before the epoch does not survive a
        // round trip.
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.duration = in.readString();
        this.extended = in.readByte() != 0;
        this.contactId = in.readLong();
        this.groupMemberId = in.readLong();
        this.downloaded = in.readByte() != 0;
        this.starred = in.readByte() != 0;
        this.removed = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public long getContactId() {
        return this.contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    /**
     * Parses duration as minutes:seconds and subtracts the parse of 00:00, which cancels the
     * time-zone offset both parses share; "01:30" gives 90000. Null or empty input returns -1, and
     * an unparseable string prints the stack trace and also returns -1.
     */
    public long getDurationMillis() {
        long millis = -1;
        try {
            if (!TextUtils.isEmpty(duration)) {
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
                Date d1 = sdf.parse(getDuration());
                Date d2 = sdf.parse("00:00");

                millis = d1.getTime() - d2.getTime();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return millis;
    }

    public enum MessageType {
        TEXT, VIDEO, IMAGE, AUDIO, MUSIC;

        /**
         * Linear search over the constants. An unmatched ordinal yields TEXT, and a null argument
         * throws NullPointerException when it is unboxed for the comparison.
         */
        public static MessageType fromOrdinal(Integer ordinal) {
            MessageType result = MessageType.TEXT;
            for (MessageType type : MessageType.values()) {
                if (type.ordinal() == ordinal) {
                    result = type;
                    break;
                }
            }
            return result;
        }

        /**
         * Only IMAGE, VIDEO and AUDIO are mapped. Null or any other picker kind gives null, so
         * this method never returns MUSIC or TEXT.
         */
        public static MessageType fromMediaKind(MediaPickerActivity.MediaType mediaType) {
            if (mediaType == null) return null;
            switch (mediaType) {
                case IMAGE:
                    return IMAGE;
                case VIDEO:
                    return VIDEO;
                case AUDIO:
                    return AUDIO;
                default:
                    return null;
            }
        }
    }

    public enum MessageDirection {
        INCOMING, OUTGOING, DATE;

        /**
         * Same search as MessageType.fromOrdinal, but falls back to INCOMING.
         */
        public static MessageDirection fromOrdinal(Integer ordinal) {
            MessageDirection result = MessageDirection.INCOMING;
            for (MessageDirection type : MessageDirection.values()) {
                if (type.ordinal() == ordinal) {
                    result = type;
                    break;
                }
            }
            return result;
        }
    }

    public enum MessageStatus {
        SENT, DELIVERED, SEEN, UNSENT;

        /**
         * Falls back to UNSENT, unlike the SEEN default given to new messages.
         */
        public static MessageStatus fromOrdinal(Integer ordinal) {
            MessageStatus result = MessageStatus.UNSENT;
            for (MessageStatus type : MessageStatus.values()) {
                if (type.ordinal() == ordinal) {
                    result = type;
                    break;
                }
            }
            return result;
        }
    }


    @Override
    public boolean equals(Object o) {
        // Subclasses compare equal on messageId too, so equality is not symmetric with
        // AutoConversationEntry, which compares its own id.
        if (o instanceof ChatMessage) {
            ChatMessage other = (ChatMessage) o;
            return other.messageId == this.messageId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal string of messageId, so equal ids give equal hashes as equals
        // requires.
        return String.valueOf(messageId).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The leading pair of longs is what separates this layout from AutoConversationEntry's
        // single id. Reading one kind of parcel with the other's CREATOR shifts every later field.
        dest.writeLong(this.messageId);
        dest.writeLong(this.autoConversationEntryId);
        dest.writeString(this.text);
        dest.writeString(this.mediaFile);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.direction == null ? -1 : this.direction.ordinal());
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeString(this.duration);
        dest.writeByte(this.extended ? (byte) 1 : (byte) 0);
        dest.writeLong(this.contactId);
        dest.writeLong(this.groupMemberId);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.starred ? (byte) 1 : (byte) 0);
        dest.writeByte(this.removed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
