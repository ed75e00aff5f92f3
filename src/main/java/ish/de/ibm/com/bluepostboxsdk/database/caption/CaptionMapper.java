/*
 * Converts between Caption objects and Caption table rows, encrypting the caption text on the way
 * in through CryptoManager and decrypting it on the way out. The typed methods do the work, and
 * the Object overloads cast and delegate to them for the EntityMapper contract.
 */
package ish.de.ibm.com.bluepostboxsdk.database.caption;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.CaptionContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

public class CaptionMapper extends EntityMapper implements CaptionContract {
    public ContentValues toContentValues(Caption caption) {
        ContentValues values = new ContentValues();
        values.put("additionalInfoID", caption.getAdditionalInfoID());
        // Only the caption text goes through CryptoManager; the other columns are stored as given.
        values.put("caption", CryptoManager.getInstance().encryptUtf8(caption.getCaption()));
        values.put("language", caption.getLanguage());
        values.put("isDefault", caption.isDefault());
        values.put("type", caption.getType());
        return values;
    }

    @Override
    public ContentValues toContentValues(Object value) {
        // Any argument that is not a Caption fails here with ClassCastException.
        return toContentValues((Caption) value);
    }

    public Caption toCaption(Cursor cursor) {
        Caption caption = new Caption();

        // Each column lookup throws IllegalArgumentException if the cursor lacks that column.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int additionalInfoID = cursor.getInt(cursor.getColumnIndexOrThrow("additionalInfoID"));
        String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
        String captionStr = cursor.getString(cursor.getColumnIndexOrThrow("caption"));
        captionStr = CryptoManager.getInstance().decryptPayload(captionStr);
        // Any non-zero value reads as true; 0 reads as false.
        boolean isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("isDefault")) != 0;
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

        caption.setId(id);
        caption.setAdditionalInfoID(additionalInfoID);
        caption.setLanguage(language);
        caption.setCaption(captionStr);
        caption.setisDefault(isDefault);
        caption.setType(type);
        return caption;
    }

    @Override
    public Object read(Cursor cursor) {
        return toCaption(cursor);
    }

}
