/*
 * Maps ReceivedData objects to ContentValues for the ReceivedData table and back from a cursor
 * row. The session key is not kept in its received form: on write it is base64-decoded and
 * encrypted by CryptoManager to a string, and on read it is decrypted and base64-encoded again, so
 * both directions must change together. The Object overloads cast or forward so the generic mapper
 * base can call them.
 */
package ish.de.ibm.com.bluepostboxsdk.d.receiveddata;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.database2.ReceivedDataContract;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;

final class ReceivedDataConverter extends EntityMapper implements ReceivedDataContract {

    public ContentValues toContentValues(ReceivedData receivedData) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("clientID", receivedData.getClientID());
        contentValues.put("providerID", receivedData.getProviderID());
        contentValues.put("correlationID", receivedData.getCorrelationID());
        contentValues.put("sentDate", receivedData.getSentDate());
        // The key is base64-decoded before encryption, so the column holds encrypted bytes in
        // string form rather than the base64 text itself.
        contentValues.put("sessionKey", CryptoManager.getInstance().encryptBytesToString(CryptoUtil.base64Decode(receivedData.getSessionKey())));
        contentValues.put("isProcessed", receivedData.isCompletelyProcessed());
        contentValues.put("topic", receivedData.getTopic());
        return contentValues;
    }

    /**
     * Any argument that is not a ReceivedData fails the cast with a ClassCastException.
     */
    @Override
    public ContentValues toContentValues(Object o) {
        return toContentValues((ReceivedData) o);
    }

    public ReceivedData fromCursor(Cursor c) {
        final ReceivedData nextReceivedData = new ReceivedData();

        // _id is not among the values toContentValues writes; it is read back from the stored row.
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        String clientId = c.getString(c.getColumnIndexOrThrow("clientID"));
        String providerId = c.getString(c.getColumnIndexOrThrow("providerID"));

        String correlationId = c.getString(c.getColumnIndexOrThrow("correlationID"));

        String sentDate = c.getString(c.getColumnIndexOrThrow("sentDate"));
        String sessionKey = CryptoUtil.base64Encode(CryptoManager.getInstance().decryptPayloadBytes(c.getString(c.getColumnIndexOrThrow("sessionKey"))));

        // The boolean written as isProcessed comes back as an integer; any non-zero value counts
        // as processed, e.g. 1 gives true and 0 gives false.
        boolean isCompletelyProcessed = c.getInt(c.getColumnIndexOrThrow("isProcessed")) != 0;

        String topic = c.getString(c.getColumnIndexOrThrow("topic"));
        nextReceivedData.setClientID(clientId);
        nextReceivedData.setId(id);
        nextReceivedData.setProviderID(providerId);
        nextReceivedData.setCorrelationID(correlationId);
        nextReceivedData.setSentDate(sentDate);
        nextReceivedData.setSessionKey(sessionKey);
        nextReceivedData.setCompletelyProcessed(isCompletelyProcessed);
        nextReceivedData.setTopic(topic);
        return nextReceivedData;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
