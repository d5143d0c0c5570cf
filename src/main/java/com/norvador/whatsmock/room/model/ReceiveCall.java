package com.norvador.whatsmock.room.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for a status code, a start and end time and a retry count; it carries no id of
 * its own.
 */
public class ReceiveCall implements Parcelable
{
    private int status;
    private long startTime;
    private long endTime;
    private int retries;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is status, startTime, endTime, retries and must match the read order in the
        // Parcel constructor exactly.
        dest.writeInt(this.status);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.retries);
    }

    public ReceiveCall() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side scrambles
     * the values.
     */
    protected ReceiveCall(Parcel in) {
        this.status = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.retries = in.readInt();
    }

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
