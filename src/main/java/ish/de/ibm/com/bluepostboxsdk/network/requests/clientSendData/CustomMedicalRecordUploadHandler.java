/*
 * Uploads a custom medical record, made of structure nodes and encrypted additional infos, as one
 * segment group keyed by the record ID. newInstance stores the inputs and fixes the session key
 * from persistence. It then writes registration details, which encrypt that key, so this order
 * must be kept. prepareRequestForSending adds the content, creates the segments and marks the
 * record's node as Sending with a timestamp.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class CustomMedicalRecordUploadHandler extends ClientSendDataRequestHandler {


    private static final String TAG = CustomMedicalRecordUploadHandler.class.getName();

    private String medicalRecordID;
    private List<Node> nodes;
    private List<AdditionalInfo> additionalInfos;

    private CustomMedicalRecordUploadHandler() {
    }

    /**
     * The node and additional-info lists must be non-null, because prepareRequestForSending
     * iterates them without a null check.
     */
    public static CustomMedicalRecordUploadHandler newInstance(String medicalRecordID, List<Node> nodes, List<AdditionalInfo> additionalInfos) {

        CustomMedicalRecordUploadHandler instance = new CustomMedicalRecordUploadHandler();
        instance.medicalRecordID = medicalRecordID;
        instance.nodes = nodes;
        instance.additionalInfos = additionalInfos;
        instance.initSessionKeyFromPersistence();
        RegistrationStatus registrationStatus = RegistrationBridge.getInstance().getCurrentRegistration();
        instance.addRegistrationDetailsToRequest(registrationStatus);
        return instance;
    }


    /**
     * A previously stored encrypted session key is decrypted and reused, so every upload shares
     * one key. If none is stored, the current key is encrypted and saved for later instances.
     */
    private void initSessionKeyFromPersistence() {
        if (!StrUtils.isNullOrEmpty(SharedPreferencesUtil.getInstance().getSessionKeyForEncrypt())) {
            this.sessionKey = CryptoManager.getInstance().decryptPayloadBytes(SharedPreferencesUtil.getInstance().getSessionKeyForEncrypt());
        } else {
            SharedPreferencesUtil.getInstance().setSessionKeyForEncrypt(CryptoManager.getInstance().encryptBytesToString(this.sessionKey));
        }
    }

    @Override
    String getCorrelationID() {
        return medicalRecordID;
    }

    @Override
    int getAddressType() {
        // Type 1 makes the receiver address carry only its type, with no provider key fields.
        return 1;
    }

    @Override
    boolean supportsRegistrationDetails() {
        return true;
    }

    @Override
    boolean supportsMessagesAndAttachments() {
        return false;
    }

    @Override
    boolean supportsStructureItems() {
        return true;
    }

    @Override
    int getUploadLimit() {
        return UPLOAD_LIMIT_NO_LIMIT;
    }

    @Override
    PublishContext.UserContext getUserContext() {
        return PublishContext.UserContext.CustomMedicalRecordContentUpload;
    }

    /**
     * Segments are created before the node status changes, so a missing node still leaves the
     * segments stored.
     */
    public void prepareRequestForSending(){
        addCorrelationIDToRequest();

        for (Node node : nodes) {
            addNodeToRequest(node);
        }
        for (AdditionalInfo additionalInfo : additionalInfos) {
            addAdditionalInfoToRequest(encryptAdditionalInfo(additionalInfo));
        }

        createSegmentsForRequest(getCorrelationID(), getProviderID(), getClientID());

        updateCustomMedicalRecordToSending();
    }

    private void updateCustomMedicalRecordToSending() {
        // The record's node is looked up by document ID, using the same ID that serves as
        // correlation ID.
        Node customMedicalRecordNode = NodeDatabase.getInstance().findNodeByDocumentId(medicalRecordID);
        if (customMedicalRecordNode == null) {
            LoggingUtil.error(TAG, ".updateCustomMedicalRecordToSending() NODE NOT FOUND!!");
            return;
        }

        // Two separate details are saved against the node's row ID: the Sending status and the
        // current time in milliseconds.
        NodeDetail sentStatusSendingNodeDetail = NodeDetail.createSentStatusDetail(SentStatus.Sending.toString());
        sentStatusSendingNodeDetail.setNodeRowId(customMedicalRecordNode.getId());
        NodeDetailDao.getInstance().saveDetail(sentStatusSendingNodeDetail);

        NodeDetail timestampNodeDetail = NodeDetail.createTimestampDetail(System.currentTimeMillis());
        timestampNodeDetail.setNodeRowId(customMedicalRecordNode.getId());
        NodeDetailDao.getInstance().saveDetail(timestampNodeDetail);
    }
}
