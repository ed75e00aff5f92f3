/*
 * Supplies a ContentValues holding only extraValue, for an update that changes that column and
 * leaves the others untouched. A null value sets the column to NULL.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class ExtraValueValues implements AdditionalInfoContract, ValuesSource {
    private String extraValue;

    public ExtraValueValues(String extraValue) {
        this.extraValue = extraValue;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("extraValue", extraValue);
        return cv;
    }
}
