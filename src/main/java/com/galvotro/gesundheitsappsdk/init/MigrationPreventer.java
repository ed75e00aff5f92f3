/*
 * When the photo database exists, deletes every database listed in Database, including the
 * BluePostBox one; otherwise nothing changes. Errors are logged, never thrown.
 */
package com.galvotro.gesundheitsappsdk.init;

import android.content.Context;
import android.util.Log;

/**
 * Deletes all known databases if the photo database exists, so that no migration takes place.
 */
public class MigrationPreventer {

    private static final String TAG = MigrationPreventer.class.getSimpleName();

    public static void preventMigration(Context context) {
        try {
            if (context.getDatabasePath(Database.PHOTO.getPath()).exists()) {
                deleteAllDatabases(context);
                Log.i(TAG, "finished preventing migration");
            } else {
                Log.i(TAG, "no action necessary, did not find photo database");
            }
        } catch (Exception e) {
            Log.e(TAG, "could not prevent migration: " + e.getMessage());
        }
    }

    private static void deleteAllDatabases(Context context) {
        // Each deletion has its own try block, so a failing database does not stop the others from
        // being deleted.
        for (Database database : Database.values()) {
            // The existence check only decides between deleting and logging a skip.
            if (context.getDatabasePath(database.getPath()).exists()) {
                try {
                    context.deleteDatabase(database.getPath());
                    Log.d(TAG, "deleted database " + database.name());
                } catch (Exception e) {
                    Log.e(TAG, "could not delete " + database.name() + ": " + e.getMessage());
                }
            } else {
                Log.i(TAG, "skipped " + database.name() + " as it does not exist");
            }
        }
    }
}
