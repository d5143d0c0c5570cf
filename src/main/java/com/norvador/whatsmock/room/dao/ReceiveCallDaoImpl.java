/*
 * Room data-access code for the receive_call table. Inserts, deletes and updates run through
 * prepared statements built once in the constructor, and each write runs in its own database
 * transaction. Two LiveData queries re-run whenever the InvalidationTracker reports a change to
 * the tables they read. Every method relies on the adapters and shared statements the constructor
 * creates. observeAll joins each scheduled call with its contact to build CallSchedule rows in
 * call-date order, and observeMaxId reports the largest stored receiveCallId, or null when the
 * table is empty.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.room.model.ReceiveCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

/**
 * Every member works against the one RoomDatabase passed in. The adapters and shared statements
 * hold SQL that Room compiles once and hands out again on later calls.
 */
public class ReceiveCallDaoImpl implements ReceiveCallDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<ReceiveCall> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<ReceiveCall> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<ReceiveCall> updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteByScheduleStatement;

    public ReceiveCallDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<ReceiveCall>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReceiveCall value) {
                // Bind positions 1–4 follow the column list in createQuery, and the id at position
                // 1 passes through nullif.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCallDate());
                stmt.bindLong(3, value.getContactId());
                stmt.bindLong(4, value.getScheduleCode());
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id was never set
                // does not store 0 as its key. OR IGNORE skips a row that breaks a constraint
                // instead of throwing, so reinserting an existing id leaves the stored row
                // unchanged.
                return "INSERT OR IGNORE INTO `receive_call`(`receiveCallId`,`callDate`,`refContactId`,`scheduleCode`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ReceiveCall>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReceiveCall value) {
                // Only the key is bound, matching the single placeholder in the WHERE clause.
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `receive_call` WHERE `receiveCallId` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ReceiveCall>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReceiveCall value) {
                // Positions 1–4 fill the SET list and position 5 fills the WHERE clause, so the id
                // is bound twice: the row keeps its key while its other three columns are
                // overwritten. For example, id 7 with callDate 1000 binds 7, 1000, contact, code,
                // 7.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCallDate());
                stmt.bindLong(3, value.getContactId());
                stmt.bindLong(4, value.getScheduleCode());
                stmt.bindLong(5, value.getId());
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation raise an error instead of silently
                // skipping the row.
                return "UPDATE OR ABORT `receive_call` SET `receiveCallId` = ?,`callDate` = ?,`refContactId` = ?,`scheduleCode` = ? WHERE `receiveCallId` = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM call";
            }
        };
        // Shared statements are acquired for each call and must be released afterwards, so the
        // compiled statement can be handed out again.
        this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM receive_call WHERE receiveCallId = ?";
            }
        };
        this.deleteByScheduleStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM receive_call WHERE scheduleCode=?";
            }
        };
    }

    @Override
    public long insert(ReceiveCall receiveCall) {
        // The insert runs in its own transaction. setTransactionSuccessful must come before
        // endTransaction or the insert is rolled back. If the adapter throws, that call is skipped
        // and the row is discarded.
        this.db.beginTransaction();
        try {
            long insertionId = this.insertionAdapter.insertAndReturnId(receiveCall);
            this.db.setTransactionSuccessful();
            // The id is returned from inside try, but the finally block still ends the transaction
            // before the caller receives it.
            return insertionId;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteById(long id) {
        // The statement is acquired before the transaction and released last, after
        // endTransaction, so it is returned even if the delete throws.
        SupportSQLiteStatement stmt = this.deleteByIdStatement.acquire();
        this.db.beginTransaction();
        try {
            // Rebinding on each call replaces the id left on the reused statement. Deleting an id
            // that does not exist changes no rows and is not an error.
            stmt.bindLong(1, id);
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteByIdStatement.release(stmt);
        }
    }

    @Override
    public void deleteByScheduleCode(int scheduleCode) {
        SupportSQLiteStatement stmt = this.deleteByScheduleStatement.acquire();
        this.db.beginTransaction();
        try {
            // The int code widens to long for binding. Every row sharing that code is removed by
            // one statement; for example, three calls with code 5 all go.
            stmt.bindLong(1, (long) scheduleCode);
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteByScheduleStatement.release(stmt);
        }
    }

    @Override
    public LiveData<List<CallSchedule>> observeAll() {
        // The query has no parameters (count 0). It is acquired once per LiveData and re-run on
        // each recompute. The WHERE join drops calls whose refContactId matches no contact, and
        // the contact name is exposed as userName so the cursor reads it under that alias.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT receive_call.receiveCallId AS receiveCallId, name AS userName, profilePic, callDate, refContactId, scheduleCode from contact,receive_call WHERE  contact.contactId = receive_call.refContactId ORDER BY receive_call.callDate ASC", 0);
        return new ComputableLiveData() {
            // Held in a field because the tracker keeps only a weak reference. Without the field
            // the observer could be garbage-collected, and updates would stop.
            private InvalidationTracker.Observer observer;

            @Override
            protected Object compute() {
                // ComputableLiveData calls compute off the main thread when the data is first
                // observed and again after each invalidate().
                return loadSchedules();
            }

            protected List<CallSchedule> loadSchedules() {
                // Registered once so the data is recomputed when either table changes
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("contact", "receive_call") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the value stale, so compute runs again and the LiveData emits
                            // a fresh list.
                            invalidate();
                        }
                    };
                    ReceiveCallDaoImpl.this.db.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor _cursor = ReceiveCallDaoImpl.this.db.query(_statement);
                try {
                    int _cursorIndexOfReceiveCallId = _cursor.getColumnIndexOrThrow("receiveCallId");
                    int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
                    int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profilePic");
                    int _cursorIndexOfCallDate = _cursor.getColumnIndexOrThrow("callDate");
                    int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
                    int _cursorIndexOfScheduleCode = _cursor.getColumnIndexOrThrow("scheduleCode");
                    // getCount sizes the list up front. An empty join yields an empty list, never
                    // null.
                    List<CallSchedule> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        CallSchedule _item = new CallSchedule();
                        _item.setReceiveCallId(_cursor.getLong(_cursorIndexOfReceiveCallId));
                        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
                        _item.setProfilePic(_cursor.getString(_cursorIndexOfProfilePic));
                        _item.setCallDate(_cursor.getLong(_cursorIndexOfCallDate));
                        _item.setRefContactId(_cursor.getLong(_cursorIndexOfRefContactId));
                        _item.setScheduleCode(_cursor.getInt(_cursorIndexOfScheduleCode));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including when getColumnIndexOrThrow
                    // throws for a missing column.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to RoomSQLiteQuery only when this LiveData source is
                // garbage-collected, because compute may reuse it until then.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<Integer> observeMaxId() {
        // MAX over an empty table still yields one row, whose value is NULL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MAX(receiveCallId) FROM receive_call", 0);
        return new ComputableLiveData() {
            private InvalidationTracker.Observer observer;

            @Override
            protected Object compute() {
                return loadCount();
            }

            protected Integer loadCount() {
                if (this.observer == null) {
                    // Only receive_call is watched, because this query reads no other table.
                    this.observer = new InvalidationTracker.Observer("receive_call") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    ReceiveCallDaoImpl.this.db.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor _cursor = ReceiveCallDaoImpl.this.db.query(_statement);
                try {
                    Integer _result = null;
                    // moveToFirst guards against a missing row and isNull guards against the
                    // empty-table NULL, so the LiveData emits null rather than 0. With ids 3 and 7
                    // stored it emits 7.
                    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        _result = Integer.valueOf(_cursor.getInt(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }
}
