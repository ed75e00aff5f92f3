/*
 * Base for table controllers that name their table through getTableName and share a lazily opened
 * writable SQLite handle; database stays null until openDatabase assigns it.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public abstract class DatabaseController {
    protected static final String TAG = DatabaseController.class.getSimpleName();

    protected SQLiteDatabase database;

    protected DatabaseController() {
        LoggingUtil.debug(TAG, "DatabaseController constructor");
    }

    protected abstract String getTableName();

    public synchronized void openDatabase() {
        boolean isDatabaseClosed = database == null || !database.isOpen();
        if (isDatabaseClosed) {
            database = BluePostBoxDatabase.getInstance().getWritableDatabase();
            database.enableWriteAheadLogging();
            if (!database.isReadOnly()) {
                database.execSQL("PRAGMA foreign_keys=ON;");
            }
        }
    }

    /**
     * Returns null when the column is missing (index -1) or its text is null or empty, e.g. a NULL
     * cell gives null instead of the 0 getInt would return.
     */
    protected Integer readNullableInt(Cursor cursor, String columnName) {
        Integer value = null;
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1 && !StrUtils.isNullOrEmpty(cursor.getString(columnIndex))) {
            value = cursor.getInt(columnIndex);
        }
        return value;
    }

}
