/*
 * Declares the Room database as an abstract class with no state or logic of its own. Room
 * generates the concrete subclass and the body of each of the seven DAO accessors that other code
 * calls.
 */
package com.norvador.whatsmock.room.db;

import android.arch.persistence.room.RoomDatabase;

import com.norvador.whatsmock.room.dao.AutoConversationDao;
import com.norvador.whatsmock.room.dao.ConversationDao;
import com.norvador.whatsmock.room.dao.CallDao;
import com.norvador.whatsmock.room.dao.StatusDao;
import com.norvador.whatsmock.room.dao.ContactDao;
import com.norvador.whatsmock.room.dao.ReceiveCallDao;
import com.norvador.whatsmock.room.dao.GroupMemberDao;

/**
 * Room database entry point; each accessor returns the DAO of one table.
 */
public abstract class AppDatabase extends RoomDatabase
{
    public abstract ContactDao contactDao();
    public abstract StatusDao statusDao();
    public abstract ReceiveCallDao receiveCallDao();
    public abstract AutoConversationDao autoConversationDao();
    public abstract GroupMemberDao groupMemberDao();
    public abstract CallDao callDao();
    public abstract ConversationDao conversationDao();
}
