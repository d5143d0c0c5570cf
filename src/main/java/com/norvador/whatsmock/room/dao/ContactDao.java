/*
 * Declares the Room operations for contact rows: observable chat summaries and contact lists, one
 * observable contact by id, blocking list reads, and insert, update and delete.
 * observeContactSummaries, observeContacts and getContactsSnapshot leave out rows whose deleted
 * column is nonzero; getContact and getContacts do not filter on it.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.norvador.whatsmock.models.ChatItem;
import com.norvador.whatsmock.room.model.Contact;

import java.util.List;

@Dao
public interface ContactDao {
    /**
     * Pinned contacts come first (pinCount descending), then the most recent latestMessageTime.
     * lastMsg is a constant literal rather than a column, and lastMsgId is taken from
     * first_msg_id.
     */
    @Query("SELECT contactId, name as userName, number, profilePic, email, `group`, '' as lastMsg, first_msg_id as lastMsgId ,readCount, latestMessageTime as time, pinCount" +
            " FROM contact WHERE deleted = 0 ORDER BY pinCount DESC,latestMessageTime DESC")
    LiveData<List<ChatItem>> observeContactSummaries();

    @Query("SELECT * FROM contact WHERE deleted = 0 ORDER BY contactId DESC")
    LiveData<List<Contact>> observeContacts();

    @Query("SELECT * FROM contact WHERE contactId = :id")
    LiveData<Contact> getContact(long id);

    /**
     * Returns every row, including those marked deleted, and runs on the calling thread.
     */
    @Query("SELECT * FROM contact")
    List<Contact> getContacts();

    /**
     * With IGNORE, a conflicting contact is skipped and -1 is returned.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(Contact contact);

    @Delete
    void delete(Contact contact);

    /**
     * With REPLACE, a row whose unique key collides with the new values is removed so the update
     * can go ahead.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(Contact contact);

    @Query("DELETE FROM contact")
    void deleteAll();

    /**
     * The same deleted filter as the observable lists, newest message first, returned
     * synchronously.
     */
    @Query("SELECT * FROM contact WHERE deleted = 0 ORDER BY latestMessageTime DESC")
    List<Contact> getContactsSnapshot();
}
