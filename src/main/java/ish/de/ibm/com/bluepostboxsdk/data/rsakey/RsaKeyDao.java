/*
 * Stores and looks up RSA key pairs, held as KeyIdentity objects, in the AppRSAKeys table through
 * GenericDao, with RsaKeyMapper converting between rows and objects. find picks one of three query
 * classes according to which of client id and correlation id is given, and returns the first
 * matching row. The update and delete methods build where-clause objects from the same provider,
 * client and correlation values. One shared instance is created by the holder class when
 * getInstance is first called.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey;

import ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.ProviderAndClientQuery;
import ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.ProviderAndCorrelationQuery;
import ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.ProviderQuery;
import ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.where.ProviderAndClientWhere;
import ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.where.ProviderAndCorrelationWhere;
import ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.where.ProviderWhere;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyIdentity;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class RsaKeyDao extends GenericDao<KeyIdentity> {

    /**
     * Private so that the only instance is the one built by InstanceHolder.
     */
    private RsaKeyDao() {
        super(new RsaKeyMapper());
    }

    public static RsaKeyDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this nested class once, on first access from getInstance, which is when
     * the single RsaKeyDao is built.
     */
    private static class InstanceHolder {
        private static final RsaKeyDao INSTANCE = new RsaKeyDao();
    }

    /**
     * Update db by providerID
     *
     * @return number of affected rows
     */
    public int updateClientIdByProviderId(String providerID, String clientId) {
        // The lookup uses providerId alone. The update then matches only that row, by provider and
        // correlation id (none for a key of the old photo app), so other rows of the same provider
        // keep their values.
        final KeyIdentity keyIdentity = find(providerID, null, null);
        // The display name is the field RsaKeyMapper writes to the clientId column, so this is how
        // the client id is stored.
        keyIdentity.setDisplayName(clientId);
        // The alias is written to the correlationId column. With an alias the row is matched by
        // provider and alias; without one, a lambda SqlStatement extends ProviderWhere with
        // "correlationId IS NULL".
        SqlStatement where = keyIdentity.getAlias() != null
                ? new ProviderAndCorrelationWhere(keyIdentity.getIdentityId(), keyIdentity.getAlias())
                : () -> new ProviderWhere(keyIdentity.getIdentityId()).toSql() + " AND correlationId IS NULL";
        int affectedRows = updateEntityWhere(keyIdentity, where);
        LoggingUtil.debug(tag, ".updateClientIdForKeyObjectByProviderId() for provider " + providerID + " affected rows:" + affectedRows + " added clientID "+clientId);
        return affectedRows;
    }

    public long insertKey(KeyIdentity keyIdentity) {
        return insertSingle(keyIdentity);
    }

    public KeyIdentity find(String providerId, String clientId, String correlationId) {

        // Client id takes precedence over correlation id: find("p", "c", "x") queries by provider
        // and client and ignores "x". Only when both are null is the match by provider alone.
        SqlStatement sqlStatement = clientId != null ? new ProviderAndClientQuery(providerId, clientId) :
                correlationId != null ? new ProviderAndCorrelationQuery(providerId, correlationId) :
                        new ProviderQuery(providerId);

        return queryFirst(sqlStatement);
    }

    public int updateKeyByCorrelationId(KeyIdentity keyIdentity) {
        int affectedRows = updateEntityWhere(keyIdentity, new ProviderAndCorrelationWhere(keyIdentity.getIdentityId(), keyIdentity.getAlias()));
        LoggingUtil.debug(tag, ".updateKeyByCorrelationId() for provider " + keyIdentity.getIdentityId() + " affected rows:" + affectedRows);
        return affectedRows;
    }


    @Override
    protected String getTableName() {
        // Table name that GenericDao uses for all statements of this DAO.
        return "AppRSAKeys";
    }


    public boolean deleteKey(String providerId, String clientId, String correlationId) {

        // Uses the same precedence as find: client id first, then correlation id; with both null
        // no condition object is built.
        SqlStatement sqlStatement = clientId != null ? new ProviderAndClientWhere(providerId, clientId) :
                correlationId != null ? new ProviderAndCorrelationWhere(providerId, correlationId) :
                        null;

        deleteWhere(sqlStatement);

        return true;

    }
}
