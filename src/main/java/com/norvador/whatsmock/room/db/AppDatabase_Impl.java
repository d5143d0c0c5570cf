/*
 * Defines the app's SQLite schema through Room and serves its data access objects.
 * createOpenHelper wires a RoomOpenHelper delegate that creates eight tables with indices and
 * foreign keys on a fresh database, checks each table against an expected description after a
 * migration, and turns on foreign key enforcement every time the database opens. Six tables
 * reference contact with cascading deletes, and status_entry references status, so deleting a
 * contact cascades through status into its entries. The invalidation tracker watches the same
 * eight tables, clearAllTables empties them child-first in one transaction, and each accessor
 * lazily builds one DAO bound to this database.
 */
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
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.util.TableInfo;

/**
 * Concrete database class: the schema it creates and validates must stay in step with every table
 * description below, or opening an existing database fails.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked null check in contactDao sees a fully built instance published by
   * another thread; stays null until the first call.
   */
  private volatile ContactDao contactDao;

  /**
   * Null until conversationDao first runs, then holds the same instance for the life of this
   * database object.
   */
  private volatile ConversationDao conversationDao;

  private volatile GroupMemberDao groupMemberDao;

  private volatile CallDao callDao;

  private volatile StatusDao statusDao;

  private volatile ReceiveCallDao receiveCallDao;

  private volatile AutoConversationDao autoConversationDao;

  /**
   * Called by the base class when the database is set up; the returned helper opens the file
   * lazily and runs the delegate callbacks below on first access.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 3, and the first trailing string is the same
    // identity hash that createAllTables writes into room_master_table, which the helper compares
    // against on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Root table: every other table except status_entry points at contactId. AUTOINCREMENT
        // keeps SQLite from reusing an id after its row is deleted, and lastUpdated, unreadCount
        // and isGroup must be non-null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`contactId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `about` TEXT, `aboutDate` TEXT, `lastUpdated` INTEGER NOT NULL, `onlineStatus` INTEGER, `profilePic` TEXT, `wallpaper` TEXT, `customStatus` TEXT, `unreadCount` INTEGER NOT NULL, `isGroup` INTEGER NOT NULL)");
        // Each index name and column here must match the TableInfo.Index built in
        // validateMigration exactly, or a migrated database is rejected.
        _db.execSQL("CREATE  INDEX `index_contact_contactId` ON `contact` (`contactId`)");
        // refContactId is NOT NULL and cascades on delete, so removing a contact removes its
        // conversation rows, but only while foreign keys are enforced, which onOpen turns on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversation` (`conversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_conversation_conversationId` ON `conversation` (`conversationId`)");
        _db.execSQL("CREATE  INDEX `index_conversation_refContactId` ON `conversation` (`refContactId`)");
        // Group members hang off a contact row; color is required, name may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_member` (`groupMemberId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refContactId` INTEGER NOT NULL, `name` TEXT, `color` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_group_member_groupMemberId` ON `group_member` (`groupMemberId`)");
        _db.execSQL("CREATE  INDEX `index_group_member_refContactId` ON `group_member` (`refContactId`)");
        // callDate may be null here, unlike receive_call where it is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call` (`callId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER, `refContactId` INTEGER NOT NULL, `callStatus` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_call_callId` ON `call` (`callId`)");
        _db.execSQL("CREATE  INDEX `index_call_refContactId` ON `call` (`refContactId`)");
        // statusEntryId lacks NOT NULL and refStatusId is nullable. The reference to status works
        // even though status is created on the next statement, because SQLite checks a foreign key
        // target only when rows are written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status_entry` (`statusEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refStatusId` INTEGER, `data` TEXT, `imageUrl` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refStatusId`) REFERENCES `status`(`statusId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_status_entry_statusEntryId` ON `status_entry` (`statusEntryId`)");
        _db.execSQL("CREATE  INDEX `index_status_entry_refStatusId` ON `status_entry` (`refStatusId`)");
        // refContactId is nullable; SQLite treats a null child key as satisfying the foreign key,
        // so a status row may exist without a contact.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `refContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_status_statusId` ON `status` (`statusId`)");
        _db.execSQL("CREATE  INDEX `index_status_refContactId` ON `status` (`refContactId`)");
        // Every column except the key is required; scheduleCode is stored as a plain integer with
        // no constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `receive_call` (`receiveCallId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `scheduleCode` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_receive_call_receiveCallId` ON `receive_call` (`receiveCallId`)");
        _db.execSQL("CREATE  INDEX `index_receive_call_refContactId` ON `receive_call` (`refContactId`)");
        // Repeats the conversation message columns plus its own key and a required conversationId;
        // only refContactId has a foreign key, so conversationId is not checked against the
        // conversation table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_conversation` (`data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversationId` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_auto_conversation_autoConversationId` ON `auto_conversation` (`autoConversationId`)");
        _db.execSQL("CREATE  INDEX `index_auto_conversation_refContactId` ON `auto_conversation` (`refContactId`)");
        // Room's bookkeeping table; it is not listed in dropAllTables or the invalidation tracker.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, so re-running table creation
        // overwrites the stored hash instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"15b7a9849e5a1939369f1826c17b3850\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets the drop run on a partly built schema without failing on a missing table.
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
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          // Index-based loop over the size read once; callbacks run in registration order.
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first so base-class methods that use mDatabase work before the registered
        // callbacks run.
        AppDatabase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before the registered onOpen callbacks, so
        // they can already rely on invalidation.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // For each of the eight tables, builds the expected TableInfo, reads the actual one with
      // TableInfo.read and compares them; the first mismatch throws IllegalStateException showing
      // both, and later tables are not checked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Initial capacity 12 equals the contact column count. Column arguments are name, type
        // affinity, notNull and primary key position, where 1 marks the first key column and 0 a
        // non-key column.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(12);
        _columnsContact.put("contactId", new TableInfo.Column("contactId", "INTEGER", true, 1));
        _columnsContact.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsContact.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsContact.put("about", new TableInfo.Column("about", "TEXT", false, 0));
        _columnsContact.put("aboutDate", new TableInfo.Column("aboutDate", "TEXT", false, 0));
        _columnsContact.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0));
        _columnsContact.put("onlineStatus", new TableInfo.Column("onlineStatus", "INTEGER", false, 0));
        _columnsContact.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0));
        _columnsContact.put("wallpaper", new TableInfo.Column("wallpaper", "TEXT", false, 0));
        _columnsContact.put("customStatus", new TableInfo.Column("customStatus", "TEXT", false, 0));
        _columnsContact.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0));
        _columnsContact.put("isGroup", new TableInfo.Column("isGroup", "INTEGER", true, 0));
        // contact has no foreign keys, so the expected set is empty and the table read from disk
        // must have none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(1);
        _indicesContact.add(new TableInfo.Index("index_contact_contactId", false, Arrays.asList("contactId")));
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final TableInfo _existingContact = TableInfo.read(_db, "contact");
        // TableInfo equality covers name, columns, foreign keys and indices, so an extra or
        // renamed index is as fatal as a missing column.
        if (! _infoContact.equals(_existingContact)) {
          throw new IllegalStateException("Migration didn't properly handle contact(com.norvador.whatsmock.room.entities.ContactEntity).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        final HashMap<String, TableInfo.Column> _columnsConversation = new HashMap<String, TableInfo.Column>(14);
        _columnsConversation.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 1));
        _columnsConversation.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsConversation.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsConversation.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsConversation.put("messageDirection", new TableInfo.Column("messageDirection", "INTEGER", false, 0));
        _columnsConversation.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", false, 0));
        _columnsConversation.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        _columnsConversation.put("mediaLength", new TableInfo.Column("mediaLength", "TEXT", false, 0));
        _columnsConversation.put("isExtended", new TableInfo.Column("isExtended", "INTEGER", true, 0));
        _columnsConversation.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsConversation.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 0));
        _columnsConversation.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0));
        _columnsConversation.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0));
        _columnsConversation.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, on-delete action, on-update action, child columns and
        // parent columns, so CASCADE then NO ACTION mirrors the CREATE TABLE clause.
        _foreignKeysConversation.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesConversation = new HashSet<TableInfo.Index>(2);
        _indicesConversation.add(new TableInfo.Index("index_conversation_conversationId", false, Arrays.asList("conversationId")));
        _indicesConversation.add(new TableInfo.Index("index_conversation_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoConversation = new TableInfo("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final TableInfo _existingConversation = TableInfo.read(_db, "conversation");
        if (! _infoConversation.equals(_existingConversation)) {
          throw new IllegalStateException("Migration didn't properly handle conversation(com.norvador.whatsmock.room.entities.ConversationEntity).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        // Four columns, matching the group_member CREATE TABLE; color is the only required non-key
        // column.
        final HashMap<String, TableInfo.Column> _columnsGroupMember = new HashMap<String, TableInfo.Column>(4);
        _columnsGroupMember.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 1));
        _columnsGroupMember.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsGroupMember.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGroupMember.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMember = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysGroupMember.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesGroupMember = new HashSet<TableInfo.Index>(2);
        _indicesGroupMember.add(new TableInfo.Index("index_group_member_groupMemberId", false, Arrays.asList("groupMemberId")));
        _indicesGroupMember.add(new TableInfo.Index("index_group_member_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoGroupMember = new TableInfo("group_member", _columnsGroupMember, _foreignKeysGroupMember, _indicesGroupMember);
        final TableInfo _existingGroupMember = TableInfo.read(_db, "group_member");
        if (! _infoGroupMember.equals(_existingGroupMember)) {
          throw new IllegalStateException("Migration didn't properly handle group_member(com.norvador.whatsmock.room.entities.GroupMemberEntity).\n"
                  + " Expected:\n" + _infoGroupMember + "\n"
                  + " Found:\n" + _existingGroupMember);
        }
        // callDate is expected nullable here; a migrated table with a NOT NULL callDate would fail
        // the comparison.
        final HashMap<String, TableInfo.Column> _columnsCall = new HashMap<String, TableInfo.Column>(4);
        _columnsCall.put("callId", new TableInfo.Column("callId", "INTEGER", true, 1));
        _columnsCall.put("callDate", new TableInfo.Column("callDate", "INTEGER", false, 0));
        _columnsCall.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsCall.put("callStatus", new TableInfo.Column("callStatus", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCall = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCall.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesCall = new HashSet<TableInfo.Index>(2);
        _indicesCall.add(new TableInfo.Index("index_call_callId", false, Arrays.asList("callId")));
        _indicesCall.add(new TableInfo.Index("index_call_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoCall = new TableInfo("call", _columnsCall, _foreignKeysCall, _indicesCall);
        final TableInfo _existingCall = TableInfo.read(_db, "call");
        if (! _infoCall.equals(_existingCall)) {
          throw new IllegalStateException("Migration didn't properly handle call(com.norvador.whatsmock.room.entities.CallEntity).\n"
                  + " Expected:\n" + _infoCall + "\n"
                  + " Found:\n" + _existingCall);
        }
        // Ten columns, matching the status_entry CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsStatusEntry = new HashMap<String, TableInfo.Column>(10);
        // notNull is false to match the missing NOT NULL on statusEntryId in the CREATE statement,
        // while it still holds key position 1.
        _columnsStatusEntry.put("statusEntryId", new TableInfo.Column("statusEntryId", "INTEGER", false, 1));
        _columnsStatusEntry.put("refStatusId", new TableInfo.Column("refStatusId", "INTEGER", false, 0));
        _columnsStatusEntry.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsStatusEntry.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsStatusEntry.put("fontPath", new TableInfo.Column("fontPath", "TEXT", false, 0));
        _columnsStatusEntry.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsStatusEntry.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0));
        _columnsStatusEntry.put("bgColor", new TableInfo.Column("bgColor", "INTEGER", true, 0));
        _columnsStatusEntry.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0));
        _columnsStatusEntry.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatusEntry = new HashSet<TableInfo.ForeignKey>(1);
        // The only foreign key that targets status rather than contact.
        _foreignKeysStatusEntry.add(new TableInfo.ForeignKey("status", "CASCADE", "NO ACTION",Arrays.asList("refStatusId"),Arrays.asList("statusId")));
        final HashSet<TableInfo.Index> _indicesStatusEntry = new HashSet<TableInfo.Index>(2);
        _indicesStatusEntry.add(new TableInfo.Index("index_status_entry_statusEntryId", false, Arrays.asList("statusEntryId")));
        _indicesStatusEntry.add(new TableInfo.Index("index_status_entry_refStatusId", false, Arrays.asList("refStatusId")));
        final TableInfo _infoStatusEntry = new TableInfo("status_entry", _columnsStatusEntry, _foreignKeysStatusEntry, _indicesStatusEntry);
        final TableInfo _existingStatusEntry = TableInfo.read(_db, "status_entry");
        if (! _infoStatusEntry.equals(_existingStatusEntry)) {
          throw new IllegalStateException("Migration didn't properly handle status_entry(com.norvador.whatsmock.room.entities.StatusEntryEntity).\n"
                  + " Expected:\n" + _infoStatusEntry + "\n"
                  + " Found:\n" + _existingStatusEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsStatus = new HashMap<String, TableInfo.Column>(3);
        _columnsStatus.put("statusId", new TableInfo.Column("statusId", "INTEGER", true, 1));
        _columnsStatus.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        // Expected nullable, in line with the CREATE statement for status.
        _columnsStatus.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatus = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysStatus.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesStatus = new HashSet<TableInfo.Index>(2);
        _indicesStatus.add(new TableInfo.Index("index_status_statusId", false, Arrays.asList("statusId")));
        _indicesStatus.add(new TableInfo.Index("index_status_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoStatus = new TableInfo("status", _columnsStatus, _foreignKeysStatus, _indicesStatus);
        final TableInfo _existingStatus = TableInfo.read(_db, "status");
        if (! _infoStatus.equals(_existingStatus)) {
          throw new IllegalStateException("Migration didn't properly handle status(com.norvador.whatsmock.room.entities.StatusEntity).\n"
                  + " Expected:\n" + _infoStatus + "\n"
                  + " Found:\n" + _existingStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsReceiveCall = new HashMap<String, TableInfo.Column>(4);
        _columnsReceiveCall.put("receiveCallId", new TableInfo.Column("receiveCallId", "INTEGER", true, 1));
        // Unlike call.callDate, this one must be non-null.
        _columnsReceiveCall.put("callDate", new TableInfo.Column("callDate", "INTEGER", true, 0));
        _columnsReceiveCall.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsReceiveCall.put("scheduleCode", new TableInfo.Column("scheduleCode", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceiveCall = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysReceiveCall.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesReceiveCall = new HashSet<TableInfo.Index>(2);
        _indicesReceiveCall.add(new TableInfo.Index("index_receive_call_receiveCallId", false, Arrays.asList("receiveCallId")));
        _indicesReceiveCall.add(new TableInfo.Index("index_receive_call_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoReceiveCall = new TableInfo("receive_call", _columnsReceiveCall, _foreignKeysReceiveCall, _indicesReceiveCall);
        final TableInfo _existingReceiveCall = TableInfo.read(_db, "receive_call");
        if (! _infoReceiveCall.equals(_existingReceiveCall)) {
          throw new IllegalStateException("Migration didn't properly handle receive_call(com.norvador.whatsmock.room.entities.ReceiveCallEntity).\n"
                  + " Expected:\n" + _infoReceiveCall + "\n"
                  + " Found:\n" + _existingReceiveCall);
        }
        // Fifteen columns; map order does not matter, so the key columns listed last still compare
        // equal.
        final HashMap<String, TableInfo.Column> _columnsAutoConversation = new HashMap<String, TableInfo.Column>(15);
        _columnsAutoConversation.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsAutoConversation.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsAutoConversation.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsAutoConversation.put("messageDirection", new TableInfo.Column("messageDirection", "INTEGER", false, 0));
        _columnsAutoConversation.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", false, 0));
        _columnsAutoConversation.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        _columnsAutoConversation.put("mediaLength", new TableInfo.Column("mediaLength", "TEXT", false, 0));
        _columnsAutoConversation.put("isExtended", new TableInfo.Column("isExtended", "INTEGER", true, 0));
        _columnsAutoConversation.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0));
        _columnsAutoConversation.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 0));
        _columnsAutoConversation.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0));
        _columnsAutoConversation.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0));
        _columnsAutoConversation.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0));
        // Key position 1 marks autoConversationId as the sole primary key column even though it is
        // not first in the table.
        _columnsAutoConversation.put("autoConversationId", new TableInfo.Column("autoConversationId", "INTEGER", true, 1));
        _columnsAutoConversation.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoConversation = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAutoConversation.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesAutoConversation = new HashSet<TableInfo.Index>(2);
        _indicesAutoConversation.add(new TableInfo.Index("index_auto_conversation_autoConversationId", false, Arrays.asList("autoConversationId")));
        _indicesAutoConversation.add(new TableInfo.Index("index_auto_conversation_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoAutoConversation = new TableInfo("auto_conversation", _columnsAutoConversation, _foreignKeysAutoConversation, _indicesAutoConversation);
        final TableInfo _existingAutoConversation = TableInfo.read(_db, "auto_conversation");
        if (! _infoAutoConversation.equals(_existingAutoConversation)) {
          throw new IllegalStateException("Migration didn't properly handle auto_conversation(com.norvador.whatsmock.room.entities.AutoConversationEntity).\n"
                  + " Expected:\n" + _infoAutoConversation + "\n"
                  + " Found:\n" + _existingAutoConversation);
        }
      }
    }, "15b7a9849e5a1939369f1826c17b3850", "0595f7310a4e28284e6f34629479c729");
    // Wraps the Room helper as the SQLite callback under the configured database name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration picks the SQLite implementation; this method only returns
    // the helper it builds.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Called once by the base class to build the tracker used for observing table changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are keyed by these names; a table left out here would never report changes.
    return new InvalidationTracker(this, "contact","conversation","group_member","call","status_entry","status","receive_call","auto_conversation");
  }

  /**
   * Room 1.1 requires this: empties every entity table in one transaction, children before
   * contact, with foreign key checks deferred to the commit.
   */
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deferral lasts only for this transaction, so every foreign key is checked once, at commit,
      // after all tables are empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Children go first, status_entry before status and contact last, so no parent row
      // disappears while its children are still present.
      for (String table : new String[]{"conversation", "group_member", "call", "status_entry", "status", "receive_call", "auto_conversation", "contact"}) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      // If any DELETE throws, this is skipped and endTransaction rolls back, so every table keeps
      // its rows.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  /**
   * Returns the contact DAO, building it on first use with double-checked locking.
   */
  @Override
  public ContactDao contactDao() {
    // Fast path without taking the lock once the DAO exists.
    if (contactDao != null) {
      return contactDao;
    } else {
      // Locks on this database object, the same lock every accessor uses, so first calls of
      // different DAOs briefly wait on each other.
      synchronized(this) {
        // Checked again under the lock because another thread may have built the DAO between the
        // first check and acquiring the lock.
        if(contactDao == null) {
          // The DAO receives this database and runs its queries through it.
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
    // Same fast path as contactDao; after the first call no lock is taken.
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

  /**
   * Returns the single GroupMemberDaoImpl for this database, built on first request.
   */
  @Override
  public GroupMemberDao groupMemberDao() {
    if (groupMemberDao != null) {
      return groupMemberDao;
    } else {
      // Same shared lock and re-check as the other accessors.
      synchronized(this) {
        if(groupMemberDao == null) {
          groupMemberDao = new GroupMemberDaoImpl(this);
        }
        return groupMemberDao;
      }
    }
  }

  /**
   * Returns the single CallDaoImpl for this database, built on first request.
   */
  @Override
  public CallDao callDao() {
    if (callDao != null) {
      return callDao;
    } else {
      // Re-checks under the shared lock so two racing first calls still produce one CallDaoImpl.
      synchronized(this) {
        if(callDao == null) {
          callDao = new CallDaoImpl(this);
        }
        return callDao;
      }
    }
  }

  /**
   * Returns the single StatusDaoImpl for this database; its queries reach both status and, through
   * the cascade, status_entry rows.
   */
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

  /**
   * Returns the single ReceiveCallDaoImpl for this database, built on first request.
   */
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

  /**
   * Returns the single AutoConversationDaoImpl for this database, built on first request.
   */
  @Override
  public AutoConversationDao autoConversationDao() {
    if (autoConversationDao != null) {
      return autoConversationDao;
    } else {
      // Same shared lock as the other accessors, so only one thread creates the DAO.
      synchronized(this) {
        if(autoConversationDao == null) {
          autoConversationDao = new AutoConversationDaoImpl(this);
        }
        return autoConversationDao;
      }
    }
  }
}
