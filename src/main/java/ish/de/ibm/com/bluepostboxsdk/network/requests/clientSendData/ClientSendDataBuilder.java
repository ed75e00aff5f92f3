/*
 * Assembles a BoClientSendDataRequest either from a single message or from a photo submission.
 * Instances come only from the newInstance factories, and each factory fills the fields that
 * exactly one build path needs. The message path encrypts the message with the session key. The
 * submission path branches on submission type. Invoice and key-value submissions add the
 * submission's descendant nodes from NodeDatabase, their additional infos, the rescan,
 * direct-settlement and barcode infos, and encrypted photo messages. Letters add a letter node and
 * their stored infos. Migrated submissions skip the generated infos and take their sent date from
 * the submission timestamp.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoWriter;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataRequest;
import ish.de.ibm.com.bluepostboxsdk.utils.ClientSendDataUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

public class ClientSendDataBuilder {

    public static final String TAG = ClientSendDataBuilder.class.getSimpleName();
    /**
     * Every build step appends to this request; the six-argument factory can replace it with a
     * caller's request to extend it.
     */
    private BoClientSendDataRequest clientSendDataRequest;
    private Submission submission;
    private Message message;
    private boolean isRescan;
    private boolean supportsStructureItems;
    /**
     * Passed to every ClientSendDataUtils encryption call in both build paths.
     */
    private byte[] sessionKey;
    private boolean supportsMessagesAndAttachments;

    private ClientSendDataBuilder() {
        clientSendDataRequest = new BoClientSendDataRequest();
    }

    private void addAdditionalInfoToRequest(AdditionalInfo additionalInfo) {
        clientSendDataRequest.getAdditionalInfos().add(additionalInfo);
    }

    /**
     * Does nothing for a null or empty list. Only infos flagged as encrypted are swapped for the
     * copy returned by encryptAdditionalInfo, and the rest are added as they are.
     */
    private void addAdditionalInfoToRequestWithEncryptionLogic(List<AdditionalInfo> additionalInfoList) {
        if (CollectionUtils.isNullOrEmpty(additionalInfoList)) {
            return;
        }
        for (AdditionalInfo additionalInfo : additionalInfoList) {
            if (additionalInfo.isEncrypted()) {
                additionalInfo = ClientSendDataUtils.encryptAdditionalInfo(sessionKey, additionalInfo);
            }
            addAdditionalInfoToRequest(additionalInfo);
        }
    }

    /**
     * Adds two infos per supporting document that has a barcode, one for the invoice ID and one
     * for the clearing center ID, both keyed by item and submission ID. Migrated submissions are
     * skipped.
     */
    private void addBarcodeSpecificAdditionalInfo(SupportingDocument supportingDocument) {
        if (supportingDocument.getBarcode() != null && !submission.isMigrated()) {
            addAdditionalInfoToRequest(
                    SubmissionSupportModel.createInvoiceIDAdditionalInfoForItem(
                            supportingDocument.getItemID(),
                            submission.getSubmissionID(),
                            supportingDocument.getBarcode().getInvoiceID()
                    )
            );
            addAdditionalInfoToRequest(
                    SubmissionSupportModel.createClearingCenterIDAdditionalInfoForItem(
                            supportingDocument.getItemID(),
                            submission.getSubmissionID(),
                            supportingDocument.getBarcode().getClearingCenterID()
                    )
            );
        }
    }

    /**
     * The header node is derived before the migrated check, but it is used only for invoice types.
     * Example: an invoice document with no photos but a barcode gives hasNoPhotos true and
     * hasNoBarcode false, so the info is added; a document with neither gets nothing.
     */
    private void addDirectSettlementAdditionalInfo(SupportingDocument supportingDocument) {
        Node sdHeaderNode = SubmissionSupportModel.getSupportingDocumentNodeFromSupportingDocument(
                supportingDocument, submission.getSubmissionID());
        if (submission.isMigrated()) {
            return;
        }
        if (submission.isInvoice() || submission.isInvoiceWithKeyValues()) {
            boolean hasNoPhotos = CollectionUtils.isNullOrEmpty(supportingDocument.getPhotos());
            boolean hasNoBarcode = supportingDocument.getBarcode() == null;
            if (!hasNoPhotos || !hasNoBarcode) {
                addAdditionalInfoToRequest(
                        SubmissionSupportModel.createDirectSettlementAdditionalInfoForItem(
                                sdHeaderNode.getNodeID(), submission.getSubmissionID()));
            }
        }
    }

    private void addMessageToRequest(Message message) {
        clientSendDataRequest.getMessages().add(message);
    }

    /**
     * Builds definitions from the nodes, then looks up matching infos with a null second argument
     * and the PHOTO view value before applying the per-item encryption.
     */
    private void addNodesAdditionalInfosToRequest(List<Node> nodes) {
        AdditionalInfosDefinitions additionalInfosDefinitions = AdditionalInfoWriter.newInstance().createDefinitions(nodes);
        List<AdditionalInfo> additionalInfoList = AdditionalInfoWriter.newInstance().findByDefinitions(additionalInfosDefinitions, null, ViewSelector.PHOTO.getValue());
        addAdditionalInfoToRequestWithEncryptionLogic(additionalInfoList);
    }

    private void addNodesToRequest(List<Node> nodes) {
        clientSendDataRequest.getNodes().addAll(nodes);
    }

    /**
     * Skipped when the handler does not support messages and attachments or the document has no
     * photos. For each photo, the photo node is derived from the photo, submission ID and item ID.
     * Its message is loaded with attachments, and both the message fields and the attachment
     * fields are encrypted before adding.
     */
    private void addPhotoMessage(SupportingDocument supportingDocument) {
        if (CollectionUtils.isNullOrEmpty(supportingDocument.getPhotos()) || !supportsMessagesAndAttachments) {
            return;
        }
        for (Photo photo : supportingDocument.getPhotos()) {
            Node photoNode = SubmissionSupportModel.getPhotoNodeFromPhoto(photo, submission.getSubmissionID(), supportingDocument.getItemID());
            Message photoMessage = PhotoMessageDao.newInstance().getPhotoMessageWithAttachment(
                    photoNode.getNodeID(), photoNode.getRootNodeID(), true);
            ClientSendDataUtils.encryptMessageFields(sessionKey, photoMessage);
            ClientSendDataUtils.encryptAttachmentFields(sessionKey, photoMessage.getAttachments());
            addMessageToRequest(photoMessage);
        }
    }

    /**
     * Null or empty folder and document lists are skipped. Within each document, the
     * direct-settlement info is added before the photo messages and the barcode infos.
     */
    private void addPhotosContentAndTechnicalAdditionalInfosToRequest() {
        if (!CollectionUtils.isNullOrEmpty(submission.getFolders())) {
            for (Folder folder : submission.getFolders()) {
                if (!CollectionUtils.isNullOrEmpty(folder.getSupportingDocuments())) {
                    for (SupportingDocument supportingDocument : folder.getSupportingDocuments()) {
                        addDirectSettlementAdditionalInfo(supportingDocument);
                        addPhotoMessage(supportingDocument);
                        addBarcodeSpecificAdditionalInfo(supportingDocument);
                    }
                }
            }
        }
    }

    private void addRescanAdditionalInfoToRequest() {
        if (submission.isMigrated()) {
            return;
        }
        // The rescan info goes in only for a non-migrated submission built with isRescan true.
        if (isRescan) {
            addAdditionalInfoToRequest(
                    SubmissionSupportModel.createRescanAdditionalInfoForSubmission(submission.getSubmissionID())
            );
        }
    }

    /**
     * Letters always get a sent date from the submission timestamp. Their infos are fetched by
     * submission ID and encrypted as a whole list, unlike the per-item encrypted flag used in the
     * regular path.
     */
    private BoClientSendDataRequest buildLetterSubmissionRequest() {
        String sendDate = DateUtils.getISO8601StringFromMilliseconds(submission.getTimestamp());
        setSendDate(sendDate);
        Node letterNode = SubmissionSupportModel.getLetterNodeFromSubmission(submission);
        clientSendDataRequest.getNodes().add(letterNode);
        List<AdditionalInfo> additionalInfoList = AdditionalInfoDao.getInstance().findByKeyFilter(submission.getSubmissionID());
        if (!CollectionUtils.isNullOrEmpty(additionalInfoList)) {
            clientSendDataRequest.getAdditionalInfos().addAll(ClientSendDataUtils.encryptAdditionalInfosFields(sessionKey, additionalInfoList));
        }
        return clientSendDataRequest;
    }

    private BoClientSendDataRequest buildRegularSubmissionRequest() {
        // Only migrated submissions get a sent date here.
        if (submission.isMigrated()) {
            String sendDate = DateUtils.getISO8601StringFromMilliseconds(submission.getTimestamp());
            setSendDate(sendDate);
        }
        // Without structure-item support, the request is returned with nothing added beyond the
        // optional sent date. Otherwise the order is: rescan info, nodes, node infos, then
        // per-document infos and photo messages.
        if(supportsStructureItems) {
            addRescanAdditionalInfoToRequest();
            List<Node> submissionNodes = getSubmissionNodes();
            addNodesToRequest(submissionNodes);
            addNodesAdditionalInfosToRequest(submissionNodes);
            addPhotosContentAndTechnicalAdditionalInfosToRequest();
        }
        return clientSendDataRequest;
    }

    private List<Node> getSubmissionNodes() {
        Node submissionNode = SubmissionSupportModel.getSubmissionNodeFromSubmission(submission);
        NodeDatabase nodeDatabase = NodeDatabase.getInstance();
        return nodeDatabase.getDescendantNodes(submissionNode);
    }

    /**
     * @param message    message to be uploaded to BluePostBox
     * @param sessionKey key used to encrypt the message fields
     * @return a new instance of the {@link ClientSendDataBuilder}
     */
    public static ClientSendDataBuilder newInstance(Message message, byte[] sessionKey) {
        // Submission stays null here, so only buildMessageRequest applies to instances made by
        // this factory.
        ClientSendDataBuilder clientSendDataBuilder = new ClientSendDataBuilder();
        clientSendDataBuilder.sessionKey = sessionKey;
        clientSendDataBuilder.message = message;
        return clientSendDataBuilder;
    }

    /**
     * @param updatedClientSendDataRequest request that will be updated with submission details
     * @return a new instance of the {@link ClientSendDataBuilder}
     */
    public static ClientSendDataBuilder newInstance(Submission submission, boolean isRescan, boolean supportsStructureItems, boolean supportsMessagesAndAttachments, BoClientSendDataRequest updatedClientSendDataRequest, byte[] sessionKey){
        // Delegates to the five-argument factory, then discards its fresh request in favour of the
        // caller's, so all later build steps append to that existing request.
        ClientSendDataBuilder clientSendDataBuilder = newInstance(submission, isRescan, supportsStructureItems, supportsMessagesAndAttachments, sessionKey);
        clientSendDataBuilder.clientSendDataRequest = updatedClientSendDataRequest;
        return clientSendDataBuilder;
    }

    /**
     * @return a new instance of the {@link ClientSendDataBuilder}
     */
    public static ClientSendDataBuilder newInstance(Submission submission, boolean isRescan, boolean supportsStructureItems, boolean supportsMessagesAndAttachments , byte[] sessionKey) {
        // Message stays null, so buildMessageRequest needs the other factory.
        ClientSendDataBuilder clientSendDataBuilder = new ClientSendDataBuilder();
        clientSendDataBuilder.submission = submission;
        clientSendDataBuilder.isRescan = isRescan;
        clientSendDataBuilder.supportsStructureItems = supportsStructureItems;
        clientSendDataBuilder.supportsMessagesAndAttachments = supportsMessagesAndAttachments;
        clientSendDataBuilder.sessionKey = sessionKey;
        return clientSendDataBuilder;
    }

    private void setSendDate(String timestamp) {
        clientSendDataRequest.setSentDate(timestamp);
    }

    /**
     * Builds a {@link BoClientSendDataRequest} containing the {@link Message} provided during the
     * creation of the instance, with its fields encrypted using the session key.
     *
     * @return a {@link BoClientSendDataRequest} with the encrypted {@link Message} and its sent date
     */
    public BoClientSendDataRequest buildMessageRequest() {
        // The message's sent date in milliseconds becomes the request's ISO 8601 sent date, and
        // the encrypted message returned by the utility is what gets added.
        String sendDate = DateUtils.getISO8601StringFromMilliseconds(message.getSentDate());
        setSendDate(sendDate);
        clientSendDataRequest.getMessages().add(ClientSendDataUtils.encryptMessageFields(sessionKey, message));
        return clientSendDataRequest;
    }

    /**
     * @return the request for the provided {@link Submission}, or null for unsupported submission types
     */
    public BoClientSendDataRequest buildSubmissionRequest() {
        // Invoice, invoice-with-key-values and key-value-pair submissions share the regular path.
        // Letters take their own path, and any other type returns null, which callers must handle.
        if ( submission.isInvoice() || submission.isInvoiceWithKeyValues() || submission.isKeyValuePair()) {
            return buildRegularSubmissionRequest();
        } else if (submission.isLetter()) {
            return buildLetterSubmissionRequest();
        } else {
            return null;
        }
    }

    /**
     * Nulls nine base fields on the request being built, so those values are absent from it.
     */
    public void removeBaseParamsFromRequest() {
        clientSendDataRequest.setApiKey(null);
        clientSendDataRequest.setApnsToken(null);
        clientSendDataRequest.setAppIdentifier(null);
        clientSendDataRequest.setAppVersion(null);
        clientSendDataRequest.setDeviceType(null);
        clientSendDataRequest.setLanguage(null);
        clientSendDataRequest.setOsVersion(null);
        clientSendDataRequest.setRequestType(null);
        clientSendDataRequest.setSdkVersion(null);
    }

    /**
     * Returns the request itself, so callers get the built request in the same call.
     */
    public BoClientSendDataRequest setCorrelationID(String requestID) {
        this.clientSendDataRequest.setCorrelationID(requestID);
        return clientSendDataRequest;
    }

}
