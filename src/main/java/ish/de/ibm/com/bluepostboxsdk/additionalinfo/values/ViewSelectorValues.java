/*
 * Supplies a ContentValues holding only viewSelector. An update with it replaces the whole
 * bitmask, unlike the subtraction in DecrementViewSelectorQuery. The value is a primitive int, so
 * it is never null.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class ViewSelectorValues  implements AdditionalInfoContract, ValuesSource {
    private int viewSelector;

    public ViewSelectorValues(int viewSelector) {
        this.viewSelector = viewSelector;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("viewSelector", viewSelector);
        return cv;
    }
}
