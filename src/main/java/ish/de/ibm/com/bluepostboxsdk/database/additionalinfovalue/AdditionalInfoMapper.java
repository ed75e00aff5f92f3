/*
 * Converts AdditionalInfoValue objects to and from rows of the AdditionalInfoValue table,
 * optionally encrypting the value and unit columns. The two flags fixed at construction choose the
 * write path: encrypted turns encryption on, and encryptOnWrite picks which CryptoManager call
 * transform makes. Reads decrypt with decryptPayload whenever encrypted is set, whichever write
 * call was chosen. The Object-typed toContentValues and read overrides let the shared DAO code
 * drive the mapper without knowing the entity type.
 */
package ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoValueContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AdditionalInfoMapper extends EntityMapper implements AdditionalInfoValueContract {

    private boolean encrypted;
    private boolean encryptOnWrite;

    public AdditionalInfoMapper(boolean encrypted, boolean encryptOnWrite) {
        this.encrypted = encrypted;
        this.encryptOnWrite = encryptOnWrite;
    }

    /**
     * Only called when encrypted is set; encryptOnWrite selects encryptStringWithSigningKey,
     * otherwise encryptUtf8 is used.
     */
    private String transform(String value) {
        if (encryptOnWrite) {
            return CryptoManager.getInstance().encryptStringWithSigningKey(value);
        } else {
            return CryptoManager.getInstance().encryptUtf8(value);
        }
    }

    public ContentValues toContentValues(final AdditionalInfoValue value) {
        final ContentValues values = new ContentValues();

        final String pValue = encrypted ? transform(value.getValue()) : value.getValue();
        // A null format type is stored as STRING's number, so the formatType column never receives
        // a null from this method.
        final AdditionalInfoFormatType formatTypeOrDefault = value.getFormatType() == null ? AdditionalInfoFormatType.STRING : value.getFormatType();
        final int formatType = formatTypeOrDefault.getValue();

        final String unit = encrypted ? transform(value.getUnit()) : value.getUnit();

        values.put("additionalInfoID", value.getAdditionalInfoID());
        values.put("value", pValue);
        values.put("formatType", formatType);
        values.put("rowNumber", value.getRowNumber());
        values.put("unit", unit);

        return values;
    }

    @Override
    public ContentValues toContentValues(final Object value) {
        return toContentValues((AdditionalInfoValue) value);
    }

    public AdditionalInfoValue fromCursor(Cursor cursor) {
        return fromCursorWithPrefix(cursor, "");
    }

    /**
     * The prefix is put in front of every column name, so rows whose columns carry a prefix can be
     * read; fromCursor passes an empty prefix. getColumnIndexOrThrow throws if any expected column
     * is absent.
     */
    public AdditionalInfoValue fromCursorWithPrefix(Cursor cursor, String prefix) {
        final AdditionalInfoValue additionalInfoValue = new AdditionalInfoValue();

        int id = cursor.getInt(cursor.getColumnIndexOrThrow(prefix + "_id"));
        int additionalInfoID = cursor.getInt(cursor.getColumnIndexOrThrow(prefix + "additionalInfoID"));
        String value = cursor.getString(cursor.getColumnIndexOrThrow(prefix + "value"));
        if (encrypted) {
            value = CryptoManager.getInstance().decryptPayload(value);
        }
        int formatType = cursor.getInt(cursor.getColumnIndexOrThrow(prefix + "formatType"));
        int rowNumber = cursor.getInt(cursor.getColumnIndexOrThrow(prefix + "rowNumber"));
        String unit = cursor.getString(cursor.getColumnIndexOrThrow(prefix + "unit"));
        if (encrypted) {
            unit = CryptoManager.getInstance().decryptPayload(unit);
        }

        // Amounts stored without a unit come back with the euro sign: a formatType equal to
        // AMOUNT's value and a null or empty unit give the unit "€", while any other format keeps
        // its unit as read.
        if (formatType == AdditionalInfoFormatType.AMOUNT.getValue() && StrUtils.isNullOrEmpty(unit)) {
            unit = "€";
        }

        additionalInfoValue.setId(id);
        additionalInfoValue.setAdditionalInfoID(additionalInfoID);
        additionalInfoValue.setValue(value);
        additionalInfoValue.setFormatType(AdditionalInfoFormatType.valueOf(formatType));
        additionalInfoValue.setRowNumber(rowNumber);
        additionalInfoValue.setUnit(unit);
        return additionalInfoValue;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
