/*
 * Declares the status reads, which StatusDaoImpl assembles into StatusWithEntries rows, together
 * with the inserts, updates and deletes of Status and StatusEntry rows.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;

import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.room.model.Status;

import java.util.List;

/**
 * Data access for statuses and their entries; list and single reads return LiveData when callers
 * must see updates.
 */
public interface StatusDao {

    LiveData<List<StatusWithEntries>> getAllStatuses();

    LiveData<List<StatusWithEntries>> getFriendStatuses();

    StatusWithEntries getStatusByContactId(Long id);

    LiveData<StatusWithEntries> getStatus(Long id);

    /**
     * My status is the one whose refContactId is NULL, so its StatusWithEntries has no contact
     * name or picture.
     */
    LiveData<StatusWithEntries> observeMyStatus();

    /**
     * Returns a single snapshot of the same status that observeMyStatus follows.
     */
    StatusWithEntries getMyStatus();

    void deleteFriendStatuses();

    void deleteAllEntries();

    long insertStatus(Status status);

    void insertEntries(List<StatusEntry> entries);

    long insertEntry(StatusEntry entry);

    void updateEntry(StatusEntry entry);

    void deleteStatus(Status status);

    void deleteEntry(StatusEntry entry);
}
