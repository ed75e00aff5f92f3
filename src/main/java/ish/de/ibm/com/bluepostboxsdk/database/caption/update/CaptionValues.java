/*
 * Supplies the change set for a caption-text update, holding just the new text.
 */
package ish.de.ibm.com.bluepostboxsdk.database.caption.update;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.CaptionContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class CaptionValues implements CaptionContract, ValuesSource {
    private String caption;

    public CaptionValues(String caption) {
        this.caption = caption;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Only this column is set, so the row's other columns stay as they were.
        values.put("caption", caption);
        return values;
    }
}
