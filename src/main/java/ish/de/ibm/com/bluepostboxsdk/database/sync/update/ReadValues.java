/*
 * Supplies the change set for the read flag and its date, so an update sets both columns together.
 */
package ish.de.ibm.com.bluepostboxsdk.database.sync.update;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.DataToSyncContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class ReadValues implements DataToSyncContract, ValuesSource {
    private boolean read;
    private long readDate;

    public ReadValues(boolean read, long readDate) {
        this.read = read;
        this.readDate = readDate;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("isRead", read);
        // The date is written whatever the flag, so marking unread also overwrites readDate.
        values.put("readDate", readDate);
        return values;
    }
}
