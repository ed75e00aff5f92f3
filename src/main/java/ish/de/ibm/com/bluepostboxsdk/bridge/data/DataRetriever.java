/*
 * Loads nodes, additional infos and messages from local storage for a caller-supplied definition
 * and returns them through a callback. fetchBpbDataAsync builds a background task that checks SDK
 * initialization and validates the definition's identity against the default registration. It then
 * validates each definition group, and only then queries the three stores with the definition's
 * view selector. Each fetch helper skips its query and returns a new empty list when its
 * definitions are absent or empty. A definition with no groups therefore yields a BPBData with
 * three empty lists. The result or the error reaches the optional callback in onReceiveResult.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge.data;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.BridgeBase;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.IdentityChecks;
import ish.de.ibm.com.bluepostboxsdk.client.BPBDataCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEBpbData;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodesByDefinitionsQuery;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfoDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.MessageDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.MessagesDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodeDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodesDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Data retriever bridge layer class.
 * </p>
 */
public class DataRetriever extends BridgeBase {
    private static final String logTag = DataRetriever.class.getSimpleName();

    private static class SingletonHolder {
        private static final DataRetriever INSTANCE = new DataRetriever();
    }

    /**
     * Returns the single shared instance held by SingletonHolder.
     */
    public static synchronized DataRetriever getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Without a definitions object or with an empty list, the DAO is not touched and a new empty
     * list is returned. Otherwise the result is whatever findByDefinitions returns for this client
     * and view selector.
     */
    private List<AdditionalInfo> fetchAdditionalInfos(final AdditionalInfosDefinitions additionalInfosDefinitions, final String clientId, int viewSelector) {
        List<AdditionalInfo> additionalInfos = new ArrayList<>();
        if (additionalInfosDefinitions != null && !CollectionUtils.isNullOrEmpty(additionalInfosDefinitions.getDefinitions())) {
            final AdditionalInfoDao additionalInfoDao = AdditionalInfoDao.getInstance();
            additionalInfos = additionalInfoDao.findByDefinitions(additionalInfosDefinitions, clientId, viewSelector);
        }

        return additionalInfos;
    }

    /**
     * Follows the same rule as fetchAdditionalInfos, using a fresh PhotoMessageDao for each call.
     */
    private List<Message> fetchMessages(final MessagesDefinitions messagesDefinitions, final String clientId, int viewSelector) {
        List<Message> messages = new ArrayList<>();
        if (messagesDefinitions != null && !CollectionUtils.isNullOrEmpty(messagesDefinitions.getDefinitions())) {
            final PhotoMessageDao photoMessageDao = PhotoMessageDao.newInstance();
            messages = photoMessageDao.getMessagesByDefinitions(messagesDefinitions, clientId, viewSelector);
        }

        return messages;
    }

    /**
     * Nodes are filtered by definitions and view selector only; unlike the other two fetches, no
     * client ID is passed.
     */
    private List<Node> fetchNodes(final NodesDefinitions nodesDefinitions, final int viewSelector) {
        List<Node> nodes = new ArrayList<>();
        if (nodesDefinitions != null && !CollectionUtils.isNullOrEmpty(nodesDefinitions.getDefinitions())) {
            final NodeDatabase nodeDatabase = NodeDatabase.getInstance();
            // The query object wraps the definitions and view selector and is run through
            // queryList on the node database.
            final NodesByDefinitionsQuery nodesByDefinitionsQuery = new NodesByDefinitionsQuery(nodesDefinitions, viewSelector);
            nodes = nodeDatabase.queryList(nodesByDefinitionsQuery);
        }

        return nodes;
    }

    /**
     * Validate all definitions; throws if any definition is invalid.
     *
     * @param bpbDataDefinition
     */
    private void validateDefinitions(BPBDataDefinition bpbDataDefinition) {
        // Groups are checked in the order nodes, additional infos, messages. The first invalid
        // entry throws and later groups are not checked.
        validateNodeDefinitions(bpbDataDefinition.getNodesDefinitions());
        validateAdditionalInfoDefinitions(bpbDataDefinition.getAdditionalInfosDefinitions());
        validateMessageDefinitions(bpbDataDefinition.getMessagesDefinitions());
    }

    /**
     * Validate additional info definitions; throws if any definition is invalid.
     *
     * @param additionalInfosDefinitions
     */
    private void validateAdditionalInfoDefinitions(AdditionalInfosDefinitions additionalInfosDefinitions) {
        // A null or empty group passes. Inside a group, every entry must be non-null with a
        // context type above zero; for example, a context type of 0 or -1 throws.
        if (additionalInfosDefinitions != null && !CollectionUtils.isNullOrEmpty(additionalInfosDefinitions.getDefinitions())) {
            for (AdditionalInfoDefinition definition : additionalInfosDefinitions.getDefinitions()) {
                if (definition == null) {
                    throw BluePostBoxError.illegalArgumentException("Additional info definition object can't be null!");
                } else if (definition.getContextType() <= 0) {
                    throw BluePostBoxError.illegalArgumentException("Context type is invalid!");
                }
            }
        }
    }

    /**
     * Validate message definitions; throws if any definition is invalid.
     *
     * @param messagesDefinitions
     */
    private void validateMessageDefinitions(MessagesDefinitions messagesDefinitions) {
        // Same rule as for additional infos: no null entries and a context type above zero.
        if (messagesDefinitions != null && !CollectionUtils.isNullOrEmpty(messagesDefinitions.getDefinitions())) {
            for (MessageDefinition definition : messagesDefinitions.getDefinitions()) {
                if (definition == null) {
                    throw BluePostBoxError.illegalArgumentException("Message definition object can't be null!");
                } else if (definition.getContextType() <= 0) {
                    throw BluePostBoxError.illegalArgumentException("Context type is invalid!");
                }
            }
        }
    }

    /**
     * Validate node definitions; throws if any definition is invalid.
     *
     * @param nodesDefinitions
     */
    private void validateNodeDefinitions(NodesDefinitions nodesDefinitions) {
        // Node entries are checked on node type instead of context type, with the same rule of
        // above zero.
        if (nodesDefinitions != null && !CollectionUtils.isNullOrEmpty(nodesDefinitions.getDefinitions())) {
            for (NodeDefinition definition : nodesDefinitions.getDefinitions()) {
                if (definition == null) {
                    throw BluePostBoxError.illegalArgumentException("Node definition object can't be null!");
                } else if (definition.getNodeType() <= 0) {
                    throw BluePostBoxError.illegalArgumentException("Node type is invalid!");
                }
            }
        }
    }

    /**
     * Returns the started task so the caller keeps a handle to it; the callback may be null.
     */
    public BluePostBoxTask fetchBpbDataAsync(final BPBDataDefinition definition, final BPBDataCallBack callback) {
        IBEBpbData iBEBpbData = new IBEBpbData() {
            public BPBData buildBpbData() throws BluePostBoxError {
                checkSDKInitialization();
                RegistrationStatus registration = RegistrationBridge.getInstance().fetchDefaultRegistration();
                IdentityChecks.validateIdentity(definition, registration);
                // All validation runs before any query, so invalid input fails the task without
                // reading storage.
                validateDefinitions(definition);

                // The response repeats the definition's provider ID, client ID and view selector.
                final BPBData responseBpbData = new BPBData(definition.getProviderID(), definition.getClientID(), definition.getViewSelector());
                responseBpbData.setNodes(fetchNodes(definition.getNodesDefinitions(), definition.getViewSelector()));
                responseBpbData.setAdditionalInfos(fetchAdditionalInfos(definition.getAdditionalInfosDefinitions(), definition.getClientID(), definition.getViewSelector()));
                responseBpbData.setMessages(fetchMessages(definition.getMessagesDefinitions(), definition.getClientID(), definition.getViewSelector()));

                return responseBpbData;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return buildBpbData();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<BPBData> response) {
                // Without a callback the fetched data is discarded.
                if (callback == null) {
                    return;
                }

                // An error takes precedence, and onSuccess is then not called.
                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                    return;
                }

                final Response<BPBData> callbackResponse = new Response<>();
                // The body is the BPBData built by buildBpbData.
                callbackResponse.setBody(response.getBody());
                callback.onSuccess(callbackResponse);
            }
        };
        // The task gets an empty name, and this method checks for no running task, so several
        // fetches may run at once.
        BluePostBoxTask task = new BluePostBoxTask("", iBEBpbData);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}
