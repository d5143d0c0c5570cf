/*
 * Defines the Room schema migrations from version 1 to 2 and from 2 to 3, which DatabaseRepository
 * registers when it builds the database. The first rebuilds four existing tables through
 * migrateTable, a create-copy-drop-rename helper. It then adds indexes, two status tables and one
 * seed status row. The second only adds columns, tables and indexes, so existing rows stay where
 * they are. Room applies migrations in version order, so a version 1 database passes through both
 * in turn.
 */
package com.norvador.whatsmock.room.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class DatabaseMigrations {
    /**
     * Every step runs in one fixed order; each statement relies on the tables created or renamed
     * by the steps before it.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //migrate contact
            database.execSQL("CREATE TABLE IF NOT EXISTS 'contact_tmp' ('contactId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'onlineStatus' INTEGER, 'profilePic' TEXT, 'wallpaper' TEXT, 'customStatus' TEXT, 'unreadCount' INTEGER NOT NULL, 'isGroup' INTEGER NOT NULL)");
            migrateTable(database, "contact", "contact_tmp");
            //migrate conversation
            database.execSQL("CREATE TABLE IF NOT EXISTS 'conversation_tmp' ('conversationId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'data' TEXT, 'imageUrl' TEXT, 'type' INTEGER, 'messageDirection' INTEGER, 'deliveryStatus' INTEGER, 'time' INTEGER, 'mediaLength' TEXT, 'isExtended' INTEGER NOT NULL, 'refContactId' INTEGER NOT NULL, 'groupMemberId' INTEGER NOT NULL, 'isDownloaded' INTEGER NOT NULL, FOREIGN KEY('refContactId') REFERENCES 'contact'('contactId') ON UPDATE NO ACTION ON DELETE CASCADE )");
            // Contact has already been rebuilt and renamed back at this point. The foreign key in
            // conversation_tmp, and in the group member and call temp tables below, therefore
            // names the new contact table.
            migrateTable(database, "conversation", "conversation_tmp");
            //migrate group member
            database.execSQL("CREATE TABLE IF NOT EXISTS 'group_member_tmp' ('groupMemberId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'refContactId' INTEGER NOT NULL, 'name' TEXT, 'color' INTEGER NOT NULL, FOREIGN KEY('refContactId') REFERENCES 'contact'('contactId') ON UPDATE NO ACTION ON DELETE CASCADE )");
            migrateTable(database, "group_member", "group_member_tmp");
            //migrate call
            database.execSQL("CREATE TABLE IF NOT EXISTS 'call_tmp' ('callId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'callDate' INTEGER, 'refContactId' INTEGER NOT NULL, 'callStatus' INTEGER NOT NULL, FOREIGN KEY('refContactId') REFERENCES 'contact'('contactId') ON UPDATE NO ACTION ON DELETE CASCADE )");
            migrateTable(database, "call", "call_tmp");

            //create indexes
            database.execSQL("CREATE  INDEX 'index_contact_contactId' ON 'contact' ('contactId')");
            // These indexes are created only after all four renames, so each one is attached to
            // the final table name rather than to a temp table.
            database.execSQL("CREATE  INDEX 'index_conversation_conversationId' ON 'conversation' ('conversationId')");
            database.execSQL("CREATE  INDEX 'index_conversation_refContactId' ON 'conversation' ('refContactId')");
            database.execSQL("CREATE  INDEX 'index_group_member_groupMemberId' ON 'group_member' ('groupMemberId')");
            database.execSQL("CREATE  INDEX 'index_group_member_refContactId' ON 'group_member' ('refContactId')");
            database.execSQL("CREATE  INDEX 'index_call_callId' ON 'call' ('callId')");
            database.execSQL("CREATE  INDEX 'index_call_refContactId' ON 'call' ('refContactId')");

            //add status table
            database.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `refContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            //status entry table
            database.execSQL("CREATE TABLE IF NOT EXISTS `status_entry` (`statusEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refStatusId` INTEGER, `data` TEXT, `imageUrl` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refStatusId`) REFERENCES `status`(`statusId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            //create status indexes
            database.execSQL("CREATE  INDEX `index_status_entry_statusEntryId` ON `status_entry` (`statusEntryId`)");
            database.execSQL("CREATE  INDEX `index_status_entry_refStatusId` ON `status_entry` (`refStatusId`)");
            // The status table is created before status_entry's indexes are used, and
            // status_entry's foreign key on refStatusId points at it with ON DELETE CASCADE.
            database.execSQL("CREATE  INDEX `index_status_statusId` ON `status` (`statusId`)");
            database.execSQL("CREATE  INDEX `index_status_refContactId` ON `status` (`refContactId`)");

            // Seeds one status row stamped with the current time in milliseconds. Its refContactId
            // is left null, so the row belongs to no contact, and its statusId comes from the
            // autoincrement.
            database.execSQL("INSERT INTO status ('time') values (" + System.currentTimeMillis() + ")");
        }
    };


    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //contact columns
            database.execSQL("ALTER TABLE contact ADD COLUMN number TEXT");
            database.execSQL("ALTER TABLE contact ADD COLUMN about TEXT");
            database.execSQL("ALTER TABLE contact ADD COLUMN aboutDate TEXT");
            // SQLite only accepts a NOT NULL column added by ALTER TABLE when it has a non-null
            // default, so every existing contact gets lastUpdated 0. The three TEXT columns above
            // stay null for existing rows.
            database.execSQL("ALTER TABLE contact ADD COLUMN lastUpdated INTEGER NOT NULL DEFAULT 0");

            //conversation columns
            database.execSQL("ALTER TABLE conversation ADD COLUMN  `isStarred` INTEGER NOT NULL DEFAULT 0");
            // Same rule as for lastUpdated: every existing message gets isStarred 0 and isRemoved
            // 0.
            database.execSQL("ALTER TABLE conversation ADD COLUMN  `isRemoved` INTEGER NOT NULL DEFAULT 0");

            // receive_call rows reference a contact with ON DELETE CASCADE. scheduleCode is NOT
            // NULL with no default, so every insert into this new table must supply it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `receive_call` (`receiveCallId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `scheduleCode` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            database.execSQL("CREATE  INDEX `index_receive_call_receiveCallId` ON `receive_call` (`receiveCallId`)");
            database.execSQL("CREATE  INDEX `index_receive_call_refContactId` ON `receive_call` (`refContactId`)");

            //create auto conversation table
            database.execSQL("CREATE TABLE IF NOT EXISTS `auto_conversation` (`data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversationId` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");

            // auto_conversation repeats the conversation columns, including the two just added,
            // plus its own autoincrement key and a separate conversationId column. Its foreign key
            // on refContactId is declared ON DELETE CASCADE against contact.
            database.execSQL("CREATE  INDEX `index_auto_conversation_autoConversationId` ON `auto_conversation` (`autoConversationId`)");
            database.execSQL("CREATE  INDEX `index_auto_conversation_refContactId` ON `auto_conversation` (`refContactId`)");
        }
    };

    /**
     * Copies every row of tableName into tmpName, drops the original and gives the copy the
     * original name. INSERT ... SELECT * matches columns by position, not by name. The old table
     * must therefore have as many columns as the temp table, in the same order, or the copy fails
     * or stores values in the wrong columns. Both names are joined into the SQL unquoted, so they
     * must be plain identifiers.
     */
    private static void migrateTable(SupportSQLiteDatabase database, String tableName, String tmpName) {
        database.execSQL("INSERT INTO " + tmpName + " SELECT * FROM " + tableName);
        database.execSQL("DROP TABLE " + tableName);
        database.execSQL("ALTER TABLE " + tmpName + " RENAME TO " + tableName);
    }

}
