/*
 * Maps History entities to and from rows of the History table. toContentValues turns an entity
 * into column/value pairs for writing, and read builds an entity from the cursor's current row.
 * Both use the same nine data column names, and read also reads _id, so the two methods must
 * change together with the table schema.
 */
package ish.de.ibm.com.bluepostboxsdk.database.history;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.HistoryContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.History;

/**
 * These column names must match those that read() reads and those used by the query classes.
 * "corelationID" is spelled as it stands in the table.
 */
final class HistoryConverter extends EntityMapper<History> implements HistoryContract {

    /**
     * Each column takes the getter's value unchanged; nothing is validated or defaulted here.
     */
    @Override
    public ContentValues toContentValues(History entity) {
        // _id is never put here; only read() reads it back from the cursor.
        ContentValues values = new ContentValues();
        values.put("providerID", entity.getProviderID());
        values.put("clientId", entity.getClientId());
        values.put("corelationID", entity.getCorrelationID());
        values.put("step", entity.getStep());
        values.put("returnCode", entity.getReturnCode());
        values.put("returnMessage", entity.getReturnMessage());
        values.put("type", entity.getType());
        values.put("returnDate", entity.getReturnDate());
        values.put("extraData", entity.getExtraData());
        return values;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must move the cursor first.
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the ten columns is missing
     * from the query's result, so queries feeding this must return them all, as SELECT * does.
     */
    @Override
    public History read(Cursor cursor) {
        History item = new History();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
        String clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientId"));
        String correlationId = cursor.getString(cursor.getColumnIndexOrThrow("corelationID"));
        String step = cursor.getString(cursor.getColumnIndexOrThrow("step"));
        int returnCode = cursor.getInt(cursor.getColumnIndexOrThrow("returnCode"));
        String returnMessage = cursor.getString(cursor.getColumnIndexOrThrow("returnMessage"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        String returnDate = cursor.getString(cursor.getColumnIndexOrThrow("returnDate"));
        String extraData = cursor.getString(cursor.getColumnIndexOrThrow("extraData"));
        item.setId(id);
        item.setProviderID(providerId);
        item.setClientId(clientId);
        item.setCorrelationID(correlationId);
        item.setStep(step);
        item.setReturnCode(returnCode);
        item.setReturnMessage(returnMessage);
        item.setType(type);
        item.setReturnDate(returnDate);
        item.setExtraData(extraData);
        return item;
    }
}
