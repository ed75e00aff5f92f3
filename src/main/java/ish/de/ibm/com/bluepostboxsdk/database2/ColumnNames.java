/*
 * Marker interface that brings in the _id and _count names from BaseColumns.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.provider.BaseColumns;

public interface ColumnNames extends BaseColumns {
}
