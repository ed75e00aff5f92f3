/*
 * Deletes messages and nodes and clears data by view selector, sending item deletions on through a
 * request handler. deleteData stamps provider and client IDs onto the given messages and nodes. It
 * then looks up the stored messages, resolves each node's local id and deletes its tree from the
 * node database. Finally it hands both lists to DeleteDataRequestHandler to prepare and publish.
 * removeByViewSelector instead clears nodes, additional infos and messages matching one view
 * selector in the node database, additional info DAO and message repository. The two async entry
 * points run these on background tasks after checking SDK initialization and the caller's identity
 * against the default registration, and report "OK" or the error to an optional callback.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge.data;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.BridgeBase;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.IdentityChecks;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEString;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.base.BaseBPBData;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.network.requests.deleteData.DeleteDataRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Use this class to delete data.</p>
 */
public class DataDeleter extends BridgeBase {

    private static class SingletonHolder {
        private static final DataDeleter INSTANCE = new DataDeleter();
    }

    public static synchronized DataDeleter getInstance() {
        return DataDeleter.SingletonHolder.INSTANCE;
    }

    /**
     * <p>Delete CMRs based on View Selector.</p>
     * @param viewSelectorType
     */
    private void removeByViewSelector(BaseBPBData viewSelectorType) {
       // Nodes, additional infos and messages are all removed using the same view selector value
       // taken from the given data.
       NodeDatabase.getInstance().deleteNodesByViewSelector(viewSelectorType.getViewSelector());
       AdditionalInfoDao.getInstance().deleteByViewSelector(viewSelectorType.getViewSelector());
       MessageRepository.getInstance().deleteByViewSelector(viewSelectorType.getViewSelector());
    }


    /**
     * Fills in the local id of a node that arrived with id 0 by matching its node, parent and root
     * IDs and types within its view selector. A node that already has an id, or has no stored
     * match, is left unchanged.
     */
    private void resolveNodeId(Node node) {
        if (node.getId() != 0) {
            return;
        }

        // The node's integer view selector is turned into a ViewSelector with valueOf before the
        // lookup.
        final Node existingNode = NodeDatabase.getInstance().findNodeByParentAndRootWithViewSelector(node.getNodeID(), node.getNodeType(), node.getParentNodeID(), node.getParentNodeType(), node.getRootNodeID(), node.getRootNodeType(), ViewSelector.valueOf(node.getViewSelector()));
        if (existingNode != null) {
            node.setId(existingNode.getId());
        }
    }

    /**
     * For each node: copy the container's provider and client IDs, default the deleted view
     * selector, resolve the local id, then delete the node tree. The id must be resolved first
     * because deleteNodeTree receives the node with whatever id it holds at that moment. The
     * returned list holds the same node objects, now modified.
     */
    private List<Node> prepareNodes(BPBData bpbDataToDelete) {
        final List<Node> nodesToDelete = new ArrayList<>();

        for (Node node : bpbDataToDelete.getNodes()) {
            node.setProviderID(bpbDataToDelete.getProviderID());
            node.setClientID(bpbDataToDelete.getClientID());
            nodesToDelete.add(node);

            // if no deletedViewSelector is set then use the view selector
            if (node.getDeletedViewSelector() <= 0) {
                node.setDeletedViewSelector(node.getViewSelector());
            }

            this.resolveNodeId(node);
            NodeDatabase.getInstance().deleteNodeTree(node);
        }

        return nodesToDelete;
    }

    /**
     * The incoming messages are modified in place with the container's IDs before the lookup, so
     * findStoredMessages sees them. Only what that lookup returns is deleted.
     */
    private List<Message> prepareMessages(BPBData data) {
        for (Message message : data.getMessages()) {
            message.setProviderID(data.getProviderID());
            message.setClientID(data.getClientID());
        }
        //Get messages by ID
        final List<Message> messagesToDelete = PhotoMessageDao.newInstance().findStoredMessages(data.getMessages());
        return messagesToDelete;
    }

    /**
     * Delete data
     * @param data
     */
    public void deleteData(final BPBData data) {
        final List<Message> allMessagesToDelete = new ArrayList<>();
        final List<Node> allNodesToDelete = new ArrayList<>();

        // Throws only when messages, nodes and additional infos are all null or empty; one
        // non-empty list is enough to continue.
        if (CollectionUtils.isNullOrEmpty(data.getMessages()) && CollectionUtils.isNullOrEmpty(data.getNodes()) && CollectionUtils.isNullOrEmpty(data.getAdditionalInfos())) {
            throw BluePostBoxError.nullOrEmptyParameterError();
        }

        // Each list is prepared only when present, so the handler can receive an empty node list
        // or an empty message list.
        if (!CollectionUtils.isNullOrEmpty(data.getMessages())) {
            allMessagesToDelete.addAll(prepareMessages(data));
        }

        if (!CollectionUtils.isNullOrEmpty(data.getNodes())) {
            allNodesToDelete.addAll(prepareNodes(data));
        }

        DeleteDataRequestHandler requestHandler = new DeleteDataRequestHandler(allNodesToDelete, allMessagesToDelete);
        // prepareRequestForSending is called before publishSilentlyAndPersist.
        requestHandler.prepareRequestForSending();

        requestHandler.publishSilentlyAndPersist();
    }


    /**
     * Runs the SDK check, identity validation and deleteData on the thread pool. The callback gets
     * onFailure when the task response carries an error, otherwise onSuccess.
     */
    public void deleteDataAsync(final BPBData bpbDataToDelete, final GeneralInfoCallback callback) {
        BluePostBoxTask task = new BluePostBoxTask("action_delete_data_by_view_selector", new IBEString() {
            public String runDeleteData() {
                checkSDKInitialization();
                // Identity is validated against the default registration before anything is
                // deleted or prepared.
                IdentityChecks.validateIdentity(bpbDataToDelete, RegistrationBridge.getInstance().fetchDefaultRegistration());
                deleteData(bpbDataToDelete);
                return null;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return runDeleteData();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<String> response) {
                // With no callback or no response, the result is dropped without notice.
                if (callback == null || response == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<String> callBackResponse = new Response<>();
                    // Success carries the fixed body "OK"; the deleted items themselves are not
                    // reported back.
                    callBackResponse.setBody("OK");
                    callback.onSuccess(callBackResponse);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Same flow and callback handling as deleteDataAsync, but it clears everything under the
     * data's view selector instead of the listed items.
     */
    public void removeByViewSelectorAsync(final BaseBPBData bpbData, final GeneralInfoCallback callback) {
        BluePostBoxTask task = new BluePostBoxTask("action_delete_data", new IBEString() {
            public String runRemoveByViewSelector() {
                checkSDKInitialization();
                IdentityChecks.validateIdentity(bpbData, RegistrationBridge.getInstance().fetchDefaultRegistration());
                removeByViewSelector(bpbData);
                return null;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return runRemoveByViewSelector();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<String> response) {
                if (callback == null || response == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<String> callBackResponse = new Response<>();
                    callBackResponse.setBody("OK");
                    callback.onSuccess(callBackResponse);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
