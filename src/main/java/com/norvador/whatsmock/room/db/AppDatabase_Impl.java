package com.norvador.whatsmock.room.db;

import android.arch.persistence.room.RoomOpenHelper;

import com.norvador.whatsmock.room.dao.AutoConversationDao;
import com.norvador.whatsmock.room.dao.AutoConversationDaoImpl;
import com.norvador.whatsmock.room.dao.ConversationDao;
import com.norvador.whatsmock.room.dao.CallDao;
import com.norvador.whatsmock.room.dao.CallDaoImpl;
import com.norvador.whatsmock.room.dao.StatusDao;
import com.norvador.whatsmock.room.dao.ContactDao;
import com.norvador.whatsmock.room.dao.ReceiveCallDao;
import com.norvador.whatsmock.room.dao.ContactDaoImpl;
import com.norvador.whatsmock.room.dao.ConversationDaoImpl;
import com.norvador.whatsmock.room.dao.GroupMemberDao;
import com.norvador.whatsmock.room.dao.GroupMemberDaoImpl;
import com.norvador.whatsmock.room.dao.ReceiveCallDaoImpl;
import com.norvador.whatsmock.room.dao.StatusDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database implementation holding one lazily created DAO per accessor. The CREATE statements
 * in the first callback method and the expected schema built in the last one describe the same
 * eight tables, so a change to either must be made in both.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile so the double-checked creation in the accessors publishes a fully
   * constructed instance to other threads. The unlocked read then never sees a half-built object.
   */
  private volatile ContactDao contactDao;

  private volatile ConversationDao conversationDao;

  private volatile GroupMemberDao groupMemberDao;

  private volatile CallDao callDao;

  private volatile StatusDao statusDao;

  private volatile ReceiveCallDao receiveCallDao;

  private volatile AutoConversationDao autoConversationDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // The identity hash inserted into room_master_table below and the first string passed after
    // this anonymous class are the same literal. Keep them identical whenever the schema text
    // changes.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Each table's statements run in the order written. SQLite resolves foreign key targets
        // when rows are written, not when tables are created. That is why status_entry can be
        // created before the status table it references.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`contactId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `about` TEXT, `aboutDate` TEXT, `lastUpdated` INTEGER NOT NULL, `onlineStatus` INTEGER, `profilePic` TEXT, `wallpaper` TEXT, `customStatus` TEXT, `unreadCount` INTEGER NOT NULL, `isGroup` INTEGER NOT NULL)");
        // This index covers the primary key column. The schema check in the last callback method
        // expects it by this exact name, so it cannot be dropped or renamed here alone.
        _db.execSQL("CREATE  INDEX `index_contact_contactId` ON `contact` (`contactId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversation` (`conversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_conversation_conversationId` ON `conversation` (`conversationId`)");
        _db.execSQL("CREATE  INDEX `index_conversation_refContactId` ON `conversation` (`refContactId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_member` (`groupMemberId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refContactId` INTEGER NOT NULL, `name` TEXT, `color` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_group_member_groupMemberId` ON `group_member` (`groupMemberId`)");
        _db.execSQL("CREATE  INDEX `index_group_member_refContactId` ON `group_member` (`refContactId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call` (`callId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER, `refContactId` INTEGER NOT NULL, `callStatus` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_call_callId` ON `call` (`callId`)");
        _db.execSQL("CREATE  INDEX `index_call_refContactId` ON `call` (`refContactId`)");
        // statusEntryId has no NOT NULL, unlike every other primary key here. refStatusId is
        // nullable too, and a row with a null refStatusId is not checked against status at all.
        // The expected schema at 195 and 196 mirrors both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status_entry` (`statusEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refStatusId` INTEGER, `data` TEXT, `imageUrl` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refStatusId`) REFERENCES `status`(`statusId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_status_entry_statusEntryId` ON `status_entry` (`statusEntryId`)");
        _db.execSQL("CREATE  INDEX `index_status_entry_refStatusId` ON `status_entry` (`refStatusId`)");
        // refContactId is nullable in status, while every other contact reference is NOT NULL. A
        // status row with no contact is therefore allowed and skips the foreign key check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `refContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_status_statusId` ON `status` (`statusId`)");
        _db.execSQL("CREATE  INDEX `index_status_refContactId` ON `status` (`refContactId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `receive_call` (`receiveCallId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `scheduleCode` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_receive_call_receiveCallId` ON `receive_call` (`receiveCallId`)");
        _db.execSQL("CREATE  INDEX `index_receive_call_refContactId` ON `receive_call` (`refContactId`)");
        // The primary key autoConversationId is declared after the data columns. The check
        // compares columns by name through a map, so column position does not matter.
        // conversationId here has no foreign key, so its value is not tied to any conversation
        // row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_conversation` (`data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversationId` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_auto_conversation_autoConversationId` ON `auto_conversation` (`autoConversationId`)");
        _db.execSQL("CREATE  INDEX `index_auto_conversation_refContactId` ON `auto_conversation` (`refContactId`)");
        // room_master_table is excluded from the drop list and from the table list given to the
        // tracker. It keeps a single row under id 42, and INSERT OR REPLACE overwrites that row
        // rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"15b7a9849e5a1939369f1826c17b3850\")");
      }

      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Only the eight entity tables are dropped, and room_master_table survives. If foreign
        // keys are on, dropping contact first cascades deletes into the child tables. That does no
        // harm, since they are dropped right after.
        _db.execSQL("DROP TABLE IF EXISTS `contact`");
        _db.execSQL("DROP TABLE IF EXISTS `conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `group_member`");
        _db.execSQL("DROP TABLE IF EXISTS `call`");
        _db.execSQL("DROP TABLE IF EXISTS `status_entry`");
        _db.execSQL("DROP TABLE IF EXISTS `status`");
        _db.execSQL("DROP TABLE IF EXISTS `receive_call`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_conversation`");
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // The callback list may be null, so it is checked first. The loop indexes up to the size
        // read once at the start.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // The handle is stored and foreign keys enabled before the registered callbacks run. Any
        // writes those callbacks make are then checked and cascade.
        AppDatabase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // This builds the expected shape of contact and compares it with what the open database
        // reports. The map capacity 12 equals the column count. The boolean is true exactly where
        // the CREATE statement says NOT NULL, and the trailing 1 marks the primary key column, 0
        // the rest.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsContact = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(12);
        _columnsContact.put("contactId", new android.arch.persistence.room.util.TableInfo.Column("contactId", "INTEGER", true, 1));
        _columnsContact.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", false, 0));
        _columnsContact.put("number", new android.arch.persistence.room.util.TableInfo.Column("number", "TEXT", false, 0));
        _columnsContact.put("about", new android.arch.persistence.room.util.TableInfo.Column("about", "TEXT", false, 0));
        _columnsContact.put("aboutDate", new android.arch.persistence.room.util.TableInfo.Column("aboutDate", "TEXT", false, 0));
        _columnsContact.put("lastUpdated", new android.arch.persistence.room.util.TableInfo.Column("lastUpdated", "INTEGER", true, 0));
        _columnsContact.put("onlineStatus", new android.arch.persistence.room.util.TableInfo.Column("onlineStatus", "INTEGER", false, 0));
        _columnsContact.put("profilePic", new android.arch.persistence.room.util.TableInfo.Column("profilePic", "TEXT", false, 0));
        _columnsContact.put("wallpaper", new android.arch.persistence.room.util.TableInfo.Column("wallpaper", "TEXT", false, 0));
        _columnsContact.put("customStatus", new android.arch.persistence.room.util.TableInfo.Column("customStatus", "TEXT", false, 0));
        _columnsContact.put("unreadCount", new android.arch.persistence.room.util.TableInfo.Column("unreadCount", "INTEGER", true, 0));
        _columnsContact.put("isGroup", new android.arch.persistence.room.util.TableInfo.Column("isGroup", "INTEGER", true, 0));
        // contact references no other table, so its expected foreign key set is empty. Only its
        // single index is listed.
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysContact = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesContact = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
        _indicesContact.add(new android.arch.persistence.room.util.TableInfo.Index("index_contact_contactId", false, Arrays.asList("contactId")));
        final android.arch.persistence.room.util.TableInfo _infoContact = new android.arch.persistence.room.util.TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final android.arch.persistence.room.util.TableInfo _existingContact = android.arch.persistence.room.util.TableInfo.read(_db, "contact");
        // Any difference in columns, foreign keys or indices throws. The message shows both the
        // expected and the found shape, so the database is not used with a schema these DAOs don't
        // match.
        if (! _infoContact.equals(_existingContact)) {
          throw new IllegalStateException("Migration didn't properly handle contact(com.norvador.whatsmock.room.entities.ContactEntity).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsConversation = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(14);
        _columnsConversation.put("conversationId", new android.arch.persistence.room.util.TableInfo.Column("conversationId", "INTEGER", true, 1));
        _columnsConversation.put("data", new android.arch.persistence.room.util.TableInfo.Column("data", "TEXT", false, 0));
        _columnsConversation.put("imageUrl", new android.arch.persistence.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsConversation.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "INTEGER", false, 0));
        _columnsConversation.put("messageDirection", new android.arch.persistence.room.util.TableInfo.Column("messageDirection", "INTEGER", false, 0));
        _columnsConversation.put("deliveryStatus", new android.arch.persistence.room.util.TableInfo.Column("deliveryStatus", "INTEGER", false, 0));
        _columnsConversation.put("time", new android.arch.persistence.room.util.TableInfo.Column("time", "INTEGER", false, 0));
        _columnsConversation.put("mediaLength", new android.arch.persistence.room.util.TableInfo.Column("mediaLength", "TEXT", false, 0));
        _columnsConversation.put("isExtended", new android.arch.persistence.room.util.TableInfo.Column("isExtended", "INTEGER", true, 0));
        _columnsConversation.put("refContactId", new android.arch.persistence.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsConversation.put("groupMemberId", new android.arch.persistence.room.util.TableInfo.Column("groupMemberId", "INTEGER", true, 0));
        _columnsConversation.put("isDownloaded", new android.arch.persistence.room.util.TableInfo.Column("isDownloaded", "INTEGER", true, 0));
        _columnsConversation.put("isStarred", new android.arch.persistence.room.util.TableInfo.Column("isStarred", "INTEGER", true, 0));
        _columnsConversation.put("isRemoved", new android.arch.persistence.room.util.TableInfo.Column("isRemoved", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(1);
        // The "CASCADE" and "NO ACTION" strings mirror ON DELETE CASCADE and ON UPDATE NO ACTION
        // in the CREATE statement. Changing one side only makes the check fail.
        _foreignKeysConversation.add(new android.arch.persistence.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesConversation = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(2);
        _indicesConversation.add(new android.arch.persistence.room.util.TableInfo.Index("index_conversation_conversationId", false, Arrays.asList("conversationId")));
        _indicesConversation.add(new android.arch.persistence.room.util.TableInfo.Index("index_conversation_refContactId", false, Arrays.asList("refContactId")));
        final android.arch.persistence.room.util.TableInfo _infoConversation = new android.arch.persistence.room.util.TableInfo("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final android.arch.persistence.room.util.TableInfo _existingConversation = android.arch.persistence.room.util.TableInfo.read(_db, "conversation");
        if (! _infoConversation.equals(_existingConversation)) {
          throw new IllegalStateException("Migration didn't properly handle conversation(com.norvador.whatsmock.room.entities.ConversationEntity).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsGroupMember = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(4);
        _columnsGroupMember.put("groupMemberId", new android.arch.persistence.room.util.TableInfo.Column("groupMemberId", "INTEGER", true, 1));
        _columnsGroupMember.put("refContactId", new android.arch.persistence.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsGroupMember.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", false, 0));
        _columnsGroupMember.put("color", new android.arch.persistence.room.util.TableInfo.Column("color", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysGroupMember = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysGroupMember.add(new android.arch.persistence.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesGroupMember = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(2);
        _indicesGroupMember.add(new android.arch.persistence.room.util.TableInfo.Index("index_group_member_groupMemberId", false, Arrays.asList("groupMemberId")));
        _indicesGroupMember.add(new android.arch.persistence.room.util.TableInfo.Index("index_group_member_refContactId", false, Arrays.asList("refContactId")));
        final android.arch.persistence.room.util.TableInfo _infoGroupMember = new android.arch.persistence.room.util.TableInfo("group_member", _columnsGroupMember, _foreignKeysGroupMember, _indicesGroupMember);
        final android.arch.persistence.room.util.TableInfo _existingGroupMember = android.arch.persistence.room.util.TableInfo.read(_db, "group_member");
        if (! _infoGroupMember.equals(_existingGroupMember)) {
          throw new IllegalStateException("Migration didn't properly handle group_member(com.norvador.whatsmock.room.entities.GroupMemberEntity).\n"
                  + " Expected:\n" + _infoGroupMember + "\n"
                  + " Found:\n" + _existingGroupMember);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsCall = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(4);
        _columnsCall.put("callId", new android.arch.persistence.room.util.TableInfo.Column("callId", "INTEGER", true, 1));
        _columnsCall.put("callDate", new android.arch.persistence.room.util.TableInfo.Column("callDate", "INTEGER", false, 0));
        _columnsCall.put("refContactId", new android.arch.persistence.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsCall.put("callStatus", new android.arch.persistence.room.util.TableInfo.Column("callStatus", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysCall = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysCall.add(new android.arch.persistence.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesCall = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(2);
        _indicesCall.add(new android.arch.persistence.room.util.TableInfo.Index("index_call_callId", false, Arrays.asList("callId")));
        _indicesCall.add(new android.arch.persistence.room.util.TableInfo.Index("index_call_refContactId", false, Arrays.asList("refContactId")));
        final android.arch.persistence.room.util.TableInfo _infoCall = new android.arch.persistence.room.util.TableInfo("call", _columnsCall, _foreignKeysCall, _indicesCall);
        final android.arch.persistence.room.util.TableInfo _existingCall = android.arch.persistence.room.util.TableInfo.read(_db, "call");
        if (! _infoCall.equals(_existingCall)) {
          throw new IllegalStateException("Migration didn't properly handle call(com.norvador.whatsmock.room.entities.CallEntity).\n"
                  + " Expected:\n" + _infoCall + "\n"
                  + " Found:\n" + _existingCall);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsStatusEntry = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(10);
        // false here, unlike other primary keys, matches the missing NOT NULL on statusEntryId in
        // the CREATE statement.
        _columnsStatusEntry.put("statusEntryId", new android.arch.persistence.room.util.TableInfo.Column("statusEntryId", "INTEGER", false, 1));
        _columnsStatusEntry.put("refStatusId", new android.arch.persistence.room.util.TableInfo.Column("refStatusId", "INTEGER", false, 0));
        _columnsStatusEntry.put("data", new android.arch.persistence.room.util.TableInfo.Column("data", "TEXT", false, 0));
        _columnsStatusEntry.put("imageUrl", new android.arch.persistence.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsStatusEntry.put("fontPath", new android.arch.persistence.room.util.TableInfo.Column("fontPath", "TEXT", false, 0));
        _columnsStatusEntry.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "INTEGER", false, 0));
        _columnsStatusEntry.put("viewCount", new android.arch.persistence.room.util.TableInfo.Column("viewCount", "INTEGER", true, 0));
        _columnsStatusEntry.put("bgColor", new android.arch.persistence.room.util.TableInfo.Column("bgColor", "INTEGER", true, 0));
        _columnsStatusEntry.put("seen", new android.arch.persistence.room.util.TableInfo.Column("seen", "INTEGER", true, 0));
        _columnsStatusEntry.put("time", new android.arch.persistence.room.util.TableInfo.Column("time", "INTEGER", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysStatusEntry = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(1);
        // This is the only expected foreign key that points at status instead of contact. Deleting
        // a contact cascades to status and from there to status_entry, which is two levels.
        _foreignKeysStatusEntry.add(new android.arch.persistence.room.util.TableInfo.ForeignKey("status", "CASCADE", "NO ACTION",Arrays.asList("refStatusId"),Arrays.asList("statusId")));
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesStatusEntry = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(2);
        _indicesStatusEntry.add(new android.arch.persistence.room.util.TableInfo.Index("index_status_entry_statusEntryId", false, Arrays.asList("statusEntryId")));
        _indicesStatusEntry.add(new android.arch.persistence.room.util.TableInfo.Index("index_status_entry_refStatusId", false, Arrays.asList("refStatusId")));
        final android.arch.persistence.room.util.TableInfo _infoStatusEntry = new android.arch.persistence.room.util.TableInfo("status_entry", _columnsStatusEntry, _foreignKeysStatusEntry, _indicesStatusEntry);
        final android.arch.persistence.room.util.TableInfo _existingStatusEntry = android.arch.persistence.room.util.TableInfo.read(_db, "status_entry");
        if (! _infoStatusEntry.equals(_existingStatusEntry)) {
          throw new IllegalStateException("Migration didn't properly handle status_entry(com.norvador.whatsmock.room.entities.StatusEntryEntity).\n"
                  + " Expected:\n" + _infoStatusEntry + "\n"
                  + " Found:\n" + _existingStatusEntry);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsStatus = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
        _columnsStatus.put("statusId", new android.arch.persistence.room.util.TableInfo.Column("statusId", "INTEGER", true, 1));
        _columnsStatus.put("time", new android.arch.persistence.room.util.TableInfo.Column("time", "INTEGER", false, 0));
        // Nullable, matching the CREATE statement, where refContactId in status lacks NOT NULL.
        _columnsStatus.put("refContactId", new android.arch.persistence.room.util.TableInfo.Column("refContactId", "INTEGER", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysStatus = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysStatus.add(new android.arch.persistence.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesStatus = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(2);
        _indicesStatus.add(new android.arch.persistence.room.util.TableInfo.Index("index_status_statusId", false, Arrays.asList("statusId")));
        _indicesStatus.add(new android.arch.persistence.room.util.TableInfo.Index("index_status_refContactId", false, Arrays.asList("refContactId")));
        final android.arch.persistence.room.util.TableInfo _infoStatus = new android.arch.persistence.room.util.TableInfo("status", _columnsStatus, _foreignKeysStatus, _indicesStatus);
        final android.arch.persistence.room.util.TableInfo _existingStatus = android.arch.persistence.room.util.TableInfo.read(_db, "status");
        if (! _infoStatus.equals(_existingStatus)) {
          throw new IllegalStateException("Migration didn't properly handle status(com.norvador.whatsmock.room.entities.StatusEntity).\n"
                  + " Expected:\n" + _infoStatus + "\n"
                  + " Found:\n" + _existingStatus);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsReceiveCall = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(4);
        _columnsReceiveCall.put("receiveCallId", new android.arch.persistence.room.util.TableInfo.Column("receiveCallId", "INTEGER", true, 1));
        // callDate is NOT NULL in receive_call but nullable in call at 179. The two tables differ
        // here on purpose of the statements above, and the checks follow each.
        _columnsReceiveCall.put("callDate", new android.arch.persistence.room.util.TableInfo.Column("callDate", "INTEGER", true, 0));
        _columnsReceiveCall.put("refContactId", new android.arch.persistence.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsReceiveCall.put("scheduleCode", new android.arch.persistence.room.util.TableInfo.Column("scheduleCode", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysReceiveCall = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysReceiveCall.add(new android.arch.persistence.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesReceiveCall = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(2);
        _indicesReceiveCall.add(new android.arch.persistence.room.util.TableInfo.Index("index_receive_call_receiveCallId", false, Arrays.asList("receiveCallId")));
        _indicesReceiveCall.add(new android.arch.persistence.room.util.TableInfo.Index("index_receive_call_refContactId", false, Arrays.asList("refContactId")));
        final android.arch.persistence.room.util.TableInfo _infoReceiveCall = new android.arch.persistence.room.util.TableInfo("receive_call", _columnsReceiveCall, _foreignKeysReceiveCall, _indicesReceiveCall);
        final android.arch.persistence.room.util.TableInfo _existingReceiveCall = android.arch.persistence.room.util.TableInfo.read(_db, "receive_call");
        if (! _infoReceiveCall.equals(_existingReceiveCall)) {
          throw new IllegalStateException("Migration didn't properly handle receive_call(com.norvador.whatsmock.room.entities.ReceiveCallEntity).\n"
                  + " Expected:\n" + _infoReceiveCall + "\n"
                  + " Found:\n" + _existingReceiveCall);
        }
        // The capacity 15 equals the number of columns in auto_conversation, including both
        // autoConversationId and conversationId.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsAutoConversation = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(15);
        _columnsAutoConversation.put("data", new android.arch.persistence.room.util.TableInfo.Column("data", "TEXT", false, 0));
        _columnsAutoConversation.put("imageUrl", new android.arch.persistence.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsAutoConversation.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "INTEGER", false, 0));
        _columnsAutoConversation.put("messageDirection", new android.arch.persistence.room.util.TableInfo.Column("messageDirection", "INTEGER", false, 0));
        _columnsAutoConversation.put("deliveryStatus", new android.arch.persistence.room.util.TableInfo.Column("deliveryStatus", "INTEGER", false, 0));
        _columnsAutoConversation.put("time", new android.arch.persistence.room.util.TableInfo.Column("time", "INTEGER", false, 0));
        _columnsAutoConversation.put("mediaLength", new android.arch.persistence.room.util.TableInfo.Column("mediaLength", "TEXT", false, 0));
        _columnsAutoConversation.put("isExtended", new android.arch.persistence.room.util.TableInfo.Column("isExtended", "INTEGER", true, 0));
        _columnsAutoConversation.put("refContactId", new android.arch.persistence.room.util.TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsAutoConversation.put("groupMemberId", new android.arch.persistence.room.util.TableInfo.Column("groupMemberId", "INTEGER", true, 0));
        _columnsAutoConversation.put("isDownloaded", new android.arch.persistence.room.util.TableInfo.Column("isDownloaded", "INTEGER", true, 0));
        _columnsAutoConversation.put("isStarred", new android.arch.persistence.room.util.TableInfo.Column("isStarred", "INTEGER", true, 0));
        _columnsAutoConversation.put("isRemoved", new android.arch.persistence.room.util.TableInfo.Column("isRemoved", "INTEGER", true, 0));
        // The 1 marks autoConversationId as the primary key, even though it is listed after the
        // data columns.
        _columnsAutoConversation.put("autoConversationId", new android.arch.persistence.room.util.TableInfo.Column("autoConversationId", "INTEGER", true, 1));
        _columnsAutoConversation.put("conversationId", new android.arch.persistence.room.util.TableInfo.Column("conversationId", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysAutoConversation = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysAutoConversation.add(new android.arch.persistence.room.util.TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesAutoConversation = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(2);
        _indicesAutoConversation.add(new android.arch.persistence.room.util.TableInfo.Index("index_auto_conversation_autoConversationId", false, Arrays.asList("autoConversationId")));
        _indicesAutoConversation.add(new android.arch.persistence.room.util.TableInfo.Index("index_auto_conversation_refContactId", false, Arrays.asList("refContactId")));
        final android.arch.persistence.room.util.TableInfo _infoAutoConversation = new android.arch.persistence.room.util.TableInfo("auto_conversation", _columnsAutoConversation, _foreignKeysAutoConversation, _indicesAutoConversation);
        final android.arch.persistence.room.util.TableInfo _existingAutoConversation = android.arch.persistence.room.util.TableInfo.read(_db, "auto_conversation");
        if (! _infoAutoConversation.equals(_existingAutoConversation)) {
          throw new IllegalStateException("Migration didn't properly handle auto_conversation(com.norvador.whatsmock.room.entities.AutoConversationEntity).\n"
                  + " Expected:\n" + _infoAutoConversation + "\n"
                  + " Found:\n" + _existingAutoConversation);
        }
      }
    }, "15b7a9849e5a1939369f1826c17b3850", "0595f7310a4e28284e6f34629479c729");
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
    // All eight entity tables are named here, and room_master_table is left out. A table added to
    // the CREATE statements should also be added to this list.
    return new android.arch.persistence.room.InvalidationTracker(this, "contact","conversation","group_member","call","status_entry","status","receive_call","auto_conversation");
  }

  /**
   * Room 1.1 requires this: empties every entity table in one transaction, children before
   * contact, with foreign key checks deferred to the commit.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      for (String table : new String[]{"conversation", "group_member", "call", "status_entry", "status", "receive_call", "auto_conversation", "contact"}) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public ContactDao contactDao() {
    // The unlocked read serves the common case once the DAO exists. The second null check inside
    // the lock stops two threads that both saw null from creating two instances.
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        if(contactDao == null) {
          contactDao = new ContactDaoImpl(this);
        }
        return contactDao;
      }
    }
  }

  /**
   * Each accessor creates its object at most once and returns the same one afterwards.
   */
  @Override
  public ConversationDao conversationDao() {
    if (conversationDao != null) {
      return conversationDao;
    } else {
      synchronized(this) {
        if(conversationDao == null) {
          conversationDao = new ConversationDaoImpl(this);
        }
        return conversationDao;
      }
    }
  }

  @Override
  public GroupMemberDao groupMemberDao() {
    if (groupMemberDao != null) {
      return groupMemberDao;
    } else {
      synchronized(this) {
        if(groupMemberDao == null) {
          groupMemberDao = new GroupMemberDaoImpl(this);
        }
        return groupMemberDao;
      }
    }
  }

  @Override
  public CallDao callDao() {
    if (callDao != null) {
      return callDao;
    } else {
      synchronized(this) {
        if(callDao == null) {
          callDao = new CallDaoImpl(this);
        }
        return callDao;
      }
    }
  }

  @Override
  public StatusDao statusDao() {
    if (statusDao != null) {
      return statusDao;
    } else {
      synchronized(this) {
        if(statusDao == null) {
          statusDao = new StatusDaoImpl(this);
        }
        return statusDao;
      }
    }
  }

  @Override
  public ReceiveCallDao receiveCallDao() {
    if (receiveCallDao != null) {
      return receiveCallDao;
    } else {
      synchronized(this) {
        if(receiveCallDao == null) {
          receiveCallDao = new ReceiveCallDaoImpl(this);
        }
        return receiveCallDao;
      }
    }
  }

  @Override
  public AutoConversationDao autoConversationDao() {
    if (autoConversationDao != null) {
      return autoConversationDao;
    } else {
      synchronized(this) {
        if(autoConversationDao == null) {
          autoConversationDao = new AutoConversationDaoImpl(this);
        }
        return autoConversationDao;
      }
    }
  }
}
