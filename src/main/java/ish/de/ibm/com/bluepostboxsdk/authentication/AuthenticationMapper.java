/*
 * Converts AuthenticationData to and from Authentication table rows for the generic DAO layer. The
 * refresh token is encrypted through CryptoManager on the way in and decrypted on the way out. The
 * table holds only its encrypted form, while callers see the plain value; the access token is
 * stored as given.
 */
package ish.de.ibm.com.bluepostboxsdk.authentication;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.AccountDataContract;
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

public class AuthenticationMapper extends EntityMapper implements AccountDataContract {

    public ContentValues toContentValues(AuthenticationData authenticationData) {
        final ContentValues contentValues = new ContentValues();

        contentValues.put("accessToken", authenticationData.getAccessToken());
        contentValues.put("refreshToken", CryptoManager.getInstance().encryptWithLocalKey(authenticationData.getRefreshToken()));
        contentValues.put("expiresIn", authenticationData.getExpiresIn());
        // The timestamp column holds the expiry timestamp. LatestAuthenticationQuery sorts on it
        // in descending order, so the row with the largest expiry time counts as the latest.
        contentValues.put("timestamp", authenticationData.getExpiryTimestamp());
        return contentValues;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return toContentValues((AuthenticationData) entity);
    }

    /**
     * Expects the cursor to be positioned on a row already. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public AuthenticationData fromCursor(Cursor cursor) {
        AuthenticationData authenticationData = new AuthenticationData();

        final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        final String accessToken = cursor.getString(cursor.getColumnIndexOrThrow("accessToken"));
        String refreshTokenEncrypted = cursor.getString(cursor.getColumnIndexOrThrow("refreshToken"));
        String refreshToken = CryptoManager.getInstance().decryptString(refreshTokenEncrypted);
        // expiresIn and timestamp are read back as strings and parsed with NumberUtils, rather
        // than fetched with getInt and getLong.
        final int expiresIn = NumberUtils.getIntFromString(cursor.getString(cursor.getColumnIndexOrThrow("expiresIn")));
        final long timestamp = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));

        authenticationData.setId(id);
        authenticationData.setAccessToken(accessToken);
        authenticationData.setRefreshToken(refreshToken);
        authenticationData.setExpiresIn(expiresIn);
        authenticationData.setExpiryTimestamp(timestamp);

        return authenticationData;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
