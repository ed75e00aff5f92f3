/*
 * Converts AdditionalInfo objects to and from rows of the AdditionalInfo table. toContentValues
 * writes fifteen named columns for an insert or update. fromCursorWithPrefix reads the same
 * columns plus _id from the cursor's current row into a new object. The generic overrides from
 * EntityMapper cast or delegate to these typed methods, so callers that know only Object and
 * Cursor reach the same code. Column names written here must match the ones read back, or reading
 * a stored row throws.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

public class AdditionalInfoMapper extends EntityMapper implements AdditionalInfoContract {


    /**
     * _id is not put, so these values never change a row's id on update. Importance is stored as
     * its int value. The two flags are stored as booleans, which SQLite keeps as 1 or 0.
     * getImportance() is dereferenced, so it must not be null.
     */
    public ContentValues toContentValues(final AdditionalInfo additionalInfo) {
        ContentValues cv = new ContentValues();
        cv.put("receivedDataID", additionalInfo.getReceivedDataID());
        cv.put("key", additionalInfo.getKey());
        cv.put("providerID", additionalInfo.getProviderID());
        cv.put("clientID", additionalInfo.getClientID());
        cv.put("contextID", additionalInfo.getContextID());
        cv.put("contextType", additionalInfo.getContextType());
        cv.put("contextRootID", additionalInfo.getContextRootID());
        cv.put("contextRootType", additionalInfo.getContextRootType());
        cv.put("additionalInfoIndex", additionalInfo.getIndex());
        cv.put("importance", additionalInfo.getImportance().getValue());
        cv.put("extraValue", additionalInfo.getExtraData());
        cv.put("updateTime", additionalInfo.getUpdateTime());
        cv.put("editable", additionalInfo.isEditable());
        cv.put("encrypted", additionalInfo.isEncrypted());
        cv.put("viewSelector", additionalInfo.getViewSelector());
        return cv;
    }

    @Override
    public ContentValues toContentValues(Object object) {
        return toContentValues((AdditionalInfo) object);
    }

    /**
     * Reads the unprefixed column names, as found in rows selected straight from the
     * AdditionalInfo table.
     */
    public AdditionalInfo fromCursor(Cursor aCursor) {
        return fromCursorWithPrefix(aCursor, "");
    }

    // The prefix selects aliased columns of joined queries.
    public AdditionalInfo fromCursorWithPrefix(Cursor aCursor, String prefix) {
        AdditionalInfo info = new AdditionalInfo();
        // getColumnIndexOrThrow throws IllegalArgumentException when the prefixed name is absent;
        // for example, prefix "x" looks for "x_id" and "xkey". The cursor must already be
        // positioned on a row.
        int id = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "_id"));
        int receivedDataID = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "receivedDataID"));
        String key = aCursor.getString(aCursor.getColumnIndexOrThrow(prefix + "key"));
        String serverId = aCursor.getString(aCursor.getColumnIndexOrThrow(prefix + "providerID"));
        String clientID = aCursor.getString(aCursor.getColumnIndexOrThrow(prefix + "clientID"));
        String contextID = aCursor.getString(aCursor.getColumnIndexOrThrow(prefix + "contextID"));
        int contextType = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "contextType"));
        String contextRootID = aCursor.getString(aCursor.getColumnIndexOrThrow(prefix + "contextRootID"));
        int contextRootType = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "contextRootType"));
        int additionalInfoIndex = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "additionalInfoIndex"));
        int importance_value = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "importance"));
        String extraKeyForImpExpiry = aCursor.getString(aCursor.getColumnIndexOrThrow(prefix + "extraValue"));
        // updateTime is read as text and turned into a long by NumberUtils rather than read with
        // getLong.
        long updateTime = NumberUtils.getLongFromString(aCursor.getString(aCursor.getColumnIndexOrThrow(prefix + "updateTime")));
        // Flags stored as 1 or 0 come back true for any non-zero value.
        boolean editable = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "editable")) != 0;
        boolean encrypted = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "encrypted")) != 0;
        int viewSelector = aCursor.getInt(aCursor.getColumnIndexOrThrow(prefix + "viewSelector"));

        info.setId(id);
        info.setReceivedDataID(receivedDataID);
        info.setKey(key);
        info.setProviderID(serverId);
        info.setClientID(clientID);
        info.setContextID(contextID);
        info.setContextType(contextType);
        info.setContextRootID(contextRootID);
        info.setContextRootType(contextRootType);
        info.setIndex(additionalInfoIndex);
        // Reverses the getValue() conversion done in toContentValues.
        info.setImportance(AdditionalInfoImportance.valueOf(importance_value));
        info.setExtraData(extraKeyForImpExpiry);
        info.setUpdateTime(updateTime);
        info.setEditable(editable);
        info.setEncrypted(encrypted);
        info.setViewSelector(viewSelector);
        return info;
    }


    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
