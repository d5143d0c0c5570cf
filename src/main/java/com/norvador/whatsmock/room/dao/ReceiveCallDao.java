/*
 * Declares persistence for received-call records: observe all as CallSchedule values, insert
 * returning a long, observe the largest id, and delete by id or schedule code.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;

import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.room.model.ReceiveCall;

import java.util.List;

public interface ReceiveCallDao {
    LiveData<List<CallSchedule>> observeAll();

    long insert(ReceiveCall receiveCall);

    LiveData<Integer> observeMaxId();

    void deleteById(long id);

    void deleteByScheduleCode(int scheduleCode);
}
