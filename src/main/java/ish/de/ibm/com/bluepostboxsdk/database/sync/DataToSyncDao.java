package ish.de.ibm.com.bluepostboxsdk.database.sync;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.sync.query.DataToSyncQuery;
import ish.de.ibm.com.bluepostboxsdk.database.sync.update.ArchivedValues;
import ish.de.ibm.com.bluepostboxsdk.database.sync.update.DeletedValues;
import ish.de.ibm.com.bluepostboxsdk.database.sync.update.ReadValues;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.model.DataToSync;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * One shared instance over the "DataToSync" table, built on first use through the holder class.
 */
public class DataToSyncDao extends GenericDao<DataToSync> {
    private DataToSyncDao() {
        super(new DataToSyncMapper());
    }
    
    public static DataToSyncDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final DataToSyncDao INSTANCE = new DataToSyncDao();
    }

    @Override
    protected String getTableName() {
        return "DataToSync";
    }

    /**
     * This method will not insert any new entry in database if another entry
     * with same message Id/node id is present. If it is present, it will just
     * call applyChanges to change the values present in the table
     *
     * @param dataToSync
     */
    public synchronized long save(DataToSync dataToSync) {
        DataToSync dbObject;
        // The lookup key is provider, message and client when a message id is present; otherwise
        // it is node id and node type.
        if (!StrUtils.isNullOrEmpty(dataToSync.getMessageID())) {
            dbObject = findByMessage(dataToSync.getProviderID(), dataToSync.getMessageID(), dataToSync.getClientID());
        } else {
            dbObject = findByNode(dataToSync.getNodeID(), dataToSync.getNodeType());
        }

        if (dbObject == null) {
            return insertDataToSync(dataToSync);
        } else {
            // The update helpers key on the delta's id, so it must take the stored row's id before
            // applyChanges runs.
            dataToSync.setId(dbObject.getId());
            applyChanges(dataToSync, dbObject);
            return dbObject.getId();
        }
    }

    /**
     * This method is called to save the dataToSync object and modify the
     * database. It will only save flags that are not null and differ from
     * the stored ones
     *
     * @param delta
     * @param dbObject
     */
    private void applyChanges(DataToSync delta, DataToSync dbObject) {
        // Each flag is applied on its own; a null flag leaves that column unchanged.
        if (delta.getIsRead() != null) {
        	if (delta.getIsRead() != dbObject.getIsRead()) {
                updateRead(delta, delta.getIsRead(), delta.getReadDate());
        	}
        }
        
        if (delta.getIsDeleted() != null) {
        	if (delta.getIsDeleted() != dbObject.getIsDeleted()) {
        		updateDeleted(delta, delta.getIsDeleted());
        	}
        }
        
        if (delta.getIsArchived() != null) {
        	// Archive state changes only when the new date is strictly later: stored 1000 and
        	// incoming 1000 leaves the row as is, incoming 1001 updates it.
        	if (delta.getIsArchived() != dbObject.getIsArchived() && delta.getArchivedDate() > dbObject.getArchivedDate()) {
        		updateArchived(delta, delta.getIsArchived(), delta.getArchivedDate());
        	}
        }
    }

    private boolean updateDeleted(DataToSync dataToSync, boolean isDeleted) {
        // True only when exactly one row changed; applyChanges ignores the result.
        return updateById(dataToSync.getId(), new DeletedValues(isDeleted)) == 1;
    }

    private boolean updateRead(DataToSync dataToSync, boolean isRead, long readDate) {
        return updateById(dataToSync.getId(), new ReadValues(isRead, readDate)) == 1;
    }

    private long insertDataToSync(DataToSync dataToSync) {
        return insert(dataToSync);
    }
    
    private boolean updateArchived(DataToSync dataToSync, boolean isArchived, long archivedDate) {
        return updateById(dataToSync.getId(), new ArchivedValues(isArchived, archivedDate)) == 1;
    }

    public DataToSync findByNode(String nodeID, int nodeType) {
        return queryFirst(new DataToSyncQuery(nodeID, nodeType));
    }

    public DataToSync findByMessage(String providerID, String messageID, String clientID) {
        return queryFirst(new DataToSyncQuery(providerID, messageID, clientID));
    }
}
