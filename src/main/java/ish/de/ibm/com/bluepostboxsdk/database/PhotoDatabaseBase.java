/*
 * Shared query and transaction helpers for migrating photo submissions. Subclasses ask
 * per-submission questions (photo groups, barcodes, folders, unsent items) and delete rows.
 * Migration work runs inside paired transactions on this database and on BluePostBoxDatabase:
 * beginTransactions opens both, and commitMigration marks both successful and ends them. Calling
 * rollbackTransactions alone ends any transaction still open without marking it, which discards
 * its changes. Every query reads the database field, so openDatabase must run first.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.database2.BluePostBoxDatabase;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MigrationUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

abstract class PhotoDatabaseBase extends DatabaseBase {
    private static final String TAG = PhotoDatabaseBase.class.getName();
    protected SQLiteDatabase database;

    /**
     * Works on the passed database, not the field, and deletes rows whose _id equals id. The log
     * reports how many rows were removed, 0 when none matched.
     */
    void deleteRows(SQLiteDatabase database, int id, String tableName) {
        String where = StrUtils.getString("_id", "=", id);
        int deletedItems = database.delete(tableName, where, null);
        LoggingUtil.debug(TAG, "Successfully removed " + deletedItems + " item from " + tableName);

    }

    boolean hasFolder(int id) {
        String where = StrUtils.getString("submissionID", "=", id);
        Cursor cursor = database.query(false, "Folder", null, where, null, null, null, null, null);

        boolean hasFolder = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return hasFolder;
    }

    /**
     * True only when the submission has exactly one Barcode row and that row's eaCode or epCode is
     * null or empty. With two or more barcode rows it returns false, even if one of them is
     * incomplete.
     */
    boolean hasIncompleteBarcode(int id) {
        String where = StrUtils.getString("submissionID", "=", id);
        Cursor cursor = database.query("Barcode", null, where, null, null, null, null);
        boolean hasIncompleteBarcode = false;

        if (cursor != null && cursor.moveToFirst()) {
            String eaCode = cursor.getString(cursor.getColumnIndexOrThrow("eaCode"));
            String epCode = cursor.getString(cursor.getColumnIndexOrThrow("epCode"));
            hasIncompleteBarcode = cursor.getCount() == 1
                    && (StrUtils.isNullOrEmpty(eaCode) || StrUtils.isNullOrEmpty(epCode));
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasIncompleteBarcode;
    }

    boolean hasPhotoGroup(int id) {
        String where = StrUtils.getString("submissionID", "=", id);
        Cursor cursor = database.query("PhotoGroup", null, where, null, null, null, null);

        boolean hasPhotoGroup = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return hasPhotoGroup;
    }

    /**
     * For example, no PhotoGroup row plus one Barcode row with an empty epCode gives true.
     */
    boolean isOrphanSubmission(int id) {
        return !hasPhotoGroup(id) && hasIncompleteBarcode(id);
    }

    /**
     * Checks two places: Barcode rows of the submission whose sent_status equals the string form
     * of SentStatus.Sending, and Photo rows joined to the submission's photo groups whose status
     * is Sending or NotSent.
     */
    boolean hasUnsentItems(int id) {
        String where = StrUtils.getString("submissionID", "=", id, " AND ", "sent_status", "=", "'", SentStatus
                .Sending, "'");
        Cursor cursor = database.query("Barcode", null, where, null, null, null, null);

        String query = StrUtils.getString("SELECT photo.*,photoGroup.* FROM (SELECT * FROM ", "PhotoGroup", " WHERE ",
                "submissionID", "=", id, ") as photoGroup INNER JOIN ", "Photo", " photo ON photoGroup.", "_id",
                "=", "photo.", "photoGroupID", " AND (photo.", "sent_status", "=", "'", SentStatus.Sending,
                "'", " OR photo.", "sent_status", "=", "'", SentStatus.NotSent, "')");

        Cursor photoCursor = database.rawQuery(query, null);

        boolean hasUnsentItems = (cursor != null && cursor.getCount() > 0) || (cursor != null && photoCursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        if (photoCursor != null) {
            photoCursor.close();
        }
        return hasUnsentItems;

    }

    /**
     * Must follow beginTransactions, because setTransactionSuccessful throws IllegalStateException
     * when no transaction is open. Ending the marked transactions commits them. The migrated count
     * is then stored as the previous count plus one, so 3 becomes 4.
     */
    public void commitMigration() {
        commitTransactions();
        rollbackTransactions();
        MigrationUtils.increaseMigratedSubmissionsCount((SharedPreferencesUtil.getInstance().getMigratedSubmissionsCount() + 1));
    }

    /**
     * Opens a connection only when none exists or the current one was closed. Foreign key checks
     * are turned on for each new connection, because SQLite keeps them off per connection.
     */
    public synchronized void openDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            this.database = DatabaseHelper.getInstance().getWritableDatabase();
            this.database.setForeignKeyConstraintsEnabled(true);
        }
    }


    /**
     * @return count of submissions.
     */
    int countSubmissions() {
        // An empty selection string means no WHERE clause, so every Submission row is counted. A
        // null or empty cursor yields 0.
        Cursor cursor = database.query("Submission", null, "", null, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    boolean hasMessageContext() {
        String where = StrUtils.getString("addressType", "=0", " AND (", "contextIdentifierType", "=0", " OR ",
                "contextIdentifierType", "=2", ")");
        Cursor cursor = database.query("Message", null, where, null, null, null, null);

        boolean hasMessageContext = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return hasMessageContext;
    }

    /**
     * beginTransaction opens an exclusive transaction on the photo database, while the one on
     * BluePostBoxDatabase is non-exclusive. Both stay open on the calling thread until
     * rollbackTransactions ends them.
     */
    void beginTransactions() {
        this.database.beginTransaction();
        BluePostBoxDatabase.getInstance().getWritableDatabase().beginTransactionNonExclusive();
    }

    void commitTransactions() {
        this.database.setTransactionSuccessful();
        BluePostBoxDatabase.getInstance().getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Checks inTransaction before each endTransaction, so it can run when nothing was begun. A
     * transaction that was not marked successful is rolled back.
     */
    void rollbackTransactions() {
        if (this.database.inTransaction()) {
            this.database.endTransaction();
        }
        if (BluePostBoxDatabase.getInstance().getWritableDatabase().inTransaction()) {
            BluePostBoxDatabase.getInstance().getWritableDatabase().endTransaction();
        }
    }

}
