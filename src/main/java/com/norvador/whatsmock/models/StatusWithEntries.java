package com.norvador.whatsmock.models;

import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.room.model.Status;

import java.util.List;

/**
 * One status with its entries, as built by StatusDaoImpl: the status row (a Status: statusId,
 * time, refContactId), the owner's name and profile picture from the joined contact (both null
 * for "my status", whose refContactId is NULL), and the status_entry rows (StatusEntry) of that
 * status.
 */
public class StatusWithEntries {

    private Status status;
    private String contactName;
    /**
     * Profile picture file name of the owner in the Profile folder.
     */
    private String contactImage;
    private List<StatusEntry> statusEntries;
    /**
     * Index of the first unseen entry, set by UiUtils.findFirstUnreadIndex; equal to the number
     * of seen entries before it.
     */
    private int unreadIndex;

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getName() {
        return contactName;
    }

    public String getDisplayName() {
        return contactName;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public String getProfilePicPath() {
        return contactImage;
    }

    public String getPhotoUrl() {
        return contactImage;
    }

    public void setStatusEntries(List<StatusEntry> statusEntries) {
        this.statusEntries = statusEntries;
    }

    public List<StatusEntry> getEntries() {
        return statusEntries;
    }

    /**
     * Number of entries already seen.
     */
    public int getSeenCount() {
        int count = 0;
        if (statusEntries != null) {
            for (StatusEntry entry : statusEntries) {
                if (entry != null && entry.isSeen()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setUnreadIndex(int unreadIndex) {
        this.unreadIndex = unreadIndex;
    }

    /**
     * The value last stored by setUnreadIndex: how many leading entries are seen.
     */
    public int getUnreadIndex() {
        return unreadIndex;
    }

    /**
     * The status owner as a Contact card: the name and profile picture of the joined contact
     * (name null for "my status"), and as id the status id (statusId), which is what every caller
     * uses it for (loading the status by statusId, the Status/&lt;statusId&gt; media folder, the
     * refStatusId of new entries). Null when the row has no status.
     */
    public Contact getContact() {
        if (status == null) {
            return null;
        }
        Contact contact = new Contact();
        contact.setId(status.getId());
        contact.setName(contactName);
        contact.setProfilePic(contactImage);
        return contact;
    }
}
