/*
 * Supplies column values for GenericDao's partial updates, such as updateById and
 * updateValuesWhere.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.contract;

import android.content.ContentValues;

public interface ValuesSource {
    ContentValues toContentValues();
}
