/*
 * Gives table-level access to the Providers table through GenericDao, with ProviderMapper
 * converting rows, plus lookups and a soft-delete flag. ProviderRepository extends this class, so
 * the constructor is protected, and each class keeps its own singleton.
 */
package ish.de.ibm.com.bluepostboxsdk.db.provider;

import ish.de.ibm.com.bluepostboxsdk.d.q.deleteflag.DeletedFlagValues;
import ish.de.ibm.com.bluepostboxsdk.d.q.provider.MulticlientProviderQuery;
import ish.de.ibm.com.bluepostboxsdk.d.q.provider.ProviderTableQueries;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;

public class ProviderTable extends GenericDao<Provider> {

    private static class SingletonHolder {
        private static final ProviderTable INSTANCE = new ProviderTable();
    }

    public static ProviderTable getInstance() {
        return SingletonHolder.INSTANCE;
    }

    protected ProviderTable() {
        super(new ProviderMapper());
    }

    public Provider findByProviderKey(String key) {
        ProviderTableQueries.ProviderByIdQuery query = new ProviderTableQueries.ProviderByIdQuery(key);
        return queryFirst(query);
    }

    @Override
    protected String getTableName() {
        return "Providers";
    }

    /**
     * Soft delete: only the deleted flag changes, matched by id, so getId() must be set. It
     * returns false when no row had that id.
     */
    public boolean markDeleted(Provider provider) {
        int rowCount = updateById(provider.getId(), new DeletedFlagValues(true));
        return rowCount > 0;
    }

    /**
     * Counts rows that match MulticlientProviderQuery, not all rows.
     */
    public boolean hasProviders() {
        return  countRows(new MulticlientProviderQuery()) > 0;
    }

    public Provider findFirst() {
        return queryFirst(new ProviderTableQueries.DefaultActiveProviderQuery());
    }
}
