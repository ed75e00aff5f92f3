/*
 * Selects, among the newest limit rows for one settings key, only the rows that hold a given
 * value.
 */
package ish.de.ibm.com.bluepostboxsdk.settings.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class RecentSettingValueQuery implements SqlStatement {
    private final String key;
    private final String value;
    private final int limit;

    public RecentSettingValueQuery(String key, String value, int limit) {
        this.key = key;
        this.value = value;
        this.limit = limit;
    }

    @Override
    public String toSql() {
        // Example: key k with limit 3 gives an inner select of the three highest-_id rows whose
        // settingKey is 'k'. The outer WHERE then drops any of those whose settingValue differs,
        // so fewer than three rows may come back.
        return StrUtils.getString("Select s.* FROM", " (SELECT * FROM ","settings"," WHERE ","settingKey","=",DatabaseUtils.sqlEscapeString(String.valueOf(key))," ORDER BY ","_id"," DESC LIMIT ",
                limit,
                ") s", " WHERE s.","settingValue","=",DBUtils.sqlEscapeString(value),"");
    }
}
