/*
 * Wraps SQLiteDatabase calls used for schema setup and upgrades: creating, dropping, emptying and
 * recreating tables, adding columns and indexes, and looking up column types and foreign keys in
 * SQLite's own catalog. Table migration fills a four-statement template and hands it to
 * runSqlScript, which runs every statement inside one transaction. The class keeps no state, and
 * each method works on the database passed in.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBUtils {

    private static final String TAG = DBUtils.class.getSimpleName();
    /**
     * A template that getMigrationScript fills in order: rename to a temp table, then the caller's
     * full create statement in the bare %s slot, then copy rows, then drop the temp table.
     */
    private static final List<String> MIGRATE_TABLE_SCRIPT = new ArrayList<>(Arrays.asList("ALTER TABLE %s RENAME TO %s", "%s", "INSERT INTO %s SELECT * FROM %s", "DROP TABLE %s"));

    /**
     * Every SQLException is swallowed without a log, including the one for an existing column.
     * Callers therefore cannot tell whether the column was added; columnExists can check.
     */
    public static void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        try {
            db.execSQL(StrUtils.getString("ALTER TABLE ", tableName, " ADD COLUMN ", columnName, " ", columnType));
        } catch (SQLException e) {
            // Ignored
        }
    }

    /**
     * A failing statement, for example an index that already exists without IF NOT EXISTS, is
     * logged at debug level and does not stop the caller.
     */
    public static void addIndex(SQLiteDatabase db, String indexCreateStatement) {
        try {
            db.execSQL(indexCreateStatement);
        } catch (SQLException e) {
            LoggingUtil.debug(TAG, e.getMessage());
        }
    }

    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        return getTableColumnType(db, tableName, columnName) != null;
    }

    public static void createTable(SQLiteDatabase db, String createTableStatement) throws Exception {
        db.execSQL(createTableStatement);
    }

    /**
     * Runs outside a transaction and stops at the first statement that throws. Tables created
     * before that point stay in place.
     */
    public static void createTables(SQLiteDatabase db, List<String> createTableStatements) throws Exception {
        for (String createTableStatement : createTableStatements) {
            DBUtils.createTable(db, createTableStatement);
        }
    }

    public static void deleteDataFromTable(SQLiteDatabase db, String tableName) {
        db.execSQL(StrUtils.getString("DELETE FROM ", tableName));
    }

    /**
     * IF EXISTS means a missing table raises no error.
     */
    public static void deleteTable(SQLiteDatabase db, String tableName) {
        db.execSQL(StrUtils.getString("DROP TABLE IF EXISTS ", tableName));
    }

    /**
     * Returns an empty list unless the template has exactly four entries. For a table named items
     * it yields "ALTER TABLE items RENAME TO items_TMP", the create statement, "INSERT INTO items
     * SELECT * FROM items_TMP" and "DROP TABLE items_TMP". SELECT * copies by position, so the new
     * table needs the same number of columns in a compatible order.
     */
    private static List<String> getMigrationScript(List<String> migrationScript, String tableName, String createTableStatement) {
        List<String> migrationScripts = new ArrayList<>();

        if (migrationScript.size() == 4) {
            String tempTableName = tableName + "_TMP";
            migrationScripts.add(String.format(migrationScript.get(0), tableName, tempTableName));
            migrationScripts.add(String.format(migrationScript.get(1), createTableStatement));
            migrationScripts.add(String.format(migrationScript.get(2), tableName, tempTableName));
            migrationScripts.add(String.format(migrationScript.get(3), tempTableName));
        }

        return migrationScripts;
    }

    public static String getTableColumnType(SQLiteDatabase db, String tableName, String searchedColumnName) {
        String tableInfoStatement = "PRAGMA table_info(" + tableName + ")";

        String columnType = null;
        Cursor cursor = db.rawQuery(tableInfoStatement, null);
        try {
            while (cursor.moveToNext()) {
                String columnName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (columnName.equalsIgnoreCase(searchedColumnName)) {
                    columnType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        return columnType;
    }

    public static boolean hasForeignKey(SQLiteDatabase db, String tableName, String columnName) {
        // Matches the stored CREATE text with LIKE, so the key must be written as "FOREIGN KEY("
        // with no space before the parenthesis. SQLite's LIKE ignores ASCII case.
        String queryString = "SELECT sql FROM sqlite_master WHERE sql LIKE '%TABLE " + tableName + "%FOREIGN KEY(" + columnName + ")%'";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryString, null);
            int count = cursor.getCount();
            return count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sql scripts wrapped with transaction ensuring all the script is successfully executed or rolledback.
     * <p>
     * - Upgrade to the new DB structure is done for already existing Table using the following sequence
     * - rename old table to temp table.
     * - create new table
     * - copy data from temp to new table
     * - drop the temp table
     *
     */
    public static void migrateTable(SQLiteDatabase db, String tableName, String createTableStatement) {
        // If any statement fails, runSqlScript rolls back, so the old table keeps its original
        // name and data, and the exception reaches the caller.
        DBUtils.runSqlScript(db, getMigrationScript(MIGRATE_TABLE_SCRIPT, tableName, createTableStatement));
    }

    /**
     * All rows are lost, and the drop and create are not wrapped in a transaction.
     */
    public static void recreateTable(SQLiteDatabase db, String tableName, String createTableStatement) throws Exception {
        LoggingUtil.debug(TAG, "Recreating table: " + tableName);
        DBUtils.deleteTable(db, tableName);
        DBUtils.createTable(db, createTableStatement);
    }

    /**
     * The SQL script will run in a transaction.
     */
    public static void runSqlScript(SQLiteDatabase db, List<String> sqlStatements) {
        try {
            db.beginTransaction();
            for (String sqlStatement : sqlStatements) {
                db.execSQL(sqlStatement);
            }
            // Reached only when every statement succeeded. If any statement throws, this line is
            // skipped and endTransaction rolls the work back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Null passes through as null. Other input is wrapped in single quotes with inner quotes
     * doubled, so O'Neil becomes 'O''Neil'.
     */
    public static String sqlEscapeString(String str) {
        if (str == null)
            return null;
        return DatabaseUtils.sqlEscapeString(str);
    }
}
