package com.norvador.whatsmock.models;

import java.util.Date;

/**
 * One call-log row as read by CallDao.getCallLogs: the call joined with its contact. Setters
 * follow the query's column aliases (callId, userName, profilePic, callDate, refContactId,
 * status); the screens read the same values as id, name, photo url, time and contact id.
 * status is the call's callStatus: 1 outgoing, 2 missed, 3 incoming.
 */
public class CallLog {

    private long callId;
    private String userName;
    /**
     * Profile picture file name in the Profile folder.
     */
    private String profilePic;
    private Date callDate;
    private long refContactId;
    private int status;

    public long getId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhotoUrl() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public Date getTime() {
        return callDate;
    }

    public void setCallDate(Date callDate) {
        this.callDate = callDate;
    }

    public long getContactId() {
        return refContactId;
    }

    public void setRefContactId(long refContactId) {
        this.refContactId = refContactId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
