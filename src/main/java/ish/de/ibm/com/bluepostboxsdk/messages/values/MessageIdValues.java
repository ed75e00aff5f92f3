/*
 * Wraps one message ID string as ContentValues holding a single messageID column.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class MessageIdValues
        implements
        MessageContract,
        ValuesSource {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String messageId;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public MessageIdValues(String i_messageId) {
        this.messageId = i_messageId;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A null ID is put as a null value, so the column is written as NULL rather than left out.
        values.put("messageID", messageId);
        return values;
    }
}
