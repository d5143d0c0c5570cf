/*
 * Implements AutoConversationDao on a RoomDatabase, building each statement or adapter once in the
 * constructor and reusing it for every call. Each write binds an AutoConversationEntry's fields to
 * positional parameters and runs inside a transaction that is committed only if no exception
 * escapes. Type, direction and status pass through Converters, and the date passes through
 * DateConverter, so all four are stored as numbers. The read path runs its query lazily inside a
 * ComputableLiveData and maps each cursor row back into an entry with the inverse conversions. It
 * runs the query again whenever the database's invalidation tracker reports a change to
 * auto_conversation.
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

import com.norvador.whatsmock.room.converters.Converters;
import com.norvador.whatsmock.room.converters.DateConverter;
import com.norvador.whatsmock.room.model.AutoConversationEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class AutoConversationDaoImpl implements AutoConversationDao {
  /**
   * The database that every statement runs against; it also supplies the transactions and the
   * invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Prepares and binds the INSERT OR IGNORE statement used by insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAutoConversationEntry;

  /**
   * Deletes by primary key only, so only the entry's id matters to delete and deleteAll.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAutoConversationEntry;

  /**
   * Backs update and updateAll with the UPDATE OR REPLACE statement keyed on the entry's current
   * id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAutoConversationEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByGroupMemberId;

  /**
   * A shared statement that deleteById borrows with acquire and hands back with release on every
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public AutoConversationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAutoConversationEntry = new EntityInsertionAdapter<AutoConversationEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets the database assign the key: an
        // entry with getId() 0 gets a fresh id, while an entry with getId() 7 is stored as 7, or
        // skipped if 7 already exists.
        return "INSERT OR IGNORE INTO `auto_conversation`(`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`autoConversationId`,`conversationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntry value) {
        // Nullable string fields bind SQL NULL explicitly rather than passing null to bindString.
        if (value.getText() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getText());
        }
        if (value.getMediaFile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMediaFile());
        }
        final Integer _tmp;
        // Converters.toInteger gives the stored integer for the type; a null result is written as
        // NULL.
        _tmp = Converters.toInteger(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = Converters.toInteger(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = Converters.toInteger(value.getStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        final Long _tmp_3;
        // The date is stored as a Long timestamp from DateConverter; a null result stays NULL.
        _tmp_3 = DateConverter.toTimestamp(value.getDate());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_3);
        }
        if (value.getDuration() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDuration());
        }
        final int _tmp_4;
        // Booleans are stored as 1 or 0 and read back by comparing with 0.
        _tmp_4 = value.isExtended() ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        // These long values are bound with no null check, so each row always gets a number here.
        stmt.bindLong(9, value.getContactId());
        stmt.bindLong(10, value.getGroupMemberId());
        final int _tmp_5;
        _tmp_5 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(11, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(12, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(13, _tmp_7);
        // The id is bound at index 14, which the SQL wraps in nullif, so a value of 0 becomes an
        // assigned key.
        stmt.bindLong(14, value.getId());
        stmt.bindLong(15, value.getMessageId());
      }
    };
    this.__deletionAdapterOfAutoConversationEntry = new EntityDeletionOrUpdateAdapter<AutoConversationEntry>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `auto_conversation` WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntry value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAutoConversationEntry = new EntityDeletionOrUpdateAdapter<AutoConversationEntry>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values collide with another row's unique key, that row is
        // deleted so this row can be updated.
        return "UPDATE OR REPLACE `auto_conversation` SET `data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`autoConversationId` = ?,`conversationId` = ? WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntry value) {
        if (value.getText() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getText());
        }
        if (value.getMediaFile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMediaFile());
        }
        final Integer _tmp;
        _tmp = Converters.toInteger(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = Converters.toInteger(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = Converters.toInteger(value.getStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.getDate());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_3);
        }
        if (value.getDuration() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDuration());
        }
        final int _tmp_4;
        _tmp_4 = value.isExtended() ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        stmt.bindLong(9, value.getContactId());
        stmt.bindLong(10, value.getGroupMemberId());
        final int _tmp_5;
        _tmp_5 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(11, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(12, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(13, _tmp_7);
        stmt.bindLong(14, value.getId());
        stmt.bindLong(15, value.getMessageId());
        // Binds the entry's current id as the WHERE key; index 14 sets the same value, so this
        // update never changes a row's id.
        stmt.bindLong(16, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByGroupMemberId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_conversation WHERE groupMemberId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_conversation WHERE autoConversationId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final AutoConversationEntry entry) {
    // The transaction means a failure rolls back; endTransaction in finally commits only if
    // setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when IGNORE skipped the row.
      long _result = __insertionAdapterOfAutoConversationEntry.insertAndReturnId(entry);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AutoConversationEntry entry) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAutoConversationEntry.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<AutoConversationEntry> autoConversations) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entry inside this one transaction, so an exception
      // part-way rolls back the deletes already done.
      __deletionAdapterOfAutoConversationEntry.handleMultiple(autoConversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AutoConversationEntry item) {
    __db.beginTransaction();
    try {
      // handle binds the entry and runs the UPDATE; an entry whose id matches no row changes
      // nothing.
      __updateAdapterOfAutoConversationEntry.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<AutoConversationEntry> entries) {
    __db.beginTransaction();
    try {
      // Every entry is updated inside this single transaction, so the batch is committed only if
      // every update succeeds.
      __updateAdapterOfAutoConversationEntry.handleMultiple(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction, so it goes back to the shared slot even when execution throws.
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
  public LiveData<List<AutoConversationEntry>> getByContactId(long contactId) {
    final String _sql = "SELECT * FROM auto_conversation WHERE refContactId = ? ORDER BY autoConversationId ASC";
    // Acquires a pooled query with one bind slot; it is bound once here and reused by every
    // recomputation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactId);
    // ComputableLiveData runs compute on a background executor once the LiveData is observed, and
    // again after each invalidate.
    return new ComputableLiveData<List<AutoConversationEntry>>() {
      private Observer _observer;

      @Override
      protected List<AutoConversationEntry> compute() {
        // The observer is created and registered on the first compute only; later runs reuse it.
        if (_observer == null) {
          _observer = new Observer("auto_conversation") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate schedules a new compute, so observers get a fresh list after any write
              // to auto_conversation.
              invalidate();
            }
          };
          // The tracker holds only a weak reference, so registering here does not keep this
          // LiveData alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query; getColumnIndexOrThrow throws if
          // the result lacks a column.
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfMessageDirection = _cursor.getColumnIndexOrThrow("messageDirection");
          final int _cursorIndexOfDeliveryStatus = _cursor.getColumnIndexOrThrow("deliveryStatus");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfMediaLength = _cursor.getColumnIndexOrThrow("mediaLength");
          final int _cursorIndexOfExtended = _cursor.getColumnIndexOrThrow("isExtended");
          final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
          final int _cursorIndexOfGroupMemberId = _cursor.getColumnIndexOrThrow("groupMemberId");
          final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("isDownloaded");
          final int _cursorIndexOfStarred = _cursor.getColumnIndexOrThrow("isStarred");
          final int _cursorIndexOfRemoved = _cursor.getColumnIndexOrThrow("isRemoved");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("autoConversationId");
          final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
          // Presized to the row count, so the list does not grow while it is filled.
          final List<AutoConversationEntry> _result = new ArrayList<AutoConversationEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AutoConversationEntry _item;
            _item = new AutoConversationEntry();
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item.setText(_tmpData);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setMediaFile(_tmpImageUrl);
            final Integer _tmpType;
            // Nullable integer columns are checked with isNull first, so a NULL reaches the
            // converter as null instead of as a number.
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            _item.setType(Converters.toType(_tmpType));
            final Integer _tmpMessageDirection;
            if (_cursor.isNull(_cursorIndexOfMessageDirection)) {
              _tmpMessageDirection = null;
            } else {
              _tmpMessageDirection = _cursor.getInt(_cursorIndexOfMessageDirection);
            }
            _item.setDirection(Converters.toDirection(_tmpMessageDirection));
            final Integer _tmpDeliveryStatus;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmpDeliveryStatus = null;
            } else {
              _tmpDeliveryStatus = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _item.setStatus(Converters.toStatus(_tmpDeliveryStatus));
            final Long _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            }
            _item.setDate(DateConverter.toDate(_tmpTime));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setDuration(_tmpMediaLength);
            final boolean _tmpExtended;
            // Any nonzero stored value reads back as true.
            _tmpExtended = _cursor.getInt(_cursorIndexOfExtended) != 0;
            _item.setExtended(_tmpExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpDownloaded;
            _tmpDownloaded = _cursor.getInt(_cursorIndexOfDownloaded) != 0;
            _item.setDownloaded(_tmpDownloaded);
            final boolean _tmpStarred;
            _tmpStarred = _cursor.getInt(_cursorIndexOfStarred) != 0;
            _item.setStarred(_tmpStarred);
            final boolean _tmpRemoved;
            _tmpRemoved = _cursor.getInt(_cursorIndexOfRemoved) != 0;
            _item.setRemoved(_tmpRemoved);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            // The conversationId column maps to the entry's messageId, matching index 15 of the
            // insert.
            _item.setMessageId(_tmpConversationId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if a mapping step throws.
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
