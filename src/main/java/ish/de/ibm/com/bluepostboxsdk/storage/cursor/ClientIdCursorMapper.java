/*
 * Builds a RegistrationStatus holding only the clientId of the cursor's current row; read returns
 * the same object typed as Object for generic CursorReader callers.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.cursor;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.CursorReader;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public class ClientIdCursorMapper implements ProviderRegistrationStatusContract, CursorReader {

    public RegistrationStatus fromCursor(Cursor cursor) {

        RegistrationStatus s = new RegistrationStatus();
        // Fails with IllegalArgumentException when the row lacks a clientId column.
        s.setClientId(cursor.getString(cursor.getColumnIndexOrThrow("clientId")));
        return s;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
