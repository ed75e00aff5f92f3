/*
 * Opens, creates and upgrades one SQLite database file through a single process-wide helper. Its
 * tables hold providers, registrations, received messages, attachments, nodes and sync data. A
 * fresh install builds the whole schema from SCHEMA_STATEMENTS in onCreate. An existing file with
 * a lower version goes through onUpgrade, which runs the numbered upgrade steps in order and may
 * rebuild the provider tables when no registration status rows exist. migrateFromOldVersion then
 * decides whether data from versions 1 or 2 is reset or marked for migration. A reset also clears
 * shared preferences, the cache and files directories and a second database; removeDatabase closes
 * the helper and deletes the file.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.database.DatabaseHelper;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MigrationUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BluePostBoxDatabase extends SQLiteOpenHelper {

    /**
     * The same name is passed to SQLiteOpenHelper and to Context.deleteDatabase in removeDatabase,
     * so both act on one file.
     */
    private static final String DB_NAME = "BluePostBoxDB.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open. Each raise needs a new guarded step in onUpgrade and the final table shape in
     * SCHEMA_STATEMENTS, because a new install runs only onCreate and never the upgrade steps.
     */
    private static final int DB_VERSION = 12;

    private static final String TAG = BluePostBoxDatabase.class.getSimpleName();

    /** The database which will be used by the SQLiteOpenHelper. */
    private BluePostBoxDatabase(Context context) {
        // The null cursor factory selects the default cursors. SQLiteOpenHelper opens nothing
        // here; onCreate or onUpgrade run on the first getReadableDatabase or getWritableDatabase
        // call.
        super(context, DB_NAME, null, DB_VERSION);
        LoggingUtil.debug(TAG, "Database constructor");
    }

    /** Initializes an instance of the database. */
    private static class InstanceHolder {
        /**
         * The JVM initializes this holder class once, on the first getInstance call, so concurrent
         * first callers share one instance. BpbConfig must already hold a context at that moment;
         * a null context makes the static initializer fail. Taking the application context keeps
         * the singleton from holding on to a shorter-lived context.
         */
        private static final BluePostBoxDatabase INSTANCE = new BluePostBoxDatabase(BpbConfig.getContext()
                .getApplicationContext());
    }

    /**
     * Get an instance of the database.
     */
    public static BluePostBoxDatabase getInstance() {
        // Every call returns the same helper, and the first call triggers the holder's
        // initialization. Callers share one connection pool, so closing it through removeDatabase
        // affects all of them.
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unlike onUpgrade, a failure here is only logged and not rethrown. onCreate then returns
        // normally, and the tables created before the failing statement remain.
        LoggingUtil.debug(TAG, "onCreate()");
        try {
            // The complete list, tables first and indexes after, is handed to DBUtils.createTables
            // in its list order.
            DBUtils.createTables(db, SCHEMA_STATEMENTS);
        } catch (Exception e) {
            LoggingUtil.error(TAG, e.getMessage());
        }
    }

    /**
     * Steps run as a cascade of separate ifs, not else-ifs, so a database several versions behind
     * goes through every later step in order. From version 3, for example, upgradeToV4 through
     * upgradeToV12 all run, then migrateFromOldVersion. A step may rely on columns added by the
     * steps before it, so new steps go at the end, guarded by the version they introduce. Any
     * exception stops the remaining steps, is logged and is rethrown, so the version is not recorded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggingUtil.debug(TAG, ".onUpgrade() Upgrading database from version " +
                oldVersion + " to " + newVersion + ", which will alter the DB but trying to conserve the data");
        try {
            // A database at version 1 fails none of the guards and so runs every step from
            // upgradeToV2 onward.
            if (oldVersion < 2) {
                upgradeToV2(db);
            }
            if (oldVersion < 3) {
                upgradeToV3(db);
            }
            if (oldVersion < 4) {
                upgradeToV4(db);
            }
            if (oldVersion < 5) {
                upgradeToV5(db);
            }
            if (oldVersion < 6) {
                upgradeToV6(db);
                // SchemaUpgrader runs only for databases below version 6, after upgradeToV6 and
                // before upgradeToV7. It receives the original oldVersion rather than 6.
                SchemaUpgrader.upgrade(db, oldVersion);
            }
            if (oldVersion < 7) {
                upgradeToV7(db);
            }
            if (oldVersion < 8) {
                upgradeToV8(db);
            }
            if (oldVersion < 9) {
                upgradeToV9(db);
            }
            if (oldVersion < 10) {
                upgradeToV10(db);
            }
            if (oldVersion < 11) {
                upgradeToV11(db);
            }
            if (oldVersion < 12) {
                upgradeToV12(db);
            }
            // This call runs for every upgrade, but it acts only when oldVersion is 1 or 2.
            // Placing it after all the steps means it works on tables that already have the newest
            // columns.
            migrateFromOldVersion(db, oldVersion, newVersion);
        } catch (Exception e) {
            LoggingUtil.error(TAG, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Based on the old and new database versions we decide if migration of the registrations is needed or the app is new and should be reset
     */
    private void migrateFromOldVersion(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // SQLiteOpenHelper passes DB_VERSION as newVersion, so the newVersion checks pass for
        // every upgrade this helper starts. A version 1 database is therefore always reset, and
        // none of its registrations carry over.
        if (oldVersion == 1 && newVersion >= 5) {
            resetData(sqLiteDatabase);
        } else if (oldVersion == 2 && newVersion >= 5) {
            // Only rows whose registrationStep equals the Completed step's text match. Rows in any
            // other step count as no previous registration.
            final Cursor cursor = sqLiteDatabase.rawQuery(StrUtils.getString("SELECT * FROM ",
                    "ProviderRegistrationStatus", " WHERE ", "registrationStep", "='",
                    RegistrationStatus.REGISTRATION_STATUS_STEP.Completed, "'"), null);
            // A null cursor is treated like an empty result, which leads to the reset branch
            // below.
            boolean hasPreviousRegistration = cursor != null && cursor.getCount() > 0;
            int rowId = 0;
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row's _id is kept. With two completed rows, only the
                // first is later set to isMigrating and the second stays Completed.
                rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
            if (cursor != null) {
                cursor.close();
            }
            // Example: a version 2 file with no Completed row is wiped exactly like a version 1
            // file. With one Completed row whose _id is 7, the migration status becomes
            // NotStarted, row 7 becomes isMigrating and History is emptied.
            if (!hasPreviousRegistration) {
                resetData(sqLiteDatabase);
                LoggingUtil.debug(TAG, "Old app had no complete registration; migration is not needed; resetting app");
            } else {
                // The preference is set before the row update. Both pieces of state then point to
                // a pending migration when onUpgrade completes.
                SharedPreferencesUtil.getInstance().setCurrentMigrationStatus(MigrationStep.NotStarted);
                sqLiteDatabase.execSQL(StrUtils.getString(" UPDATE ", "ProviderRegistrationStatus", " SET ",
                        "registrationStep", "=", "'", RegistrationStatus.REGISTRATION_STATUS_STEP.isMigrating, "'",
                        " WHERE ", "_id", "=", rowId));
                // Only History is emptied in the migration case. Providers, ProviderInfo and the
                // other tables keep their rows for the migration to use.
                DBUtils.deleteDataFromTable(sqLiteDatabase, "History");
                LoggingUtil.debug(TAG, "Old app had a complete registration; migration is needed");
            }
        }
    }

    /**
     * Clear all data when migration is not in scope.
     */
    private void resetData(final SQLiteDatabase sqLiteDatabase) {
        // The migration status is written first and the migration-required entry is removed before
        // clearAllTables runs. clearAllTables then clears and reinitializes the shared preferences
        // through the same utility.
        SharedPreferencesUtil.getInstance().setCurrentMigrationStatus(MigrationStep.NotInScope);
        SharedPreferencesUtil.getInstance().removeRegistrationDataMigrationRequired();
        // The clearing below reaches beyond this database to preference files, app directories and
        // a second database.
        clearAllTables(sqLiteDatabase);
        LoggingUtil.debug(TAG, "Migration is not in scope, clear data performed!");
    }


    /**
     * Clear all tables
     */
    private void clearAllTables(final SQLiteDatabase sqLiteDatabase) {
        // Only these seven tables lose their rows. Message, Attachment, Node, ReceivedData and the
        // remaining tables are left as they are.
        DBUtils.deleteDataFromTable(sqLiteDatabase, "ProviderRegistrationStatus");
        DBUtils.deleteDataFromTable(sqLiteDatabase, "History");
        DBUtils.deleteDataFromTable(sqLiteDatabase, "Providers");
        DBUtils.deleteDataFromTable(sqLiteDatabase, "ProviderInfo");
        DBUtils.deleteDataFromTable(sqLiteDatabase, "RegistrationField");
        DBUtils.deleteDataFromTable(sqLiteDatabase, "AppRSAKeys");
        DBUtils.deleteDataFromTable(sqLiteDatabase, "settings");

        // Preferences are cleared and then initialized again, so later reads through
        // SharedPreferencesUtil start from its initial state.
        SharedPreferencesUtil.getInstance().clearSharePrefs();
        SharedPreferencesUtil.getInstance().init();

        // Both the cache and files directories are passed to FileUtils.deleteFile. These file
        // changes sit outside the database transaction that SQLiteOpenHelper wraps around
        // onUpgrade, so a later failure does not undo them.
        FileUtils.deleteFile(BpbConfig.getContext().getCacheDir());
        FileUtils.deleteFile(BpbConfig.getContext().getFilesDir());

        // This deletes a different database, the one managed by DatabaseHelper from the database
        // package, not the file this helper has open.
        DatabaseHelper.getInstance().deleteDatabase(BpbConfig.getContext());

        // A fully qualified name is passed to MigrationUtils, which deletes that one shared
        // preferences file.
        MigrationUtils.deleteSpecificFileFromSharedPref("com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager");
    }

    private void upgradeToV2(final SQLiteDatabase db) throws Exception {
        // The columns are added before recreateProviderTables runs at the end of this step. If
        // those tables are not rebuilt, the added columns are the only way these tables gain them.
        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "returnMessage", "TEXT");

        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "returnCode", "INTEGER");

        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "startedDate", "TEXT");

        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "availableRetries", "INTEGER");

        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "date", "TEXT");

        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "verificationCode", "TEXT");

        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "deregistrationCorrelationID", "TEXT");

        DBUtils.addColumn(db, "ProviderInfo",
                "templateLanguage", "TEXT");

        DBUtils.addColumn(db, "ProviderInfo",
                "checkSum", "TEXT");

        DBUtils.addColumn(db, "ProviderInfo",
                "updateTime", "TEXT");

        DBUtils.addColumn(db, "ProviderInfo",
                "description", "TEXT");

        DBUtils.addColumn(db, "ProviderInfo",
                "longDescription", "TEXT");

        DBUtils.addColumn(db, "ProviderInfo",
                "tosUrl", "TEXT");

        DBUtils.addColumn(db, "AppRSAKeys",
                "clientId", "TEXT");

        DBUtils.addColumn(db, "AppRSAKeys",
                "correlationId", "TEXT");

        DBUtils.addColumn(db, "Providers",
                "isDeleted", "BOOLEAN DEFAULT 0");

        DBUtils.addColumn(db, "Providers",
                "requiresPassword", "BOOLEAN DEFAULT 0");

        // This statement already lists validation and validationError, which upgradeToV11 later
        // adds to the same table.
        DBUtils.createTable(db, "CREATE TABLE IF NOT EXISTS RegistrationField(_id INTEGER PRIMARY KEY AUTOINCREMENT, registrationFieldIndex INTEGER,format TEXT,mandatory boolean DEFAULT 0, type INTEGER,displayName TEXT,key TEXT, validation TEXT, validationError TEXT, registrationTemplateRowID INTEGER, FOREIGN KEY(registrationTemplateRowID) REFERENCES RegistrationTemplate(_id) ON DELETE CASCADE)");

        // The rebuild statements carry the latest column set, including activeSync, tosUrlArray
        // and isStartedWithNewRegistrationFlow. A rebuilt table can therefore already hold columns
        // that later steps add.
        recreateProviderTables(db);
    }

    private void upgradeToV3(final SQLiteDatabase db) {
        // Language and ReceivedData each gain one column, and no table is rebuilt in this step.
        DBUtils.addColumn(db, "Language",
                "localizationFileVersion", "TEXT");

        DBUtils.addColumn(db, "ReceivedData",
                "correlationID", "TEXT");
    }

    /**
     * This step throws on failure, and onUpgrade turns that into a RuntimeException, which stops
     * the later steps.
     */
    private void upgradeToV4(SQLiteDatabase db) throws Exception {
        DBUtils.addColumn(db, "Message",
                "unreadMarkLogic", "INTEGER");
        DBUtils.addColumn(db, "Attachment",
                "unreadMarkLogic", "INTEGER");
        DBUtils.addColumn(db, "Attachment",
                "isRestoring", "BOOLEAN DEFAULT 0");
        DBUtils.addColumn(db, "Attachment",
                "restoreDate", "TEXT");
        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "waitingForSecondStepTimestamp", "TEXT");
        // This is the second rebuild check. It runs again because a registration status row may
        // have appeared since upgradeToV2, or the table may still be empty.
        recreateProviderTables(db);
    }

    private void upgradeToV5(SQLiteDatabase db) throws Exception {
        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "featureStatus", "TEXT");

        // RecoverPasswordStatus appears nowhere in SCHEMA_STATEMENTS, so it is removed here for
        // upgraded databases only.
        DBUtils.deleteTable(db, "RecoverPasswordStatus");
        recreateProviderTables(db);
    }

    /**
     * These columns exist before SchemaUpgrader runs in the same version guard.
     */
    private void upgradeToV6(SQLiteDatabase db) throws Exception {
        DBUtils.addColumn(db, "Message",
                "manualDownload", "BOOLEAN DEFAULT 0");
        DBUtils.addColumn(db, "Message",
                "deletableBy", "INTEGER");
        DBUtils.addColumn(db, "Attachment",
                "contentSize", "INTEGER");
        DBUtils.addColumn(db, "Node",
                "deletableBy", "INTEGER");
    }

    private void upgradeToV7(SQLiteDatabase db) throws Exception {
        // These two reference columns are already part of the UnpublishedMessages statement in
        // SCHEMA_STATEMENTS, so fresh and upgraded tables end up with the same columns.
        DBUtils.addColumn(db, "UnpublishedMessages",
                "referenceType", "INTEGER");
        DBUtils.addColumn(db, "UnpublishedMessages",
                "referenceRowId", "INTEGER");
    }

    private void upgradeToV8(SQLiteDatabase db) throws Exception {
        // This statement matches the PendingUploadItems entry in SCHEMA_STATEMENTS. upgradeToV12
        // later indexes this table, so this step must run first.
        DBUtils.createTable(db, "CREATE TABLE IF NOT EXISTS PendingUploadItems(_id INTEGER PRIMARY KEY AUTOINCREMENT, fkId INTEGER,itemType TEXT,actionType TEXT,correlationID TEXT,timestamp TEXT,sentStatus TEXT)");

        DBUtils.addColumn(db, "Segment",
                "providerID", "TEXT");
        DBUtils.addColumn(db, "Segment",
                "clientID", "TEXT");
    }

    private void upgradeToV9(SQLiteDatabase db) {
        // This step adds three flag columns, each with default 0, matching their definitions in
        // SCHEMA_STATEMENTS.
        DBUtils.addColumn(db, "Registration",
                "hybridEncryption", "BOOLEAN DEFAULT 0");
        DBUtils.addColumn(db, "Providers",
                "requiresNewRegistrationFlow", "BOOLEAN DEFAULT 0");
        DBUtils.addColumn(db, "ProviderRegistrationStatus",
                "isStartedWithNewRegistrationFlow", "BOOLEAN DEFAULT 0");
    }

    private void upgradeToV10(SQLiteDatabase db) {
        // Both defaults are 1, the same as the Message and Attachment statements in
        // SCHEMA_STATEMENTS.
        DBUtils.addColumn(db, "Message",
                "encrypted", "BOOLEAN DEFAULT 1");
        DBUtils.addColumn(db, "Attachment",
                "encrypted", "BOOLEAN DEFAULT 1");
    }

    private void upgradeToV11(SQLiteDatabase db){
        // ProviderInfo also gains tosUrlArray here, which the ProviderInfo statements in this
        // class already include.
        DBUtils.addColumn(db, "RegistrationField",
                "validation", "TEXT");
        DBUtils.addColumn(db, "RegistrationField",
                "validationError", "TEXT");
        DBUtils.addColumn(db, "ProviderInfo",
                "tosUrlArray", "TEXT");
    }

    private void upgradeToV12(SQLiteDatabase db){
        // DataToSync gains nodeID and nodeType in this step, and the index statements below depend
        // on tables created in earlier steps.
        DBUtils.addColumn(db, "ReceivedData",
                "topic", "TEXT");
        DBUtils.addColumn(db, "Providers",
                "activeSync", "BOOLEAN DEFAULT 1");
        DBUtils.addColumn(db, "DataToSync",
                "nodeID", "TEXT");
        DBUtils.addColumn(db, "DataToSync",
                "nodeType", "INTEGER");

        // These statements repeat the index block at the end of SCHEMA_STATEMENTS in the same
        // order. IF NOT EXISTS lets them run against a database that already has some of the
        // indexes.
        DBUtils.addIndex(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_additionalInfo_id ON AdditionalInfo ( _id ASC );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_additionalInfo_contextID ON AdditionalInfo ( contextID );");
        DBUtils.addIndex(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_additionalInfoValue_id ON AdditionalInfoValue ( _id ASC );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_additionalInfoValue_additionalInfoId ON AdditionalInfoValue ( additionalInfoID );");
        DBUtils.addIndex(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_attachment_id ON Attachment ( _id ASC );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_attachment_messageId ON Attachment ( messageID );");
        DBUtils.addIndex(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_message_id ON Message ( _id ASC );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_message_contextId ON Message ( contextID );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_message_contextRootId ON Message ( contextRootID);");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_message_contextType ON Message ( contextType );");
        DBUtils.addIndex(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_node_id ON Node ( _id ASC);");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_node_nodeType ON Node ( nodeType );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_node_nodeId ON Node ( nodeID );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_node_rootNodeId ON Node ( rootNodeID );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_node_parentNodeId ON Node ( parentNodeID );");
        DBUtils.addIndex(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_nodeDetails_id ON NodeDetails ( _id ASC );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_nodeDetails_nodeRowId ON NodeDetails ( nodeRowId );");
        DBUtils.addIndex(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_pendingUploadItems_id ON PendingUploadItems ( _id ASC );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_pendingUploadItems_correlationId ON PendingUploadItems ( correlationID );");
        DBUtils.addIndex(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_caption_id ON Caption ( _id ASC );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_caption_additionalInfoId ON Caption ( additionalInfoID );");
        DBUtils.addIndex(db, "CREATE INDEX IF NOT EXISTS idx_receivedData_correlationId ON ReceivedData ( correlationID );");
    }

    /**
     * In case we are updating from some old version, which had ProviderRegistrationStatus table empty.
     * We need to recreate Providers and ProvidersInfo tables  and table dependencies.
     *
     * @param db - SQLiteDatabase Object
     * @throws Exception exception
     */
    private void recreateProviderTables(SQLiteDatabase db) throws Exception {
        // The cursor is declared outside the try so the finally block can close it even when a
        // recreateTable call throws.
        Cursor cursor = null;
        try {
            String query = "SELECT  * FROM ProviderRegistrationStatus";
            cursor = db.rawQuery(query, null);
            // A null cursor counts as an empty table. Any existing row skips the rebuild, so
            // stored registrations and their provider rows are kept.
            if (cursor == null || cursor.getCount() == 0) {
                // The rebuild order is Providers, then ProviderInfo, then
                // ProviderRegistrationStatus, each with the same full statement used in
                // SCHEMA_STATEMENTS.
                LoggingUtil.debug(TAG, ".onUpgrade() remove and recreate Providers and ProvidersInfo tables");
                //Recreate tables
                DBUtils.recreateTable(db, "Providers",
                        "CREATE TABLE IF NOT EXISTS Providers(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, isDefaultProvider INTEGER NOT NULL  DEFAULT 0, multiclientAllowed INTEGER NOT NULL  DEFAULT 0, displayName TEXT, fullName TEXT, icon TEXT, encryptedMasterKey boolean, type INTEGER, isDeleted boolean DEFAULT 0,requiresPassword boolean DEFAULT 0, defaultLanguage TEXT, activeSync boolean DEFAULT 1, requiresNewRegistrationFlow boolean DEFAULT 0)");

                // The ProviderInfo statement includes tosUrlArray and encoding, matching the entry
                // in SCHEMA_STATEMENTS.
                DBUtils.recreateTable(db, "ProviderInfo",
                        "CREATE TABLE IF NOT EXISTS ProviderInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT,publicKey TEXT,publicKeyUrl TEXT,defaultExpirationPeriod INTEGER,templateLanguage TEXT, checkSum TEXT, updateTime TEXT,description TEXT, longDescription TEXT, tosUrl TEXT, tosUrlArray TEXT, encoding TEXT)");

                //Recreate dependencies
                DBUtils.recreateTable(db, "ProviderRegistrationStatus",
                        "CREATE TABLE IF NOT EXISTS ProviderRegistrationStatus(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, clientId TEXT,clientKey TEXT,registrationID INTEGER, templateID INTEGER, registrationCorelationID TEXT,deregistrationCorrelationID TEXT,registrationData TEXT,registrationStep TEXT,requiresTwoStepRegistration boolean,returnCode INTEGER,returnMessage TEXT,startedDate TEXT,availableRetries INTEGER,date TEXT, retriesLeftCount TEXT, verificationCodeExpiryDate TEXT, verificationCodeHint TEXT, verificationCode TEXT, waitingForSecondStepTimestamp TEXT, featureStatus INTEGER,isStartedWithNewRegistrationFlow boolean DEFAULT 0)");
            }
        } finally {
            // The cursor is closed in every case, whether the rebuild ran, was skipped or failed.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Remove database
     *
     * @throws BluePostBoxError Will be thrown if database could not be deleted.
     */
    public void removeDatabase() throws BluePostBoxError {
        LoggingUtil.debug(TAG, ".removeDatabase() entered");
        // Closing first releases this helper's open connection before the file is deleted. A later
        // call that opens the database again creates a new file through onCreate.
        close();
        boolean result = BpbConfig.getContext().deleteDatabase(DB_NAME);
        LoggingUtil.debug(TAG, ".removeDatabase() result " + String.valueOf(result));
        // deleteDatabase reports false when the file could not be deleted, and that case becomes a
        // BluePostBoxError for the caller.
        if (!result) {
            throw BluePostBoxError.dbRemoveError();
        }
    }

    /**
     * onCreate passes this list to DBUtils.createTables in order, so every table comes before the
     * indexes on it. It must describe the final schema, since new installs never run the upgrade
     * steps; a column added in a new step belongs in the matching statement here too.
     */
    public final static List<String> SCHEMA_STATEMENTS = new ArrayList<>(Arrays.asList(
            "CREATE TABLE IF NOT EXISTS settings(_id INTEGER PRIMARY KEY AUTOINCREMENT, settingKey TEXT, settingValue TEXT);",
            "CREATE TABLE IF NOT EXISTS AppRSAKeys(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerId TEXT, clientId TEXT, correlationId TEXT, publicKey TEXT, privateKey TEXT)",
            "CREATE TABLE IF NOT EXISTS Providers(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, isDefaultProvider INTEGER NOT NULL  DEFAULT 0, multiclientAllowed INTEGER NOT NULL  DEFAULT 0, displayName TEXT, fullName TEXT, icon TEXT, encryptedMasterKey boolean, type INTEGER, isDeleted boolean DEFAULT 0,requiresPassword boolean DEFAULT 0, defaultLanguage TEXT, activeSync boolean DEFAULT 1, requiresNewRegistrationFlow boolean DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS ProviderInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT,publicKey TEXT,publicKeyUrl TEXT,defaultExpirationPeriod INTEGER,templateLanguage TEXT, checkSum TEXT, updateTime TEXT,description TEXT, longDescription TEXT, tosUrl TEXT, tosUrlArray TEXT, encoding TEXT)",
            "CREATE TABLE IF NOT EXISTS Registration(_id INTEGER PRIMARY KEY AUTOINCREMENT, registrationID INTEGER, requiresTwoStep boolean DEFAULT 0, hybridEncryption boolean DEFAULT 0, maxRetriesTwoStep INTEGER ,newCodeWaitInterval INTEGER ,twoStepMessage TEXT, providerInfoID INTEGER,  FOREIGN KEY(providerInfoID) REFERENCES ProviderInfo(_id) ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS RegistrationTemplate(_id INTEGER PRIMARY KEY AUTOINCREMENT, templateType INTEGER, templateID INTEGER,registrationRowID INTEGER, step TEXT, FOREIGN KEY(registrationRowID) REFERENCES Registration(_id) ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS RegistrationField(_id INTEGER PRIMARY KEY AUTOINCREMENT, registrationFieldIndex INTEGER,format TEXT,mandatory boolean DEFAULT 0, type INTEGER,displayName TEXT,key TEXT, validation TEXT, validationError TEXT, registrationTemplateRowID INTEGER, FOREIGN KEY(registrationTemplateRowID) REFERENCES RegistrationTemplate(_id) ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS ProviderRegistrationStatus(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, clientId TEXT,clientKey TEXT,registrationID INTEGER, templateID INTEGER, registrationCorelationID TEXT,deregistrationCorrelationID TEXT,registrationData TEXT,registrationStep TEXT,requiresTwoStepRegistration boolean,returnCode INTEGER,returnMessage TEXT,startedDate TEXT,availableRetries INTEGER,date TEXT, retriesLeftCount TEXT, verificationCodeExpiryDate TEXT, verificationCodeHint TEXT, verificationCode TEXT, waitingForSecondStepTimestamp TEXT, featureStatus INTEGER,isStartedWithNewRegistrationFlow boolean DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS UnprocessedMessages(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic TEXT,message TEXT)",
            "CREATE TABLE IF NOT EXISTS UnpublishedMessages(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic TEXT,message TEXT,qos INTEGER, referenceType INTEGER, referenceRowId INTEGER)",
            "CREATE TABLE IF NOT EXISTS ReceivedData(_id INTEGER PRIMARY KEY AUTOINCREMENT, clientID TEXT, providerID TEXT, correlationID TEXT, sentDate TEXT, sessionKey TEXT, isProcessed BOOLEAN DEFAULT 0,topic TEXT )",
            "CREATE TABLE IF NOT EXISTS AddressTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, addressType INTEGER, clientID TEXT, providerID TEXT, receivedDataID INTEGER, FOREIGN KEY(receivedDataID) REFERENCES ReceivedData(_id) ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS Node(_id INTEGER PRIMARY KEY AUTOINCREMENT, receivedDataID INTEGER, nodeID TEXT, nodeType INTEGER, parentNodeID TEXT, parentNodeType INTEGER, rootNodeID TEXT, rootNodeType INTEGER, nodeIndex INTEGER, referenceNodeID TEXT, referenceNodeType INTEGER, viewSelector INTEGER, deletableBy INTEGER )",
            "CREATE TABLE IF NOT EXISTS Caption(_id INTEGER PRIMARY KEY AUTOINCREMENT, additionalInfoID INTEGER, language TEXT, caption TEXT, isDefault boolean DEFAULT 0, type TEXT, FOREIGN KEY(additionalInfoID) REFERENCES AdditionalInfo(_id) ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS AdditionalInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, receivedDataID INTEGER, key TEXT, providerID TEXT, clientID TEXT, contextID TEXT, contextType INTEGER, contextRootID TEXT, contextRootType INTEGER, additionalInfoIndex INTEGER, importance INTEGER, extraValue TEXT, updateTime TEXT, editable boolean DEFAULT 0, encrypted boolean DEFAULT 0, viewSelector INTEGER)",
            "CREATE TABLE IF NOT EXISTS AdditionalInfoValue(_id INTEGER PRIMARY KEY AUTOINCREMENT, additionalInfoID INTEGER, value TEXT, formatType INTEGER, rowNumber INTEGER, unit TEXT, FOREIGN KEY(additionalInfoID) REFERENCES AdditionalInfo(_id) ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS Message(_id INTEGER PRIMARY KEY AUTOINCREMENT, receivedDataID INTEGER, clientID TEXT, providerID TEXT, sentDate TEXT, messageID TEXT, subject TEXT, shortDescription TEXT, longDescription TEXT, viewSelector INTEGER, messageType INTEGER, iconType TEXT, importance INTEGER, expiryDate TEXT, unreadMarkLogic INTEGER, contextID TEXT, contextType INTEGER, contextRootID TEXT, contextRootType INTEGER, isRead boolean DEFAULT 0, readDate TEXT, archivedDate TEXT, receivedDate TEXT, isArchived boolean DEFAULT 0, isRestoringFromArchive boolean DEFAULT 0, manualDownload boolean DEFAULT 0, deletableBy INTEGER, encrypted boolean DEFAULT 1 )",
            "CREATE TABLE IF NOT EXISTS DataToSync(_id INTEGER PRIMARY KEY AUTOINCREMENT, clientID TEXT, providerID TEXT, messageID TEXT, attachmentID TEXT, nodeID TEXT, nodeType INTEGER, isRead boolean DEFAULT 2 , readDate TEXT, archivedDate TEXT, isArchived boolean DEFAULT 2 , isDeleted boolean DEFAULT 2)",
            "CREATE TABLE IF NOT EXISTS Attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageID INTEGER, attachmentID TEXT, title TEXT, attachmentType INTEGER, contentPath TEXT, contentType TEXT, zip INTEGER, expiryDate TEXT, unreadMarkLogic INTEGER, isRead boolean DEFAULT 0, readDate TEXT, archivedDate TEXT, isArchived boolean DEFAULT 0, receivedDate TEXT, isRestoring boolean DEFAULT 0, restoreDate TEXT, contentSize INTEGER, encrypted boolean DEFAULT 1, FOREIGN KEY(messageID) REFERENCES Message(_id) ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS Segment (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupID TEXT, segmentSequence INTEGER, lastSegment boolean, segmentData BLOB, topic TEXT, receivedDate TEXT, sendDate TEXT, uploadStatus TEXT, providerID TEXT, clientID TEXT )",
            "CREATE TABLE IF NOT EXISTS History(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, clientId TEXT,corelationID TEXT,step TEXT,returnCode INTEGER,returnMessage TEXT,type TEXT,returnDate TEXT, extraData TEXT)",
            "CREATE TABLE IF NOT EXISTS Language(_id INTEGER PRIMARY KEY AUTOINCREMENT, localizationFileChecksum TEXT, localizationFileVersion TEXT, languageFilePath TEXT, languageISO TEXT)",
            " CREATE TABLE IF NOT EXISTS Authentication(_id INTEGER PRIMARY KEY AUTOINCREMENT, accessToken TEXT, refreshToken TEXT, expiresIn TEXT, timestamp TEXT)",
            "CREATE TABLE IF NOT EXISTS SupportedCountry(_id INTEGER PRIMARY KEY AUTOINCREMENT, countryName TEXT)",
            "CREATE TABLE IF NOT EXISTS SupportedLanguage(_id INTEGER PRIMARY KEY AUTOINCREMENT, languageISO TEXT)",
            "CREATE TABLE IF NOT EXISTS ProviderAndCountry(_id INTEGER PRIMARY KEY AUTOINCREMENT, countryRowID INTEGER,providerRowID INTEGER, FOREIGN KEY (countryRowID) REFERENCES SupportedCountry(_id), FOREIGN KEY (providerRowID) REFERENCES Providers(_id))",
            "CREATE TABLE IF NOT EXISTS ProviderAndLanguage(_id INTEGER PRIMARY KEY AUTOINCREMENT, languageRowID INTEGER,providerRowID INTEGER, FOREIGN KEY (languageRowID) REFERENCES SupportedLanguage(_id), FOREIGN KEY (providerRowID) REFERENCES Providers(_id))",
            " CREATE TABLE IF NOT EXISTS NodeDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, nodeRowId INTEGER, FOREIGN KEY(nodeRowId) REFERENCES Node(_id) ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS PendingUploadItems(_id INTEGER PRIMARY KEY AUTOINCREMENT, fkId INTEGER,itemType TEXT,actionType TEXT,correlationID TEXT,timestamp TEXT,sentStatus TEXT)",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_additionalInfo_id ON AdditionalInfo ( _id ASC );",
            "CREATE INDEX IF NOT EXISTS idx_additionalInfo_contextID ON AdditionalInfo ( contextID );",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_additionalInfoValue_id ON AdditionalInfoValue ( _id ASC );",
            "CREATE INDEX IF NOT EXISTS idx_additionalInfoValue_additionalInfoId ON AdditionalInfoValue ( additionalInfoID );",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_attachment_id ON Attachment ( _id ASC );",
            "CREATE INDEX IF NOT EXISTS idx_attachment_messageId ON Attachment ( messageID );",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_message_id ON Message ( _id ASC );",
            "CREATE INDEX IF NOT EXISTS idx_message_contextId ON Message ( contextID );",
            "CREATE INDEX IF NOT EXISTS idx_message_contextRootId ON Message ( contextRootID);",
            "CREATE INDEX IF NOT EXISTS idx_message_contextType ON Message ( contextType );",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_node_id ON Node ( _id ASC);",
            "CREATE INDEX IF NOT EXISTS idx_node_nodeType ON Node ( nodeType );",
            "CREATE INDEX IF NOT EXISTS idx_node_nodeId ON Node ( nodeID );",
            "CREATE INDEX IF NOT EXISTS idx_node_rootNodeId ON Node ( rootNodeID );",
            "CREATE INDEX IF NOT EXISTS idx_node_parentNodeId ON Node ( parentNodeID );",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_nodeDetails_id ON NodeDetails ( _id ASC );",
            "CREATE INDEX IF NOT EXISTS idx_nodeDetails_nodeRowId ON NodeDetails ( nodeRowId );",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_pendingUploadItems_id ON PendingUploadItems ( _id ASC );",
            "CREATE INDEX IF NOT EXISTS idx_pendingUploadItems_correlationId ON PendingUploadItems ( correlationID );",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_caption_id ON Caption ( _id ASC );",
            "CREATE INDEX IF NOT EXISTS idx_caption_additionalInfoId ON Caption ( additionalInfoID );",
            "CREATE INDEX IF NOT EXISTS idx_receivedData_correlationId ON ReceivedData ( correlationID );"
    ));
}
