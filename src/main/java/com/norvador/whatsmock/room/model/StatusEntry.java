/*
 * Holds one status entry, text or image, with its display settings, and carries it as a
 * Parcelable. writeToParcel and the Parcel constructor must list the ten fields in the same order.
 * Nullable values get special encodings: writeValue for the two Long ids, ordinal or -1 for the
 * type, 1 or 0 for seen, and epoch milliseconds or -1 for the time. ContentType.fromOrdinal maps a
 * stored int back to a constant, falling back to TEXT.
 */
package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One status entry: its id, the status id, text, image and font, a content type, view count,
 * background colour, seen flag and time.
 */
public class StatusEntry implements Parcelable
{
    /**
     * Long rather than long, so an entry can have no id or status id yet; writeValue and readValue
     * keep that null across a Parcel.
     */
    private Long id;
    private Long statusId;
    private String text;
    private String imageName;
    private String fontPath;
    private ContentType type;
    private boolean seen;
    private int viewCount;
    private int bgColor;
    private Date timestamp;

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public StatusEntry(){

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStatusId() {
        return statusId;
    }

    public void setStatusId(Long statusId) {
        this.statusId = statusId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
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
        dest.writeValue(this.id);
        dest.writeValue(this.statusId);
        dest.writeString(this.text);
        dest.writeString(this.imageName);
        dest.writeString(this.fontPath);
        // The type travels as its ordinal, so reordering or inserting ContentType constants
        // changes what earlier parcels decode to; -1 marks a null type.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.viewCount);
        dest.writeInt(this.bgColor);
        // Stored as a byte, 1 for seen and 0 otherwise; the reader treats any non-zero byte as
        // seen.
        dest.writeByte(this.seen ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
    }

    protected StatusEntry(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.statusId = (Long) in.readValue(Long.class.getClassLoader());
        this.text = in.readString();
        this.imageName = in.readString();
        this.fontPath = in.readString();
        int tmpType = in.readInt();
        // Indexes values() directly, so an ordinal outside the constants throws here, unlike
        // fromOrdinal, which falls back to TEXT.
        this.type = tmpType == -1 ? null : ContentType.values()[tmpType];
        this.viewCount = in.readInt();
        this.bgColor = in.readInt();
        this.seen = in.readByte() != 0;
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
         * Returns the constant whose ordinal equals the argument and TEXT for any other value:
         * fromOrdinal(1) gives IMAGE and fromOrdinal(5) gives TEXT. The Integer is unboxed in the
         * comparison, so a null argument throws NullPointerException.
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
