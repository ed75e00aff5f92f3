/*
 * Supplies a bare settingKey condition, with no SELECT, for calls that take only a WHERE clause,
 * such as SettingDao.deleteByKey.
 */
package ish.de.ibm.com.bluepostboxsdk.settings.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public  class SettingKeyOnlyQuery implements SqlStatement{
    private final String key;

    public SettingKeyOnlyQuery(String key) {
        this.key = key;
    }

    @Override
    public String toSql() {
        // String.valueOf turns a null key into the text null, which is then quoted.
        return StrUtils.getString("settingKey", "=", DatabaseUtils.sqlEscapeString(String.valueOf(key)));
    }
}
