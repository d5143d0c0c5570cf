/*
 * Declares Room operations on message2 rows: single and batch inserts with different conflict
 * rules, an observable per-contact message list, a blocking lookup by refBroadcastType, hard
 * deletes, and batch updates.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.norvador.whatsmock.room.model.ChatMessage;

import java.util.List;

/**
 * Dao for the chat messages.
 */
@Dao
public interface ConversationDao {
    /**
     * With IGNORE, a conflicting message is skipped and -1 is returned.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(ChatMessage message);

    /**
     * Leaves out rows whose deleted flag is nonzero, lists the lowest msgId first, and emits again
     * after changes to message2.
     */
    @Query("SELECT * FROM message2 WHERE refContactId = :refContactId AND deleted = 0 ORDER BY msgId ASC")
    LiveData<List<ChatMessage>> observeMessages(long refContactId);

    /**
     * With REPLACE, an incoming message that collides with a stored key overwrites that row
     * instead of being skipped as in insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ChatMessage> messages);

    /**
     * Matches rows whose refBroadcastType equals the given int and returns at most 50, lowest
     * msgId first, on the calling thread.
     */
    @Query("SELECT * FROM message2 WHERE refBroadcastType = :type ORDER BY msgId ASC LIMIT 50")
    List<ChatMessage> getMessagesByContactId(int type);

    /**
     * Hard delete, unlike the deleted flag that observeMessages filters on.
     */
    @Query("DELETE FROM message2 WHERE msgId = :id")
    void deleteById(long id);

    @Delete
    void delete(ChatMessage message);

    @Delete
    void deleteAll(List<ChatMessage> messages);

    /**
     * With REPLACE, a row whose unique key would collide with an updated message is removed so the
     * update can proceed.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAll(List<ChatMessage> messages);
}
