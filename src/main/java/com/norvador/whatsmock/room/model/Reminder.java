package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Parcelable record with an id, an optional creation date and an optional group id.
 */
public class Reminder implements Parcelable
{
    private long id;
    private Date createdAt;
    private Long groupId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Reminder() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // A null date is written as -1, so a real date at exactly -1 ms would come back as null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeValue(this.groupId);
    }

    protected Reminder(Parcel in) {
        this.id = in.readLong();
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        // writeValue and readValue keep a null group id as null rather than turning it into 0.
        this.groupId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel source) {
            return new Reminder(source);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
