package com.norvador.whatsmock.models;

/**
 * One scheduled incoming call as read by ReceiveCallDao.observeAll: the receive_call row joined with
 * its contact (receiveCallId, userName, profilePic, callDate, refContactId, scheduleCode). The
 * schedule list shows the contact name as title and callDate (epoch millis) as time.
 */
public class CallSchedule {

    private long receiveCallId;
    private String userName;
    /**
     * Profile picture file name in the Profile folder.
     */
    private String profilePic;
    private long callDate;
    private long refContactId;
    /**
     * Request code of the alarm's PendingIntent.
     */
    private int scheduleCode;

    public long getId() {
        return receiveCallId;
    }

    public void setReceiveCallId(long receiveCallId) {
        this.receiveCallId = receiveCallId;
    }

    public String getTitle() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public long getTime() {
        return callDate;
    }

    public void setCallDate(long callDate) {
        this.callDate = callDate;
    }

    public long getContactId() {
        return refContactId;
    }

    public void setRefContactId(long refContactId) {
        this.refContactId = refContactId;
    }

    public int getScheduleCode() {
        return scheduleCode;
    }

    public void setScheduleCode(int scheduleCode) {
        this.scheduleCode = scheduleCode;
    }
}
