/*
 * Supplies the column values that record a photo's sent status, the time of that status and its
 * correlation id, as ContentValues keyed by PendingUploadItems column names.
 */
package ish.de.ibm.com.bluepostboxsdk.db.photo.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.PendingUploadItemsContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;

public class PhotoStatusValues implements PendingUploadItemsContract, ValuesSource {
    private String correlationId;
    private SentStatus sentStatus;
    private long timestamp;

    public PhotoStatusValues(String correlationId, SentStatus sentStatus, long timestamp) {
        this.correlationId = correlationId;
        this.sentStatus = sentStatus;
        this.timestamp = timestamp;
    }

    /**
     * The status is stored as its toString() text, the same form the query classes compare
     * sentStatus against. A null status throws NullPointerException here.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("sentStatus", sentStatus.toString());
        cv.put("timestamp", timestamp);
        cv.put("correlationID", correlationId);
        return cv;
    }
}
