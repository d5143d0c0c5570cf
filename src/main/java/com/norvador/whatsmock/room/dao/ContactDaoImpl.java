/*
 * Hand-written Room data access for contacts, built to match what Room generates. The constructor
 * prepares one insert, delete, update and delete-all statement; the insert and update adapters
 * fill their parameters through bindContact, and every read turns cursor rows back into Contact
 * objects through readContact. One-shot reads release their statement at once, while the observe
 * and getContact methods wrap theirs in LiveQuery, which re-runs the query whenever Room's
 * invalidation tracker reports a change to a watched table. Each write runs in its own
 * transaction.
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
import android.database.Cursor;

import com.norvador.whatsmock.models.ChatItem;
import com.norvador.whatsmock.room.converters.Converters;
import com.norvador.whatsmock.room.converters.DateConverter;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data access for the `contact` table of the version 3 schema. Contact fields map to columns as:
 * phone=number, lastSeen=lastUpdated, presence=onlineStatus, unread=unreadCount, group=isGroup;
 * the selected flag is a screen-only selection mark and is not stored.
 */
public class ContactDaoImpl implements ContactDao {
    /**
     * The column order here fixes the parameter indexes 1 to 12 used by bindContact, so both must
     * change together.
     */
    private static final String COLUMNS = "`contactId`,`name`,`number`,`about`,`aboutDate`,`lastUpdated`,`onlineStatus`,`profilePic`,`wallpaper`,`customStatus`,`unreadCount`,`isGroup`";

    private final RoomDatabase database;

    private final EntityInsertionAdapter<Contact> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<Contact> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<Contact> updateAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public ContactDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Contact>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL so SQLite picks a new contactId; with OR
                // IGNORE, a row whose id already exists is left untouched instead of raising an
                // error.
                return "INSERT OR IGNORE INTO `contact`(" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contact value) {
                bindContact(stmt, value);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Contact>(database) {
            @Override
            public String createQuery() {
                // Only the id is bound, so the other fields of the passed Contact play no part in
                // the delete.
                return "DELETE FROM `contact` WHERE `contactId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contact value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Contact>(database) {
            @Override
            public String createQuery() {
                // contactId is set to the same id the WHERE clause matches; on a constraint
                // conflict OR REPLACE removes the conflicting row rather than failing.
                return "UPDATE OR REPLACE `contact` SET `contactId` = ?,`name` = ?,`number` = ?,`about` = ?,`aboutDate` = ?,`lastUpdated` = ?,`onlineStatus` = ?,`profilePic` = ?,`wallpaper` = ?,`customStatus` = ?,`unreadCount` = ?,`isGroup` = ? WHERE `contactId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contact value) {
                bindContact(stmt, value);
                // Index 13 is the WHERE parameter and must be bound after bindContact has filled
                // indexes 1 to 12.
                stmt.bindLong(13, value.getId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM contact";
            }
        };
    }

    /**
     * Android's bindString does not accept null, so a null value is bound as SQL NULL instead.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Presence is stored as its enum ordinal, or NULL when absent, and the group flag as 1 or 0,
     * matching how readContact decodes them.
     */
    private static void bindContact(SupportSQLiteStatement stmt, Contact value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getName());
        bindString(stmt, 3, value.getPhone());
        bindString(stmt, 4, value.getAbout());
        bindString(stmt, 5, value.getAboutDate());
        stmt.bindLong(6, value.getLastSeen());
        if (value.getPresence() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindLong(7, value.getPresence().ordinal());
        }
        bindString(stmt, 8, value.getProfilePic());
        bindString(stmt, 9, value.getWallpaper());
        bindString(stmt, 10, value.getCustomStatus());
        stmt.bindLong(11, value.getUnread());
        stmt.bindLong(12, value.isGroup() ? 1 : 0);
    }

    /**
     * Columns are found by name, so the same reader works both for SELECT * and for the summary
     * query, whose extra last* columns it skips; a missing column throws IllegalArgumentException.
     */
    private static Contact readContact(Cursor cursor) {
        Contact contact = new Contact();
        contact.setId(cursor.getLong(cursor.getColumnIndexOrThrow("contactId")));
        contact.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        contact.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("number")));
        contact.setAbout(cursor.getString(cursor.getColumnIndexOrThrow("about")));
        contact.setAboutDate(cursor.getString(cursor.getColumnIndexOrThrow("aboutDate")));
        contact.setLastSeen(cursor.getLong(cursor.getColumnIndexOrThrow("lastUpdated")));
        int presence = cursor.getColumnIndexOrThrow("onlineStatus");
        // A NULL onlineStatus reads back as a null presence rather than the ordinal 0 value.
        contact.setPresence(cursor.isNull(presence) ? null : Contact.PresenceStatus.fromOrdinal(cursor.getInt(presence)));
        contact.setProfilePic(cursor.getString(cursor.getColumnIndexOrThrow("profilePic")));
        contact.setWallpaper(cursor.getString(cursor.getColumnIndexOrThrow("wallpaper")));
        contact.setCustomStatus(cursor.getString(cursor.getColumnIndexOrThrow("customStatus")));
        contact.setUnread(cursor.getInt(cursor.getColumnIndexOrThrow("unreadCount")));
        // Any non-zero value counts as a group.
        contact.setGroup(cursor.getInt(cursor.getColumnIndexOrThrow("isGroup")) != 0);
        return contact;
    }

    /**
     * The cursor is always closed here, but the statement is not; its caller releases it, or
     * LiveQuery does when collected.
     */
    private List<Contact> queryContacts(RoomSQLiteQuery statement) {
        final Cursor cursor = database.query(statement);
        try {
            final List<Contact> result = new ArrayList<Contact>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(readContact(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Re-runs compute whenever one of the given tables changes, like Room's generated live
     * queries; the statement is released when the LiveData is collected.
     */
    private abstract class LiveQuery<T> extends ComputableLiveData<T> {
        private final RoomSQLiteQuery statement;
        private final String[] tables;
        /**
         * Created on the first compute and kept in this field because the tracker holds it only
         * weakly; without the field it could be collected and updates would stop.
         */
        private InvalidationTracker.Observer observer;

        LiveQuery(RoomSQLiteQuery statement, String... tables) {
            this.statement = statement;
            this.tables = tables;
        }

        abstract T read(RoomSQLiteQuery statement);

        @Override
        protected T compute() {
            if (observer == null) {
                // The Observer constructor takes a first table plus the rest, so tables must hold
                // at least one name or tables[0] throws.
                observer = new InvalidationTracker.Observer(tables[0], tables) {
                    @Override
                    public void onInvalidated(Set<String> changed) {
                        // Marks the cached result stale so ComputableLiveData runs compute again
                        // and posts the new list.
                        invalidate();
                    }
                };
                database.getInvalidationTracker().addWeakObserver(observer);
            }
            return read(statement);
        }

        @Override
        protected void finalize() {
            // Returns the statement to RoomSQLiteQuery's pool once the live query is garbage
            // collected.
            statement.release();
        }
    }

    /**
     * One row a chat: the contact with its newest message that is not a date divider (none for a
     * new chat), most recently active chat first.
     */
    @Override
    public LiveData<List<ChatItem>> observeContactSummaries() {
        // The correlated subquery picks, per contact, its single newest message whose direction is
        // not DATE, breaking equal times by the larger conversationId: with messages 7 and 9 at
        // the same time, 9 wins. The LEFT JOIN keeps contacts with no such message, their last*
        // columns then NULL.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT contact.*, m.data AS lastMsg, m.type AS lastType, m.messageDirection AS lastDirection,"
                + " m.deliveryStatus AS lastStatus, m.time AS lastTime, m.mediaLength AS lastLength FROM contact LEFT JOIN conversation m"
                + " ON m.conversationId = (SELECT conversationId FROM conversation WHERE refContactId = contact.contactId AND messageDirection != ?"
                + " ORDER BY time DESC, conversationId DESC LIMIT 1) ORDER BY contact.lastUpdated DESC, contact.contactId DESC", 1);
        // The one parameter is the DATE ordinal, so date divider rows never become a chat's last
        // message.
        statement.bindLong(1, Converters.fromMessageDirection(ChatMessage.MessageDirection.DATE));
        // Watching both tables refreshes the list when a contact is edited or a message is added.
        return new LiveQuery<List<ChatItem>>(statement, "contact", "conversation") {
            @Override
            List<ChatItem> read(RoomSQLiteQuery statement) {
                final Cursor cursor = database.query(statement);
                try {
                    final List<ChatItem> result = new ArrayList<ChatItem>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ChatItem item = new ChatItem();
                        item.setContact(readContact(cursor));
                        item.setLastMessage(cursor.getString(cursor.getColumnIndexOrThrow("lastMsg")));
                        int type = cursor.getColumnIndexOrThrow("lastType");
                        // NULL columns, for a chat with no message, give null enums through the
                        // converters rather than a default value.
                        item.setMessageType(Converters.toMediaType(cursor.isNull(type) ? null : cursor.getInt(type)));
                        int direction = cursor.getColumnIndexOrThrow("lastDirection");
                        item.setMessageDirection(Converters.toMessageDirection(cursor.isNull(direction) ? null : cursor.getInt(direction)));
                        int status = cursor.getColumnIndexOrThrow("lastStatus");
                        item.setMessageStatus(Converters.toDeliveryStatus(cursor.isNull(status) ? null : cursor.getInt(status)));
                        int time = cursor.getColumnIndexOrThrow("lastTime");
                        // A NULL lastTime becomes a null Date, which ChatItem.getFormattedTime
                        // shows as today's label.
                        item.setTime(DateConverter.toDate(cursor.isNull(time) ? null : cursor.getLong(time)));
                        item.setMediaLength(cursor.getString(cursor.getColumnIndexOrThrow("lastLength")));
                        result.add(item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
        }.getLiveData();
    }

    @Override
    public LiveData<List<Contact>> observeContacts() {
        // Newest contacts, by highest contactId, come first.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM contact ORDER BY contactId DESC", 0);
        return new LiveQuery<List<Contact>>(statement, "contact") {
            @Override
            List<Contact> read(RoomSQLiteQuery statement) {
                return queryContacts(statement);
            }
        }.getLiveData();
    }

    @Override
    public LiveData<Contact> getContact(long id) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM contact WHERE contactId = ?", 1);
        statement.bindLong(1, id);
        return new LiveQuery<Contact>(statement, "contact") {
            @Override
            Contact read(RoomSQLiteQuery statement) {
                List<Contact> list = queryContacts(statement);
                // Yields null, not an exception, when no contact has the id.
                return list.isEmpty() ? null : list.get(0);
            }
        }.getLiveData();
    }

    @Override
    public List<Contact> getContacts() {
        // No ORDER BY, so the row order is whatever SQLite returns.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM contact", 0);
        try {
            return queryContacts(statement);
        } finally {
            // This read is one-shot, so the statement goes back to the pool as soon as the list is
            // built.
            statement.release();
        }
    }

    @Override
    public List<Contact> getContactsSnapshot() {
        // Same rows as getContacts, most recently updated first, returned once without observing.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM contact ORDER BY lastUpdated DESC", 0);
        try {
            return queryContacts(statement);
        } finally {
            statement.release();
        }
    }

    @Override
    public long insert(Contact contact) {
        database.beginTransaction();
        try {
            // The returned id is the new contactId when nullif made SQLite assign one.
            long id = insertionAdapter.insertAndReturnId(contact);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(Contact contact) {
        database.beginTransaction();
        try {
            // Deleting an id with no matching row changes nothing and does not throw.
            deletionAdapter.handle(contact);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(Contact contact) {
        database.beginTransaction();
        try {
            // The WHERE clause matches on the contact's current id, so a contact not yet stored
            // updates no row.
            updateAdapter.handle(contact);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction and handed back in finally,
        // after the transaction ends, so it is returned even if the delete throws.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Removes every contact row in one statement inside the transaction; if it throws,
            // setTransactionSuccessful is skipped and the delete is rolled back.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}
