/*
 * Update payload that writes a new value, transformed as ValueSelection does, together with a new
 * formatType column.
 */
package ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.update;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoValueContract;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;

public class FormatTypeSelection extends ValueSelection implements AdditionalInfoValueContract {

    private AdditionalInfoFormatType formatType;

    public FormatTypeSelection(String value, boolean encrypted, boolean encryptOnWrite, AdditionalInfoFormatType formatType) {
        super(value, encrypted, encryptOnWrite);
        this.formatType = formatType;
    }

    /**
     * formatType must be non-null, since getValue is called on it; the value column comes first
     * from the parent, so its encryption rules apply unchanged.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("formatType", formatType.getValue());
        return values;
    }
}
