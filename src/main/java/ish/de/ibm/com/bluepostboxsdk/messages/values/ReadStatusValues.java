/*
 * Packs a message's read flag and read date into ContentValues holding exactly the isRead and
 * readDate columns.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class ReadStatusValues
        implements
        MessageContract,
        ValuesSource {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean isRead;
    private String readDate;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ReadStatusValues(boolean i_isRead, String i_readDate) {
        isRead = i_isRead;
        readDate = i_readDate;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The flag is put as a Boolean, which SQLite stores as the integer 1 or 0.
        values.put("isRead", isRead);
        // The date string is written as given with no format check; a null date writes NULL into
        // the column.
        values.put("readDate", readDate);
        return values;
    }
}
