/*
 * Builds a client-send-data request and stores it as numbered segments for later upload.
 * Subclasses decide the correlation ID, the address type, which content kinds are supported, the
 * upload limit and the user context. Registration details are written first, from the constructor
 * or from a subclass factory. Nodes, additional infos and messages are added next, with fields
 * encrypted under the session key. The request is then split into segments persisted through
 * SegmentDao, and uploadSegmentsIfNeeded publishes that group under the subclass's context and
 * limit. The session key must hold its final value before registration details are added, because
 * that step encrypts it into the request.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataAddress;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.json.SerializationExclusionStrategy;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.security.ClientKeyHelper;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.ClientSendDataUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

public abstract class ClientSendDataRequestHandler extends BaseRequest<BoClientSendDataRequest> {

    private static final String TAG = ClientSendDataRequestHandler.class.getSimpleName();

    abstract String getCorrelationID();
    abstract int getAddressType();

    abstract boolean supportsRegistrationDetails();
    abstract boolean supportsMessagesAndAttachments();
    abstract boolean supportsStructureItems();

    public static final int UPLOAD_LIMIT_NO_LIMIT = -1;
    abstract int getUploadLimit();
    abstract PublishContext.UserContext getUserContext();

    protected RegistrationStatus mainRegistration;

    /**
     * Leaves mainRegistration null and fills no registration fields, so subclasses using it must
     * call addRegistrationDetailsToRequest themselves.
     */
    ClientSendDataRequestHandler() {

        super(new BoClientSendDataRequest());
    }

    /**
     * Runs the subclass's overridden capability and address methods during construction, so those
     * overrides must not depend on subclass instance fields, which are not yet assigned.
     */
    public ClientSendDataRequestHandler(RegistrationStatus mainRegistration) {

        this();
        this.mainRegistration = mainRegistration;
        this.addRegistrationDetailsToRequest(mainRegistration);
    }

    public String getClientID() {

        return boRequest.getClientID();
    }

    public String getProviderID() {

        return boRequest.getProviderID();
    }

    protected String getSegmentsGroupID() {

        return getCorrelationID();
    }

    /**
     * Returns false when no request exists; expectedCorrelationID must be non-null or equals is
     * called on null.
     */
    boolean hasExpectedRequestCorrelationID(String expectedCorrelationID) {

        return boRequest != null
                && expectedCorrelationID.equals(boRequest.getCorrelationID());
    }

    void addCorrelationIDToRequest() {

        boRequest.setCorrelationID(getCorrelationID());
    }

    /**
     * Does nothing for subclasses without registration support; otherwise a null registration
     * throws instead of producing a request without a client ID.
     */
    void addRegistrationDetailsToRequest(RegistrationStatus registrationStatus) {
        if (!supportsRegistrationDetails()) {
            return;
        }
        if (registrationStatus == null) {
            throw BluePostBoxError.noDefaultRegistrationError();
        }
        boRequest.setClientID(registrationStatus.getClientId());
        // The client's key hash and the session key encrypted with the client's public key are set
        // only for a completed registration, or a half-registered one not started with the new
        // flow; otherwise both stay unset.
        if(registrationStatus.isCompleted() || (registrationStatus.isHalfRegistered() && !registrationStatus.isStartedWithNewFlow())) {
            boRequest.setEncryptionPublicKeyHash(
                    ClientKeyHelper.publicKeyHash(
                        KeyManager.getInstance().getPublicKeyBytes(registrationStatus.getProviderId(), registrationStatus.getClientId(),null)));
            boRequest.setClientSessionKey(CryptoManager.getInstance().encryptBytesWithPublicKey(sessionKey, KeyManager.getInstance().getPublicKey(registrationStatus.getProviderId(), registrationStatus.getClientId(),null)));
        }
        boRequest.setProviderID(registrationStatus.getProviderId());
        boRequest.setSentDate(getSentDate());

        BoClientSendDataAddress boClientSendDataAddress = new BoClientSendDataAddress();
        boClientSendDataAddress.setAddressType(getAddressType());
        // Address type 1 sends only the type; any other type also carries the provider ID, the
        // session key encrypted with the provider's public key, and that key's hash.
        if (getAddressType() != 1) {
            boClientSendDataAddress.setProviderID(registrationStatus.getProviderId());
            boClientSendDataAddress.setSessionKey(
                CryptoManager.getInstance().encryptBytesWithPublicKey(
                    sessionKey,
                    KeyManager.getInstance().getProviderPublicKey(
                        registrationStatus.getProviderId())));
            boClientSendDataAddress.setEncryptionPublicKeyHash(
                ClientKeyHelper.publicKeyHash(KeyManager.getInstance().getProviderPublicKey(registrationStatus.getProviderId())));
        }
        boRequest.setReceiver(boClientSendDataAddress);
        boRequest.setSendLogic(getSendLogic());
    }

    /**
     * Subclasses override this to set a send logic; null is the default.
     */
    protected Integer getSendLogic(){
        return null;
    }

    void addAdditionalInfoToRequest(AdditionalInfo additionalInfo) {
        boRequest.getAdditionalInfos().add(additionalInfo);
    }

    void addAdditionalInfosToRequest(List<AdditionalInfo> additionalInfos) {

        this.boRequest.getAdditionalInfos().addAll(additionalInfos);
    }

    void addMessageToRequest(Message message) {
        boRequest.getMessages().add(message);
    }

    void addNodeToRequest(Node node) {
        boRequest.getNodes().add(node);
    }

    AdditionalInfo encryptAdditionalInfo(AdditionalInfo additionalInfo) {
        return ClientSendDataUtils.encryptAdditionalInfo(this.sessionKey, additionalInfo);
    }

    List<Attachment> encryptAttachmentFields(List<Attachment> attachmentList) {

        return ClientSendDataUtils.encryptAttachmentFields(
                this.sessionKey, attachmentList);
    }

    Message encryptMessageFields(Message message) {

        return ClientSendDataUtils.encryptMessageFields(this.sessionKey, message);
    }

    private void addNodesToRequest(List<Node> nodesList) {

        if (CollectionUtils.isNullOrEmpty(nodesList)) {

            return;
        }

        for (Node node : nodesList) {

            addNodeToRequest(node);
        }
    }

    private void encryptAdditionalInfoAndAddToRequest(
            List<AdditionalInfo> additionalInfoList) {

        if (CollectionUtils.isNullOrEmpty(additionalInfoList)) {

            return;
        }

        for (AdditionalInfo additionalInfo : additionalInfoList) {

            addAdditionalInfoToRequest(encryptAdditionalInfo(additionalInfo));
        }
    }

    /**
     * Sums the byte lengths of attachment contents, skipping attachments whose content is null or
     * empty; a null or empty list gives 0.
     */
    private int getAttachmentsSize(List<Attachment> attachments) {
        if (CollectionUtils.isNullOrEmpty(attachments)) {
            return 0;
        }
        int attachmentsSize = 0;
        for (Attachment attachment : attachments) {
            if (!StrUtils.isNullOrEmpty(attachment.getContent())) {
                attachmentsSize += attachment.getContentAsByte().length;
            }
        }
        return attachmentsSize;
    }

    /**
     * Messages are packed into segments starting at sequence 2 once their attachment content
     * exceeds 1000000 bytes; the request JSON itself is stored as segment 1. If messages were
     * split off, the request JSON is left open with a "messages" array that the message
     * segments complete.
     */
    protected void prepareRequestForSendingAsSegments(List<Node> nodes, List<AdditionalInfo> additionalInfos, List<Message> messages) {

        addNodesToRequest(nodes);

        encryptAdditionalInfoAndAddToRequest(additionalInfos);

        // Message segments are numbered from 2 because sequence 1 is reserved for the request
        // JSON, which is inserted last.
        int segmentSequenceNumber = 2;

        int attachmentSize = 0;
        List<Message> callbackRequestSplitMessages = new ArrayList<>();
        if (!CollectionUtils.isNullOrEmpty(messages)) {

            for (Message message : messages) {
                encryptMessageFields(message);
                boolean isLastSegment = messages.indexOf(message) == messages.size() - 1;
                encryptAttachmentFields(message.getAttachments());
                callbackRequestSplitMessages.add(message);
                attachmentSize += getAttachmentsSize(message.getAttachments());
                // For example, with attachment sizes 600000, 500000 and 100000, the second message
                // brings the total to 1100000 and flushes messages one and two. The third is last
                // and a segment already exists, so it is flushed too. If no total ever exceeds the
                // limit, nothing is flushed and every message stays in the list.
                if (attachmentSize > 1000000
                        || (isLastSegment && segmentSequenceNumber > 2)) {

                    StringBuilder messagesTextContentJson = new StringBuilder();
                    // A leading comma joins this batch to the previous batch's elements inside the
                    // one JSON array.
                    if (segmentSequenceNumber>2) {
                        messagesTextContentJson.append(",");
                    }
                    messagesTextContentJson.append(packMessagesAsJson(callbackRequestSplitMessages));
                    callbackRequestSplitMessages.clear();
                    if (isLastSegment) {
                        // Closes the messages array and the request object reopened at the end of
                        // this method.
                        messagesTextContentJson.append("]}");
                    }
                    // One batch may span several segments; each takes the next sequence number,
                    // and only the final piece of the last batch is marked last.
                    List<Segment> segmentList = getSegmentsFromDataBytes(
                            getCorrelationID(),
                            getProviderID(),
                            getClientID(),
                            messagesTextContentJson.toString().getBytes());
                    for (Segment segment : segmentList) {
                        boolean isLastSegmentAttribute = isLastSegment && (segmentList.indexOf(segment) == segmentList.size() - 1);
                        segment.setSegmentSequence(segmentSequenceNumber++);
                        segment.setIsLastSegment(isLastSegmentAttribute);
                        SegmentDao.getInstance().insert(segment);
                    }
                    // The size counter restarts, but the list cleared above is what keeps batches
                    // from repeating messages.
                    attachmentSize = 0;
                }
            }
        }
        // True only if at least one message segment was written.
        boolean containsMessages = segmentSequenceNumber > 2;
        // Split messages must not also appear inside the request JSON, so the field is cleared;
        // otherwise all accumulated messages travel inline.
        boRequest.setMessages(containsMessages ? null : callbackRequestSplitMessages);

        StringBuilder jsonRequest = new StringBuilder();
        jsonRequest.append(packRequestAsJson());
        if (containsMessages) {
            // Drops the last character of the request JSON so the object stays open and the
            // message segments can complete it.
            jsonRequest.setLength(jsonRequest.length() - 1);
            jsonRequest.append(",\"messages\": [");
        }
        // The request segment is sequence 1 and is never marked last, since message segments or
        // the upload order finish the group.
        SegmentDao.getInstance().insert(
                buildSegment(getCorrelationID(),
                jsonRequest.toString().getBytes(),
                1,
                false,
                getProviderID(),
                getClientID()));
    }

    /**
     * Gson serialises the list as a JSON array and the outer brackets are cut off, leaving
     * comma-separated elements that can be joined across segments; an empty list yields an empty
     * string.
     */
    private String packMessagesAsJson(List<Message> messages) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().addSerializationExclusionStrategy(new SerializationExclusionStrategy())
                .create();
        String jsonObject = gson.toJson(messages);
        return jsonObject.substring(1, jsonObject.length() - 1);
    }


    /**
     * The segment group is keyed by the correlation ID unless a subclass overrides
     * getSegmentsGroupID.
     */
    public boolean uploadSegmentsIfNeeded() throws MqttException {

        return super.uploadSegmentsIfNeeded(getSegmentsGroupID(), getUserContext(), getUploadLimit());
    }

    protected String getSentDate() {

        // The sent date is the current time, formatted as ISO 8601.
        return DateUtils.getISO8601ForString(DateUtils.getNowDateAsString());
    }

    public BoClientSendDataRequest getRequest() {
        return boRequest;
    }

    @Override
    protected Topic getTopic(){
        return TopicFactory.getClientSendDataTopic_Request();
    }
}
