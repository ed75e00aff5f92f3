/*
 * Wraps an integer view selector as ContentValues holding only the viewSelector column.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class ViewSelectorValues
        implements
        MessageContract,
        ValuesSource {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private int viewSelector;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ViewSelectorValues(int i_viewSelector) {
        viewSelector = i_viewSelector;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The int is stored exactly as passed, with no check against the ViewSelector values.
        values.put("viewSelector", viewSelector);
        return values;
    }
}
