/*
 * Declares the Room data access operations for auto_conversation rows: insert one entry, delete or
 * update one or many entries by entity, delete by primary key, and observe all rows of one contact
 * as LiveData.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.norvador.whatsmock.room.model.AutoConversationEntry;

import java.util.List;

/**
 * Dao for the auto_conversation table.
 */
@Dao
public interface AutoConversationDao {
    /**
     * With IGNORE, an insert that conflicts with an existing row is skipped and the call returns
     * -1 instead of a new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(AutoConversationEntry entry);

    @Delete
    void deleteAll(List<AutoConversationEntry> autoConversations);

    @Query("DELETE FROM auto_conversation WHERE autoConversationId = :id")
    void deleteById(long id);

    @Delete
    void delete(AutoConversationEntry entry);

    /**
     * With REPLACE on update, any other row whose unique key would collide with the new values is
     * removed so that this update can go ahead.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAll(List<AutoConversationEntry> entries);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(AutoConversationEntry item);

    /**
     * The LiveData gives rows in ascending id order and emits again after each change to
     * auto_conversation.
     */
    @Query("SELECT * FROM auto_conversation WHERE refContactId = :contactId ORDER BY autoConversationId ASC")
    LiveData<List<AutoConversationEntry>> getByContactId(long contactId);
}
