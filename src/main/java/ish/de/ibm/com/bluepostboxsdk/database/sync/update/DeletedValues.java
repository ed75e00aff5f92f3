/*
 * Supplies the change set for the deleted flag alone; unlike read and archived, no date column is
 * written with it.
 */
package ish.de.ibm.com.bluepostboxsdk.database.sync.update;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.DataToSyncContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class DeletedValues implements DataToSyncContract, ValuesSource {
    private boolean deleted;

    public DeletedValues(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Never null here, being a primitive.
        values.put("isDeleted", deleted);
        return values;
    }
}
