/*
 * Builds a legacy photo-submission SQLite database at the path the current database helper uses,
 * then runs the submission migrator over it and checks the outcome. legacyDatabase closes the
 * helper and deletes its file before writing the old tables, so the migrator meets only the legacy
 * layout at version 2. The test first stores a key pair under provider "p1" and resets the
 * migration step to NotStarted, then starts the migration. It checks the queued migration step,
 * the converted rows, the removal of the legacy file and that the key can be found by provider p1
 * and client c1.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.data.rsakey.RsaKeyDao;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyIdentity;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.RsaKeyGenerator;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

@RunWith(RobolectricTestRunner.class)
public class SubmissionMigratorTest {

    /** A legacy photo database with one sent submission, its metainfo and a message about it. */
    public static File legacyDatabase() {
        // The path comes from the helper's own open database, so the legacy file is written
        // exactly where the helper looks. The helper is closed before the file is deleted and
        // recreated through the platform API.
        File file = new File(DatabaseHelper.getInstance().getWritableDatabase().getPath());
        DatabaseHelper.getInstance().close();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : new String[]{
                "CREATE TABLE Submission(_id INTEGER PRIMARY KEY, correlationID TEXT, status TEXT, submissionTime INTEGER, type TEXT, infoType INTEGER)",
                "CREATE TABLE Folder(_id INTEGER PRIMARY KEY, submissionID INTEGER)",
                "CREATE TABLE Barcode(_id INTEGER PRIMARY KEY, submissionID INTEGER, itemID TEXT, eaCode TEXT, epCode TEXT, creationIndex INTEGER, sent_status TEXT)",
                "CREATE TABLE PhotoGroup(_id INTEGER PRIMARY KEY, submissionID INTEGER, itemID TEXT, creationIndex INTEGER)",
                "CREATE TABLE Photo(_id INTEGER PRIMARY KEY, photoGroupID INTEGER, partID TEXT, thumbnailPath TEXT, contentPath TEXT, creationIndex INTEGER, sent_status TEXT)",
                "CREATE TABLE MetaInfo(_id INTEGER PRIMARY KEY, submissionID INTEGER, referenceType INTEGER, reference TEXT, sequenceNo INTEGER, type INTEGER, importance INTEGER, key TEXT, value TEXT, description TEXT, hidden INTEGER)",
                "CREATE TABLE KeyValueGroup(_id INTEGER PRIMARY KEY, submissionID INTEGER, itemID TEXT, type INTEGER)",
                "CREATE TABLE KeyValue(_id INTEGER PRIMARY KEY, keyValueGroupID INTEGER, type TEXT, key TEXT, value TEXT)",
                "CREATE TABLE Message(_id INTEGER PRIMARY KEY, messageID INTEGER, sentTS TEXT, subject TEXT, shortMessage TEXT, detailedMessage TEXT, highImportance INTEGER, type INTEGER, isRead INTEGER, "
                        + "addressType INTEGER, address TEXT, contextIdentifier TEXT, contextIdentifierType INTEGER)",
                "INSERT INTO Submission VALUES (1, 'sub-1', 'Sent', 1700000000000, 'Unknown', 0)",
                "INSERT INTO MetaInfo VALUES (1, 1, 1, 'sub-1', 1, 0, 0, 'doctor', 'Dr. Muster', 'Arzt', 0)",
                "INSERT INTO Message VALUES (1, 77, '1700000000000', 'Eingang', 'Eingegangen', 'Ihre Einreichung ist da', 0, 1, 0, 1, 'sub-1', 'sub-1', 1)"}) {
            // The legacy layout holds one sent submission with correlationID sub-1, one MetaInfo
            // row and one Message row, both referring to sub-1.
            legacy.execSQL(sql);
        }
        // setVersion writes SQLite's user_version; 2 is the version this legacy layout is stamped
        // with.
        legacy.setVersion(2);
        legacy.close();
        return file;
    }

    @Test
    public void migratesTheLegacyPhotoDatabase() throws Exception {
        // The SDK is initialised and registered first, because the DAOs and the migrator below are
        // reached through their getInstance singletons.
        BpbTestSdk.init();
        BpbTestSdk.register();
        // The legacy app kept its key pair under the provider alone.
        KeyPair pair = RsaKeyGenerator.generateRsaKeyPair();
        // Client and the third identity field are null. The last assertion looks the key up with
        // client c1, so after migration the key must be reachable under that client.
        RsaKeyDao.getInstance().insertKey(new KeyIdentity("p1", null, null, (RSAPublicKey) pair.getPublic(), (RSAPrivateKey) pair.getPrivate()));
        // The legacy file is built only after the key is inserted, because legacyDatabase closes
        // the helper and replaces its file.
        File legacy = legacyDatabase();
        SubmissionMigrator migrator = SubmissionMigrator.getInstance();
        // Writes NotStarted as the stored step, so startMigration begins from that step whatever
        // the earlier setup left in the preferences.
        migrator.updateMigrationStatus(MigrationStep.NotStarted);
        migrator.startMigration();

        // The migration request is queued for the broker; the answer is awaited.
        assertEquals(MigrationStep.WaitingForMigrationRequestResponse, SharedPreferencesUtil.getInstance().getCurrentMigrationStatus());
        // Each legacy row is checked where it now lives. The correlationID sub-1 becomes the
        // nodeID of a node of type 3, the MetaInfo key lands in AdditionalInfo under contextRootID
        // sub-1, and shortMessage becomes shortDescription.
        assertEquals("sub-1", BpbTestSdk.text("SELECT nodeID FROM Node WHERE nodeType=3"));
        assertEquals("doctor", BpbTestSdk.text("SELECT key FROM AdditionalInfo WHERE contextRootID='sub-1'"));
        assertEquals("Eingegangen", BpbTestSdk.text("SELECT shortDescription FROM Message"));
        assertFalse(legacy.exists());
        assertNotNull(RsaKeyDao.getInstance().find("p1", "c1", null));
    }
}
