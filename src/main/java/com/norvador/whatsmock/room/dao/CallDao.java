/*
 * Declares the Room operations for call records: insert, delete all or by id, and an observable
 * call log joined with contact details.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.room.model.CallRecord;

import java.util.List;

@Dao
public interface CallDao {

    /**
     * With IGNORE, a conflicting row is skipped and -1 is returned.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(CallRecord item);

    @Query("DELETE FROM call")
    void deleteAll();

    @Query("DELETE FROM call WHERE callId = :id")
    void deleteById(long id);

    /**
     * The implicit inner join keeps only calls whose refContactId matches an existing contact. It
     * returns the 50 highest callIds, newest first, with columns aliased to the names that CallLog
     * is filled from.
     */
    @Query("SELECT call.callId AS callId, name AS userName, profilePic, callDate, refContactId, callStatus as status from contact,call WHERE " +
            " contact.contactId = call.refContactId ORDER BY call.callId DESC LIMIT 50")
    LiveData<List<CallLog>> getCallLogs();
}
