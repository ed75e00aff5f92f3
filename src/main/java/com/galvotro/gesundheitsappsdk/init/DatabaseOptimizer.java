/*
 * Adds a fixed set of indices to the existing BluePostBox database and then runs ANALYZE so
 * SQLite's query planner has statistics for them. createIndices does nothing if the database file
 * is missing, and it logs every failure instead of throwing.
 */
package com.galvotro.gesundheitsappsdk.init;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * Adds indices to the BluePostBox database and analyzes them.
 */
public class DatabaseOptimizer {

    private static final String TAG = DatabaseOptimizer.class.getSimpleName();

    private static final String ANALYZE = "ANALYZE";

    /**
     * Each entry is created with IF NOT EXISTS, so calling createIndices again leaves existing
     * indices in place.
     */
    private static final DatabaseIndex[] INDICES = {
            DatabaseIndex.forEntity("AdditionalInfo").withColumns("key"),
            DatabaseIndex.forEntity("AdditionalInfo").withColumns("contextType", "contextRootType"),
            DatabaseIndex.forEntity("AdditionalInfo").withColumns("contextID", "contextRootID"),
            DatabaseIndex.forEntity("AdditionalInfoValue").withColumns("additionalInfoID"),
            DatabaseIndex.forEntity("Caption").withColumns("additionalInfoID"),
            DatabaseIndex.forEntity("Node").withColumns("parentNodeID", "parentNodeType"),
            DatabaseIndex.forEntity("Node").withColumns("rootNodeID", "rootNodeType"),
            DatabaseIndex.forEntity("Node").withColumns("nodeID", "nodeType"),
            DatabaseIndex.forEntity("PendingUploadItems").withColumns("fkId")
    };

    public static void createIndices(Context context) {
        try {
            File databasePath = context.getDatabasePath(Database.BLUEPOSTBOX.getPath());
            if (databasePath.exists()) {
                // OPEN_READWRITE without the create flag opens only the existing file.
                SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                try {
                    for (DatabaseIndex index : INDICES) {
                        Log.d(TAG, "creating index: " + index.buildCanonicalName());
                        // A failing statement skips the remaining indices and ANALYZE, but the
                        // finally block still closes the database.
                        database.execSQL(index.getQuery());
                    }
                    Log.i(TAG, "analyzing indices");
                    // Runs after all indices exist so their statistics are gathered.
                    database.execSQL(ANALYZE);
                } finally {
                    database.close();
                }
                Log.i(TAG, "database optimization ended");
            }
        } catch (Exception e) {
            Log.e(TAG, "could not create indices: " + e.getMessage());
        }
    }
}
