/*
 * Implements CallDao on a RoomDatabase. insert and both delete queries each run in their own
 * transaction, committed only when no exception escapes. The two delete statements are shared
 * statements that are acquired and released on each call. getCallLogs returns LiveData that lazily
 * runs the join between call and contact and builds a CallLog per row, with DateConverter turning
 * the stored timestamp back into a Date. It recomputes whenever either table changes.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.room.converters.DateConverter;
import com.norvador.whatsmock.room.model.CallRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class CallDaoImpl implements CallDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCallRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCallRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCallRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public CallDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallRecord = new EntityInsertionAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) makes a callId of 0 bind as NULL so the database assigns the key; a nonzero
        // callId is inserted as given, or skipped on conflict.
        return "INSERT OR IGNORE INTO `call`(`callId`,`callDate`,`refContactId`,`callStatus`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        // Indexes 1 to 4 follow the column order callId, callDate, refContactId, callStatus.
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        // A null date converts to a null timestamp and is stored as NULL.
        _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getContactId());
        stmt.bindLong(4, value.getCallStatus());
      }
    };
    this.__deletionAdapterOfCallRecord = new EntityDeletionOrUpdateAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `call` WHERE `callId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCallRecord = new EntityDeletionOrUpdateAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `call` SET `callId` = ?,`callDate` = ?,`refContactId` = ?,`callStatus` = ? WHERE `callId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getContactId());
        stmt.bindLong(4, value.getCallStatus());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM call";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM call WHERE callId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final CallRecord item) {
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when IGNORE skipped the row.
      long _result = __insertionAdapterOfCallRecord.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before beginTransaction and released in finally after endTransaction, so the shared
    // statement is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Takes no parameters and removes every row of call in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(final long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CallLog>> getCallLogs() {
    final String _sql = "SELECT call.callId AS callId, name AS userName, profilePic, callDate, refContactId, callStatus as status from contact,call WHERE  contact.contactId = call.refContactId ORDER BY call.callId DESC LIMIT 50";
    // Zero bind arguments, since the query has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<CallLog>>() {
      private Observer _observer;

      @Override
      protected List<CallLog> compute() {
        if (_observer == null) {
          // Watches both tables because the query reads both, so renaming a contact also makes the
          // call log emit again.
          _observer = new Observer("contact","call") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Weak registration, so the tracker does not keep this LiveData alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCallId = _cursor.getColumnIndexOrThrow("callId");
          final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
          final int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profilePic");
          final int _cursorIndexOfCallDate = _cursor.getColumnIndexOrThrow("callDate");
          final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          // The LIMIT caps the list at 50 entries.
          final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallLog _item;
            _item = new CallLog();
            final long _tmpCallId;
            _tmpCallId = _cursor.getLong(_cursorIndexOfCallId);
            _item.setCallId(_tmpCallId);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            _item.setUserName(_tmpUserName);
            final String _tmpProfilePic;
            _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            _item.setProfilePic(_tmpProfilePic);
            final Date _tmpCallDate;
            final Long _tmp;
            // A NULL callDate passes to DateConverter as null rather than being read as 0.
            if (_cursor.isNull(_cursorIndexOfCallDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCallDate);
            }
            _tmpCallDate = DateConverter.toDate(_tmp);
            _item.setCallDate(_tmpCallDate);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final int _tmpStatus;
            // status is the alias of callStatus from the SELECT.
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor even if building a CallLog throws.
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
