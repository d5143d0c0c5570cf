/*
 * Gives the app one entry point to its Room database. A process-wide singleton opens the database
 * lazily, with both migrations registered, and passes each call to the matching DAO for contacts,
 * messages, auto conversation entries, group members, calls, statuses and scheduled incoming
 * calls. Observe methods return LiveData that Room refreshes after writes; the other reads and all
 * writes run synchronously on the calling thread, and ContactLoadTask moves a contact load onto a
 * worker thread. Most writes catch and print any exception, so callers get no failure signal;
 * insertContact returns 0 when its insert throws.
 */
package com.norvador.whatsmock.room.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.os.AsyncTask;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.models.ChatItem;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.dao.StatusDao;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.room.model.ReceiveCall;
import com.norvador.whatsmock.room.model.Status;
import com.norvador.whatsmock.room.model.CallRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DatabaseRepository {
    /**
     * Set once by getInstance and never cleared, so one repository serves the whole process.
     */
    private static DatabaseRepository instance;

    /**
     * Always the application context, so the long-lived singleton does not hold on to an activity.
     */
    private Context appContext;
    /**
     * Built lazily by getDatabase and rebuilt if it has been closed. Methods reach it through
     * getDatabase, not by reading this field directly.
     */
    private AppDatabase database;


    /**
     * Synchronized so that two threads calling at first use cannot create two repositories. Only
     * the application context of the given context is kept.
     */
    public synchronized static DatabaseRepository getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseRepository(context.getApplicationContext());
        return instance;
    }

    private DatabaseRepository(Context context) {
        this.appContext = context;
    }

    public synchronized AppDatabase getDatabase() {
        if (database == null || !database.isOpen()) { //to verify if there is no instance already closed
            // Without allowMainThreadQueries, Room throws when a synchronous DAO call runs on the
            // main thread, so the non-LiveData methods below must be called from a worker thread.
            // A stored version that no registered migration path reaches also makes Room throw,
            // since no destructive fallback is set.
            database = Room.databaseBuilder(appContext,
                    AppDatabase.class, "my-database").addMigrations(DatabaseMigrations.MIGRATION_1_2, DatabaseMigrations.MIGRATION_2_3).build();
            // Opened here, so isOpen() holds from now on: a second call before the first query
            // must not build another instance, whose tracker would miss this one's writes.
            database.getOpenHelper().getWritableDatabase();
        }
        return database;
    }

    /****************************************
     * Contact Operations
     **************************************/

    /**
     * to add a new contact
     *
     * @param item
     * @return
     */
    public long insertContact(Contact item) {
        // Stays 0 if the insert throws, and that 0 is what the caller receives.
        long id = 0;
        try {
            database = getDatabase();
            id = database.contactDao().insert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every new contact's chat is seeded with a date header: a message with direction DATE,
        // the uppercased today string as text and the current time, tied to the id just returned.
        try {
            //add date header below
            ChatMessage dateHeader = new ChatMessage();
            dateHeader.setContactId(id);
            dateHeader.setText(appContext.getString(R.string.today).toUpperCase());
            dateHeader.setDate(new Date(System.currentTimeMillis()));
            dateHeader.setDirection(ChatMessage.MessageDirection.DATE);

            // saveConversation inserts the header as a new row unless its message id is already
            // positive, in which case it updates instead.
            saveConversation(dateHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public void saveContactWithGroupMembers(Contact contact, List<GroupMember> groupMemberList) {
        try {
            long contactId;
            // An id of 0 marks a contact that is not stored yet. In that case the generated id
            // from insertContact becomes the refContactId of its members.
            if (contact.getId() == 0) { //insert
                contactId = insertContact(contact);
            } else {
                contactId = contact.getId();
                updateContact(contact);
            }
            // A null or empty member list skips member handling and only saves the contact.
            if (groupMemberList != null && groupMemberList.size() > 0) {
                List<GroupMember> insertList = new ArrayList<>();
                List<GroupMember> updateItems = new ArrayList<>();
                for (GroupMember item : groupMemberList) {
                    // Each member is pointed at the contact before it is sorted. Members with id 0
                    // are inserted and the rest updated. For example, members with ids 0, 7 and 0
                    // give two inserts and one update, all with the same contactId.
                    item.setContactId(contactId);
                    if (item.getId() == 0)
                        insertList.add(item);
                    else
                        updateItems.add(item);
                }

                if (insertList.size() > 0)
                    saveGroupMembers(insertList);
                if (updateItems.size() > 0)
                    updateGroupMembers(updateItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * to update an existing contact
     *
     * @param item
     */
    public void updateContact(Contact item) {
        try {
            database = getDatabase();
            database.contactDao().update(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Observer method to get realtime updates on data
     *
     * @param id
     * @return
     */
    public LiveData<Contact> observeContact(long id) {
        // Room runs the query behind the returned LiveData off the main thread and reruns it when
        // its tables change, so the observe methods may be called from the UI thread.
        database = getDatabase();
        return database.contactDao().getContact(id);
    }

    public LiveData<List<Contact>> observeContacts() {
        database = getDatabase();
        return database.contactDao().observeContacts();
    }

    public LiveData<List<ChatItem>> observeChatList() {
        database = getDatabase();
        return database.contactDao().observeContactSummaries();
    }

    /**
     * to delete the contact
     *
     * @param item
     */
    public void deleteContact(Contact item) {
        try {
            database = getDatabase();
            database.contactDao().delete(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteAllContacts() {
        try {
            database = getDatabase();
            database.contactDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to get all the contacts
     *
     * @return
     */
    public List<Contact> getContacts() {
        // Unlike the observe methods, this query runs on the calling thread and returns a one-time
        // list.
        database = getDatabase();
        return database.contactDao().getContacts();
    }

    /**
     * ContactLoadTask uses this method when includeAll is false and getContacts otherwise.
     */
    public List<Contact> getVisibleContacts() {
        database = getDatabase();
        return database.contactDao().getContactsSnapshot();
    }

    /**
     * to add conversation item
     *
     * @param item
     */
    public void saveConversation(ChatMessage item) {
        // A null message is ignored without touching the database.
        if (item == null)
            return;
        try {
            // A positive id means the message is already stored, so saving it again rewrites that
            // row instead of adding a duplicate.
            if (item.getMessageId() > 0) { //update
                updateConversation(item);
                return;
            }
            database = getDatabase();
            database.conversationDao().insert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveConversations(List<ChatMessage> items) {
        try {
            database = getDatabase();
            database.conversationDao().insertAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to update the conversation item
     *
     * @param item
     */
    public void updateConversation(ChatMessage item) {
        try {
            database = getDatabase();
            // A single message goes through the same list-based DAO update as updateConversations.
            database.conversationDao().updateAll(Collections.singletonList(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateConversations(List<ChatMessage> items) {
        try {
            database = getDatabase();
            database.conversationDao().updateAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateDeliveryStatus(long contactId, ChatMessage.MessageStatus status) {
        try {
            database = getDatabase();
            // Sets every message of the contact to the same status, whatever its direction. For
            // example, ordinal 2 and contact 5 give "UPDATE conversation SET deliveryStatus='2'
            // WHERE refContactId='5'". Because the columns are INTEGER, SQLite stores '2' as the
            // number 2. Only a long and an enum ordinal are joined into the SQL.
            String query = "UPDATE conversation SET deliveryStatus='" + status.ordinal()
                    + "' WHERE refContactId='" + contactId + "'";
            SupportSQLiteStatement stmt = database.compileStatement(query);
            stmt.execute();
            // The compiled statement is closed after one use; it is not cached.
            stmt.close();
            // Room only notices writes made in its own transactions, so the chat list is told
            // here; otherwise a chat whose last message has no text keeps its old ticks.
            database.getInvalidationTracker().refreshVersionsAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteConversations(List<ChatMessage> items) {
        try {
            database = getDatabase();
            database.conversationDao().deleteAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteConversationsForContact(long contactId) {
        try {
            database = getDatabase();
            database.conversationDao().deleteById(contactId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ChatMessage> getConversationsForContact(int contactId) {
        database = getDatabase();
        return database.conversationDao().getMessagesByContactId(contactId);
    }

    public LiveData<List<ChatMessage>> observeConversationsForContact(long contactId) {
        database = getDatabase();
        return database.conversationDao().observeMessages(contactId);
    }

    /**
     * to save an auto conversation entry
     *
     * @param item
     */
    public void saveAutoConversationEntry(AutoConversationEntry item) {
        // Same rule as saveConversation: positive id updates, otherwise a new entry is
        // inserted.
        if (item == null)
            return;

        try {
            if (item.getId() > 0) { //update item
                updateAutoConversationEntry(item);
                return;
            }
            // Reached only for ids of 0 or below, so Room assigns the new entry's
            // autoConversationId.
            database = getDatabase();
            database.autoConversationDao().insert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAutoConversationEntry(AutoConversationEntry item) {
        try {
            database = getDatabase();
            database.autoConversationDao().update(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAutoConversationEntries(List<AutoConversationEntry> items) {
        try {
            database = getDatabase();
            database.autoConversationDao().deleteAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAutoConversationEntries(List<AutoConversationEntry> items) {
        try {
            database = getDatabase();
            database.autoConversationDao().updateAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAutoConversationEntry(AutoConversationEntry item) {
        try {
            database = getDatabase();
            database.autoConversationDao().delete(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAutoConversationEntryById(long entryId) {
        try {
            database = getDatabase();
            database.autoConversationDao().deleteById(entryId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads contacts on AsyncTask's worker thread, where the synchronous query is allowed, and
     * delivers them to the listener on the main thread.
     */
    public static class ContactLoadTask extends AsyncTask<Void, Void, List<Contact>> {
        /**
         * Held weakly so a pending load does not keep the listener, such as a screen, alive. If
         * the listener has been collected, the result is dropped.
         */
        private WeakReference<ContactsLoadedListener> listenerRef;
        private boolean includeAll;
        private Context appContext;

        public ContactLoadTask(Context context, boolean includeAll, ContactsLoadedListener listener) {
            listenerRef = new WeakReference<>(listener);
            this.includeAll = includeAll;
            // Only the application context is kept, so the task holds no activity while it runs.
            appContext = context.getApplicationContext();
        }

        @Override
        protected List<Contact> doInBackground(Void... objects) {
            List<Contact> list;
            // includeAll selects the full contact query; false selects the DAO's snapshot query.
            if (includeAll)
                list = getInstance(appContext).getContacts();
            else
                list = getInstance(appContext).getVisibleContacts();
            return list;
        }

        @Override
        protected void onPostExecute(List<Contact> list) {
            super.onPostExecute(list);

            // Runs on the main thread after doInBackground finishes. A cleared reference means
            // nobody is told and the list is discarded.
            if (listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onContactsLoaded(list);
            // An AsyncTask runs only once, so the context is not needed after delivery.
            appContext = null;
        }

        public interface ContactsLoadedListener {
            public void onContactsLoaded(List<Contact> list);
        }
    }

    /**
     * to get realtime update for a contact's auto conversation
     *
     * @return
     */
    public LiveData<List<AutoConversationEntry>> observeAutoConversation(long contactId) {
        database = getDatabase();
        // Passes the contact id to the DAO, so the LiveData covers one contact's auto conversation
        // entries.
        return database.autoConversationDao().getByContactId(contactId);
    }

    /**
     * to observe group members
     *
     * @param contactId
     * @return
     */
    public LiveData<List<GroupMember>> observeGroupMembers(long contactId) {
        database = getDatabase();
        // Emits the members whose refContactId is this contact and updates as they are saved or
        // deleted.
        return database.groupMemberDao().observeByRefContactId(contactId);
    }

    public void saveGroupMember(GroupMember item) {
        try {
            database = getDatabase();
            database.groupMemberDao().insert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveGroupMembers(List<GroupMember> items) {
        try {
            database = getDatabase();
            database.groupMemberDao().insertAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateGroupMembers(List<GroupMember> items) {
        try {
            database = getDatabase();
            database.groupMemberDao().updateAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteGroupMember(GroupMember item) {
        try {
            database = getDatabase();
            database.groupMemberDao().delete(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to get all calls realtime update
     *
     * @return
     */
    public LiveData<List<CallLog>> observeCallHistory() {
        database = getDatabase();
        // The call history is exposed as CallLog rows, which the DAO builds from the stored call
        // records.
        return database.callDao().getCallLogs();
    }


    public void saveCall(CallRecord item) {
        try {
            database = getDatabase();
            database.callDao().insert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteCall(long callId) {
        try {
            database = getDatabase();
            database.callDao().deleteById(callId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteAllCalls() {
        try {
            database = getDatabase();
            database.callDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public long insertStatus(Status item) {
        // Unlike most writes here, this has no try, so an exception from the insert reaches the
        // caller. The DAO's return value is passed back unchanged.
        StatusDao dao = getDatabase().statusDao();
        return dao.insertStatus(item);
    }

    public void deleteStatus(Status item) {
        try {
            StatusDao dao = getDatabase().statusDao();
            dao.deleteStatus(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to insert a status entry
     *
     * @param item
     * @return
     */
    public long insertStatusEntry(StatusEntry item) {
        // Also outside any try: failures propagate instead of being printed.
        StatusDao dao = getDatabase().statusDao();
        return dao.insertEntry(item);
    }

    public void updateStatusEntry(StatusEntry item) {
        try {
            StatusDao dao = getDatabase().statusDao();
            dao.updateEntry(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteStatusEntry(StatusEntry item) {
        try {
            StatusDao dao = getDatabase().statusDao();
            dao.deleteEntry(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * to insert multiple status entries
     *
     * @param items
     */
    public void insertStatusEntries(List<StatusEntry> items) {
        try {
            StatusDao dao = getDatabase().statusDao();
            dao.insertEntries(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveData<StatusWithEntries> observeStatus(Long statusId) {
        StatusDao dao = getDatabase().statusDao();
        // A null statusId returns null rather than a LiveData, so callers must check before
        // observing.
        if (statusId != null)
            return dao.getStatus(statusId);
        return null;
    }

    public StatusWithEntries getStatusByContactId(long contactId) {
        // Synchronous read, so it must run on a worker thread like the other non-LiveData queries.
        return getDatabase().statusDao().getStatusByContactId(contactId);
    }

    /**
     * to get the scheduled incoming calls
     *
     * @return
     */
    public LiveData<List<CallSchedule>> observeReceiveCalls() {
        // Observed list of scheduled incoming calls, refreshed as receive_call rows change.
        return getDatabase().receiveCallDao().observeAll();
    }

    /**
     * to observe the highest scheduled incoming call id
     *
     * @return
     */
    public LiveData<Integer> observeMaxReceiveCallId() {
        // Observes the DAO's maximum receive call id, wrapped as an Integer that can be null.
        return getDatabase().receiveCallDao().observeMaxId();
    }

    public void saveReceiveCall(ReceiveCall item) {
        try {
            getDatabase().receiveCallDao().insert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteReceiveCall(long receiveCallId) {
        try {
            getDatabase().receiveCallDao().deleteById(receiveCallId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteReceiveCallsByScheduleCode(int scheduleCode) {
        try {
            // Removes every scheduled call stored with this scheduleCode, however many there are.
            getDatabase().receiveCallDao().deleteByScheduleCode(scheduleCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveData<List<StatusWithEntries>> observeAllStatuses() {
        // Observes every status with its entries, while the two methods below narrow this to
        // contacts' statuses or the user's own.
        return getDatabase().statusDao().getAllStatuses();
    }

    /**
     * to fetch the statuses of contacts
     *
     * @return
     */
    public LiveData<List<StatusWithEntries>> observeFriendStatuses() {
        return getDatabase().statusDao().getFriendStatuses();
    }

    public LiveData<StatusWithEntries> observeMyStatus() {
        return getDatabase().statusDao().observeMyStatus();
    }

    public StatusWithEntries getMyStatus() {
        // Synchronous counterpart of observeMyStatus, with the same worker-thread requirement.
        return getDatabase().statusDao().getMyStatus();
    }

    /**
     * Deletes the contacts' statuses first, then all entries; both share one try, so a failed delete
     * skips the clear.
     */
    public void clearStatuses() {
        try {
            StatusDao dao = getDatabase().statusDao();
            dao.deleteFriendStatuses();
            dao.deleteAllEntries();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
