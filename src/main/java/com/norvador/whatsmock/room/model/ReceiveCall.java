/*
 * Holds one scheduled incoming call as four plain fields and carries it between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must treat the fields in the same
 * order. CREATOR is the static field Android uses to rebuild a ReceiveCall, or an array of them,
 * from a Parcel.
 */
package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scheduled incoming call: its id, the call time, the contact and the alarm's schedule code.
 */
public class ReceiveCall implements Parcelable
{
    /**
     * Has a getter but no setter. In this class it is assigned only when rebuilt from a Parcel,
     * and otherwise stays 0.
     */
    private int id;
    private long callDate;
    private long contactId;
    private int scheduleCode;

    public long getCallDate() {
        return callDate;
    }

    public void setCallDate(long callDate) {
        this.callDate = callDate;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public int getId() {
        return id;
    }

    public int getScheduleCode() {
        return scheduleCode;
    }

    public void setScheduleCode(int scheduleCode) {
        this.scheduleCode = scheduleCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, callDate, contactId, scheduleCode and must match the read order in the
        // Parcel constructor exactly.
        dest.writeInt(this.id);
        dest.writeLong(this.callDate);
        dest.writeLong(this.contactId);
        dest.writeInt(this.scheduleCode);
    }

    public ReceiveCall() {
    }

    protected ReceiveCall(Parcel in) {
        this.id = in.readInt();
        this.callDate = in.readLong();
        this.contactId = in.readLong();
        this.scheduleCode = in.readInt();
    }

    /**
     * Must be public, static and named CREATOR for Android to unparcel this type; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<ReceiveCall> CREATOR =
            new Parcelable.Creator<ReceiveCall>() {
                @Override
                public ReceiveCall createFromParcel(Parcel source) {
                    return new ReceiveCall(source);
                }

                @Override
                public ReceiveCall[] newArray(int size) {
                    return new ReceiveCall[size];
                }
            };
}
