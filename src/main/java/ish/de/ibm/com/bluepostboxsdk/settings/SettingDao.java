/*
 * Gives one shared access point to the settings table. Lookups hand queryFirst a full SELECT,
 * while deletes hand deleteWhere only a key condition, so each operation uses its own query class.
 */
package ish.de.ibm.com.bluepostboxsdk.settings;

import ish.de.ibm.com.bluepostboxsdk.settings.query.SettingKeyOnlyQuery;
import ish.de.ibm.com.bluepostboxsdk.settings.query.SettingKeyQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.Setting;

public class SettingDao extends GenericDao<Setting> {

    private SettingDao() {
        super(new SettingMapper());
    }

    public static SettingDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * If several rows share the key, only the first row the query yields is returned.
     */
    public Setting findByKey(String key) {
        return queryFirst(new SettingKeyQuery(key));
    }
    public int deleteByKey(String key) {
        return deleteWhere(new SettingKeyOnlyQuery(key));
    }
    @Override
    protected String getTableName() {
        return "settings";
    }

    private static class InstanceHolder {
        private static final SettingDao INSTANCE = new SettingDao();
    }
}
