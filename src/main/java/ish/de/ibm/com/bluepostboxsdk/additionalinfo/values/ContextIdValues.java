/*
 * Supplies a ContentValues holding only contextID, for an update that changes that column and
 * leaves the others untouched. A null id sets the column to NULL.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class ContextIdValues  implements AdditionalInfoContract, ValuesSource {
    private String contextId;

    public ContextIdValues(String contextId) {
        this.contextId = contextId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("contextID", contextId);
        return cv;
    }
}
