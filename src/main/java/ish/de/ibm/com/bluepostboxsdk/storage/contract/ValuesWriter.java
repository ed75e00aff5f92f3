/*
 * Converts one entity to column values for inserts and whole-entity updates.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.contract;

import android.content.ContentValues;

public interface ValuesWriter<T> {
    ContentValues toContentValues(T entity);
}
