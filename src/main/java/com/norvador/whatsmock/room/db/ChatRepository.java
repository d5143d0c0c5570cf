/*
 * Gives the app static read and write calls for contacts, messages, auto conversation entries,
 * calls, group members, scheduled incoming calls and statuses, each resolved through
 * DatabaseRepository.getInstance(context). Reads return DatabaseRepository's LiveData directly.
 * Writes are wrapped in Runnables and queued on one lazily created ThreadPoolExecutor, and they
 * return at once with no result. Message adds, removals and updates go to
 * ConversationIntentService instead. forwardMessages rewrites and re-saves messages and their
 * media for each target contact, and updateGroupingFlags recomputes extended flags and sends on
 * only the changed messages. The nested repositories use the same getExecutor, so all their writes
 * share one queue.
 */
package com.norvador.whatsmock.room.db;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.models.ChatItem;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.room.model.ReceiveCall;
import com.norvador.whatsmock.room.model.Status;
import com.norvador.whatsmock.room.model.CallRecord;
import com.norvador.whatsmock.service.ConversationIntentService;
import com.norvador.whatsmock.utils.MediaStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import android.support.v4.util.LongSparseArray;

/**
 * Static facade that runs writes on a shared background pool and hands reads back as LiveData from
 * DatabaseRepository.
 */
public class ChatRepository
{
    /**
     * Shared by every queued write in this class and its nested repositories. getExecutor creates
     * it on first use and replaces it whenever it is null or has been shut down.
     */
    public static ThreadPoolExecutor executor;

    /**
     * With an unbounded LinkedBlockingDeque as its queue, a ThreadPoolExecutor only ever runs its
     * single core thread. Extra threads up to the maximum of 4 start only when the queue refuses a
     * task, which this one never does, so queued tasks run one at a time in submission order.
     * Futures from submit are dropped by the callers here, so an exception escaping a submitted
     * task is kept in that Future instead of reaching the thread.
     */
    private static ThreadPoolExecutor getExecutor(){
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(1,
                    4,
                    60, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>());
        }
        return executor;
    }

    /**
     * Reads skip the executor. They return DatabaseRepository's LiveData at once, and the caller
     * observes it for the value.
     */
    public static LiveData<Contact> loadChat(Context context, long contactId)
    {
        return DatabaseRepository.getInstance(context).observeContact(contactId);
    }

    public static LiveData<List<Contact>> loadContacts(Context context)
    {
        return DatabaseRepository.getInstance(context).observeContacts();
    }

    public static LiveData<List<ChatItem>> loadChatList(Context context)
    {
        return DatabaseRepository.getInstance(context).observeChatList();
    }

    /**
     * This read does not return LiveData. A DatabaseRepository.ContactLoadTask is started here,
     * its result goes to contactsLoadedListener, and includeAll is passed on unchanged.
     */
    public static void loadContactsAsync(Context context, boolean includeAll,
            DatabaseRepository.ContactLoadTask.ContactsLoadedListener contactsLoadedListener)
    {
        new DatabaseRepository.ContactLoadTask(context, includeAll, contactsLoadedListener).execute();
    }

    /**
     * Returns before the insert runs, so a read issued right after this call may not yet include
     * the contact.
     */
    public static void saveChat(final Context context, final Contact contact)
    {
        getExecutor().submit(new Runnable() {
            @Override
            public void run()
            {
                DatabaseRepository.getInstance(context).insertContact(contact);
            }
        });
    }

    /**
     * The contact and its member list are passed to DatabaseRepository in a single task, so no
     * other queued write can run between the two.
     */
    public static void saveChatWithGroupMembers(final Context context, final Contact contact, final List<GroupMember> groupMembers)
    {
        getExecutor().submit(new Runnable() {
            @Override
            public void run()
            {
                DatabaseRepository.getInstance(context)
                        .saveContactWithGroupMembers(contact, groupMembers);
            }
        });
    }

    public static void deleteChat(final Context context, final Contact contact)
    {
        // A null contact returns before anything is queued, because the task needs
        // contact.getId().
        if(contact == null) return;
        getExecutor().submit(new Runnable() {
            @Override
            public void run()
            {
                // The contact's status is looked up by contact id, and its STATUS media subfolder,
                // named after the status id, is cleared before the contact row is deleted. Each
                // step has its own try, so a failed lookup or cleanup still lets deleteContact
                // run, and any failure is only printed.
                try {
                    StatusWithEntries contactStatus = DatabaseRepository.getInstance(context)
                            .getStatusByContactId(contact.getId());
                    if(contactStatus != null && contactStatus.getStatus() != null){
                        MediaStorage.getInstance()
                                .clearSubfolder(String.valueOf(contactStatus.getStatus()
                                        .getId()), MediaStorage.FolderType.STATUS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    DatabaseRepository.getInstance(context).deleteContact(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One queued task removes all contacts; unlike deleteChat, this method clears no media folders
     * itself.
     */
    public static void clearChats(final Context context) {
        getExecutor().submit(new Runnable() {
            @Override
            public void run()
            {
                DatabaseRepository.getInstance(context).deleteAllContacts();
            }
        });
    }

    /**
     * Queued like saveChat, so an update submitted after a saveChat for the same contact runs
     * after that insert.
     */
    public static void updateChat(final Context context, final Contact contact)
    {
        getExecutor().submit(new Runnable() {
            @Override
            public void run()
            {
                DatabaseRepository.getInstance(context).updateContact(contact);
            }
        });
    }

    public static LiveData<List<ChatMessage>> loadMessages(long contactId, Context context)
    {
        return DatabaseRepository.getInstance(context).observeConversationsForContact(contactId);
    }

    /**
     * Message adds, removals and updates go to ConversationIntentService rather than the executor.
     * Their order relative to executor tasks such as deleteMessagesForContact or forwardMessages
     * is therefore not fixed by the order of the calls.
     */
    public static void saveMessage(Context context, ChatMessage message)
    {
        ConversationIntentService.enqueueAdd(context, message);
    }

    public static void deleteMessages(Context context, ArrayList<ChatMessage> messages)
    {
        ConversationIntentService.enqueueRemove(context, messages);
    }

    /**
     * Queued on the executor by contact id, unlike deleteMessages, which removes listed messages
     * through ConversationIntentService.
     */
    public static void deleteMessagesForContact(final Context context, final long contactId)
    {
        getExecutor().submit(new Runnable() {
            @Override
            public void run()
            {
                DatabaseRepository.getInstance(context)
                        .deleteConversationsForContact(contactId);
            }
        });
    }

    public static void updateMessages(Context context, ArrayList<ChatMessage> messages)
    {
        ConversationIntentService.enqueueUpdate(context, messages);
    }

    /**
     * Uses execute rather than submit. The whole task sits in one try, so any exception other than
     * a media copy IOException stops the remaining contacts and is only printed; contacts already
     * processed keep what was saved for them.
     */
    public static void forwardMessages(final Context context,
            final ArrayList<ChatMessage> messages, final ArrayList<Contact> contacts)
    {
        getExecutor().execute(new Runnable() {
            @Override
            public void run()
            {
                try {
                    if(contacts != null && messages != null) {

                        // The source contact id is read from getContactId of the first message; -1
                        // means there is no source and media copying is skipped.
                        long oldContactId = -1;
                        if(messages.size() > 0){
                            oldContactId = messages.get(0).getContactId();
                        }
                        // Sorts the caller's own list in place, oldest date first.
                        // Collections.sort is stable, so messages with equal dates keep their
                        // incoming order.
                        Collections.sort(messages, new Comparator() {
                            @Override
                            public int compare(Object obj1, Object obj2)
                            {
                                return compareByDate((ChatMessage)obj1, (ChatMessage)obj2);
                            }

                            public int compareByDate(ChatMessage msg1, ChatMessage msg2)
                            {
                                // A null date makes after() throw a NullPointerException. It is
                                // caught and printed, and the pair compares as 0, that is, equal.
                                try {
                                    if(msg1.getDate().after(msg2.getDate())) {
                                        return 1;
                                    } else if(msg2.getDate().after(msg1.getDate())) {
                                        return -1;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                        // True only during the first contact's pass, when each message is reset
                        // once: extended flag by position, id 0, outgoing direction and the
                        // current time. Later contacts reuse those same objects as they are, with
                        // only the contact id changed below.
                        boolean firstItem = true;
                        for(Contact contact : contacts) {
                            for (int i = 0; i < messages.size(); i++) {
                                ChatMessage msg = messages.get(i);
                                if(firstItem) {
                                    // The first message gets extended false and every later one
                                    // true, matching the grouping flag rule in updateGroupingFlags.
                                    if(i == 0) {
                                        msg.setExtended(false);
                                    } else {
                                        msg.setExtended(true);
                                    }
                                    msg.setMessageId(0);
                                    msg.setDirection(ChatMessage.MessageDirection.OUTGOING);
                                    // Every forwarded message gets the time of forwarding rather
                                    // than its original date, which only decided the sort order
                                    // above.
                                    msg.setDate(new Date(System.currentTimeMillis()));
                                }
                                // Overwritten with each target contact.
                                msg.setContactId(contact.getId());
                                // Example: forwarding two images from contact 3 to contacts 8 and
                                // 9 copies each file from the MEDIA subfolder "3" into "8" during
                                // the first pass, and again from "3" into "9" during the second,
                                // since oldContactId never changes. Other message types copy
                                // nothing, and an IOException skips just that file.
                                if(oldContactId != -1) {
                                    try {
                                        if(msg.getType() == ChatMessage.MessageType.VIDEO ||
                                                msg.getType() == ChatMessage.MessageType.IMAGE) {
                                            String oldPath = MediaStorage.getInstance()
                                                    .getFilePath(msg.getMediaFile(),
                                                    String.valueOf(oldContactId),
                                                    MediaStorage.FolderType.MEDIA, false);
                                            String newPath = MediaStorage.getInstance()
                                                    .getFilePath(msg.getMediaFile(),
                                                    String.valueOf(msg.getContactId()),
                                                    MediaStorage.FolderType.MEDIA, true);
                                            org.apache.commons.io.FileUtils.copyFile(new File(oldPath), new File(newPath));
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Runs once per target contact, after its media copies. The whole list
                            // is saved with this contact's id, then the contact's last seen is set
                            // to now and written back.
                            DatabaseRepository.getInstance(context).saveConversations(messages);
                            contact.setLastSeen(System.currentTimeMillis());
                            DatabaseRepository.getInstance(context).updateContact(contact);
                            firstItem = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scans messages in list order and compares each with the one before it. A message that
     * continues the previous run gets extended true, one that starts a new run gets false, and the
     * first message is never changed. The flags are flipped on the caller's own objects, and only
     * the flipped messages are collected and sent through updateMessages.
     */
    public static void updateGroupingFlags(final Context context,
                                        final List<ChatMessage> messages, final Contact contact,
                                        final LongSparseArray<GroupMember> groupMemberSparseArray)
    {
        getExecutor().submit(new Runnable() {
            @Override
            public void run()
            {
                // An empty list returns before messages.get(0) could throw.
                if(messages.size() == 0){
                    return;
                }
                // Starts at 1 because message 0 only serves as the first prevMessage.
                int i = 1;
                // Collect messages whose flag no longer matches their grouping with the previous message
                ArrayList<ChatMessage> filteredMessages = new ArrayList<>();
                ChatMessage prevMessage = messages.get(0);
                try {
                    // The non-group branch groups by direction only; the other branch also
                    // checks the member looked up by getGroupMemberId, so that two incoming messages from
                    // different members are split.
                    if(!contact.isGroup()) {
                        // Example with directions OUT, OUT, IN, IN and no message extended: index
                        // 1 becomes extended, index 2 stays false and index 3 becomes extended.
                        // Indexes 1 and 3 are collected.
                        while (i < messages.size()) {
                            ChatMessage message = messages.get(i);
                            if(message.getDirection() != prevMessage.getDirection()){
                                if(message.isExtended()){
                                    message.setExtended(false);
                                    filteredMessages.add(message);
                                }
                            } else if(!message.isExtended()){
                                message.setExtended(true);
                                filteredMessages.add(message);
                            }
                            prevMessage = message;
                            i++;
                        }
                    } else {
                        // Without the member array, a group contact's messages are left unchanged
                        // and nothing is sent.
                        if(groupMemberSparseArray != null) {
                            GroupMember prevMember = groupMemberSparseArray.get(prevMessage.getGroupMemberId());
                            i = 1;
                            while (i < messages.size()) {
                                ChatMessage message = messages.get(i);
                                // A null entry is skipped without becoming prevMessage, so the
                                // next message is compared with the one before the gap.
                                if (message == null) {
                                    i++;
                                    continue;
                                }
                                // A member missing from the array gives null, so such an incoming
                                // message never matches the previous one and starts a new run. Two
                                // outgoing messages in a row are grouped whatever their member
                                // ids.
                                GroupMember currentMember = groupMemberSparseArray.get(message.getGroupMemberId());
                                if (message.getDirection() == ChatMessage.MessageDirection.OUTGOING &&
                                        prevMessage.getDirection() == ChatMessage.MessageDirection.OUTGOING) {
                                    if (!message.isExtended()) {
                                        message.setExtended(true);
                                        filteredMessages.add(message);
                                    }
                                    prevMember = groupMemberSparseArray.get(message.getGroupMemberId());
                                } else if (message.getDirection() == prevMessage.getDirection() &&
                                        prevMember != null && currentMember != null &&
                                        currentMember.getId() == prevMember.getId()) {
                                    // Example: incoming from member 5, then member 5, then member
                                    // 7 gives the second message extended true and the third
                                    // false.
                                    if (!message.isExtended()) {
                                        message.setExtended(true);
                                        filteredMessages.add(message);
                                    }
                                    prevMember = groupMemberSparseArray.get(message.getGroupMemberId());
                                } else {
                                    if (message.isExtended()) {
                                        message.setExtended(false);
                                        filteredMessages.add(message);
                                    }
                                    // Every branch ends by making this message's member the
                                    // reference for the next comparison.
                                    prevMember = groupMemberSparseArray.get(message.getGroupMemberId());
                                }
                                prevMessage = message;
                                i++;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the scan above threw, so flips collected before the exception are
                // still sent. A null contact throws before anything is collected, and a list with
                // no flips sends nothing.
                if(filteredMessages.size() > 0){
                    ChatRepository.updateMessages(context, filteredMessages);
                }
            }
        });
    }

    /**
     * Passes contactId and the status to DatabaseRepository unchanged. It is queued with execute,
     * so an uncaught exception reaches the pool thread rather than a dropped Future.
     */
    public static void updateDeliveryStatus(final Context context, final long contactId,
            final ChatMessage.MessageStatus messageStatus) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run()
            {
                DatabaseRepository.getInstance(context)
                        .updateDeliveryStatus(contactId, messageStatus);
            }
        });
    }

    /**
     * Reads observe one contact's auto conversation entries, and every write is queued on
     * ChatRepository's executor behind any earlier chat writes.
     */
    public static final class AutoConversationRepository
    {
        public static LiveData<List<AutoConversationEntry>> loadEntries(long contactId, Context context)
        {
            return DatabaseRepository.getInstance(context).observeAutoConversation(contactId);
        }

        public static void saveEntry(final Context context, final AutoConversationEntry entry)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).saveAutoConversationEntry(entry);
                }
            });
        }

        /**
         * The whole list goes to DatabaseRepository in one task, so no other queued write runs
         * between the entries.
         */
        public static void updateEntries(final Context context, final List<AutoConversationEntry> entries)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).updateAutoConversationEntries(entries);
                }
            });
        }

        public static void deleteEntry(final Context context, final AutoConversationEntry entry)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteAutoConversationEntry(entry);
                }
            });
        }

        public static void deleteEntryById(final Context context, final long entryId)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteAutoConversationEntryById(entryId);
                }
            });
        }

        public static void deleteEntries(final Context context, final ArrayList<AutoConversationEntry> entries)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteAutoConversationEntries(entries);
                }
            });
        }
    }

    /**
     * Reads return CallLog items while writes take a CallRecord or a call id, and all writes share
     * ChatRepository's queue.
     */
    public static final class CallLogRepository
    {
        public static LiveData<List<CallLog>> loadCallLog(Context context)
        {
            return DatabaseRepository.getInstance(context).observeCallHistory();
        }

        public static void saveCall(final Context context, final CallRecord call)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).saveCall(call);
                }
            });
        }

        public static void deleteCallById(final Context context, final long callId)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteCall(callId);
                }
            });
        }

        public static void clearCallLog(final Context context)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteAllCalls();
                }
            });
        }
    }

    /**
     * Members are read per contact id, and saving or deleting one member is queued. Saving a
     * contact together with its members goes through saveChatWithGroupMembers instead.
     */
    public static final class GroupMemberRepository
    {
        public static LiveData<List<GroupMember>> loadGroupMembers(Context context, long contactId)
        {
            return DatabaseRepository.getInstance(context).observeGroupMembers(contactId);
        }

        public static void saveGroupMember(final Context context, final GroupMember member)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).saveGroupMember(member);
                }
            });
        }

        public static void deleteGroupMember(final Context context, final GroupMember member)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteGroupMember(member);
                }
            });
        }
    }

    /**
     * Reads return CallSchedule items while saves take a ReceiveCall. Stored calls can be deleted
     * one at a time by id, or together by the scheduleCode they carry.
     */
    public static final class ReceiveCallRepository
    {
        public static LiveData<List<CallSchedule>> loadReceiveCalls(Context context)
        {
            return DatabaseRepository.getInstance(context).observeReceiveCalls();
        }

        public static LiveData<Integer> loadMaxReceiveCallId(Context context)
        {
            return DatabaseRepository.getInstance(context).observeMaxReceiveCallId();
        }

        public static void saveReceiveCall(final Context context, final ReceiveCall receiveCall)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).saveReceiveCall(receiveCall);
                }
            });
        }

        public static void deleteReceiveCallsByScheduleCode(final Context context, final int scheduleCode)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteReceiveCallsByScheduleCode(scheduleCode);
                }
            });
        }

        public static void deleteReceiveCallById(final Context context, final long receiveCallId)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteReceiveCall(receiveCallId);
                }
            });
        }
    }

    /**
     * Reads give StatusWithEntries values; writes take a Status or a StatusEntry and are queued on
     * ChatRepository's executor. My status is the Status with a null contact id, which is how
     * ensureMyStatusExists creates it.
     */
    public static final class StatusRepository
    {
        public static LiveData<List<StatusWithEntries>> loadAllStatuses(Context context)
        {
            return DatabaseRepository.getInstance(context).observeAllStatuses();
        }

        public static LiveData<List<StatusWithEntries>> loadFriendStatuses(Context context)
        {
            return DatabaseRepository.getInstance(context).observeFriendStatuses();
        }

        public static LiveData<StatusWithEntries> loadStatus(Context context, Long statusId)
        {
            return DatabaseRepository.getInstance(context).observeStatus(statusId);
        }

        public static LiveData<StatusWithEntries> loadMyStatus(Context context)
        {
            return DatabaseRepository.getInstance(context).observeMyStatus();
        }

        /**
         * Inserts the whole list in one task, so no other queued write runs between the entries.
         */
        public static void saveEntries(final Context context, final List<StatusEntry> entries)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).insertStatusEntries(entries);
                }
            });
        }

        public static void saveEntry(final Context context, final StatusEntry entry)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).insertStatusEntry(entry);
                }
            });
        }

        public static void updateEntry(final Context context, final StatusEntry entry)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).updateStatusEntry(entry);
                }
            });
        }

        public static void deleteEntry(final Context context, final StatusEntry entry)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteStatusEntry(entry);
                }
            });
        }

        /**
         * Only the database side is handled here; unlike deleteChat, no STATUS media subfolder is
         * cleared.
         */
        public static void deleteStatus(final Context context, final Status status)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).deleteStatus(status);
                }
            });
        }

        public static void insertStatus(final Context context, final Status status)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).insertStatus(status);
                }
            });
        }

        /**
         * Inserts a Status with a null contact id only when getMyStatus returns null. Checking
         * and inserting happen in one task on a single-threaded pool, so repeated calls cannot
         * both insert.
         */
        public static void ensureMyStatusExists(final Context context)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    StatusWithEntries myStatus = DatabaseRepository.getInstance(context).getMyStatus();
                    if(myStatus == null){
                        Status status = new Status();
                        status.setContactId(null);
                        DatabaseRepository.getInstance(context).insertStatus(status);
                    }
                }
            });
        }

        /**
         * Runs as one queued task, and like deleteStatus it clears no media folders itself.
         */
        public static void clearStatuses(final Context context)
        {
            ChatRepository.getExecutor().submit(new Runnable() {
                @Override
                public void run()
                {
                    DatabaseRepository.getInstance(context).clearStatuses();
                }
            });
        }
    }
}
