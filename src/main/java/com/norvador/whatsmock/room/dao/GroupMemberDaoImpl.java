/*
 * Persists group members in the `group_member` table through the Room runtime. Statement adapters
 * are built once in the constructor, and each write runs between beginTransaction,
 * setTransactionSuccessful and endTransaction, so an exception rolls the call back. A row has four
 * columns: member id, owning contact id, name and color. observeByRefContactId exposes one
 * contact's members as LiveData that re-queries after each invalidation of the table, sorted by
 * member id.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.norvador.whatsmock.room.model.GroupMember;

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

public class GroupMemberDaoImpl implements GroupMemberDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<GroupMember> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<GroupMember> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<GroupMember> updateAdapter;

    private final SharedSQLiteStatement deleteStatement;

    public GroupMemberDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<GroupMember>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL rather than 0 for a member whose id is still 0; OR
                // IGNORE skips a row that conflicts with an existing key or unique constraint
                // instead of throwing.
                return "INSERT OR IGNORE INTO `group_member`(`groupMemberId`,`refContactId`,`name`,`color`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupMember value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getContactId());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                // Color is bound as a number with no null branch.
                stmt.bindLong(4, value.getColor());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<GroupMember>(database) {
            @Override
            public String createQuery() {
                // Matches on groupMemberId only; the other fields of the member play no part in
                // the delete.
                return "DELETE FROM `group_member` WHERE `groupMemberId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupMember value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<GroupMember>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw; inside updateAll that exception
                // skips setTransactionSuccessful, so the whole batch rolls back.
                return "UPDATE OR ABORT `group_member` SET `groupMemberId` = ?,`refContactId` = ?,`name` = ?,`color` = ? WHERE `groupMemberId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupMember value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getContactId());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                stmt.bindLong(4, value.getColor());
                // Parameter 5 repeats the id for the WHERE clause, so the key is set to its own
                // value and does not change.
                stmt.bindLong(5, value.getId());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query;
                _query = "DELETE FROM group_member where refContactId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final GroupMember member) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(member);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<GroupMember> members) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(members);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(final GroupMember member) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(member);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateAll(final List<GroupMember> members) {
        this.database.beginTransaction();
        try {
            this.updateAdapter.handleMultiple(members);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<GroupMember>> observeByRefContactId(final long contactId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM group_member where refContactId = ? ORDER BY groupMemberId ASC", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, contactId);
        return new ComputableLiveData<List<GroupMember>>() {
            // Kept in a field because the tracker holds the observer only weakly.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<GroupMember> compute() {
                // Registered once so that changes to the table re-run the query
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("group_member") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The statement bound once above is reused on every recompute.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfGroupMemberId = _cursor.getColumnIndexOrThrow("groupMemberId");
                    final int _cursorIndexOfRefContactId = _cursor.getColumnIndexOrThrow("refContactId");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
                    final List<GroupMember> _result = new ArrayList<GroupMember>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final GroupMember _item;
                        _item = new GroupMember();
                        final long _tmp;
                        _tmp = _cursor.getLong(_cursorIndexOfGroupMemberId);
                        _item.setId(_tmp);
                        final long _tmp_1;
                        _tmp_1 = _cursor.getLong(_cursorIndexOfRefContactId);
                        _item.setContactId(_tmp_1);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmp_2);
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfColor);
                        _item.setColor(_tmp_3);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement is released in finalize.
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
