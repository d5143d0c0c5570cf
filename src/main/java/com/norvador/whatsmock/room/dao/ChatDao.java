package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;

import com.norvador.whatsmock.models.ChatItem2;
import com.norvador.whatsmock.room.model.Message3;
import com.norvador.whatsmock.room.model.Reminder;

import java.util.List;

/**
 * Data access for chats and their contacts; list and single reads return LiveData when callers
 * must see updates.
 */
public interface ChatDao {

    LiveData<List<ChatItem2>> getAllChats();

    LiveData<List<ChatItem2>> getAllChatsOrdered();

    /**
     * Blocking lookup; must not run on the main thread.
     */
    ChatItem2 getChatById(Long id);

    LiveData<ChatItem2> getChatLive(Long id);

    LiveData<ChatItem2> getLatestChat();

    ChatItem2 getFirstChat();

    void deleteAll();

    void clearCache();

    long insertChat(Reminder chat);

    void insertContacts(List<Message3> chatList);

    long insertContact(Message3 chat);

    void updateContact(Message3 chat);

    void deleteChat(Reminder chat);

    void deleteContact(Message3 contact);
}
