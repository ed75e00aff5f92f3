/*
 * Builds a full SELECT of the settings rows whose settingKey equals the escaped key, as used by
 * SettingDao.findByKey.
 */
package ish.de.ibm.com.bluepostboxsdk.settings.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class SettingKeyQuery implements SqlStatement {
    private final String key;

    public SettingKeyQuery(String key) {
        this.key = key;
    }

    @Override
    public String toSql() {
        // A null key becomes the quoted text null and is matched like any other key.
        return StrUtils.getString("SELECT * FROM ", "settings", " WHERE ", "settingKey", "=", DatabaseUtils.sqlEscapeString(String.valueOf(key)));
    }
}
