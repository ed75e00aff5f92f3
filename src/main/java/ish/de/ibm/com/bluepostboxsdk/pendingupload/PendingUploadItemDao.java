/*
 * Manages pending upload records in the PendingUploadItems table: queueing new items, listing them
 * by sent status, changing status by correlation id or by a list of ids, and deleting by
 * correlation id. Each query or update is built from a small query object and run through
 * GenericDao helpers. An insert first checks the item's foreign key and type, so an item is queued
 * only when none exists for that pair or one is already Sending. getSendingItems collapses rows
 * that share a correlation id to one per group, while getNotSentItems returns every row.
 */
package ish.de.ibm.com.bluepostboxsdk.pendingupload;

import ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries.CorrelationIdClause;
import ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries.CorrelationIdCondition;
import ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries.PendingUploadCorrelationQuery;
import ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries.PendingUploadIdsQuery;
import ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries.PendingUploadItemQuery;
import ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries.PendingUploadSentStatusQuery;
import ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries.SentStatusQuery;
import ish.de.ibm.com.bluepostboxsdk.db.photo.values.PhotoStatusValues;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItem;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItemType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PendingUploadItemDao extends GenericDao<PendingUploadItem> {

    public PendingUploadItemDao() {
        super(new PendingUploadItemMapper());
    }

    public int countByCorrelationId(String correlationId) {
        return queryScalar(new PendingUploadCorrelationQuery(correlationId));
    }

    /**
     * Returns every NotSent item as stored, without the per-correlation grouping that
     * getSendingItems applies.
     */
    public List<PendingUploadItem> getNotSentItems() {
        LoggingUtil.debug(tag, ".getNotSentItems() entered.");

        List<PendingUploadItem> result = queryList(new SentStatusQuery(SentStatus.NotSent));

        LoggingUtil.debug(tag, ".getNotSentItems() returned " + result.size() + " items");

        return result;
    }

    public List<PendingUploadItem> getItemsByFkAndType(int fkId, PendingUploadItemType itemType) {
        return queryList(new PendingUploadItemQuery(fkId, itemType));
    }

    public List<PendingUploadItem> getItemsByFkTypeAndStatus(int fkId, PendingUploadItemType itemType, SentStatus sentStatus) {
        return queryList(new PendingUploadSentStatusQuery(fkId, itemType, sentStatus));
    }

    public void insertPendingItem(PendingUploadItem item) {
        // Both lookups run before the decision: all items for this foreign key and type, and the
        // subset of them already Sending.
        List<PendingUploadItem> inams = getItemsByFkAndType(item.getFkID(), item.getItemType());
        List<PendingUploadItem> sendingInams = getItemsByFkTypeAndStatus(
                item.getFkID(), item.getItemType(), SentStatus.Sending);

        // Inserts when nothing is queued for the pair, or when something for it is already
        // Sending. Example: one NotSent item for fk 7 and a given type blocks a second one, while
        // one Sending item lets the new one be inserted. A blocked item is dropped without a log
        // line.
        if (CollectionUtils.isNullOrEmpty(inams) || !CollectionUtils.isNullOrEmpty(sendingInams)) {
            insert(item);
            LoggingUtil.debug(tag, ".insertPendingUploadItem inserted pending item with fkid " +
                    item.getFkID() + ", itemType " + item.getItemType() + " AND actionType " +
                    item.getActionType().toString());
        }
    }

    /**
     * A null or empty list does nothing. Each item goes through the same check in turn, so an item
     * inserted earlier in the list can block a later one with the same foreign key and type.
     */
    public void insertPendingItems(List<PendingUploadItem> items) {
        if (!CollectionUtils.isNullOrEmpty(items)) {
            for (PendingUploadItem curr : items) {
                insertPendingItem(curr);
            }
        }
    }

    /**
     * Sets correlation id, status and timestamp on every row matching the correlation id, and
     * returns true when at least one row changed.
     */
    public boolean updateStatusByCorrelationId(String correlationId, SentStatus sentStatus, long timestamp) {
        PhotoStatusValues values = new PhotoStatusValues(correlationId, sentStatus, timestamp);

        CorrelationIdClause where = new CorrelationIdClause(correlationId);
        int numRowsUpdated = updateValuesWhere(values, where);
        LoggingUtil.debug(tag, ".updateItemsByCorrelationID() nr updated items: " + numRowsUpdated);

        return (numRowsUpdated > 0);
    }

    /**
     * Returns true only when the count of updated rows equals the list size; for example, 3 ids
     * with 2 matching rows gives false.
     */
    public boolean updateStatusByIds(List<Integer> ids, String correlationId, SentStatus sentStatus, long timestamp) {
        PhotoStatusValues values = new PhotoStatusValues(correlationId, sentStatus, timestamp);

        PendingUploadIdsQuery where = new PendingUploadIdsQuery(ids);
        int numRowsUpdated = updateValuesWhere(values, where);

        boolean result = (numRowsUpdated == ids.size());
        LoggingUtil.debug(tag, ".updateItemsByIDs() result " + result);
        return result;
    }

    /**
     * Returns the number of rows removed.
     */
    public int deleteByCorrelationId(String correlationId) {
        return deleteWhere(new CorrelationIdCondition(correlationId));
    }

    @Override
    protected String getTableName() {
        return "PendingUploadItems";
    }

    public List<PendingUploadItem> getSendingItems() {
        LoggingUtil.debug(tag, ".getSendingItems() entered.");

        // Items keep the order in which the query returns them.
        List<PendingUploadItem> items = queryList(new SentStatusQuery(SentStatus.Sending));

        // Puts only first occurrence of a correlation ID in the map
        LinkedHashMap<String, PendingUploadItem> linkedHashMap =
                new LinkedHashMap<String, PendingUploadItem>();
        for (PendingUploadItem curr : items) {
            if (!linkedHashMap.containsKey(curr.getCorrelationID())) {
                linkedHashMap.put(curr.getCorrelationID(), curr);
            }
        }
        LoggingUtil.debug(tag, ".getSendingItems() returned " + linkedHashMap.size() + " group items");

        // LinkedHashMap keeps insertion order, so for correlation ids A, A, B the result is the
        // first A item, then the B item. Items with a null correlation id fold into one entry,
        // since the map accepts a null key.
        return new ArrayList<PendingUploadItem>(linkedHashMap.values());
    }
}
