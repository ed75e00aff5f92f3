/*
 * Brings an existing database to the current schema when upgrade is called with the version it
 * had. upgrade runs the shared schema statements and sets a preference flag when registration data
 * needs migrating. It then adds missing columns and rebuilds only those tables whose declared
 * types, foreign keys or an old column mark an outdated layout. It always ends by rebuilding
 * Providers, ProviderInfo, ProviderRegistrationStatus and Language. Every copy in the script lists
 * reads named columns from the renamed table, so each column addition has to run before the
 * rebuild that reads it, and the private helpers are ordered around that rule.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static and the class keeps nothing between calls except the fixed SQL lists;
 * callers use upgrade with the database being upgraded.
 */
public class SchemaUpgrader {

    // Each script renames a table, recreates it with the current columns, copies the rows back and drops the copy
    // Rebuilds ProviderRegistrationStatus with registrationData as TEXT
    private static final List<String> registrationStatusBlobScripts = new ArrayList<>(
            Arrays.asList(
                    "ALTER TABLE ProviderRegistrationStatus RENAME TO ProviderRegistrationStatus_TMP",
                    "CREATE TABLE IF NOT EXISTS ProviderRegistrationStatus(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "providerID TEXT, " +
                            "clientId TEXT," +
                            "clientKey TEXT," +
                            "registrationID INTEGER, " +
                            "templateID INTEGER, " +
                            "registrationCorelationID TEXT," +
                            "deregistrationCorrelationID TEXT," +
                            "registrationData TEXT," +
                            "registrationStep TEXT," +
                            "requiresTwoStepRegistration boolean," +
                            "returnCode INTEGER," +
                            "returnMessage TEXT," +
                            "startedDate TEXT," +
                            "availableRetries INTEGER," +
                            "date TEXT, " +
                            "retriesLeftCount TEXT, " +
                            "verificationCodeExpiryDate TEXT, " +
                            "verificationCodeHint TEXT, " +
                            "verificationCode TEXT, " +
                            "waitingForSecondStepTimestamp TEXT, " +
                            "featureStatus INTEGER," +
                            "isStartedWithNewRegistrationFlow boolean DEFAULT 0)",
                    "INSERT INTO ProviderRegistrationStatus (" +
                            "_id, " +
                            "providerID, " +
                            "clientId, " +
                            "clientKey, " +
                            "registrationCorelationID, " +
                            "registrationData," +
                            "registrationStep, " +
                            "requiresTwoStepRegistration, " +
                            "returnMessage, " +
                            "returnCode," +
                            "startedDate, " +
                            "availableRetries, " +
                            "date," +
                            "verificationCode, " +
                            "deregistrationCorrelationID, " +
                            "waitingForSecondStepTimestamp," +
                            "featureStatus)" +
                            "SELECT _id, " +
                            "providerID, " +
                            "clientId, " +
                            "clientKey, " +
                            "registrationCorelationID, " +
                            "registrationData, " +
                            "registrationStep," +
                            "requiresTwoStepRegistration, " +
                            "returnMessage, " +
                            "returnCode, " +
                            "startedDate, " +
                            "availableRetries, " +
                            "date, " +
                            "verificationCode," +
                            "deregistrationCorrelationID, " +
                            "waitingForSecondStepTimestamp, " +
                            "featureStatus FROM ProviderRegistrationStatus_TMP",
                    "DROP TABLE ProviderRegistrationStatus_TMP"
            ));
    /**
     * This rebuild also carries registrationID, templateID, retriesLeftCount,
     * verificationCodeExpiryDate and verificationCodeHint. The SELECT fails unless the renamed
     * table already has them, which is why upgrade adds those columns before runTableScripts.
     * isStartedWithNewRegistrationFlow is copied as well and must also exist beforehand.
     */
    private static final List<String> registrationStatusIdScripts = new ArrayList<>(
            Arrays.asList(
                    "ALTER TABLE ProviderRegistrationStatus RENAME TO ProviderRegistrationStatus_TMP",
                    "CREATE TABLE IF NOT EXISTS ProviderRegistrationStatus(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "providerID TEXT, " +
                            "clientId TEXT," +
                            "clientKey TEXT," +
                            "registrationID INTEGER, " +
                            "templateID INTEGER, " +
                            "registrationCorelationID TEXT," +
                            "deregistrationCorrelationID TEXT," +
                            "registrationData TEXT," +
                            "registrationStep TEXT," +
                            "requiresTwoStepRegistration boolean," +
                            "returnCode INTEGER," +
                            "returnMessage TEXT," +
                            "startedDate TEXT," +
                            "availableRetries INTEGER," +
                            "date TEXT, " +
                            "retriesLeftCount TEXT, " +
                            "verificationCodeExpiryDate TEXT, " +
                            "verificationCodeHint TEXT, " +
                            "verificationCode TEXT, " +
                            "waitingForSecondStepTimestamp TEXT, " +
                            "featureStatus INTEGER," +
                            "isStartedWithNewRegistrationFlow boolean DEFAULT 0)",
                    "INSERT INTO ProviderRegistrationStatus (" +
                            "_id, " +
                            "providerID, " +
                            "clientId, " +
                            "clientKey, " +
                            "registrationID, " +
                            "templateID, " +
                            "registrationCorelationID, " +
                            "registrationData, " +
                            "registrationStep, " +
                            "requiresTwoStepRegistration, " +
                            "returnMessage, " +
                            "returnCode, " +
                            "startedDate, " +
                            "availableRetries, " +
                            "date, " +
                            "retriesLeftCount, " +
                            "verificationCodeExpiryDate, " +
                            "verificationCodeHint, " +
                            "verificationCode, " +
                            "waitingForSecondStepTimestamp, " +
                            "featureStatus, " +
                            "isStartedWithNewRegistrationFlow)" +
                            "SELECT _id, " +
                            "providerID, " +
                            "clientId, " +
                            "clientKey, " +
                            "registrationID, " +
                            "templateID, " +
                            "registrationCorelationID, " +
                            "registrationData, " +
                            "registrationStep, " +
                            "requiresTwoStepRegistration, " +
                            "returnMessage, " +
                            "returnCode, " +
                            "startedDate, " +
                            "availableRetries, " +
                            "date, " +
                            "retriesLeftCount, " +
                            "verificationCodeExpiryDate, " +
                            "verificationCodeHint, " +
                            "verificationCode, " +
                            "waitingForSecondStepTimestamp, " +
                            "featureStatus, " +
                            "isStartedWithNewRegistrationFlow FROM ProviderRegistrationStatus_TMP",
                    "DROP TABLE ProviderRegistrationStatus_TMP"
            ));
    /**
     * Rebuilds Providers with icon as TEXT. multiclientAllowed, defaultLanguage, activeSync and
     * requiresNewRegistrationFlow are copied too, so migrateBlobColumns adds them before any
     * rebuild.
     */
    private static final List<String> providersScripts = new ArrayList<>(
            Arrays.asList(
                    "ALTER TABLE Providers RENAME TO Providers_TMP",
                    "CREATE TABLE IF NOT EXISTS Providers(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "providerID TEXT, " +
                            "isDefaultProvider INTEGER NOT NULL  DEFAULT 0, " +
                            "multiclientAllowed INTEGER NOT NULL  DEFAULT 0, " +
                            "displayName TEXT, " +
                            "fullName TEXT, " +
                            "icon TEXT, " +
                            "encryptedMasterKey boolean, " +
                            "type INTEGER, " +
                            "isDeleted boolean DEFAULT 0," +
                            "requiresPassword boolean DEFAULT 0, " +
                            "defaultLanguage TEXT, " +
                            "activeSync boolean DEFAULT 1, " +
                            "requiresNewRegistrationFlow boolean DEFAULT 0)",
                    "INSERT INTO Providers (" +
                            "_id, " +
                            "providerID, " +
                            "isDefaultProvider, " +
                            "displayName, " +
                            "fullName, " +
                            "icon, " +
                            "encryptedMasterKey, " +
                            "type, " +
                            "isDeleted, " +
                            "requiresPassword, " +
                            "multiclientAllowed, " +
                            "defaultLanguage, " +
                            "activeSync, " +
                            "requiresNewRegistrationFlow) " +
                            "SELECT _id, " +
                            "providerID, " +
                            "isDefaultProvider, " +
                            "displayName, " +
                            "fullName, " +
                            "icon, " +
                            "encryptedMasterKey, " +
                            "type, " +
                            "isDeleted, " +
                            "requiresPassword, " +
                            "multiclientAllowed, " +
                            "defaultLanguage, " +
                            "activeSync, " +
                            "requiresNewRegistrationFlow " +
                            "FROM Providers_TMP",
                    "DROP TABLE Providers_TMP"
            ));
    /**
     * Rebuilds RegistrationField with mandatory declared boolean and a registrationTemplateRowID
     * foreign key that cascades deletes from RegistrationTemplate. The copy carries only _id
     * through key, so validation, validationError and registrationTemplateRowID are NULL in every
     * copied row; a NULL child key satisfies the foreign key, so deleting a template removes none
     * of those rows.
     */
    private static final List<String> registrationFieldScripts = new ArrayList<>(
            Arrays.asList(
                    "ALTER TABLE RegistrationField RENAME TO RegistrationField_TMP",
                    "CREATE TABLE IF NOT EXISTS RegistrationField(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "registrationFieldIndex INTEGER," +
                            "format TEXT," +
                            "mandatory boolean DEFAULT 0, " +
                            "type INTEGER," +
                            "displayName TEXT," +
                            "key TEXT, " +
                            "validation TEXT, " +
                            "validationError TEXT, " +
                            "registrationTemplateRowID INTEGER, " +
                            "FOREIGN KEY(registrationTemplateRowID) REFERENCES RegistrationTemplate(_id) ON DELETE CASCADE)",
                    "INSERT INTO RegistrationField (" +
                            "_id, " +
                            "registrationFieldIndex, " +
                            "format, " +
                            "mandatory, " +
                            "type, " +
                            "displayName, " +
                            "key) " +
                            "SELECT _id, " +
                            "registrationFieldIndex, " +
                            "format, " +
                            "mandatory, " +
                            "type, " +
                            "displayName, " +
                            "key " +
                            "FROM RegistrationField_TMP",
                    "DROP TABLE RegistrationField_TMP"
            ));

    /**
     * Rebuilds Message with messageType INTEGER and no foreign key on receivedDataID. The copy
     * fills 24 of the 28 columns: unreadMarkLogic and deletableBy become NULL, manualDownload
     * takes its default 0 and encrypted its default 1 in every copied row. It reads viewSelector
     * from Message_TMP, which addLegacyColumns adds before either caller, migrateForeignKeyTables
     * or migrateMessageTypeAndEncrypt, runs it.
     */
    private static final List<String> messageScripts = new ArrayList<>(
            Arrays.asList(
                    "ALTER TABLE Message RENAME TO Message_TMP",
                    "CREATE TABLE IF NOT EXISTS Message(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "receivedDataID INTEGER, " +
                            "clientID TEXT, " +
                            "providerID TEXT, " +
                            "sentDate TEXT, " +
                            "messageID TEXT, " +
                            "subject TEXT, " +
                            "shortDescription TEXT, " +
                            "longDescription TEXT, " +
                            "viewSelector INTEGER, " +
                            "messageType INTEGER, " +
                            "iconType TEXT, " +
                            "importance INTEGER, " +
                            "expiryDate TEXT, " +
                            "unreadMarkLogic INTEGER, " +
                            "contextID TEXT, " +
                            "contextType INTEGER, " +
                            "contextRootID TEXT, " +
                            "contextRootType INTEGER, " +
                            "isRead boolean DEFAULT 0, " +
                            "readDate TEXT, " +
                            "archivedDate TEXT, " +
                            "receivedDate TEXT, " +
                            "isArchived boolean DEFAULT 0, " +
                            "isRestoringFromArchive boolean DEFAULT 0, " +
                            "manualDownload boolean DEFAULT 0, " +
                            "deletableBy INTEGER, " +
                            "encrypted boolean DEFAULT 1 )",
                    "INSERT INTO Message (" +
                            "_id, " +
                            "receivedDataID, " +
                            "clientID, " +
                            "providerID, " +
                            "sentDate, " +
                            "messageID, " +
                            "subject, " +
                            "shortDescription, " +
                            "longDescription, " +
                            "viewSelector, " +
                            "messageType, " +
                            "iconType, " +
                            "importance, " +
                            "expiryDate, " +
                            "contextID, " +
                            "contextType, " +
                            "contextRootID, " +
                            "contextRootType, " +
                            "isRead, " +
                            "readDate, " +
                            "archivedDate, " +
                            "receivedDate, " +
                            "isArchived, " +
                            "isRestoringFromArchive) " +
                            "SELECT _id, " +
                            "receivedDataID, " +
                            "clientID, " +
                            "providerID, " +
                            "sentDate, " +
                            "messageID, " +
                            "subject, " +
                            "shortDescription, " +
                            "longDescription, " +
                            "viewSelector, " +
                            "messageType, " +
                            "iconType, " +
                            "importance, " +
                            "expiryDate, " +
                            "contextID, " +
                            "contextType, " +
                            "contextRootID, " +
                            "contextRootType, " +
                            "isRead, " +
                            "readDate, " +
                            "archivedDate, " +
                            "receivedDate, " +
                            "isArchived, " +
                            "isRestoringFromArchive " +
                            "FROM Message_TMP",
                    "DROP TABLE Message_TMP"
            ));
    /**
     * Rebuilds AdditionalInfo with sixteen columns and no foreign key clause, copying all sixteen.
     * editable, encrypted and viewSelector are read from AdditionalInfo_TMP, so addLegacyColumns
     * must add them before migrateForeignKeyTables runs this.
     */
    private static final List<String> additionalInfoScripts = new ArrayList<>(
            Arrays.asList(
                    "ALTER TABLE AdditionalInfo RENAME TO AdditionalInfo_TMP",
                    "CREATE TABLE IF NOT EXISTS AdditionalInfo(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "receivedDataID INTEGER, " +
                            "key TEXT, " +
                            "providerID TEXT, " +
                            "clientID TEXT, " +
                            "contextID TEXT, " +
                            "contextType INTEGER, " +
                            "contextRootID TEXT, " +
                            "contextRootType INTEGER, " +
                            "additionalInfoIndex INTEGER, " +
                            "importance INTEGER, " +
                            "extraValue TEXT, " +
                            "updateTime TEXT, " +
                            "editable boolean DEFAULT 0, " +
                            "encrypted boolean DEFAULT 0, " +
                            "viewSelector INTEGER)",
                    "INSERT INTO AdditionalInfo (" +
                            "_id, " +
                            "receivedDataID, " +
                            "key, " +
                            "providerID, " +
                            "clientID, " +
                            "contextID, " +
                            "contextType, " +
                            "contextRootID, " +
                            "contextRootType, " +
                            "additionalInfoIndex, " +
                            "importance, " +
                            "extraValue, " +
                            "updateTime, " +
                            "editable, " +
                            "encrypted, " +
                            "viewSelector " +
                            ") " +
                            "SELECT _id, " +
                            "receivedDataID, " +
                            "key, " +
                            "providerID, " +
                            "clientID, " +
                            "contextID, " +
                            "contextType, " +
                            "contextRootID, " +
                            "contextRootType, " +
                            "additionalInfoIndex, " +
                            "importance, " +
                            "extraValue, " +
                            "updateTime, " +
                            "editable, " +
                            "encrypted, " +
                            "viewSelector " +
                            "FROM AdditionalInfo_TMP",
                    "DROP TABLE AdditionalInfo_TMP"
            ));
    /**
     * Rebuilds ProviderInfo; runTableScripts runs it on every upgrade. The copy fills 12 of the 13
     * columns: tosUrlArray is left out, so every row has NULL there afterwards. templateLanguage,
     * checkSum, updateTime and encoding are read from ProviderInfo_TMP and are added by
     * migrateBlobColumns beforehand.
     */
    private static final List<String> providerInfoScripts = new ArrayList<>(
            Arrays.asList(
                    "ALTER TABLE ProviderInfo RENAME TO ProviderInfo_TMP",
                    "CREATE TABLE IF NOT EXISTS ProviderInfo(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "providerID TEXT," +
                            "publicKey TEXT," +
                            "publicKeyUrl TEXT," +
                            "defaultExpirationPeriod INTEGER," +
                            "templateLanguage TEXT, " +
                            "checkSum TEXT, " +
                            "updateTime TEXT," +
                            "description TEXT, " +
                            "longDescription TEXT, " +
                            "tosUrl TEXT, " +
                            "tosUrlArray TEXT, " +
                            "encoding TEXT)",
                    "INSERT INTO ProviderInfo (" +
                            "_id, " +
                            "providerID, " +
                            "publicKey, " +
                            "publicKeyUrl, " +
                            "defaultExpirationPeriod, " +
                            "templateLanguage, " +
                            "checkSum, " +
                            "updateTime, " +
                            "description, " +
                            "longDescription, " +
                            "tosUrl, " +
                            "encoding)" +
                            "SELECT _id, " +
                            "providerID, " +
                            "publicKey, " +
                            "publicKeyUrl, " +
                            "defaultExpirationPeriod, " +
                            " templateLanguage, " +
                            "checkSum, " +
                            "updateTime, " +
                            "description, " +
                            "longDescription, " +
                            "tosUrl, " +
                            "encoding FROM ProviderInfo_TMP",
                    "DROP TABLE ProviderInfo_TMP"
            ));
    /**
     * Rebuilds Language with the same five columns it copies, changing no declared type;
     * runTableScripts runs it on every upgrade, resetting the table's definition to this CREATE
     * statement.
     */
    private static final List<String> languageScripts = new ArrayList<>(
            Arrays.asList(
                    "ALTER TABLE Language RENAME TO Language_TMP",
                    "CREATE TABLE IF NOT EXISTS Language(" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "localizationFileChecksum TEXT, " +
                            "localizationFileVersion TEXT, " +
                            "languageFilePath TEXT, " +
                            "languageISO TEXT)",
                    "INSERT INTO Language (" +
                            "_id, " +
                            "localizationFileChecksum, " +
                            "localizationFileVersion, " +
                            "languageFilePath, " +
                            "languageISO) " +
                            "SELECT _id, " +
                            "localizationFileChecksum, " +
                            "localizationFileVersion, " +
                            "languageFilePath, " +
                            "languageISO FROM Language_TMP",
                    "DROP TABLE Language_TMP"
            ));

    /**
     * Its pieces carry no WHERE clause, so the statement sets encrypted to 1 on every
     * AdditionalInfo row, including rows already at 1.
     */
    private static final String encryptAdditionalInfoScript = StrUtils.getString(" UPDATE ", "AdditionalInfo", " SET ", "encrypted", "=1");

    /**
     * Turns the two BLOB-declared columns into TEXT by full rebuilds, choosing each by the
     * declared type DBUtils reports, and adds the ProviderInfo columns that providerInfoScripts
     * later copies.
     */
    private static void migrateBlobColumns(SQLiteDatabase database) {
        // registrationStatusBlobScripts copies waitingForSecondStepTimestamp out of the renamed
        // table, so the column must exist before the type check can lead to that rebuild.
        DBUtils.addColumn(database, "ProviderRegistrationStatus", "waitingForSecondStepTimestamp", "TEXT");
        // The comparison ignores case, so a declared BLOB or blob triggers the rebuild; TEXT, any
        // other type or a null result skips it, since equalsIgnoreCase(null) is false.
        String columnType = DBUtils.getTableColumnType(database, "ProviderRegistrationStatus", "registrationData");
        if ("BLOB".equalsIgnoreCase(columnType)) {
            // This copy fills 17 of the 23 columns: registrationID, templateID, retriesLeftCount,
            // verificationCodeExpiryDate and verificationCodeHint become NULL and
            // isStartedWithNewRegistrationFlow takes its default 0. A BLOB value copied into a
            // TEXT-declared column keeps its BLOB storage class, since SQLite's TEXT affinity
            // converts only numbers, so only the declaration changes.
            DBUtils.runSqlScript(database, registrationStatusBlobScripts);
        }
        // SQLite refuses ADD COLUMN for a NOT NULL column without a non-null default; DEFAULT 0
        // lets the call succeed and gives every existing provider 0.
        DBUtils.addColumn(database, "Providers", "multiclientAllowed", "INTEGER NOT NULL DEFAULT 0");
        DBUtils.addColumn(database, "Providers", "defaultLanguage", "TEXT");
        // Existing providers get activeSync 1 here and requiresNewRegistrationFlow 0 on the next
        // line.
        DBUtils.addColumn(database, "Providers", "activeSync", "BOOLEAN DEFAULT 1");
        DBUtils.addColumn(database, "Providers", "requiresNewRegistrationFlow", "BOOLEAN DEFAULT 0");
        // Same check as for registrationData: only a BLOB-declared icon leads to the rebuild here,
        // though runTableScripts rebuilds Providers again at the end of upgrade whatever the icon
        // type.
        columnType = DBUtils.getTableColumnType(database, "Providers", "icon");
        if ("BLOB".equalsIgnoreCase(columnType)) {
            DBUtils.runSqlScript(database, providersScripts);
        }
        // providerInfoScripts copies these four columns out of ProviderInfo_TMP on every upgrade,
        // so a table lacking any of them would make that copy fail.
        DBUtils.addColumn(database, "ProviderInfo", "templateLanguage", "TEXT");
        DBUtils.addColumn(database, "ProviderInfo", "checkSum", "TEXT");
        DBUtils.addColumn(database, "ProviderInfo", "updateTime", "TEXT");
        DBUtils.addColumn(database, "ProviderInfo", "encoding", "TEXT");
    }

    /**
     * oldVersion is used only to gate the AdditionalInfo encryption update. The steps keep a fixed
     * order: column additions, then rebuilds chosen by type or constraint, then the unconditional
     * rebuilds, each relying on columns added before it. Nothing here catches exceptions, so a
     * throwing step leaves all later steps unrun.
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion) throws Exception {
        // Runs before any column probe because later steps address tables by name, and each
        // rebuild starts with ALTER TABLE ... RENAME, which fails when the table does not exist.
        DBUtils.createTables(database, BluePostBoxDatabase.SCHEMA_STATEMENTS);

        // Checked before the blob rebuild, which creates verificationCodeHint.
        if (!DBUtils.columnExists(database, "ProviderRegistrationStatus", "verificationCodeHint")) {
            // Only sets a flag through SharedPreferencesUtil; nothing in this class reads it, and
            // the SQL steps below run the same either way.
            SharedPreferencesUtil.getInstance().setRegistrationDataMigrationRequired(true);
        }
        // Must precede the ProviderRegistrationStatus column additions in the next two steps: the
        // blob copy skips those columns, so a rebuild after them would discard whatever they held.
        migrateBlobColumns(database);
        // Supplies columns that the next three steps read, e.g. Message.viewSelector for
        // messageScripts, AdditionalInfo.encrypted for the encryption update and registrationID
        // for registrationStatusIdScripts.
        addLegacyColumns(database);

        // Runs before the messageType check: a Message rebuilt here is already declared INTEGER,
        // so the TEXT check fails and the table is not rebuilt a second time.
        migrateForeignKeyTables(database);

        // Must follow addLegacyColumns, which adds AdditionalInfo.encrypted; SQLite rejects the
        // UPDATE on a table without that column.
        migrateMessageTypeAndEncrypt(database, oldVersion);

        // Last, because these copies read the ProviderRegistrationStatus, Providers and
        // ProviderInfo columns the earlier steps add.
        runTableScripts(database);
    }

    /**
     * Adds columns older databases lack and runs two type-based rebuilds. During upgrade,
     * migrateBlobColumns has already passed Providers.defaultLanguage and ProviderInfo.encoding to
     * addColumn, so those two calls repeat it.
     */
    private static void addLegacyColumns(SQLiteDatabase database) throws Exception {
        DBUtils.addColumn(database, "Providers", "defaultLanguage", "TEXT");
        DBUtils.addColumn(database, "ProviderInfo", "encoding", "TEXT");
        DBUtils.addColumn(database, "Node", "viewSelector", "INTEGER");
        DBUtils.addColumn(database, "Message", "viewSelector", "INTEGER");
        DBUtils.addColumn(database, "AdditionalInfoValue", "unit", "TEXT");
        DBUtils.addColumn(database, "Segment", "receivedDate", "TEXT");
        DBUtils.addColumn(database, "Caption", "isDefault", "BOOLEAN DEFAULT 0");
        DBUtils.addColumn(database, "Caption", "type", "TEXT");
        // editable, encrypted and viewSelector are copied by additionalInfoScripts in
        // migrateForeignKeyTables, and encrypted is set by the update in
        // migrateMessageTypeAndEncrypt, so both run after these additions.
        DBUtils.addColumn(database, "AdditionalInfo", "editable", "BOOLEAN DEFAULT 0");
        DBUtils.addColumn(database, "AdditionalInfo", "encrypted", "BOOLEAN DEFAULT 0");
        DBUtils.addColumn(database, "AdditionalInfo", "viewSelector", "INTEGER");
        // Must stay ahead of the verificationCodeHint addColumn below; once that runs, the column
        // exists and this check can no longer be true.
        if (!DBUtils.columnExists(database, "ProviderRegistrationStatus", "verificationCodeHint")) {
            SharedPreferencesUtil.getInstance().setRegistrationDataMigrationRequired(true);
        }

        // registrationStatusIdScripts copies these three; migrateForeignKeyTables adds the other
        // columns that copy needs, retriesLeftCount, verificationCodeExpiryDate and
        // isStartedWithNewRegistrationFlow.
        DBUtils.addColumn(database, "ProviderRegistrationStatus", "registrationID", "INTEGER");
        DBUtils.addColumn(database, "ProviderRegistrationStatus", "templateID", "INTEGER");
        DBUtils.addColumn(database, "ProviderRegistrationStatus", "verificationCodeHint", "TEXT");

        // Attachment is rebuilt only when zip is declared BOOLEAN; the new definition declares zip
        // INTEGER and keeps the messageID foreign key with cascading delete from Message.
        String columnType = DBUtils.getTableColumnType(database, "Attachment", "zip");
        if ("BOOLEAN".equalsIgnoreCase(columnType)) {
            DBUtils.recreateTable(database, "Attachment",
                    "CREATE TABLE IF NOT EXISTS Attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageID INTEGER, attachmentID TEXT, title TEXT, attachmentType INTEGER, contentPath TEXT, contentType TEXT, zip INTEGER, expiryDate TEXT, unreadMarkLogic INTEGER, isRead boolean DEFAULT 0, readDate TEXT, archivedDate TEXT, isArchived boolean DEFAULT 0, receivedDate TEXT, isRestoring boolean DEFAULT 0, restoreDate TEXT, contentSize INTEGER, encrypted boolean DEFAULT 1, FOREIGN KEY(messageID) REFERENCES Message(_id) ON DELETE CASCADE)");
        }

        // Rebuilt only when mandatory is declared INTEGER; registrationFieldScripts declares it
        // boolean, which no longer matches, so later upgrades skip this.
        columnType = DBUtils.getTableColumnType(database, "RegistrationField", "mandatory");
        if ("INTEGER".equalsIgnoreCase(columnType)) {
            DBUtils.runSqlScript(database, registrationFieldScripts);
        }
    }

    /**
     * Rebuilds Message while messageType is still declared TEXT and, for databases from version 5
     * or earlier, marks every AdditionalInfo row encrypted.
     */
    private static void migrateMessageTypeAndEncrypt(SQLiteDatabase database, int oldVersion) {
        String columnType;
        columnType = DBUtils.getTableColumnType(database, "Message", "messageType");
        // The copy writes old TEXT values into the INTEGER-declared column, and SQLite's INTEGER
        // affinity converts well-formed numeric text, e.g. '3' is stored as 3, while text that is
        // not a number stays text.
        if ("TEXT".equalsIgnoreCase(columnType)) {
            DBUtils.runSqlScript(database, messageScripts);
        }
        // Example: oldVersion 5 runs the update, oldVersion 6 skips it.
        if (oldVersion <= 5) {
            database.execSQL(encryptAdditionalInfoScript);
        }
    }

    /**
     * Adds another set of missing columns, then rebuilds Node when it still has nodeName, and
     * AdditionalInfo or Message when hasForeignKey reports a foreign key on receivedDataID.
     */
    private static void migrateForeignKeyTables(SQLiteDatabase database) throws Exception {
        // Repeats the call from migrateBlobColumns; the NOT NULL DEFAULT 0 form is needed for the
        // same SQLite rule on adding NOT NULL columns.
        DBUtils.addColumn(database, "Providers", "multiclientAllowed", "INTEGER NOT NULL DEFAULT 0");
        DBUtils.addColumn(database, "Registration", "newCodeWaitInterval", "INTEGER");
        DBUtils.addColumn(database, "ProviderRegistrationStatus", "retriesLeftCount", "TEXT");
        DBUtils.addColumn(database, "ProviderRegistrationStatus", "verificationCodeExpiryDate", "TEXT");
        DBUtils.addColumn(database, "ProviderRegistrationStatus", "waitingForSecondStepTimestamp", "TEXT");
        // Existing rows get 0 from the default, and registrationStatusIdScripts copies the value
        // unchanged.
        DBUtils.addColumn(database, "ProviderRegistrationStatus", "isStartedWithNewRegistrationFlow", "BOOLEAN DEFAULT 0");
        // Rows stored before the upgrade start with isProcessed 0.
        DBUtils.addColumn(database, "ReceivedData", "isProcessed", "BOOLEAN DEFAULT 0");
        DBUtils.addColumn(database, "Segment", "sendDate", "TEXT");
        DBUtils.addColumn(database, "Segment", "uploadStatus", "TEXT");

        // The Node definition below has no nodeName column, so the column's presence marks the old
        // layout.
        if (DBUtils.columnExists(database, "Node", "nodeName")) {
            DBUtils.recreateTable(database, "Node",
                    "CREATE TABLE IF NOT EXISTS Node(_id INTEGER PRIMARY KEY AUTOINCREMENT, receivedDataID INTEGER, nodeID TEXT, nodeType INTEGER, parentNodeID TEXT, parentNodeType INTEGER, rootNodeID TEXT, rootNodeType INTEGER, nodeIndex INTEGER, referenceNodeID TEXT, referenceNodeType INTEGER, viewSelector INTEGER, deletableBy INTEGER )");
        }
        // additionalInfoScripts recreates the table with no foreign key clause, so after it runs
        // the table declares no foreign key on receivedDataID.
        if (DBUtils.hasForeignKey(database, "AdditionalInfo", "receivedDataID")) {
            DBUtils.runSqlScript(database, additionalInfoScripts);
        }
        // Same reason for Message; its rebuilt form also declares messageType INTEGER, which
        // settles the TEXT check in migrateMessageTypeAndEncrypt.
        if (DBUtils.hasForeignKey(database, "Message", "receivedDataID")) {
            DBUtils.runSqlScript(database, messageScripts);
        }
    }

    /**
     * Rebuilds four tables on every upgrade whatever their current shape. Each script first
     * renames its table to a _TMP name, and SQLite refuses to rename onto an existing table, so a
     * leftover Providers_TMP, ProviderInfo_TMP, ProviderRegistrationStatus_TMP or Language_TMP
     * makes that rename fail.
     */
    private static void runTableScripts(SQLiteDatabase database) throws Exception {
        DBUtils.runSqlScript(database, providersScripts);
        DBUtils.runSqlScript(database, providerInfoScripts);
        // This copy fills 22 of the 23 columns; deregistrationCorrelationID is not in it, so every
        // row has NULL there after the rebuild.
        DBUtils.runSqlScript(database, registrationStatusIdScripts);
        DBUtils.runSqlScript(database, languageScripts);
    }
}
