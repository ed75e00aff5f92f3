/*
 * Sends local changes to nodes and additional infos to the server and subscribes to the sync
 * response topic before each publish. The passed objects are modified in place. Each is stamped
 * with the default registration's client and provider IDs and the current change date, and an
 * encrypted info has its values, units and captions encrypted with the session key. That key is
 * then wrapped with the client's RSA public key. The constructor taking a message ID loads a
 * persisted session key for medical-record data. buildRequest adds infos first, then nodes, and
 * validateRequest checks the mandatory fields of the finished message and of each item in it.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.syncDataToServer;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.network.MedicalRecordSyncHelper;
import ish.de.ibm.com.bluepostboxsdk.network.base.StandardRequestWithRetryPersistence;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncDataToServer;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.security.ClientKeyHelper;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoService;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelectorUtils;

import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SyncDataToServerRequestHandler extends StandardRequestWithRetryPersistence<BoSyncDataToServer> {

    private static final String TAG = SyncDataToServerRequestHandler.class.getSimpleName();

    /**
     * Generated once in the constructor and returned for every call to getCorrelationID.
     */
    private String correlationID;
    /**
     * Supplies the client and provider IDs stamped on every item and returned by getClientID and
     * getProviderID.
     */
    private RegistrationStatus defaultRegistration;
    /**
     * Either list may be null or empty; buildRequest then adds nothing from it.
     */
    private List<Node> nodesToSync;
    private List<AdditionalInfo> additionalInfosToSync;


    //=========================================  CONSTRUCTOR   ============================================//
    //=====================================================================================================//
    public SyncDataToServerRequestHandler(AdditionalInfo additionalInfo, RegistrationStatus defaultRegistration) {
        // A single info with no nodes; the null node list is skipped in buildRequest.
        this(null, Collections.singletonList(additionalInfo), defaultRegistration);
    }

    public SyncDataToServerRequestHandler(List<Node> nodesToSync, List<AdditionalInfo> additionalInfosToSync, RegistrationStatus defaultRegistration) {
        super(new BoSyncDataToServer());

        this.nodesToSync = nodesToSync;
        this.additionalInfosToSync = additionalInfosToSync;
        this.defaultRegistration = defaultRegistration;
        this.correlationID = NetworkUtils.getInstance().generateCorrelationId();
    }

    public SyncDataToServerRequestHandler(List<Node> nodesToSync, List<AdditionalInfo> additionalInfosToSync, RegistrationStatus defaultRegistration, int messageId) {
        this(nodesToSync, additionalInfosToSync, defaultRegistration);

        // Only the first info's view selector decides; if it is a medical-record selector, the
        // whole batch uses the session key persisted for messageId instead of the inherited one.
        if(!CollectionUtils.isNullOrEmpty(additionalInfosToSync) && ViewSelectorUtils.isMedicalRecordViewSelector(additionalInfosToSync.get(0).getViewSelector())) {
            this.sessionKey = MedicalRecordSyncHelper.getSessionKeyFromPersistence(messageId);
        }
    }

    //=========================================  INNER METHODS   ==========================================//
    //=====================================================================================================//
    private AdditionalInfo createAdditionalInfo(AdditionalInfo additionalInfo) {
        // A null info is returned as null, and buildRequest still adds that null to the message
        // list.
        if(additionalInfo == null) {
            LoggingUtil.debug(TAG, ".syncData() empty additional info");
            return null;
        }

        // The loop body runs once per non-null value, so this flag keeps captions from being
        // encrypted again on the second value and later ones.
        boolean captionsEncrypted = false;
        for(AdditionalInfoValue additionalInfoValue :  additionalInfo.getValues()) {
            // If every value is null, the info is returned with no change date, IDs or encryption
            // applied.
            if(additionalInfoValue.getValue() == null) {
                continue;
            }

            // Repeats for each non-null value, overwriting with the same IDs and the latest time.
            additionalInfo.setChangeDate(DateUtils.getISO8601StringFromMilliseconds(System.currentTimeMillis()));
            additionalInfo.setClientID(defaultRegistration.getClientId());
            additionalInfo.setProviderID(defaultRegistration.getProviderId());

            if (additionalInfo.isEncrypted()) {
                CryptoService cm = CryptoManager.getInstance();

                // Empty values and units are left unencrypted; non-empty ones are replaced by
                // their session-key encryption.
                if(!StrUtils.isNullOrEmpty(additionalInfoValue.getValue())) {
                    additionalInfoValue.setValue(cm.encryptBytesWithKey(sessionKey, additionalInfoValue.getValue().getBytes()));
                }
                if(!StrUtils.isNullOrEmpty(additionalInfoValue.getUnit())) {
                    additionalInfoValue.setUnit(cm.encryptBytesWithKey(sessionKey, additionalInfoValue.getUnit().getBytes()));
                }

                // The key is looked up by the provider and client just stamped onto the info, with
                // null as the third argument. Example: an info with two non-null values has both
                // encrypted, and its client session key and key hash are set twice from the same
                // key and sessionKey.
                RSAPublicKey publicKey = KeyManager.getInstance().getPublicKey(additionalInfo.getProviderID(), additionalInfo.getClientID(), null);
                additionalInfo.setClientSessionKey(cm.encryptBytesWithPublicKey(sessionKey, publicKey));
                additionalInfo.setEncryptionPublicKeyHash(ClientKeyHelper.publicKeyHash(publicKey));

                if (!captionsEncrypted && !CollectionUtils.isNullOrEmpty(additionalInfo.getCaptions())) {
                    captionsEncrypted = true;
                    for (Caption caption : additionalInfo.getCaptions()) {
                        if (StrUtils.isNullOrEmpty(caption.getCaption())) {
                            continue;
                        }

                        caption.setCaption(cm.encryptBytesWithKey(sessionKey, caption.getCaption().getBytes()));
                    }
                }

            }
        }
        return additionalInfo;
    }

    private Node createNode(Node node) {
        if(node == null) {
            LoggingUtil.debug(TAG, ".syncData() empty node");
            return null;
        }

        // The provider, client and change date are the values actually changed; the other setters
        // write back the node's own values.
        node.setProviderID(defaultRegistration.getProviderId());
        node.setViewSelector(node.getViewSelector());
        node.setClientID(defaultRegistration.getClientId());
        node.setChangeDate(DateUtils.getISO8601StringFromMilliseconds(System.currentTimeMillis()));
        node.setDeleted(node.isDeleted());
        node.setDeletedViewSelector(node.getDeletedViewSelector());

        return node;
    }

    //=========================================  GETTER/SETTER   ==========================================//
    //=====================================================================================================//
    @Override
    protected Topic getTopic() {
        return TopicFactory.getSyncDataToServerTopic_Request();
    }

    @Override
    protected String getCorrelationID() {
        return this.correlationID;
    }

    @Override
    protected String getClientID() {
        return this.defaultRegistration.getClientId();
    }

    @Override
    protected String getProviderID() {
        return this.defaultRegistration.getProviderId();
    }

    //=========================================  PUBLIC METHODS   ==========================================//
    //=====================================================================================================//
    @Override
    public boolean publishSilentlyAndPersist() {
        // Both publish paths subscribe to the response topic before delegating, so the reply topic
        // is subscribed before the request is sent.
        MqttManager.getInstance().subscribeToTopic(TopicType.SyncDataToServerResponse);
        return super.publishSilentlyAndPersist();
    }

    @Override
    public boolean publishToTopic() throws MqttException {
        MqttManager.getInstance().subscribeToTopic(TopicType.SyncDataToServerResponse);
        return super.publishToTopic();
    }

    @Override
    protected BoSyncDataToServer buildRequest() {
        // Infos are added to the message before nodes, each appended to the lists boRequest
        // already holds.
        if(!CollectionUtils.isNullOrEmpty(additionalInfosToSync)) {
            for(AdditionalInfo additionalInfoToSync: additionalInfosToSync) {
                boRequest.getAdditionalInfos().add(createAdditionalInfo(additionalInfoToSync));
            }
        }

        if(!CollectionUtils.isNullOrEmpty(nodesToSync)) {
            for(Node node: nodesToSync) {
                boRequest.getNodes().add(createNode(node));
            }
        }

        boRequest.setCorrelationID(this.correlationID);

        return boRequest;
    }

    @Override
    protected void validateRequest() throws BluePostBoxError{
        this.validateMandatoryField(boRequest.getSdkVersion());
        this.validateMandatoryField(boRequest.getAppVersion());
        this.validateMandatoryField(boRequest.getApiKey());
        this.validateMandatoryField(boRequest.getAppIdentifier());
        this.validateMandatoryField(boRequest.getLanguage());
        this.validateMandatoryField(boRequest.getCorrelationID());

        // Each info needs a key, context ID, view selector and context type, and each node needs
        // an ID, type and view selector.
        for(AdditionalInfo additionalInfo: boRequest.getAdditionalInfos()) {
            this.validateMandatoryField(additionalInfo.getKey());
            this.validateMandatoryField(additionalInfo.getContextID());
            this.validateMandatoryField(additionalInfo.getViewSelector());
            this.validateMandatoryField(additionalInfo.getContextType());
        }

        for(Node node: boRequest.getNodes()) {
            this.validateMandatoryField(node.getNodeID());
            this.validateMandatoryField(node.getNodeType());
            this.validateMandatoryField(node.getViewSelector());
        }
    }
}
