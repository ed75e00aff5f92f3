/*
 * Converts KeyIdentity objects to and from rows of the RSA key table. toValues writes identity id,
 * display name and alias into the providerId, clientId and correlationId columns. It stores the
 * public key as Base64 of its encoded form and the private key as the string returned by
 * CryptoManager's encryptBytesToString. fromCursor reads the same five columns back and rebuilds
 * both keys through CryptoUtil. read and toContentValues are the untyped EntityMapper entry points
 * and forward to these two methods.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyIdentity;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class RsaKeyMapper extends EntityMapper implements AppRsaKeysContract {

    public ContentValues toValues(KeyIdentity keyIdentity) {

        ContentValues values = new ContentValues();

        values.put("providerId", keyIdentity.getIdentityId());
        values.put("clientId", keyIdentity.getDisplayName());
        values.put("correlationId", keyIdentity.getAlias());
        String base64Pu = CryptoUtil.base64Encode(keyIdentity.getPublicKey().getEncoded());
        values.put("publicKey", base64Pu);
        // Unlike the public key, the private key's encoded bytes pass through CryptoManager before
        // they are stored.
        String b64Priv = CryptoManager.getInstance().encryptBytesToString(keyIdentity.getPrivateKey().getEncoded());
        values.put("privateKey", b64Priv);

        return values;
    }

    public KeyIdentity fromCursor(Cursor cursor) {

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column, so
        // every query read with this mapper must select all five columns.
        String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerId"));
        String clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientId"));
        String correlationId = cursor.getString(cursor.getColumnIndexOrThrow("correlationId"));
        String encodedPublicKey = cursor.getString(cursor.getColumnIndexOrThrow("publicKey"));
        RSAPublicKey publicKey = CryptoUtil.publicRsaKeyFromBase64(encodedPublicKey);
        String encodedPrivateKey = cursor.getString(cursor.getColumnIndexOrThrow("privateKey"));
        RSAPrivateKey privateKey = CryptoUtil.privateRsaKeyFromBase64(encodedPrivateKey);

        KeyIdentity keyIdentity = new KeyIdentity(providerId, clientId, correlationId, publicKey, privateKey);
        return keyIdentity;

    }


    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }

    @Override
    public ContentValues toContentValues(Object object) {
        // The cast throws ClassCastException for any object that is not a KeyIdentity.
        return toValues((KeyIdentity) object);
    }
}
