/*
 * Holds a status's id, optional creation time and nullable owner contact id, and carries them as a
 * Parcelable. writeToParcel encodes a null createdAt as -1 and writes the contact id with
 * writeValue, and the Parcel constructor reverses both in the same order.
 */
package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A status: its id, an optional time and the owner contact's id (null for my status).
 */
public class Status implements Parcelable
{
    private long id;
    private Date createdAt;
    private Long contactId;

    /**
     * id is a primitive long, so a new Status has id 0 until setId is called.
     */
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

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public Status() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // -1 stands for a missing date, and the constructor maps -1 back to null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeValue(this.contactId);
    }

    protected Status(Parcel in) {
        this.id = in.readLong();
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        // writeValue and readValue keep a null contact id as null rather than turning it into 0.
        this.contactId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android rebuilds Status objects and arrays through this field.
     */
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
