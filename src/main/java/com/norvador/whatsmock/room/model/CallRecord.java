/*
 * Mutable holder for a call's date, contact id and int status. The id can only be read, and since
 * no code here writes it, a new instance returns 0.
 */
package com.norvador.whatsmock.room.model;

import java.util.Date;

/**
 * Plain holder for one call-log row; the id has no setter here.
 */
public class CallRecord {

    private long id;
    private Date date;
    private long contactId;
    /**
     * A plain int with no range check.
     */
    private int callStatus;

    public long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }
}
