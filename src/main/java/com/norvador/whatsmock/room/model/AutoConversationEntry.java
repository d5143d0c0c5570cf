/*
 * Message entity keyed by its own id rather than by a message id. The copy constructor takes a
 * ChatMessage's messageId as this id and copies every content field, and ChatMessage has a
 * matching constructor that copies back into autoConversationEntryId. Equality, hashing and
 * parcelling all key on this id. The parcel layout has one leading id where ChatMessage's has two,
 * so a parcel must be read back through this class's CREATOR.
 */
package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AutoConversationEntry extends ChatMessage implements Parcelable {


    /**
     * Distinct from the inherited messageId, which nothing in this class assigns, so that field
     * stays 0 on copies.
     */
    private long id;

    /**
     * Leaves id at 0 and keeps the inherited defaults TEXT, INCOMING and SEEN.
     */
    public AutoConversationEntry() {
    }

    /**
     * The implicit super() runs ChatMessage's no-arg constructor first, so its defaults are set
     * and then overwritten by the copied fields. The source's autoConversationEntryId is not
     * carried over.
     */
    public AutoConversationEntry(ChatMessage message) {
        this.id = message.getMessageId();
        this.text = message.text;
        this.mediaFile = message.mediaFile;
        this.type = message.type;
        this.direction = message.direction;
        this.status = message.status;
        this.date = message.date;
        this.duration = message.duration;
        this.extended = message.extended;
        this.contactId = message.contactId;
        this.groupMemberId = message.groupMemberId;
        this.downloaded = message.downloaded;
        this.starred = message.starred;
        this.removed = message.removed;
        this.selected = message.selected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AutoConversationEntry) {
            AutoConversationEntry other = (AutoConversationEntry) o;
            // Only ids are compared, so two entries with different text but the same id are equal.
            // hashCode hashes the same id, so equal entries hash alike.
            return other.id == this.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }

    // Parcels this entity's own id in place of the message id and local id
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these in exactly this order, so adding or moving a field
        // means changing both.
        dest.writeLong(this.id);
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

    protected AutoConversationEntry(Parcel in) {
        this.id = in.readLong();
        this.text = in.readString();
        this.mediaFile = in.readString();
        int tmpType = in.readInt();
        // -1 marks a null enum. Any other value indexes values(), so the enum declaration order
        // must match the writer's, and an out-of-range number throws.
        this.type = tmpType == -1 ? null : MessageType.values()[tmpType];
        int tmpDirection = in.readInt();
        this.direction = tmpDirection == -1 ? null : MessageDirection.values()[tmpDirection];
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : MessageStatus.values()[tmpStatus];
        long tmpDate = in.readLong();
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

    public static final Parcelable.Creator<AutoConversationEntry> CREATOR = new Parcelable.Creator<AutoConversationEntry>() {
        @Override
        public AutoConversationEntry createFromParcel(Parcel source) {
            return new AutoConversationEntry(source);
        }

        @Override
        public AutoConversationEntry[] newArray(int size) {
            return new AutoConversationEntry[size];
        }
    };

}
