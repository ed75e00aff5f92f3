/*
 * Supplies one integer for the value column as ContentValues, for updates that change only that
 * column, such as setting LateUploadRequired to 0.
 */
package ish.de.ibm.com.bluepostboxsdk.nodedetail.write;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeDetailsContract;

public class ValueRow implements NodeDetailsContract, ValuesSource {

    private int value;

    public ValueRow(int value) {
        this.value = value;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("value", value);
        return values;
    }
}
