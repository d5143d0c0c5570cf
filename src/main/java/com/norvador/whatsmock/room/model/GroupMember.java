/*
 * Holds one group member's fields behind getters and setters and flattens them into a Parcel so a
 * member can be passed between Android components; the Parcel constructor rebuilds it and CREATOR
 * exposes that constructor to the framework.
 */
package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a group chat (table group_member): its id, the group contact it belongs to, the
 * name shown on its messages and the colour of that name.
 */
public class GroupMember implements Parcelable
{
    private long id;
    private long contactId;
    private String name;
    private int color;

    public GroupMember() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, contactId, name, color, and the Parcel constructor must read in
        // exactly this order, or each value lands in the wrong field.
        dest.writeLong(this.id);
        dest.writeLong(this.contactId);
        dest.writeString(this.name);
        dest.writeInt(this.color);
    }

    protected GroupMember(Parcel in) {
        this.id = in.readLong();
        this.contactId = in.readLong();
        // readString returns null for a name that was written as null, so an unnamed member stays
        // unnamed.
        this.name = in.readString();
        this.color = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel members and to allocate
     * arrays of them.
     */
    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel source) {
            return new GroupMember(source);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };
}
