/*
 * Wraps one attachment id as ContentValues with the single attachmentID column, for a write that
 * sets only that column. Each call to toContentValues builds a new ContentValues.
 */
package ish.de.ibm.com.bluepostboxsdk.attachment.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.AttachmentContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class AttachmentIdValues implements AttachmentContract, ValuesSource {
    private String attachmentId;

    public AttachmentIdValues(String attachmentId) {
        this.attachmentId = attachmentId;
    }


    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("attachmentID", this.attachmentId);
        return contentValues;
    }
}
