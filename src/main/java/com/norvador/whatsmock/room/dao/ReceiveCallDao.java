package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;

import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.room.model.ReceiveCall;

import java.util.List;

public interface ReceiveCallDao {
    LiveData<List<CallSchedule>> observeAll();

    long insert(ReceiveCall note);

    LiveData<Integer> observeMaxId();

    void deleteById(long contactId);

    /**
     * The callStatus value is passed as a plain int.
     */
    void deleteByScheduleCode(int callStatus);
}
