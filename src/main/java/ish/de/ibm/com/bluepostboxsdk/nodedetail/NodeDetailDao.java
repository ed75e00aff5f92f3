/*
 * Stores and reads per-node key/value details in the NodeDetails table through one shared DAO
 * instance. Lookups, deletes and updates pick a row by node row id plus key, using
 * NodeKeySelection for queries and NodeRowAndKeySelection for writes. Saving a single detail looks
 * that pair up first and then either inserts or updates. Named getters fetch particular keys such
 * as the timestamp, sent status and session key, and getValueBytes decrypts the session key's
 * value through CryptoManager. replaceForNode swaps a node's details by deleting each key's rows
 * before a batch save.
 */
package ish.de.ibm.com.bluepostboxsdk.nodedetail;

import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.nodedetail.select.NodeKeySelection;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.select.NodeRowAndKeySelection;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.select.NodeRowSelection;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.write.ValueRow;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetailKey;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.List;

public class NodeDetailDao extends GenericDao<NodeDetail> {

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization runs that once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final NodeDetailDao INSTANCE = new NodeDetailDao();
    }

    /**
     * Private, so the holder is the only place an instance is made; the mapper converts between
     * NodeDetail objects and table rows.
     */
    private NodeDetailDao() {
        super(new NodeDetailMapper());
    }

    public static NodeDetailDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the number of rows removed, zero when the node has no row with that key.
     */
    private int deleteByRowAndKey(int rowId, String key) {
        return deleteWhere(new NodeRowAndKeySelection(rowId, key));
    }

    private long insertDetail(NodeDetail detail) {
        return insert(detail);
    }

    private NodeDetail getSessionKey(int nodeRowId) {
        return NodeDetailDao.getInstance()
                .getByRowAndKey(nodeRowId, NodeDetailKey.SessionKey.toString());
    }

    public NodeDetail getTimestamp(int nodeRowId) {
        return NodeDetailDao.getInstance()
                .getByRowAndKey(nodeRowId, NodeDetailKey.Timestamp.toString());
    }

    public NodeDetail getByRowAndKey(int nodeRowId, String key) {
        return queryFirst(new NodeKeySelection(nodeRowId, key));
    }

    /**
     * Each key's existing rows are deleted before saving, so the list replaces them instead of
     * adding duplicates. Every entity's nodeRowId is overwritten with the given one. A null or
     * empty list does nothing and leaves stored rows intact. With usePool the deletes run in the
     * save's transaction, so a failed save keeps the stored rows.
     */
    public void replaceForNode(int nodeRowId, List<NodeDetail> entities, boolean usePool) throws SQLException {
        if (!CollectionUtils.isNullOrEmpty(entities)) {
            if (usePool) beginTransaction();
            try {
                for (NodeDetail detail : entities) {
                    // Set before the delete so the rows removed and the rows saved both use the
                    // given node, not whatever id each entity carried in.
                    detail.setNodeRowId(nodeRowId);
                    deleteByRowAndKey(nodeRowId, detail.getKey());
                }
                saveAllInTransaction(entities, usePool);
                if (usePool) setTransactionSuccessful();
            } finally {
                if (usePool) endTransaction();
            }
        }
    }

    /**
     * Synchronized on the shared instance so two threads cannot both find no row and both insert
     * the same node and key. When a row exists, its id is copied onto detail and the row is
     * updated in place; otherwise a new row is inserted.
     */
    public synchronized void saveDetail(NodeDetail detail) {
        NodeDetail existing = getByRowAndKey(detail.getNodeRowId(), detail.getKey());
        if (existing == null) {
            insertDetail(detail);
        } else {
            detail.setId(existing.getId());
            updateDetail(detail);
        }
    }

    /**
     * Matches by node row id and key rather than by id, so every row with that pair takes the
     * entity's values; returns the count updated.
     */
    public int updateDetail(NodeDetail detail) {
        return updateEntityWhere(detail, new NodeRowAndKeySelection(detail.getNodeRowId(), detail.getKey()));
    }

    public NodeDetail getSentStatus(int nodeRowId) {
        return NodeDetailDao.getInstance()
                .getByRowAndKey(nodeRowId, NodeDetailKey.SentStatus.toString());
    }

    @Override
    protected String getTableName() {
        return "NodeDetails";
    }

    /**
     * Writes 0 into the value column of the node's LateUploadRequired row and returns how many
     * rows changed, 0 if that row is absent.
     */
    public int updateLateUploadRequired(int nodeRowId) {
        ValueRow values = new ValueRow(0);
        NodeRowAndKeySelection where = new NodeRowAndKeySelection(nodeRowId, NodeDetailKey.LateUploadRequired.toString());
        return updateValuesWhere(values, where);
    }

    /**
     * Reads the node's SessionKey row and hands its stored value to CryptoManager, which returns
     * the decrypted bytes.
     */
    public byte[] getValueBytes(int nodeRowId) {
        NodeDetail sessionKey = getSessionKey(nodeRowId);
        return CryptoManager.getInstance().decryptPayloadBytes(sessionKey.getValue());
    }

    /**
     * Returns every row for the node, whatever its key.
     */
    public List<NodeDetail> getAllForNode(int nodeRowId) {
        return queryList(new NodeRowSelection(nodeRowId));
    }
}
