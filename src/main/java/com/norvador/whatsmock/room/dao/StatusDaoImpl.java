/*
 * Stores and loads statuses and their entries through a RoomDatabase, joining contact data into
 * some reads. The constructor builds reusable insert, update and delete adapters and shared
 * statements, and each write method runs one of them inside its own transaction. Read methods
 * query the status table, turn each row into a StatusWithEntries, and gather one list per statusId
 * in an ArrayMap. loadStatusEntries then fills those lists with a second query in the same
 * transaction. The LiveData readers wrap this work in ComputableLiveData, which registers a table
 * observer and recomputes after writes to the tables it watches.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.converters.Converters;
import com.norvador.whatsmock.room.converters.DateConverter;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.room.model.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements StatusDao against the RoomDatabase passed in. The adapters and shared statements in
 * the final fields are made once in the constructor and reused across calls, so this object is
 * meant to live as long as the database it was built with.
 */
public class StatusDaoImpl implements StatusDao {
    private final RoomDatabase __db;
    /**
     * Inserts Status rows with INSERT OR IGNORE and is used only by insertStatus.
     */
    private final EntityInsertionAdapter __insertionAdapterOfStatus;
    /**
     * Inserts StatusEntry rows with INSERT OR REPLACE and is used only by insertEntry.
     */
    private final EntityInsertionAdapter __insertionAdapterOfStatusEntry;
    /**
     * Deletes one status_entry row by statusEntryId. Both deleteEntry and insertEntries run it.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStatusEntry;
    /**
     * Deletes one status row by statusId and is used only by deleteStatus.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStatus;
    /**
     * Rewrites every column of one status_entry row found by statusEntryId, and is used only by
     * updateEntry.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfStatusEntry;
    /**
     * Holds the compiled statement that deleteFriendStatuses runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Holds the compiled statement that deleteAllEntries runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearCache;

    /**
     * No SQL is compiled or run here. Each adapter and shared statement prepares its statement on
     * first acquire, so building this object costs only the allocations.
     */
    public StatusDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStatus = new EntityInsertionAdapter<Status>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Status value) {
                // Positions follow the placeholders in createQuery: 1 is statusId, 2 is time and 3
                // is refContactId. The id is bound without a null check, so an id of 0 reaches
                // nullif as 0.
                stmt.bindLong(1, value.getId());
                final Long _tmp;
                // createdAt is stored as the Long from DateConverter. When the converter yields
                // null, the branch below writes NULL rather than passing null to bindLong.
                _tmp = DateConverter.dateToTimestamp(value.getCreatedAt());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                // A null contactId is written as NULL. That NULL is what getMyStatus and
                // observeMyStatus select with IS NULL, and it is the kind of row that
                // deleteFriendStatuses leaves in place.
                if (value.getContactId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getContactId());
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns a statusId of 0 into NULL, so SQLite assigns a new rowid for
                // a Status whose id is still 0. INSERT OR IGNORE means a conflicting row is left
                // untouched, and insertAndReturnId then reports -1 rather than throwing.
                return "INSERT OR IGNORE INTO `status`(`statusId`,`time`,`refContactId`) VALUES (nullif(?, 0),?,?)";
            }
        };
        this.__insertionAdapterOfStatusEntry = new EntityInsertionAdapter<StatusEntry>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, StatusEntry value) {
                // Ten positions match the ten columns in createQuery, in the same order. Each
                // nullable field is checked first, so bindLong and bindString only ever receive
                // non-null values.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getStatusId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getStatusId());
                }
                if (value.getText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getText());
                }
                if (value.getImageName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImageName());
                }
                if (value.getFontPath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFontPath());
                }
                final Integer _tmp;
                // The entry type is turned into an Integer by Converters. loadStatusEntries
                // applies the reverse, Converters.toStatusEntryType, when it reads the type column
                // back.
                _tmp = Converters.fromStatusEntryType(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp);
                }
                // viewCount and bgColor are bound without a null check, and loadStatusEntries
                // reads them back with getInt.
                stmt.bindLong(7, value.getViewCount());
                stmt.bindLong(8, value.getBgColor());
                final int _tmp_1;
                // seen is stored as 1 or 0. loadStatusEntries treats any nonzero value as true, so
                // a stored 1 comes back as true and 0 as false.
                _tmp_1 = value.isSeen() ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                final Long _tmp_2;
                // The entry timestamp uses the same DateConverter mapping as Status.createdAt. A
                // null result goes to position 10 as NULL.
                _tmp_2 = DateConverter.dateToTimestamp(value.getTimestamp());
                if (_tmp_2 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, _tmp_2);
                }
            }

            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, when the new row clashes on a unique or primary key,
                // SQLite deletes the old row and inserts this one. insertEntry therefore
                // overwrites an existing entry with the same key instead of failing.
                return "INSERT OR REPLACE INTO `status_entry`(`statusEntryId`,`refStatusId`,`data`,`imageUrl`,`fontPath`,`type`,`viewCount`,`bgColor`,`seen`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfStatusEntry = new EntityDeletionOrUpdateAdapter<StatusEntry>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, StatusEntry value) {
                // Only the id is bound, and the other fields of the entry play no part in the
                // match. A null id binds NULL, and statusEntryId = NULL is not true for any row in
                // SQL, so such an entry deletes nothing.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `status_entry` WHERE `statusEntryId` = ?";
            }
        };
        this.__deletionAdapterOfStatus = new EntityDeletionOrUpdateAdapter<Status>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Status value) {
                // The match uses statusId alone. createdAt and contactId of the passed Status are
                // not consulted.
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `status` WHERE `statusId` = ?";
            }
        };
        this.__updateAdapterOfStatusEntry = new EntityDeletionOrUpdateAdapter<StatusEntry>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, StatusEntry value) {
                // Positions 1 to 10 are the SET values in the same order the insert adapter uses,
                // and position 11 is the key in the WHERE clause.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getStatusId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getStatusId());
                }
                if (value.getText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getText());
                }
                if (value.getImageName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImageName());
                }
                if (value.getFontPath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFontPath());
                }
                final Integer _tmp;
                _tmp = Converters.fromStatusEntryType(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp);
                }
                stmt.bindLong(7, value.getViewCount());
                stmt.bindLong(8, value.getBgColor());
                final int _tmp_1;
                _tmp_1 = value.isSeen() ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                final Long _tmp_2;
                _tmp_2 = DateConverter.dateToTimestamp(value.getTimestamp());
                if (_tmp_2 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, _tmp_2);
                }
                // The id is bound a second time for the WHERE clause, so the row is located by its
                // current statusEntryId, and that column is set to the same value. For an entry
                // with id 7, the statement is SET statusEntryId = 7, ... WHERE statusEntryId = 7.
                if (value.getId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.getId());
                }
            }

            @Override
            public String createQuery() {
                // With UPDATE OR ABORT, a constraint violation makes the statement throw. The
                // exception leaves updateEntry before setTransactionSuccessful, so the transaction
                // rolls back. An id that matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `status_entry` SET `statusEntryId` = ?,`refStatusId` = ?,`data` = ?,`imageUrl` = ?,`fontPath` = ?,`type` = ?,`viewCount` = ?,`bgColor` = ?,`seen` = ?,`time` = ? WHERE `statusEntryId` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only status rows linked to a contact are removed. Rows with a NULL refContactId
                // survive, and those are the rows that getMyStatus and observeMyStatus read.
                final String _query = "DELETE FROM status WHERE refContactId IS NOT NULL";
                return _query;
            }
        };
        this.__preparedStmtOfClearCache = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes all status_entry rows whatever status they point to. The status rows
                // themselves stay, so readers then see statuses whose entry lists are empty.
                final String _query = "DELETE FROM status_entry";
                return _query;
            }
        };
    }

    @Override
    public long insertStatus(Status status) {
        // The write runs between beginTransaction and a finally that calls endTransaction. If
        // insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the insert back.
        __db.beginTransaction();
        try {
            // Returns the rowid of the new row, or -1 when the IGNORE clause drops it. For a
            // Status with id 0, nullif lets SQLite choose the key, and the chosen rowid is what
            // comes back here.
            long _result = __insertionAdapterOfStatus.insertAndReturnId(status);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insertEntry(StatusEntry entry) {
        __db.beginTransaction();
        try {
            // Returns the rowid of the row that was written, whether it was a fresh insert or a
            // REPLACE of a clashing row.
            long _result = __insertionAdapterOfStatusEntry.insertAndReturnId(entry);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateEntry(StatusEntry entry) {
        __db.beginTransaction();
        try {
            // handle binds the entry and runs the UPDATE once. The count of changed rows that
            // handle returns is discarded, so callers cannot tell whether any row matched.
            __updateAdapterOfStatusEntry.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertEntries(List<StatusEntry> entries) {
        __db.beginTransaction();
        try {
            // All statements for the list share one transaction. An exception on any element skips
            // setTransactionSuccessful, and endTransaction then rolls back the rows already
            // handled. An empty list runs no statements and commits an empty transaction.
            __deletionAdapterOfStatusEntry.handleMultiple(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteStatus(Status status) {
        __db.beginTransaction();
        try {
            // Only the status row is deleted here. Its status_entry rows are not touched by this
            // method.
            __deletionAdapterOfStatus.handle(status);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteEntry(StatusEntry entry) {
        __db.beginTransaction();
        try {
            // Deletes by statusEntryId within its own transaction. An entry whose id is null
            // matches no row.
            __deletionAdapterOfStatusEntry.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteFriendStatuses() {
        // acquire hands out the shared compiled statement and creates it on first use. It must go
        // back through release in the finally block so later calls can reuse it instead of
        // compiling another.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, and this method does not
            // pass that number on.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction, whether or not the delete threw, so a failed call
            // does not keep the shared statement marked as in use.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteAllEntries() {
        // Follows the same acquire, transaction and release pattern as deleteFriendStatuses, using
        // the statement that clears status_entry.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearCache.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearCache.release(_stmt);
        }
    }

    @Override
    public LiveData<List<StatusWithEntries>> getAllStatuses() {
        // The LEFT JOIN keeps status rows that have a NULL refContactId or a refContactId with no
        // matching contact. For those rows contactName and contactImage come back NULL.
        final String _sql = "SELECT status.*,contact.name as contactName, contact.profilePic as contactImage FROM status LEFT JOIN contact ON status.refContactId=contact.contactId /*WHERE status.refContactId IS NOT NULL*/";
        // Takes a query object from Room's pool, sized for zero bind arguments. It is kept for the
        // life of the returned LiveData and goes back to the pool in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // ComputableLiveData runs compute on a background executor when the LiveData becomes
        // active and again after each invalidate call. getLiveData at the end returns the object
        // that callers observe.
        return new ComputableLiveData<List<StatusWithEntries>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<StatusWithEntries> compute() {
                // The observer is created on the first compute only. addWeakObserver holds it
                // weakly, so the _observer field is what keeps it reachable while this
                // ComputableLiveData exists.
                if (_observer == null) {
                    // A write to status_entry, status or contact marks the result stale.
                    // invalidate then schedules another compute, which reruns both the status
                    // query and the entries query.
                    _observer = new InvalidationTracker.Observer("status_entry","status","contact") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                List<StatusWithEntries> _result;
                // The status query and the entries query run in one transaction, so both see the
                // same database state. setTransactionSuccessful only ends it normally, since
                // nothing is written.
                __db.beginTransaction();
                try {
                    Cursor _cursor = __db.query(_statement);
                    try {
                        // This map collects one list per statusId. Each StatusWithEntries holds a
                        // reference to its list before the list is filled, and loadStatusEntries
                        // later appends StatusEntry rows into these same list objects.
                        final ArrayMap<Long, ArrayList<StatusEntry>> _collectionStatusEntry = new ArrayMap<Long, ArrayList<StatusEntry>>();
                        final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
                        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
                        final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
                        final int _cursorIndexOfContactName = _cursor.getColumnIndexOrThrow("contactName");
                        final int _cursorIndexOfContactImage = _cursor.getColumnIndexOrThrow("contactImage");
                        // Capacity comes from the row count. One StatusWithEntries is added per
                        // cursor row, in the order SQLite returns them, because the query has no
                        // ORDER BY.
                        _result = new ArrayList<StatusWithEntries>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final Status _item_1;
                            // A Status is built unless all three status columns are NULL. In
                            // that case the status is set to null on the item, while the contact
                            // fields are still read from the row.
                            if (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId)) {
                                _item_1 = null;
                            } else {
                                _item_1= new Status();
                                _item_1.setId(_cursor.getLong(_cursorIndexOfStatusId));
                                final Long _tmp;
                                if (_cursor.isNull(_cursorIndexOfTime)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(_cursorIndexOfTime);
                                }
                                // When time is NULL, DateConverter.fromTimestamp receives null
                                // rather than 0, so a missing time is not read as a timestamp of
                                // 0.
                                _item_1.setCreatedAt(DateConverter.fromTimestamp(_tmp));
                                final Long _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getLong(_cursorIndexOfRefContactId);
                                }
                                // A NULL refContactId stays null on the Status, which marks it as
                                // a status without a contact.
                                _item_1.setContactId(_tmp_1);
                            }
                            final StatusWithEntries _item;
                            _item = new StatusWithEntries();
                            final String _tmpContactName;
                            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
                            _item.setContactName(_tmpContactName);
                            final String _tmpContactImage;
                            _tmpContactImage = _cursor.getString(_cursorIndexOfContactImage);
                            _item.setContactImage(_tmpContactImage);
                            // Rows with a NULL statusId get no list at all, so getStatusEntries
                            // stays at whatever StatusWithEntries defaults to rather than an empty list.
                            if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                                final Long _tmpKey;
                                _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                                // The list is looked up before a new one is made, so if the same
                                // statusId appears in more than one row, those items share one
                                // list and loadStatusEntries fills it once. For example, two rows
                                // with statusId 4 would both hold the list stored under key 4.
                                ArrayList<StatusEntry> _tmpMessageCollection = _collectionStatusEntry.get(_tmpKey);
                                if (_tmpMessageCollection == null) {
                                    _tmpMessageCollection = new ArrayList<StatusEntry>();
                                    _collectionStatusEntry.put(_tmpKey, _tmpMessageCollection);
                                }
                                _item.setStatusEntries(_tmpMessageCollection);
                            }
                            // The status is set last and may be null when the row had no status
                            // columns. Callers reading getStatus must allow for that.
                            _item.setStatus(_item_1);
                            _result.add(_item);
                        }
                        // Runs after the loop so that all statusIds are in the map before the IN
                        // query. Entries are appended to the lists the items already reference, so
                        // _result needs no further changes.
                        loadStatusEntries(_collectionStatusEntry);
                        __db.setTransactionSuccessful();
                    } finally {
                        // The cursor is closed before endTransaction in the outer finally, whether
                        // the loop finished or threw.
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
                return _result;
            }

            // The pooled query is returned only when this ComputableLiveData is garbage collected,
            // because compute may run again at any time and needs the query object.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<List<StatusWithEntries>> getFriendStatuses() {
        // This is the same query as getAllStatuses except for the WHERE clause, which drops status
        // rows without a contact.
        final String _sql = "SELECT status.*,contact.name as contactName, contact.profilePic as contactImage FROM status LEFT JOIN contact ON status.refContactId=contact.contactId WHERE status.refContactId IS NOT NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<StatusWithEntries>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<StatusWithEntries> compute() {
                if (_observer == null) {
                    // contact is watched as well as the status tables, because contactName and
                    // contactImage in each item come from that table.
                    _observer = new InvalidationTracker.Observer("status_entry","status","contact") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                List<StatusWithEntries> _result;
                __db.beginTransaction();
                try {
                    Cursor _cursor = __db.query(_statement);
                    try {
                        final ArrayMap<Long, ArrayList<StatusEntry>> _collectionStatusEntry = new ArrayMap<Long, ArrayList<StatusEntry>>();
                        final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
                        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
                        final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
                        final int _cursorIndexOfContactName = _cursor.getColumnIndexOrThrow("contactName");
                        final int _cursorIndexOfContactImage = _cursor.getColumnIndexOrThrow("contactImage");
                        // The WHERE clause leaves only rows with a contact, so every item built
                        // here carries a non-null contactId in its Status.
                        _result = new ArrayList<StatusWithEntries>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final Status _item_1;
                            if (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId)) {
                                _item_1 = null;
                            } else {
                                _item_1= new Status();
                                _item_1.setId(_cursor.getLong(_cursorIndexOfStatusId));
                                final Long _tmp;
                                if (_cursor.isNull(_cursorIndexOfTime)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(_cursorIndexOfTime);
                                }
                                _item_1.setCreatedAt(DateConverter.fromTimestamp(_tmp));
                                final Long _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getLong(_cursorIndexOfRefContactId);
                                }
                                _item_1.setContactId(_tmp_1);
                            }
                            final StatusWithEntries _item;
                            _item = new StatusWithEntries();
                            final String _tmpContactName;
                            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
                            _item.setContactName(_tmpContactName);
                            final String _tmpContactImage;
                            _tmpContactImage = _cursor.getString(_cursorIndexOfContactImage);
                            _item.setContactImage(_tmpContactImage);
                            if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                                final Long _tmpKey;
                                _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                                ArrayList<StatusEntry> _tmpMessageCollection = _collectionStatusEntry.get(_tmpKey);
                                if (_tmpMessageCollection == null) {
                                    _tmpMessageCollection = new ArrayList<StatusEntry>();
                                    _collectionStatusEntry.put(_tmpKey, _tmpMessageCollection);
                                }
                                _item.setStatusEntries(_tmpMessageCollection);
                            }
                            _item.setStatus(_item_1);
                            _result.add(_item);
                        }
                        // Fills the entry lists collected above with one batched query, exactly as
                        // in getAllStatuses.
                        loadStatusEntries(_collectionStatusEntry);
                        __db.setTransactionSuccessful();
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
                return _result;
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<StatusWithEntries> getStatus(Long id) {
        // A null id binds NULL, and statusId = NULL is not true for any row, so the LiveData then
        // emits null.
        final String _sql = "SELECT status.*,contact.name as contactName, contact.profilePic as contactImage FROM status LEFT JOIN contact ON status.refContactId=contact.contactId WHERE statusId = ?";
        // The single argument is bound once, here. Each recompute reuses the same bound query, so
        // observing a different id needs a new call to getStatus.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, id);
        }
        return new ComputableLiveData<StatusWithEntries>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected StatusWithEntries compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("status_entry","status","contact") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                StatusWithEntries _result;
                __db.beginTransaction();
                try {
                    Cursor _cursor = __db.query(_statement);
                    try {
                        final ArrayMap<Long, ArrayList<StatusEntry>> _collectionStatusEntry = new ArrayMap<Long, ArrayList<StatusEntry>>();
                        final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
                        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
                        final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
                        final int _cursorIndexOfContactName = _cursor.getColumnIndexOrThrow("contactName");
                        final int _cursorIndexOfContactImage = _cursor.getColumnIndexOrThrow("contactImage");
                        // Only the first cursor row becomes the result, and any further rows are
                        // ignored. When no row matches, the result is null.
                        if(_cursor.moveToFirst()) {
                            final Status _item_1;
                            if (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId)) {
                                _item_1 = null;
                            } else {
                                _item_1= new Status();
                                _item_1.setId(_cursor.getLong(_cursorIndexOfStatusId));
                                final Long _tmp;
                                if (_cursor.isNull(_cursorIndexOfTime)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(_cursorIndexOfTime);
                                }
                                _item_1.setCreatedAt(DateConverter.fromTimestamp(_tmp));
                                final Long _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getLong(_cursorIndexOfRefContactId);
                                }
                                _item_1.setContactId(_tmp_1);
                            }
                            final StatusWithEntries _item;
                            _item = new StatusWithEntries();
                            final String _tmpContactName;
                            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
                            _item.setContactName(_tmpContactName);
                            final String _tmpContactImage;
                            _tmpContactImage = _cursor.getString(_cursorIndexOfContactImage);
                            _item.setContactImage(_tmpContactImage);
                            if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                                final Long _tmpKey;
                                _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                                ArrayList<StatusEntry> _tmpMessageCollection = _collectionStatusEntry.get(_tmpKey);
                                if (_tmpMessageCollection == null) {
                                    _tmpMessageCollection = new ArrayList<StatusEntry>();
                                    _collectionStatusEntry.put(_tmpKey, _tmpMessageCollection);
                                }
                                _item.setStatusEntries(_tmpMessageCollection);
                            }
                            _item.setStatus(_item_1);
                            _result = _item;
                        } else {
                            _result = null;
                        }
                        // Called even when no row matched. The map is then empty and
                        // loadStatusEntries returns without querying.
                        loadStatusEntries(_collectionStatusEntry);
                        __db.setTransactionSuccessful();
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
                return _result;
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public StatusWithEntries getMyStatus() {
        // This read is synchronous and runs on the caller's thread, with no LiveData and no
        // observer. There is no contact join, so only the three status columns are read and the
        // contact fields of the item stay unset.
        final String _sql = "SELECT * FROM status WHERE refContactId IS NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.beginTransaction();
        try {
            Cursor _cursor = __db.query(_statement);
            try {
                final ArrayMap<Long, ArrayList<StatusEntry>> _collectionStatusEntry = new ArrayMap<Long, ArrayList<StatusEntry>>();
                final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
                final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
                final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
                final StatusWithEntries _result;
                // If several rows have a NULL refContactId, only the first one the cursor returns
                // is used.
                if(_cursor.moveToFirst()) {
                    final Status _item_1;
                    // Every row this query returns has a NULL refContactId, so a Status is built
                    // whenever statusId or time is non-NULL.
                    if (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId)) {
                        _item_1 = null;
                    } else {
                        _item_1= new Status();
                        _item_1.setId(_cursor.getLong(_cursorIndexOfStatusId));
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfTime)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTime);
                        }
                        _item_1.setCreatedAt(DateConverter.fromTimestamp(_tmp));
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfRefContactId);
                        }
                        _item_1.setContactId(_tmp_1);
                    }
                    final StatusWithEntries _item;
                    _item = new StatusWithEntries();
                    if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                        final Long _tmpKey;
                        _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                        ArrayList<StatusEntry> _tmpMessageCollection = _collectionStatusEntry.get(_tmpKey);
                        if (_tmpMessageCollection == null) {
                            _tmpMessageCollection = new ArrayList<StatusEntry>();
                            _collectionStatusEntry.put(_tmpKey, _tmpMessageCollection);
                        }
                        _item.setStatusEntries(_tmpMessageCollection);
                    }
                    _item.setStatus(_item_1);
                    _result = _item;
                } else {
                    _result = null;
                }
                loadStatusEntries(_collectionStatusEntry);
                __db.setTransactionSuccessful();
                // Returning inside the try still runs both finally blocks. The cursor closes and
                // the pooled query is released, and then endTransaction commits.
                return _result;
            } finally {
                _cursor.close();
                // Unlike the LiveData readers, this method uses the query once, so it goes back to
                // the pool straight away.
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<StatusWithEntries> observeMyStatus() {
        // This runs the same query as getMyStatus but as LiveData. The observer watches only
        // status_entry and status, because no contact column is read.
        final String _sql = "SELECT * FROM status WHERE refContactId IS NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<StatusWithEntries>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected StatusWithEntries compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("status_entry","status") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                StatusWithEntries _result;
                __db.beginTransaction();
                try {
                    Cursor _cursor = __db.query(_statement);
                    try {
                        final ArrayMap<Long, ArrayList<StatusEntry>> _collectionStatusEntry = new ArrayMap<Long, ArrayList<StatusEntry>>();
                        final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
                        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
                        final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
                        // The same single-row rule as getMyStatus applies. Only the first
                        // contact-less status is emitted, or null when there is none.
                        if(_cursor.moveToFirst()) {
                            final Status _item_1;
                            if (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId)) {
                                _item_1 = null;
                            } else {
                                _item_1= new Status();
                                _item_1.setId(_cursor.getLong(_cursorIndexOfStatusId));
                                final Long _tmp;
                                if (_cursor.isNull(_cursorIndexOfTime)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(_cursorIndexOfTime);
                                }
                                _item_1.setCreatedAt(DateConverter.fromTimestamp(_tmp));
                                final Long _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getLong(_cursorIndexOfRefContactId);
                                }
                                _item_1.setContactId(_tmp_1);
                            }
                            final StatusWithEntries _item;
                            _item = new StatusWithEntries();
                            if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                                final Long _tmpKey;
                                _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                                ArrayList<StatusEntry> _tmpMessageCollection = _collectionStatusEntry.get(_tmpKey);
                                if (_tmpMessageCollection == null) {
                                    _tmpMessageCollection = new ArrayList<StatusEntry>();
                                    _collectionStatusEntry.put(_tmpKey, _tmpMessageCollection);
                                }
                                _item.setStatusEntries(_tmpMessageCollection);
                            }
                            _item.setStatus(_item_1);
                            _result = _item;
                        } else {
                            _result = null;
                        }
                        // The lists attached above are filled here before the value is emitted.
                        // Observers therefore receive the status with its entries already loaded.
                        loadStatusEntries(_collectionStatusEntry);
                        __db.setTransactionSuccessful();
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
                return _result;
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public StatusWithEntries getStatusByContactId(Long id) {
        // A null id binds NULL, and refContactId = NULL is not true for any row, so this returns
        // null rather than the contact-less status. getMyStatus covers that case with IS NULL.
        final String _sql = "SELECT * FROM status WHERE refContactId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            Cursor _cursor = __db.query(_statement);
            try {
                final ArrayMap<Long, ArrayList<StatusEntry>> _collectionStatusEntry = new ArrayMap<Long, ArrayList<StatusEntry>>();
                final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
                final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
                final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
                final StatusWithEntries _result;
                // Only the first status for the contact is returned. Other rows with the same
                // refContactId are ignored.
                if(_cursor.moveToFirst()) {
                    final Status _item_1;
                    if (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId)) {
                        _item_1 = null;
                    } else {
                        _item_1= new Status();
                        _item_1.setId(_cursor.getLong(_cursorIndexOfStatusId));
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfTime)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTime);
                        }
                        _item_1.setCreatedAt(DateConverter.fromTimestamp(_tmp));
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfRefContactId);
                        }
                        _item_1.setContactId(_tmp_1);
                    }
                    final StatusWithEntries _item;
                    _item = new StatusWithEntries();
                    if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                        final Long _tmpKey;
                        _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                        ArrayList<StatusEntry> _tmpMessageCollection = _collectionStatusEntry.get(_tmpKey);
                        if (_tmpMessageCollection == null) {
                            _tmpMessageCollection = new ArrayList<StatusEntry>();
                            _collectionStatusEntry.put(_tmpKey, _tmpMessageCollection);
                        }
                        _item.setStatusEntries(_tmpMessageCollection);
                    }
                    _item.setStatus(_item_1);
                    _result = _item;
                } else {
                    _result = null;
                }
                // Entries are loaded for the one statusId found, inside the same transaction as
                // the status query.
                loadStatusEntries(_collectionStatusEntry);
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Appends to the lists in _map the status_entry rows whose refStatusId is one of the map's
     * keys, with one IN query per batch. It neither clears the lists nor opens a transaction, so
     * callers collect all keys first and run it inside their own read transaction.
     */
    private void loadStatusEntries(ArrayMap<Long, ArrayList<StatusEntry>> _map) {
        Set<Long> __mapKeySet = _map.keySet();
        // An empty map means no status rows were read, so no query is issued.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Large key sets are loaded in batches of at most 999 bind arguments.
        if (_map.size() > 999) {
            // With 2,500 keys, the loop calls this method again with 999 keys, then 999, then the
            // remaining 502. Each inner map holds the same list objects as _map, so entries added
            // during a batch reach the caller's items.
            ArrayMap<Long, ArrayList<StatusEntry>> _tmpInnerMap = new ArrayMap<Long, ArrayList<StatusEntry>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // _tmpIndex counts the keys in the current batch, and _mapIndex walks _map by
                // position. Once 999 keys are in the batch, it is loaded and a fresh map is
                // started.
                if (_tmpIndex == 999) {
                    loadStatusEntries(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<Long, ArrayList<StatusEntry>>(999);
                    _tmpIndex = 0;
                }
            }
            // Loads the final partial batch. When the key count is an exact multiple of 999,
            // _tmpIndex is 0 here and nothing more is queried.
            if (_tmpIndex > 0) {
                loadStatusEntries(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `statusEntryId`,`refStatusId`,`data`,`imageUrl`,`fontPath`,`type`,`viewCount`,`bgColor`,`seen`,`time` FROM `status_entry` WHERE `refStatusId` IN (");
        final int _inputSize = __mapKeySet.size();
        // appendPlaceholders writes one question mark per key, separated by commas, so three keys
        // give IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The keys are the only arguments, so the argument count equals the number of
        // placeholders.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound in key-set order. IN does not depend on order, so any order works. A null
        // key would bind NULL, which IN does not match.
        for (Long _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        final Cursor _cursor = __db.query(_stmt);
        try {
            // getColumnIndex returns -1 instead of throwing when the column is absent. In that
            // case no entries are attached and the lists stay as they were.
            final int _itemKeyIndex = _cursor.getColumnIndex("refStatusId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfStatusEntryId = _cursor.getColumnIndexOrThrow("statusEntryId");
            final int _cursorIndexOfRefStatusId = _cursor.getColumnIndexOrThrow("refStatusId");
            final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
            final int _cursorIndexOfFontPath = _cursor.getColumnIndexOrThrow("fontPath");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
            final int _cursorIndexOfBgColor = _cursor.getColumnIndexOrThrow("bgColor");
            final int _cursorIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            while(_cursor.moveToNext()) {
                // A row with a NULL refStatusId is skipped because it has no key to file it under.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final Long _tmpKey = _cursor.getLong(_itemKeyIndex);
                    // ArrayMap compares keys with equals, so the boxed Long read here finds the
                    // list stored under an equal Long from the status query. A key not in the map
                    // is skipped.
                    ArrayList<StatusEntry> _tmpMessageCollection = _map.get(_tmpKey);
                    if (_tmpMessageCollection != null) {
                        final StatusEntry _item_1;
                        _item_1 = new StatusEntry();
                        final Long _tmpStatusEntryId;
                        if (_cursor.isNull(_cursorIndexOfStatusEntryId)) {
                            _tmpStatusEntryId = null;
                        } else {
                            _tmpStatusEntryId = _cursor.getLong(_cursorIndexOfStatusEntryId);
                        }
                        _item_1.setId(_tmpStatusEntryId);
                        final Long _tmpRefStatusId;
                        if (_cursor.isNull(_cursorIndexOfRefStatusId)) {
                            _tmpRefStatusId = null;
                        } else {
                            _tmpRefStatusId = _cursor.getLong(_cursorIndexOfRefStatusId);
                        }
                        _item_1.setStatusId(_tmpRefStatusId);
                        final String _tmpData;
                        // The column data fills text and imageUrl fills imageName. The Java
                        // property names differ from the column names.
                        _tmpData = _cursor.getString(_cursorIndexOfData);
                        _item_1.setText(_tmpData);
                        final String _tmpImageUrl;
                        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                        _item_1.setImageName(_tmpImageUrl);
                        final String _tmpFontPath;
                        _tmpFontPath = _cursor.getString(_cursorIndexOfFontPath);
                        _item_1.setFontPath(_tmpFontPath);
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfType);
                        }
                        // A NULL type column gives Converters.toStatusEntryType a null to map,
                        // matching the NULL the insert and update adapters write for a null type.
                        _item_1.setType(Converters.toStatusEntryType(_tmp));
                        final int _tmpViewCount;
                        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
                        _item_1.setViewCount(_tmpViewCount);
                        final int _tmpBgColor;
                        _tmpBgColor = _cursor.getInt(_cursorIndexOfBgColor);
                        _item_1.setBgColor(_tmpBgColor);
                        final boolean _tmpSeen;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfSeen);
                        // Any nonzero stored value counts as seen, matching the 1 or 0 written by
                        // the adapters.
                        _tmpSeen = _tmp_2 != 0;
                        _item_1.setSeen(_tmpSeen);
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfTime)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfTime);
                        }
                        // A NULL time column becomes a null Date, not a timestamp of 0.
                        _item_1.setTimestamp(DateConverter.fromTimestamp(_tmp_3));
                        // Entries are appended in cursor order, which the IN query does not fix. A
                        // list therefore ends up holding its entries in whatever order SQLite
                        // returned them.
                        _tmpMessageCollection.add(_item_1);
                    }
                }
            }
        } finally {
            // The cursor is closed even if building an entry throws, and the exception then
            // propagates to the caller's transaction, which ends without being marked successful.
            _cursor.close();
        }
    }
}
