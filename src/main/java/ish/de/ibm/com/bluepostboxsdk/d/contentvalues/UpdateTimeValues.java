/*
 * Wraps one update timestamp and returns it as a single-entry ContentValues under updateTime, so
 * only that column is supplied.
 */
package ish.de.ibm.com.bluepostboxsdk.d.contentvalues;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoContract;

public class UpdateTimeValues implements ProviderInfoContract, ValuesSource {
    private long updateTime;

    public UpdateTimeValues(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // The primitive long is boxed into a Long, so this entry is never null.
        contentValues.put("updateTime", updateTime);
        return contentValues;
    }
}
