/*
 * Packs a message's subject and long description into ContentValues for the subject and
 * longDescription columns.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class SubjectValues
        implements
        MessageContract,
        ValuesSource {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String subject;
    private String longDescription;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public SubjectValues(String i_subject,
                         String i_longDescription) {
        this.subject = i_subject;
        this.longDescription = i_longDescription;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Both columns are always present, so a null argument writes NULL instead of leaving that
        // column unchanged; the order of the two puts has no effect.
        values.put("longDescription", longDescription);
        values.put("subject", subject);
        return values;
    }
}
