/*
 * Converts Provider objects to and from database rows. toContentValues flattens a provider into
 * column values for writing, and readFromCursor rebuilds one from the cursor's current row. The
 * untyped overrides let EntityMapper callers such as GenericDao use it without knowing the
 * Provider type, by casting or delegating to the typed methods. Boolean flags are written as 0/1
 * or as Boolean values and are read back by comparing integers.
 */
package ish.de.ibm.com.bluepostboxsdk.db.provider;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ProvidersContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;

public class ProviderMapper extends EntityMapper implements ProvidersContract {

    /**
     * Every value set built here has isDeleted false, so a write made with it clears a soft
     * delete. _id is not included, so row identity stays with the caller.
     */
    public ContentValues toContentValues(Provider provider) {
        ContentValues cv = new ContentValues();
        cv.put("providerID", provider.getProviderID());
        cv.put("encryptedMasterKey", provider.getEncryptedMasterKey());
        cv.put("displayName", provider.getDisplayName());
        cv.put("fullName", provider.getFullName());
        cv.put("isDefaultProvider", provider.getIsDefault() ? 1 : 0);
        cv.put("multiclientAllowed", provider.getMulticlientAllowed() ? 1 : 0);
        cv.put("type", provider.getType());
        cv.put("icon", provider.getIcon());
        cv.put("isDeleted", false);
        cv.put("requiresPassword", provider.requiresPassword());
        cv.put("defaultLanguage", provider.getDefaultLanguage());
        cv.put("requiresNewRegistrationFlow", provider.requiresNewRegistrationFlow());
        cv.put("activeSync", provider.isActiveSync());
        return cv;
    }

    @Override
    public ContentValues toContentValues(Object provider) {
        return toContentValues((Provider) provider);
    }

    /**
     * Reads the current row without moving the cursor. Each column is looked up by name with
     * getColumnIndexOrThrow, so a result without any of these columns throws
     * IllegalArgumentException. isDeleted is not read back.
     */
    public Provider readFromCursor(Cursor c) {
        Provider provider = new Provider();
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        String providerId = c.getString(c.getColumnIndexOrThrow("providerID"));
        // For these flags only exactly 1 means true, so a stored 2 reads as false, while
        // activeSync below accepts any non-zero value.
        boolean isDefault = c.getInt(c.getColumnIndexOrThrow("isDefaultProvider")) == 1;
        boolean multiclientAllowed = c.getInt(c.getColumnIndexOrThrow("multiclientAllowed")) == 1;
        String displayName = c.getString(c.getColumnIndexOrThrow("displayName"));
        String fullName = c.getString(c.getColumnIndexOrThrow("fullName"));
        String icon = c.getString(c.getColumnIndexOrThrow("icon"));
        // Written from getEncryptedMasterKey() but read back as a flag that is true only for the
        // integer 1.
        boolean encryptedMasterKey = c.getInt(c.getColumnIndexOrThrow("encryptedMasterKey")) == 1;
        boolean requiresPassword = c.getInt(c.getColumnIndexOrThrow("requiresPassword")) == 1;
        boolean requiresNewRegistrationFlow = c.getInt(c.getColumnIndexOrThrow("requiresNewRegistrationFlow")) == 1;
        int type = c.getInt(c.getColumnIndexOrThrow("type"));
        String defaultLanguage = c.getString(c.getColumnIndexOrThrow("defaultLanguage"));
        boolean activeSync = c.getInt(c.getColumnIndexOrThrow("activeSync")) != 0; // SQLite uses 0/1 to represent boolean values

        provider.setId(id);
        provider.setProviderID(providerId);
        provider.setIsDefault(isDefault);
        provider.setMultiClientAllowed(multiclientAllowed);
        provider.setDisplayName(displayName);
        provider.setFullName(fullName);
        provider.setIcon(icon);
        provider.setEncryptedMasterKey(encryptedMasterKey);
        provider.setType(type);
        provider.setRequiresPassword(requiresPassword);
        provider.setDefaultLanguage(defaultLanguage);
        provider.setRequiresNewRegistrationFlow(requiresNewRegistrationFlow);
        provider.setActiveSync(activeSync);
        return provider;
    }

    @Override
    public Object read(Cursor c) {
        return readFromCursor(c);
    }
}
