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

    LiveData<List<StatusWithEntries>> getAllChats();

    LiveData<List<StatusWithEntries>> getAllChatsOrdered();

    /**
     * Blocking lookup; must not run on the main thread.
     */
    StatusWithEntries getChatById(Long id);

    LiveData<StatusWithEntries> getChatLive(Long id);

    LiveData<StatusWithEntries> getLatestChat();

    StatusWithEntries getFirstChat();

    void deleteAll();

    void clearCache();

    long insertChat(Status chat);

    void insertContacts(List<StatusEntry> chatList);

    long insertContact(StatusEntry chat);

    void updateContact(StatusEntry chat);

    void deleteChat(Status chat);

    void deleteContact(StatusEntry contact);
}
