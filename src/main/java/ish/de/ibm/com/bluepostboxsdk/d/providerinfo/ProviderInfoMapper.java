/*
 * Maps provider info records to and from database rows. toContentValues writes each field to its
 * column, and fromCursor reads them back by column name into a new ProviderInfo. The list of
 * terms-of-service URLs is stored as JSON text through Gson and parsed back into a List of TosUrl.
 */
package ish.de.ibm.com.bluepostboxsdk.d.providerinfo;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.TosUrl;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ProviderInfoMapper extends EntityMapper implements ProviderInfoContract {

    @Override
    public ContentValues toContentValues(Object obj) {
        // The cast makes any object that is not a ProviderInfo fail here with ClassCastException.
        return toContentValues((ProviderInfo)obj);
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * No _id is written, although fromCursor reads one. The long last-update time goes to the
     * updateTime column, and the checksum goes to the column spelled checkSum.
     */
    public ContentValues toContentValues(ProviderInfo pi) {
        ContentValues result = new ContentValues();
        result.put("providerID", pi.getProviderID());
        result.put("publicKey", pi.getPublicKey());
        result.put("publicKeyUrl", pi.getPublicKeyUrl());
        result.put("defaultExpirationPeriod", pi.getDefaultExpirationPeriod());
        result.put("templateLanguage", pi.getTemplateLanguage());
        result.put("updateTime", pi.getLastUpdateTime());
        result.put("checkSum", pi.getChecksum());
        result.put("description", pi.getDescription());
        result.put("longDescription", pi.getLongDescription());
        result.put("tosUrl", pi.getTosUrl());
        Gson gson = new Gson();
        // Gson writes the list as a JSON array string, and a null list becomes the text null.
        result.put("tosUrlArray", gson.toJson(pi.getTosUrlArray()));
        result.put("encoding", pi.getEncoding());
        return result;
    }

    public ProviderInfo fromCursor(Cursor cursor) {
        ProviderInfo result = new ProviderInfo();
        // Every lookup uses getColumnIndexOrThrow, so a missing column throws before any setter
        // runs.
        int columnId = cursor.getColumnIndexOrThrow("_id");
        int id = cursor.getInt(columnId);
        columnId = cursor.getColumnIndexOrThrow("providerID");
        String providerId = cursor.getString(columnId);
        columnId = cursor.getColumnIndexOrThrow("defaultExpirationPeriod");
        int defaultExpirationPeriod = cursor.getInt(columnId);
        columnId = cursor.getColumnIndexOrThrow("publicKey");
        String publicKey = cursor.getString(columnId);
        columnId = cursor.getColumnIndexOrThrow("publicKeyUrl");
        String publicKeyUrl = cursor.getString(columnId);
        columnId = cursor.getColumnIndexOrThrow("templateLanguage");
        String templateLanguage = cursor.getString(columnId);
        columnId = cursor.getColumnIndexOrThrow("checkSum");
        String checkSum = cursor.getString(columnId);
        columnId = cursor.getColumnIndexOrThrow("updateTime");
        String updateTime = cursor.getString(columnId);
        // updateTime is read as text and converted back to a long through
        // NumberUtils.getLongFromString, matching the long that toContentValues stored.
        long lastUpdateTime = NumberUtils.getLongFromString(updateTime);
        columnId = cursor.getColumnIndexOrThrow("description");
        String description = cursor.getString(columnId);
        columnId = cursor.getColumnIndexOrThrow("longDescription");
        String longDescription = cursor.getString(columnId);
        columnId = cursor.getColumnIndexOrThrow("tosUrl");
        String tosUrl = cursor.getString(columnId);
        // The anonymous TypeToken subclass captures the generic List of TosUrl type, which a plain
        // class literal cannot express. With it, Gson builds TosUrl elements rather than generic
        // maps.
        Type listType = new TypeToken<List<TosUrl>>(){}.getType();
        String tosUrlArrayStr = cursor.getString(cursor.getColumnIndexOrThrow("tosUrlArray"));
        Gson gson = new Gson();
        // A null column, or the stored text null, gives a null list instead of an empty one.
        List<TosUrl> tosUrlArrayList = (List<TosUrl>) gson.fromJson(tosUrlArrayStr, listType);
        columnId = cursor.getColumnIndexOrThrow("encoding");
        String encoding = cursor.getString(columnId);
        // The setters run only after every column has been read successfully.
        result.setId(id);
        result.setProviderID(providerId);
        result.setDefaultExpirationPeriod(defaultExpirationPeriod);
        result.setPublicKey(publicKey);
        result.setPublicKeyUrl(publicKeyUrl);
        result.setTemplateLanguage(templateLanguage);
        result.setLastUpdateTime(lastUpdateTime);
        result.setChecksum(checkSum);
        result.setDescription(description);
        result.setLongDescription(longDescription);
        result.setTosUrl(tosUrl);
        result.setTosUrlArray(tosUrlArrayList);
        result.setEncoding(encoding);
        return result;
    }

}
