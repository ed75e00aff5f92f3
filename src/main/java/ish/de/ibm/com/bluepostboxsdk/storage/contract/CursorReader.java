/*
 * Builds one object from the cursor's current row; GenericDao positions the cursor first.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.contract;

import android.database.Cursor;

public interface CursorReader<T> {
    T read(Cursor cursor);
}
