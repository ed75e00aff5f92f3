/*
 * Singleton data access object for the Authentication table, built on GenericDao with an
 * AuthenticationMapper for row conversion. save reuses the id of the row that getLatest returns.
 * Once any row exists, later saves overwrite that row instead of adding new ones.
 */
package ish.de.ibm.com.bluepostboxsdk.authentication;

import ish.de.ibm.com.bluepostboxsdk.authentication.query.LatestAuthenticationQuery;
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;

public class AuthenticationDao extends GenericDao<AuthenticationData> {
    private AuthenticationDao() {
        super(new AuthenticationMapper());
    }

    public static AuthenticationDao getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Synchronized so the lookup of the latest row and the write that follows run as one step on
     * this instance. It returns 0 in both branches, not a row id.
     */
    @Override
    public synchronized long save(AuthenticationData entity) {
        // get old one
        AuthenticationData oldAuthentication = getLatest();
        if (oldAuthentication != null) {
            entity.setId(oldAuthentication.getId());
            updateEntity(entity);
        } else {
            insert(entity);
        }
        return 0;
    }

    @Override
    protected String getTableName() {
        return "Authentication";
    }

    public AuthenticationData getLatest() {
        return queryFirst(new LatestAuthenticationQuery());
    }

    private static class Holder {
        private static final AuthenticationDao INSTANCE = new AuthenticationDao();
    }
}
