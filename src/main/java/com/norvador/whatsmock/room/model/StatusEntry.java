package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Parcelable message with nullable chat and contact ids, text fields, a content type, flags and a
 * timestamp.
 */
public class StatusEntry implements Parcelable
{
    private Long chatId;
    private Long contactId;
    private String body;
    private String mediaPath;
    private String caption;
    private ContentType type;
    private boolean starred;
    private int sentStatus;
    private int deliveryStatus;
    private Date timestamp;

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public StatusEntry(){

    }

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.chatId);
        dest.writeValue(this.contactId);
        dest.writeString(this.body);
        dest.writeString(this.mediaPath);
        dest.writeString(this.caption);
        // The enum is stored by ordinal with -1 for null, so reordering or inserting ContentType
        // constants changes how already written parcels are read.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.sentStatus);
        dest.writeInt(this.deliveryStatus);
        // The boolean goes out as one byte; any non-zero byte reads back as true.
        dest.writeByte(this.starred ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
    }

    protected StatusEntry(Parcel in) {
        this.chatId = (Long) in.readValue(Long.class.getClassLoader());
        this.contactId = (Long) in.readValue(Long.class.getClassLoader());
        this.body = in.readString();
        this.mediaPath = in.readString();
        this.caption = in.readString();
        int tmpType = in.readInt();
        // An ordinal beyond the current constants throws ArrayIndexOutOfBoundsException here.
        this.type = tmpType == -1 ? null : ContentType.values()[tmpType];
        this.sentStatus = in.readInt();
        this.deliveryStatus = in.readInt();
        this.starred = in.readByte() != 0;
        long tmpTimestamp = in.readLong();
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
    }

    public static final Creator<StatusEntry> CREATOR = new Creator<StatusEntry>() {
        @Override
        public StatusEntry createFromParcel(Parcel source) {
            return new StatusEntry(source);
        }

        @Override
        public StatusEntry[] newArray(int size) {
            return new StatusEntry[size];
        }
    };

    public enum ContentType
    {
        TEXT, IMAGE;
        /**
         * Falls back to TEXT when no constant has the given ordinal; a null argument throws
         * NullPointerException on unboxing.
         */
        public static ContentType fromOrdinal(Integer ordinal)
        {
            ContentType result = TEXT;
            for (ContentType c : ContentType.values()) {
                if (c.ordinal() == ordinal) {
                    result = c;
                    break;
                }
            }
            return result;
        }
    }
}
