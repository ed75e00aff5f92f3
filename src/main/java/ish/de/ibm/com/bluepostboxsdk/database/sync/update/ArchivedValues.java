/*
 * Supplies the change set for archiving a row: the archived flag together with its date, so both
 * columns change in the same update.
 */
package ish.de.ibm.com.bluepostboxsdk.database.sync.update;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.DataToSyncContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class ArchivedValues implements DataToSyncContract, ValuesSource {
    private boolean archived;
    private long archivedDate;

    public ArchivedValues(boolean archived, long archivedDate) {
        this.archived = archived;
        this.archivedDate = archivedDate;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Put as a boolean, which the mapper reads back as 0 or 1.
        values.put("isArchived", archived);
        values.put("archivedDate", archivedDate);
        return values;
    }
}
