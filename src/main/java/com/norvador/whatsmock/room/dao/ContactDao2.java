package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;

import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.room.model.MessageStats;

import java.util.List;

/**
 * Despite its name, this interface declares CallSchedule and MessageStats operations.
 */
public interface ContactDao2 {
    LiveData<List<CallSchedule>> observeAll();

    long insert(MessageStats note);

    LiveData<Integer> observeCount();

    void deleteByContactId(long contactId);

    /**
     * The callStatus value is passed as a plain int.
     */
    void deleteByStatus(int callStatus);
}
