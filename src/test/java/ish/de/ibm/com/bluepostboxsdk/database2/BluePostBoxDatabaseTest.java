package ish.de.ibm.com.bluepostboxsdk.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BluePostBoxDatabaseTest {

    /**
     * Database file path returned by init, reset before each test.
     */
    private File file;

    @Before
    public void setUp() {
        file = BpbTestSdk.init();
    }

    /**
     * Writes the old database with the platform API and stamps its version, then closes it so the
     * SDK opens the file fresh.
     */
    private void oldDatabase(int version, String... statements) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : statements) {
            old.execSQL(sql);
        }
        old.setVersion(version);
        old.close();
    }

    @Test
    public void createsVersion12WithEveryTableAndIndex() {
        assertEquals(12, BpbTestSdk.db().getVersion());
        // A new database has 29 tables besides SQLite's and Android's bookkeeping tables, and 22
        // indexes whose names start with idx_.
        assertEquals("29", BpbTestSdk.text("SELECT count(*) FROM sqlite_master WHERE type='table' AND name NOT IN ('sqlite_sequence','android_metadata')"));
        assertEquals("22", BpbTestSdk.text("SELECT count(*) FROM sqlite_master WHERE type='index' AND name LIKE 'idx_%'"));
    }

    @Test
    public void upgradesVersion11KeepingData() {
        // Rebuilds version 11 from the current schema by skipping index statements and stripping
        // the topic, nodeID and nodeType columns. The upgrade must add these back while keeping
        // the existing row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : BluePostBoxDatabase.SCHEMA_STATEMENTS) {
            if (!sql.contains("INDEX")) {
                old.execSQL(sql.replace(",topic TEXT", "").replace("nodeID TEXT, nodeType INTEGER, ", ""));
            }
        }
        old.execSQL("INSERT INTO ReceivedData(clientID, correlationID) VALUES ('c1', 'corr')");
        old.setVersion(11);
        old.close();

        assertEquals(12, BpbTestSdk.db().getVersion());
        // The old ReceivedData row keeps its correlationID, and its new topic column is null.
        assertEquals("corr", BpbTestSdk.text("SELECT correlationID FROM ReceivedData WHERE topic IS NULL"));
        assertEquals("2", BpbTestSdk.text("SELECT count(*) FROM pragma_table_info('DataToSync') WHERE name IN ('nodeID','nodeType')"));
        assertEquals("idx_receivedData_correlationId", BpbTestSdk.text("SELECT name FROM sqlite_master WHERE name='idx_receivedData_correlationId'"));
    }

    /**
     * Version 2 layout of the registration status table, where registrationData is a BLOB; after
     * the upgrade the column is TEXT.
     */
    private static final String V2_STATUS = "CREATE TABLE ProviderRegistrationStatus(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, clientId TEXT, clientKey TEXT, "
            + "registrationCorelationID TEXT, deregistrationCorrelationID TEXT, registrationData BLOB, registrationStep TEXT, requiresTwoStepRegistration boolean, "
            + "returnCode INTEGER, returnMessage TEXT, startedDate TEXT, availableRetries INTEGER, date TEXT, verificationCode TEXT, waitingForSecondStepTimestamp TEXT)";

    @Test
    public void upgradesVersion2WithCompletedRegistrationForMigration() {
        // A Completed registration is kept and its step set to isMigrating, so the old data can be
        // migrated. History is emptied and the migration step becomes NotStarted.
        oldDatabase(2, V2_STATUS,
                "CREATE TABLE History(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, corelationID TEXT, step TEXT)",
                "INSERT INTO ProviderRegistrationStatus(providerID, registrationStep) VALUES ('p1', 'Completed')",
                "INSERT INTO History(providerID, step) VALUES ('p1', 'Completed')");

        assertEquals(12, BpbTestSdk.db().getVersion());
        assertEquals("isMigrating", BpbTestSdk.text("SELECT registrationStep FROM ProviderRegistrationStatus WHERE providerID='p1'"));
        assertEquals("0", BpbTestSdk.text("SELECT count(*) FROM History"));
        assertEquals("TEXT", BpbTestSdk.text("SELECT type FROM pragma_table_info('ProviderRegistrationStatus') WHERE name='registrationData'"));
        assertEquals(MigrationStep.NotStarted, SharedPreferencesUtil.getInstance().getCurrentMigrationStatus());
    }

    @Test
    public void upgradesVersion2WithoutRegistrationByReset() {
        // A registration only Started is dropped: the status and provider tables end up empty, and
        // migration is marked NotInScope.
        oldDatabase(2, V2_STATUS,
                "CREATE TABLE Providers(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, isDefaultProvider INTEGER, displayName TEXT, fullName TEXT, "
                        + "icon TEXT, encryptedMasterKey boolean, type INTEGER, isDeleted boolean, requiresPassword boolean)",
                "INSERT INTO ProviderRegistrationStatus(providerID, registrationStep) VALUES ('p1', 'Started')",
                "INSERT INTO Providers(providerID, isDefaultProvider) VALUES ('p1', 1)");

        assertEquals(12, BpbTestSdk.db().getVersion());
        assertNull(BpbTestSdk.text("SELECT providerID FROM ProviderRegistrationStatus"));
        assertNull(BpbTestSdk.text("SELECT providerID FROM Providers"));
        assertEquals(MigrationStep.NotInScope, SharedPreferencesUtil.getInstance().getCurrentMigrationStatus());
    }

    @Test
    public void removesTheDatabaseFileOrReportsTheError() {
        // The helper keeps the first test's context; removal goes through the SDK's current one.
        File current = RuntimeEnvironment.getApplication().getDatabasePath("BluePostBoxDB.db");
        SQLiteDatabase.openOrCreateDatabase(current, null).close();
        // The first call deletes the file. A second call, with the file already gone, reports a
        // BluePostBoxError instead of returning.
        BluePostBoxDatabase.getInstance().removeDatabase();
        assertFalse(current.exists());
        assertThrows(BluePostBoxError.class, () -> BluePostBoxDatabase.getInstance().removeDatabase());
    }
}
