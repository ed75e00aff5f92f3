/*
 * Gives access to ProviderInfo rows through ProviderInfoMapper, with helpers that change one field
 * by row ID and that find records not refreshed recently. Its constructor is package-private so
 * ProviderInfoDao can extend it.
 */
package ish.de.ibm.com.bluepostboxsdk.d.providerinfo;

import ish.de.ibm.com.bluepostboxsdk.d.contentvalues.PublicKeyValues;
import ish.de.ibm.com.bluepostboxsdk.d.contentvalues.UpdateTimeValues;
import ish.de.ibm.com.bluepostboxsdk.d.query.ProviderInfoUpdatedBeforeQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

import java.util.List;

public class ProviderInfoTable extends GenericDao<ProviderInfo> {

    ProviderInfoTable() {
        super(new ProviderInfoMapper());
    }

    public static ProviderInfoTable getInstance() {
        return InstanceHolder.INSTANCE;
    }

    boolean updateLastUpdateTime(int id, long updateTime) {
        // Returns true only when exactly one row changed, so an unknown ID, which updates zero
        // rows, returns false.
        return updateById(id, new UpdateTimeValues(updateTime)) == 1;
    }

    public boolean updateChecksum(int id, String checksum) {
        // Updates the row with values built from the checksum by PublicKeyValues, and returns true
        // only when exactly one row changed.
        return updateById(id, new PublicKeyValues(checksum)) == 1;
    }

    @Override
    protected String getTableName() {
        return "ProviderInfo";
    }

    public List<ProviderInfo> findStale() {
        // The cutoff is the current time minus the refresh interval: a clock of 10,000 and an
        // interval of 3,000 give 7,000, which ProviderInfoUpdatedBeforeQuery receives.
        long currentLimit = System.currentTimeMillis() - Constants.PROVIDERS_REFRESH_TIME;
        return queryList(new ProviderInfoUpdatedBeforeQuery(currentLimit));
    }

    private static class InstanceHolder {
        private static final ProviderInfoTable INSTANCE = new ProviderInfoTable();
    }
}
