/*
 * Supplies, as a ValuesSource, the single isDeleted value to write into a provider row, either
 * true or false.
 */
package ish.de.ibm.com.bluepostboxsdk.d.q.deleteflag;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.ProvidersContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class DeletedFlagValues implements ProvidersContract, ValuesSource {

    private boolean isDeleted;

    public DeletedFlagValues(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // When Android binds the Boolean, it is stored as 1 or 0, the form the not-deleted queries
        // compare against.
        values.put("isDeleted", this.isDeleted);

        return values;
    }
}
