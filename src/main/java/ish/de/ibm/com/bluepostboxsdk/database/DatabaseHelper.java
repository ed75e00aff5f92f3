/*
 * Lazily created singleton SQLiteOpenHelper for the PhotoSdkDB.db file at schema version 2.
 * onCreate only logs as well, so the helper defines no tables of its own and opens whatever file
 * is already there.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Open helper for the photo SDK database; upgrades only log the version change.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();
    // When you change the database schema, you must increment the database
    // version.
    private static final int DATABASE_VERSION = 2;

    private static final String DB_NAME = "PhotoSdkDB.db";

    private static DatabaseHelper instance = null;

    // database initialization
    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        LoggingUtil.debug(TAG, "DatabaseBackCompat constructor");
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. It takes the application
     * context from BpbConfig, which must already hold a context, so the helper does not keep an
     * activity alive.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(BpbConfig.getContext().getApplicationContext());
        }
        return instance;
    }

    /**
     * Deletes the database file by name through the given context. The cached singleton instance
     * is left as it is.
     */
    public void deleteDatabase(Context context) {
        context.deleteDatabase(DB_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LoggingUtil.debug(TAG, ".onCreate()");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggingUtil.debug(TAG,
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will alter the DB but trying to conserve the data ");
    }
}
