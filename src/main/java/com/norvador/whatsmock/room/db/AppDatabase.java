package com.norvador.whatsmock.room.db;

import android.arch.persistence.room.RoomDatabase;

import com.norvador.whatsmock.room.dao.AutoConversationDao;
import com.norvador.whatsmock.room.dao.BroadcastDao;
import com.norvador.whatsmock.room.dao.CallDao;
import com.norvador.whatsmock.room.dao.ChatDao;
import com.norvador.whatsmock.room.dao.ContactDao;
import com.norvador.whatsmock.room.dao.ContactDao2;
import com.norvador.whatsmock.room.dao.GroupMemberDao;

/**
 * Room database entry point; each accessor returns a DAO whose type does not always match the
 * accessor's name, so go by the return type.
 */
public abstract class AppDatabase extends RoomDatabase
{
    public abstract ContactDao messageDao();
    public abstract ChatDao contactDao();
    public abstract ContactDao2 statusDao();
    public abstract AutoConversationDao chatDao();
    public abstract GroupMemberDao labelDao();
    public abstract CallDao mediaDao();
    public abstract BroadcastDao reminderDao();
}
