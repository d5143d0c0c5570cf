package com.norvador.whatsmock.room.db;

import com.norvador.whatsmock.AppTestCase;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.models.CallSchedule;
import com.norvador.whatsmock.models.ChatItem;
import com.norvador.whatsmock.models.ChatItem2;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.Message2;
import com.norvador.whatsmock.room.model.Message3;
import com.norvador.whatsmock.room.model.MessageEntity;
import com.norvador.whatsmock.room.model.MessageStats;
import com.norvador.whatsmock.room.model.ScheduledCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each repository family the screens use: rows stored through ChatRepository come back through
 * its LiveData, from the database that ChatRepository2 opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest extends AppTestCase {

    private Contact contact(String name) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhone("+1 555 0100");
        contact.setLastSeen(System.currentTimeMillis());
        return contact;
    }

    private Contact savedContact(String name) throws InterruptedException {
        ChatRepository.saveChat(app, contact(name));
        final String wanted = name;
        List<Contact> contacts = await(ChatRepository.loadChats(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                for (Contact c : list) if (wanted.equals(c.getName())) return true;
                return false;
            }
        });
        for (Contact c : contacts) if (name.equals(c.getName())) return c;
        throw new AssertionError();
    }

    @Test
    public void databaseOpensWithItsSchema() {
        AppDatabase database = ChatRepository2.getInstance(app).getDatabase();
        assertTrue(database.getOpenHelper().getWritableDatabase().isOpen());
        assertEquals("my-database", database.getOpenHelper().getDatabaseName());
    }

    @Test
    public void savedChatShowsInChatListWithItsDateHeader() throws Exception {
        Contact saved = savedContact("Alice");
        assertEquals("+1 555 0100", saved.getPhone());

        List<ChatItem> chats = await(ChatRepository.loadContacts(app), new Check<List<ChatItem>>() {
            @Override
            public boolean ok(List<ChatItem> list) {
                return list.size() == 1;
            }
        });
        assertEquals("Alice", chats.get(0).getContact().getName());

        List<Message2> messages = await(ChatRepository.loadMessages(saved.getId(), app), new Check<List<Message2>>() {
            @Override
            public boolean ok(List<Message2> list) {
                return list.size() == 1;
            }
        });
        assertEquals(Message2.MessageDirection.DATE, messages.get(0).getDirection());

        saved.setName("Alice B");
        saved.setUnread(3);
        ChatRepository.updateChat(app, saved);
        Contact updated = await(ChatRepository.loadChat(app, saved.getId()), new Check<Contact>() {
            @Override
            public boolean ok(Contact c) {
                return c != null && c.getUnread() == 3;
            }
        });
        assertEquals("Alice B", updated.getName());
    }

    @Test
    public void messagesAreAddedUpdatedAndRemovedThroughTheService() throws Exception {
        final Contact saved = savedContact("Bob");
        Message2 message = new Message2();
        message.setSendDelay(saved.getId());
        message.setText("Hello");
        message.setDate(new Date());
        message.setDirection(Message2.MessageDirection.OUTGOING);
        ChatRepository.sendMessage(app, message);
        runStartedServices();

        List<Message2> messages = await(ChatRepository.loadMessages(saved.getId(), app), new Check<List<Message2>>() {
            @Override
            public boolean ok(List<Message2> list) {
                return list.size() == 2;
            }
        });
        Message2 stored = messages.get(1);
        assertEquals("Hello", stored.getText());
        assertEquals(Message2.MessageDirection.OUTGOING, stored.getDirection());

        stored.setText("Hello again");
        ChatRepository.queueMessages(app, new ArrayList<>(Arrays.asList(stored)));
        runStartedServices();
        await(ChatRepository.loadMessages(saved.getId(), app), new Check<List<Message2>>() {
            @Override
            public boolean ok(List<Message2> list) {
                return list.size() == 2 && "Hello again".equals(list.get(1).getText());
            }
        });

        ChatRepository.sendMessages(app, new ArrayList<>(Arrays.asList(stored)));
        runStartedServices();
        await(ChatRepository.loadMessages(saved.getId(), app), new Check<List<Message2>>() {
            @Override
            public boolean ok(List<Message2> list) {
                return list.size() == 1;
            }
        });
    }

    @Test
    public void groupIsSavedWithItsMembers() throws Exception {
        Contact group = contact("Team");
        group.setBlocked(true);
        GroupMember member = new GroupMember();
        member.setName("Carol");
        member.setColor(0xFF2196F3);
        ChatRepository.saveChatWithEntries(app, group, Arrays.asList(member));

        List<Contact> contacts = await(ChatRepository.loadChats(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                return list.size() == 1;
            }
        });
        assertTrue(contacts.get(0).isBlocked());
        List<GroupMember> members = await(ChatRepository.ContactRepository.loadContactMedia(app, contacts.get(0).getId()),
                new Check<List<GroupMember>>() {
                    @Override
                    public boolean ok(List<GroupMember> list) {
                        return list.size() == 1;
                    }
                });
        assertEquals("Carol", members.get(0).getName());
        assertEquals(0xFF2196F3, members.get(0).getColor());

        ChatRepository.ContactRepository.deleteContactMedia(app, members.get(0));
        await(ChatRepository.ContactRepository.loadContactMedia(app, contacts.get(0).getId()), new Check<List<GroupMember>>() {
            @Override
            public boolean ok(List<GroupMember> list) {
                return list.isEmpty();
            }
        });
    }

    @Test
    public void statusEntriesAreStoredAndSeenWithoutBeingDeleted() throws Exception {
        ChatRepository.MessageRepository.ensureReminderExists(app);
        ChatItem2 myStatus = await(ChatRepository.MessageRepository.loadLatestMessage(app), new Check<ChatItem2>() {
            @Override
            public boolean ok(ChatItem2 value) {
                return value != null;
            }
        });
        final long statusId = myStatus.getRecord().getId();

        Message3 entry = new Message3();
        entry.setContactId(statusId);
        entry.setBody("At the beach");
        entry.setTimestamp(new Date());
        ChatRepository.MessageRepository.saveMessage(app, entry);
        ChatItem2 withEntry = await(ChatRepository.MessageRepository.loadMessageById(app, statusId), new Check<ChatItem2>() {
            @Override
            public boolean ok(ChatItem2 value) {
                return value != null && value.getStatusList() != null && value.getStatusList().size() == 1;
            }
        });
        Message3 stored = withEntry.getStatusList().get(0);
        assertEquals("At the beach", stored.getBody());
        assertFalse(stored.isStarred());

        stored.setStarred(true);
        ChatRepository.MessageRepository.updateMessage(app, stored);
        await(ChatRepository.MessageRepository.loadMessageById(app, statusId), new Check<ChatItem2>() {
            @Override
            public boolean ok(ChatItem2 value) {
                return value.getStatusList().size() == 1 && value.getStatusList().get(0).isStarred();
            }
        });
    }

    @Test
    public void callLogShowsCallsWithTheirContact() throws Exception {
        Contact saved = savedContact("Dan");
        ScheduledCall call = new ScheduledCall();
        call.setContactId(saved.getId());
        call.setDate(new Date());
        call.setScheduleCode(2);
        ChatRepository.LabelRepository.saveLabel(app, call);

        List<CallLog> calls = await(ChatRepository.LabelRepository.loadLabels(app), new Check<List<CallLog>>() {
            @Override
            public boolean ok(List<CallLog> list) {
                return list.size() == 1;
            }
        });
        assertEquals("Dan", calls.get(0).getName());
        assertEquals(2, calls.get(0).getStatus());

        ChatRepository.LabelRepository.deleteLabelById(app, calls.get(0).getId());
        await(ChatRepository.LabelRepository.loadLabels(app), new Check<List<CallLog>>() {
            @Override
            public boolean ok(List<CallLog> list) {
                return list.isEmpty();
            }
        });
    }

    @Test
    public void scheduledCallsAreListedCountedAndRemovedByCode() throws Exception {
        Contact saved = savedContact("Eve");
        MessageStats schedule = new MessageStats();
        schedule.setStartTime(System.currentTimeMillis() + 60000);
        schedule.setEndTime(saved.getId());
        schedule.setRetries(7);
        ChatRepository.ChatMessageRepository.saveChatMessage(app, schedule);

        List<CallSchedule> schedules = await(ChatRepository.ChatMessageRepository.loadChatMessages(app), new Check<List<CallSchedule>>() {
            @Override
            public boolean ok(List<CallSchedule> list) {
                return list.size() == 1;
            }
        });
        assertEquals("Eve", schedules.get(0).getTitle());
        final long id = schedules.get(0).getId();
        await(ChatRepository.ChatMessageRepository.loadUnreadCount(app), new Check<Integer>() {
            @Override
            public boolean ok(Integer max) {
                return max != null && max == id;
            }
        });

        ChatRepository.ChatMessageRepository.deleteChatMessagesByType(app, 7);
        await(ChatRepository.ChatMessageRepository.loadChatMessages(app), new Check<List<CallSchedule>>() {
            @Override
            public boolean ok(List<CallSchedule> list) {
                return list.isEmpty();
            }
        });
    }

    @Test
    public void autoConversationEntriesComeBackInOrderAndAreEditedAndDeleted() throws Exception {
        final Contact saved = savedContact("Frank");
        for (String text : new String[]{"first", "second"}) {
            MessageEntity entry = new MessageEntity();
            entry.setSendDelay(saved.getId());
            entry.setText(text);
            entry.setDirection(Message2.MessageDirection.INCOMING);
            ChatRepository.StatusRepository.saveStatus(app, entry);
        }
        List<MessageEntity> entries = await(ChatRepository.StatusRepository.loadStatuses(saved.getId(), app), new Check<List<MessageEntity>>() {
            @Override
            public boolean ok(List<MessageEntity> list) {
                return list.size() == 2;
            }
        });
        assertEquals("first", entries.get(0).getText());
        assertEquals("second", entries.get(1).getText());

        MessageEntity edited = entries.get(1);
        edited.setText("second, edited");
        ChatRepository.StatusRepository.saveStatuses(app, Arrays.asList(edited));
        await(ChatRepository.StatusRepository.loadStatuses(saved.getId(), app), new Check<List<MessageEntity>>() {
            @Override
            public boolean ok(List<MessageEntity> list) {
                return list.size() == 2 && "second, edited".equals(list.get(1).getText());
            }
        });

        ChatRepository.StatusRepository.deleteStatuses(app, new ArrayList<>(entries));
        List<MessageEntity> left = await(ChatRepository.StatusRepository.loadStatuses(saved.getId(), app), new Check<List<MessageEntity>>() {
            @Override
            public boolean ok(List<MessageEntity> list) {
                return list.isEmpty();
            }
        });
        assertNotNull(left);
    }

    @Test
    public void deletingAChatRemovesItsMessagesAndCalls() throws Exception {
        Contact saved = savedContact("Gina");
        ScheduledCall call = new ScheduledCall();
        call.setContactId(saved.getId());
        call.setDate(new Date());
        ChatRepository.LabelRepository.saveLabel(app, call);
        await(ChatRepository.LabelRepository.loadLabels(app), new Check<List<CallLog>>() {
            @Override
            public boolean ok(List<CallLog> list) {
                return list.size() == 1;
            }
        });

        ChatRepository.deleteChat(app, saved);
        await(ChatRepository.loadChats(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                return list.isEmpty();
            }
        });
        await(ChatRepository.loadMessages(saved.getId(), app), new Check<List<Message2>>() {
            @Override
            public boolean ok(List<Message2> list) {
                return list.isEmpty();
            }
        });
        await(ChatRepository.LabelRepository.loadLabels(app), new Check<List<CallLog>>() {
            @Override
            public boolean ok(List<CallLog> list) {
                return list.isEmpty();
            }
        });
    }
}
