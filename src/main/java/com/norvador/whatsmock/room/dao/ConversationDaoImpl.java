/*
 * Stores and loads chat messages in the `conversation` table through the Room runtime. The
 * constructor builds the statement wrappers once, and each write method runs its statement between
 * beginTransaction, setTransactionSuccessful and endTransaction, so any exception skips the
 * success mark and the whole call is rolled back. Insert and update flatten a ChatMessage into
 * fourteen positional columns: enums and the date become numbers through the converter classes,
 * and booleans become 1 or 0. Reads run a SELECT filtered on refContactId and rebuild one
 * ChatMessage per row with the reverse conversions. observeMessages wraps the same mapping in a
 * ComputableLiveData that re-runs its bound query after each invalidation of the table.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.norvador.whatsmock.room.converters.Converters;
import com.norvador.whatsmock.room.converters.DateConverter;
import com.norvador.whatsmock.room.model.ChatMessage;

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
 * Room-style data access for the `conversation` table. Every write runs inside its own
 * transaction, and every read maps each row back into a ChatMessage.
 */
public class ConversationDaoImpl implements ConversationDao {
    /**
     * Shared by every method for transactions, queries and invalidation tracking; each adapter and
     * shared statement below is also built against it.
     */
    private final RoomDatabase database;

    /**
     * Prepares and binds the INSERT; insert uses it for one message and insertAll for a list.
     */
    private final EntityInsertionAdapter<ChatMessage> insertionAdapter;

    /**
     * Binds only the message id, so deletion matches on conversationId alone and ignores every
     * other field of the message.
     */
    private final EntityDeletionOrUpdateAdapter<ChatMessage> deletionAdapter;

    /**
     * Binds all fourteen columns and then the id again for the WHERE clause, fifteen parameters in
     * all.
     */
    private final EntityDeletionOrUpdateAdapter<ChatMessage> updateAdapter;

    /**
     * Reusable DELETE keyed on groupMemberId; deleteById acquires it and must release it after
     * each use.
     */
    private final SharedSQLiteStatement deleteStatement;

    public ConversationDaoImpl(RoomDatabase database) {
        this.database = database;
        // Each wrapper gets its SQL from createQuery when it first compiles a statement, not here
        // in the constructor.
        this.insertionAdapter = new EntityInsertionAdapter<ChatMessage>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of 0 in conversationId, so a message whose id
                // is still 0 is not saved under key 0; e.g. id 0 binds NULL while id 42 binds 42.
                // OR IGNORE skips a row that breaks a key or unique constraint instead of
                // throwing.
                return "INSERT OR IGNORE INTO `conversation`(`conversationId`,`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
                stmt.bindLong(1, value.getMessageId());
                // bindString does not take null, so a missing text is bound as SQL NULL through
                // its own branch.
                if (value.getText() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getText());
                }
                if (value.getMediaFile() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMediaFile());
                }
                final Integer _tmp;
                // A null result from the converter is stored as NULL rather than as a number.
                _tmp = Converters.fromMediaType(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }
                final Integer _tmp_1;
                _tmp_1 = Converters.fromMessageDirection(value.getDirection());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = Converters.fromDeliveryStatus(value.getStatus());
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_2);
                }
                final Long _tmp_3;
                // The date is stored as the Long the converter returns, and a null result stays
                // NULL.
                _tmp_3 = DateConverter.fromDate(value.getDate());
                if (_tmp_3 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_3);
                }
                // Duration is stored as text, not as a number, and may be NULL.
                if (value.getDuration() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDuration());
                }
                final int _tmp_4;
                // Booleans are stored as 1 for true and 0 for false; the readers below turn any
                // nonzero value back into true.
                _tmp_4 = value.isExtended() ? 1 : 0;
                stmt.bindLong(9, _tmp_4);
                // The contact id and group member id are bound with no null branch, so these two
                // columns always receive a number.
                stmt.bindLong(10, value.getContactId());
                stmt.bindLong(11, value.getGroupMemberId());
                final int _tmp_5;
                _tmp_5 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(12, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isStarred() ? 1 : 0;
                stmt.bindLong(13, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.isRemoved() ? 1 : 0;
                stmt.bindLong(14, _tmp_7);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
            @Override
            public String createQuery() {
                // Matches on the key column only; a message whose id is not in the table deletes
                // nothing.
                return "DELETE FROM `conversation` WHERE `conversationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
                stmt.bindLong(1, value.getMessageId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a uniqueness conflict caused by the new values removes the
                // conflicting row instead of failing the update.
                return "UPDATE OR REPLACE `conversation` SET `conversationId` = ?,`data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ? WHERE `conversationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
                stmt.bindLong(1, value.getMessageId());
                if (value.getText() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getText());
                }
                if (value.getMediaFile() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMediaFile());
                }
                final Integer _tmp;
                _tmp = Converters.fromMediaType(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }
                final Integer _tmp_1;
                _tmp_1 = Converters.fromMessageDirection(value.getDirection());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = Converters.fromDeliveryStatus(value.getStatus());
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_2);
                }
                final Long _tmp_3;
                _tmp_3 = DateConverter.fromDate(value.getDate());
                if (_tmp_3 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_3);
                }
                if (value.getDuration() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDuration());
                }
                final int _tmp_4;
                _tmp_4 = value.isExtended() ? 1 : 0;
                stmt.bindLong(9, _tmp_4);
                stmt.bindLong(10, value.getContactId());
                stmt.bindLong(11, value.getGroupMemberId());
                final int _tmp_5;
                _tmp_5 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(12, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isStarred() ? 1 : 0;
                stmt.bindLong(13, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.isRemoved() ? 1 : 0;
                stmt.bindLong(14, _tmp_7);
                // Parameter 15 is the WHERE id; it equals parameter 1, e.g. id 7 gives SET
                // conversationId = 7 ... WHERE conversationId = 7, so the row keeps its key.
                stmt.bindLong(15, value.getMessageId());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query;
                _query = "DELETE FROM conversation WHERE groupMemberId = ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(final ChatMessage message) {
        this.database.beginTransaction();
        try {
            final long _result;
            _result = this.insertionAdapter.insertAndReturnId(message);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<ChatMessage> messages) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(messages);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(final List<ChatMessage> messages) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handleMultiple(messages);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(final ChatMessage message) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateAll(final List<ChatMessage> messages) {
        this.database.beginTransaction();
        try {
            this.updateAdapter.handleMultiple(messages);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteById(final long messageId) {
        final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        this.database.beginTransaction();
        try {
            // The placeholder is bound on every call because the acquired statement can be handed
            // out again by later calls.
            _stmt.bindLong(1, messageId);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public List<ChatMessage> getMessagesByContactId(final int contactId) {
        // The query filters on refContactId, and the argument is the type parameter.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversation WHERE refContactId = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, contactId);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column indexes are resolved once before the loop; getColumnIndexOrThrow fails at
            // once if the result lacks any of these columns.
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("conversationId");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("data");
            final int _cursorIndexOfCaption = _cursor.getColumnIndexOrThrow("imageUrl");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("messageDirection");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("deliveryStatus");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("mediaLength");
            final int _cursorIndexOfForwarded = _cursor.getColumnIndexOrThrow("isExtended");
            final int _cursorIndexOfSendDelay = _cursor.getColumnIndexOrThrow("refContactId");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("groupMemberId");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("isDownloaded");
            final int _cursorIndexOfDelivered = _cursor.getColumnIndexOrThrow("isStarred");
            final int _cursorIndexOfPlayed = _cursor.getColumnIndexOrThrow("isRemoved");
            // getCount sizes the list up front so adding rows does not have to grow it.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfMessageId);
                _item.setMessageId(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfText);
                _item.setText(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfCaption);
                _item.setMediaFile(_tmp_2);
                final Integer _tmp_3;
                // isNull is checked first so that a NULL type reaches the converter as null
                // instead of being read as a number.
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfType);
                }
                _item.setType(Converters.toMediaType(_tmp_3));
                final Integer _tmp_5;
                // Direction, status and time get the same NULL check before their converters.
                if (_cursor.isNull(_cursorIndexOfDirection)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getInt(_cursorIndexOfDirection);
                }
                _item.setDirection(Converters.toMessageDirection(_tmp_5));
                final Integer _tmp_7;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
                }
                _item.setStatus(Converters.toDeliveryStatus(_tmp_7));
                final Long _tmp_9;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getLong(_cursorIndexOfDate);
                }
                _item.setDate(DateConverter.toDate(_tmp_9));
                final String _tmp_11;
                _tmp_11 = _cursor.getString(_cursorIndexOfDuration);
                _item.setDuration(_tmp_11);
                final boolean _tmp_12;
                final int _tmp_13;
                _tmp_13 = _cursor.getInt(_cursorIndexOfForwarded);
                // Any nonzero value reads as true; e.g. a stored 1 gives true and 0 gives false,
                // mirroring how the adapters write booleans.
                _tmp_12 = _tmp_13 != 0;
                _item.setExtended(_tmp_12);
                final long _tmp_14;
                _tmp_14 = _cursor.getLong(_cursorIndexOfSendDelay);
                _item.setContactId(_tmp_14);
                final long _tmp_15;
                _tmp_15 = _cursor.getLong(_cursorIndexOfSize);
                _item.setGroupMemberId(_tmp_15);
                final boolean _tmp_16;
                final int _tmp_17;
                _tmp_17 = _cursor.getInt(_cursorIndexOfRead);
                _tmp_16 = _tmp_17 != 0;
                _item.setDownloaded(_tmp_16);
                final boolean _tmp_18;
                final int _tmp_19;
                _tmp_19 = _cursor.getInt(_cursorIndexOfDelivered);
                _tmp_18 = _tmp_19 != 0;
                _item.setStarred(_tmp_18);
                final boolean _tmp_20;
                final int _tmp_21;
                _tmp_21 = _cursor.getInt(_cursorIndexOfPlayed);
                _tmp_20 = _tmp_21 != 0;
                _item.setRemoved(_tmp_20);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released even when mapping throws; the
            // statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<ChatMessage>> observeMessages(final long contactId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversation WHERE refContactId = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, contactId);
        return new ComputableLiveData<List<ChatMessage>>() {
            // Kept in a field because the tracker holds the observer only weakly; without this
            // reference it could be collected and updates would stop.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<ChatMessage> compute() {
                // Registered once so that changes to the table re-run the query
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("conversation") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the cached list stale so ComputableLiveData runs compute
                            // again.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // Each run reuses the statement bound once in observeMessages, so every recompute
                // filters on the same contact id.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("conversationId");
                    final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("data");
                    final int _cursorIndexOfCaption = _cursor.getColumnIndexOrThrow("imageUrl");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("messageDirection");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("deliveryStatus");
                    final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("time");
                    final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("mediaLength");
                    final int _cursorIndexOfForwarded = _cursor.getColumnIndexOrThrow("isExtended");
                    final int _cursorIndexOfSendDelay = _cursor.getColumnIndexOrThrow("refContactId");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("groupMemberId");
                    final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("isDownloaded");
                    final int _cursorIndexOfDelivered = _cursor.getColumnIndexOrThrow("isStarred");
                    final int _cursorIndexOfPlayed = _cursor.getColumnIndexOrThrow("isRemoved");
                    // A new list is built on every compute, so observers receive a fresh instance
                    // after each change.
                    final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ChatMessage _item;
                        _item = new ChatMessage();
                        final long _tmp;
                        _tmp = _cursor.getLong(_cursorIndexOfMessageId);
                        _item.setMessageId(_tmp);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfText);
                        _item.setText(_tmp_1);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfCaption);
                        _item.setMediaFile(_tmp_2);
                        final Integer _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getInt(_cursorIndexOfType);
                        }
                        _item.setType(Converters.toMediaType(_tmp_3));
                        final Integer _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfDirection)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getInt(_cursorIndexOfDirection);
                        }
                        _item.setDirection(Converters.toMessageDirection(_tmp_5));
                        final Integer _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfStatus)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
                        }
                        _item.setStatus(Converters.toDeliveryStatus(_tmp_7));
                        final Long _tmp_9;
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getLong(_cursorIndexOfDate);
                        }
                        _item.setDate(DateConverter.toDate(_tmp_9));
                        final String _tmp_11;
                        _tmp_11 = _cursor.getString(_cursorIndexOfDuration);
                        _item.setDuration(_tmp_11);
                        final boolean _tmp_12;
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfForwarded);
                        _tmp_12 = _tmp_13 != 0;
                        _item.setExtended(_tmp_12);
                        final long _tmp_14;
                        _tmp_14 = _cursor.getLong(_cursorIndexOfSendDelay);
                        _item.setContactId(_tmp_14);
                        final long _tmp_15;
                        _tmp_15 = _cursor.getLong(_cursorIndexOfSize);
                        _item.setGroupMemberId(_tmp_15);
                        final boolean _tmp_16;
                        final int _tmp_17;
                        _tmp_17 = _cursor.getInt(_cursorIndexOfRead);
                        _tmp_16 = _tmp_17 != 0;
                        _item.setDownloaded(_tmp_16);
                        final boolean _tmp_18;
                        final int _tmp_19;
                        _tmp_19 = _cursor.getInt(_cursorIndexOfDelivered);
                        _tmp_18 = _tmp_19 != 0;
                        _item.setStarred(_tmp_18);
                        final boolean _tmp_20;
                        final int _tmp_21;
                        _tmp_21 = _cursor.getInt(_cursorIndexOfPlayed);
                        _tmp_20 = _tmp_21 != 0;
                        _item.setRemoved(_tmp_20);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per compute; the statement stays bound for the
                    // next run.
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
