/*
 * Builds and sends one request that carries the SDK's stored submissions, letters and messages for
 * the current registration. The constructor fills the request header from the registration.
 * prepareRequestForSending then adds the correlation id and one client-data entry per item, and
 * asks the base class to create segments. uploadSegmentsIfNeeded subscribes to the response topic
 * and uploads, and markMigratedStructureAsSent deletes the segments and forgets the id. All of
 * these steps read the same correlation id from shared preferences, so they agree on it, even
 * across separate instances, until markMigratedStructureAsSent clears it.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.syncStructure;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataAddress;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncStructureRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.ClientSendDataBuilder;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.security.ClientKeyHelper;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SyncStructureRequestHandler extends BaseRequest<BoSyncStructureRequest> {

    private static final String TAG = SyncStructureRequestHandler.class.getSimpleName();

    /**
     * Instantiates this object.
     */
    SyncStructureRequestHandler() {
        super(new BoSyncStructureRequest());
    }

    /**
     * Fails with the no-default-registration error when the status is null, so no instance is
     * built through this constructor without a registration.
     */
    SyncStructureRequestHandler(final RegistrationStatus registrationStatus) {
        this();

        addRegistrationDetailsToRequest(registrationStatus);
    }

    /**
     * Adds clientData for all Submissions / Letters and messages of the SDK
     */
    private void addClientDataListToRequest() {
        // Entries are appended in a fixed order: each regular submission followed by its messages,
        // then each migrated letter followed by its messages, then the info messages.
        addSubmissionsToRequest();
        addLettersToRequest();
        addInfoMessagesToRequest();
    }

    private boolean addClientDataListToRequest(BoClientSendDataRequest boClientSendDataRequest) {
        // Returns the list's add result, which the callers in this class ignore.
        return boRequest.getClientData().add(boClientSendDataRequest);
    }

    private void addInfoMessagesToRequest() {
        // Info messages come from getBpbMessages with no submission lookup, and they end up last
        // in the client data.
        List<Message> infoMessages = PhotoMessageDao.newInstance().getBpbMessages();
        addMessagesClientDataToRequest(infoMessages);
    }

    private void addLettersToRequest() {
        // Letters come from a separate list of migrated letter submissions and are processed after
        // the regular submissions.
        List<Submission> letterSubmissions = SubmissionDatabase.getInstance().getMigratedLetterSubmissions();
        if (!CollectionUtils.isNullOrEmpty(letterSubmissions)) {
            for (Submission s : letterSubmissions) {

                // The letter's own entry goes in before its messages, which are looked up by the
                // request's client id (set in the constructor) plus the submission id.
                addSubmissionClientDataToRequest(s);

                //Prepares the existing messages of the mail
                List<Message> mailMessages = PhotoMessageDao.newInstance().getMessagesBySubmission(boRequest.getClientID(), s.getSubmissionID());
                addMessagesClientDataToRequest(mailMessages);
            }
        }
    }

    /**
     * A null or empty list adds nothing. Each message gets its own entry built with the same
     * sessionKey that addRegistrationDetailsToRequest encrypted into the header, plus a freshly
     * generated correlation id that is separate from the request-level id.
     */
    private void addMessagesClientDataToRequest(final List<Message> messages) {
        if (!CollectionUtils.isNullOrEmpty(messages)) {
            for (Message message : messages) {
                final ClientSendDataBuilder clientSendDataBuilder = ClientSendDataBuilder.newInstance(message, sessionKey);
                clientSendDataBuilder.removeBaseParamsFromRequest();
                clientSendDataBuilder.setCorrelationID(NetworkUtils.getInstance().generateCorrelationId());

                BoClientSendDataRequest clientSendDataRequest = clientSendDataBuilder.buildMessageRequest();
                addClientDataListToRequest(clientSendDataRequest);
            }
        }
    }

    private void addSubmissionClientDataToRequest(final Submission submission) {
        // Follows the same pattern as the message entries: one entry per submission, with its own
        // new correlation id and the shared sessionKey.
        final ClientSendDataBuilder clientSendDataBuilder = ClientSendDataBuilder.newInstance(submission, false, true, false, sessionKey);
        clientSendDataBuilder.removeBaseParamsFromRequest();
        clientSendDataBuilder.setCorrelationID(NetworkUtils.getInstance().generateCorrelationId());

        BoClientSendDataRequest clientSendDataRequest = clientSendDataBuilder.buildSubmissionRequest();
        addClientDataListToRequest(clientSendDataRequest);
    }

    private void addSubmissionsToRequest() {
        List<Submission> submissions = SubmissionDatabase.getInstance().getSubmissionList();

        if (!CollectionUtils.isNullOrEmpty(submissions)) {
            for (Submission s : submissions) {
                addSubmissionClientDataToRequest(s);

                // Invoice submissions, plain or with key values, look up their messages by item
                // id; all others look them up by node, and both lookups use the submission id.
                final List<Message> messages;
                //Prepares the existing messages of the mail
                if (s.isInvoice() || s.isInvoiceWithKeyValues())
                    messages = PhotoMessageDao.newInstance().getMessagesByItemId(s.getSubmissionID());
                else
                    messages = PhotoMessageDao.newInstance().getMessagesByNode(s.getSubmissionID());

                addMessagesClientDataToRequest(messages);
            }
        }
    }

    /**
     * Uses whatever registration RegistrationBridge reports as current; if there is none, the
     * constructor throws.
     */
    public static SyncStructureRequestHandler newInstance() {
        return new SyncStructureRequestHandler(RegistrationBridge.getInstance().getCurrentRegistration());
    }

    /**
     * Puts the persisted id into the header, creating it on first use, so the header carries the
     * same id later used for segments and upload.
     */
    void addCorrelationIDToRequest() {
        final String correlationId = getCorrelationID();
        boRequest.setCorrelationID(correlationId);
    }

    void addRegistrationDetailsToRequest(final RegistrationStatus registrationStatus) {
        if (registrationStatus == null) {
            throw BluePostBoxError.noDefaultRegistrationError();
        }
        final BoSyncStructureRequest requestBO = boRequest;

        // The raw key bytes and the key object are fetched with identical arguments (provider id,
        // client id, null), so the hash and the encryption are based on the same lookup.
        final byte[] publicKeyBytes = KeyManager.getInstance().getPublicKeyBytes(registrationStatus.getProviderId(),
                registrationStatus.getClientId(), null);

        final String encodedPublicKeyHash = ClientKeyHelper.publicKeyHash(publicKeyBytes);

        // The header carries sessionKey only in encrypted form, while the entry builders receive
        // sessionKey itself.
        final String encryptedSessionKey = CryptoManager.getInstance().encryptBytesWithPublicKey(sessionKey,
                KeyManager.getInstance().getPublicKey(registrationStatus.getProviderId(), registrationStatus.getClientId(), null));

        requestBO.setClientID(registrationStatus.getClientId());
        requestBO.setEncryptionPublicKeyHash(encodedPublicKeyHash);
        requestBO.setClientSessionKey(encryptedSessionKey);
        requestBO.setProviderID(registrationStatus.getProviderId());

        final BoClientSendDataAddress clientSendDataAddress = new BoClientSendDataAddress();
        clientSendDataAddress.setAddressType(1);
        requestBO.setReceiver(clientSendDataAddress);
    }

    /**
     * Returns the id saved in shared preferences, or generates, saves and returns a new one when
     * none is stored. The value therefore stays fixed across calls and instances until
     * markMigratedStructureAsSent removes it.
     */
    String getCorrelationID() {
        //try to get id from the shared preference
        String correlationId = SharedPreferencesUtil.getInstance().getSyncStructureRequestCorrelationId();

        //if no ID in the shared preference then create one and save it in the shared preference
        if (StrUtils.isNullOrEmpty(correlationId)) {
            correlationId = NetworkUtils.getInstance().generateCorrelationId();
            SharedPreferencesUtil.getInstance().setSyncStructureRequestCorrelationId(correlationId);
        }

        //reuse the same id
        return correlationId;
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getSyncStructureTopic_Request();
    }

    int getUploadLimit() {
        // Passed unchanged as the limit argument of the base class upload call.
        return -1;
    }

    PublishContext.UserContext getUserContext() {
        return PublishContext.UserContext.MigratedStructureUpload;
    }

    public void markMigratedStructureAsSent() {
        LoggingUtil.debug(TAG, ".markMigratedStructureAsSent() entered");

        // The segments stored under the current id are deleted before the id is removed. In the
        // reverse order, getCorrelationID would generate a new id and the delete would target
        // segments that do not exist.
        final String correlationId = getCorrelationID();
        deleteRelatedSegments(correlationId);

        SharedPreferencesUtil.getInstance().removeSyncStructureRequestCorrelationID();
    }

    /**
     * Add all the needed fields to the {@code BoSyncStructureRequest}
     */
    public void prepareRequestForSending() {
        //adds correlationId
        addCorrelationIDToRequest();

        //adds the data to be sent
        addClientDataListToRequest();

        //If the clientDataList is null or empty , do not create a segment
        if (CollectionUtils.isNullOrEmpty(boRequest.getClientData())) {
            // The correlation id is already stored in preferences and in the header at this point,
            // so an empty sync creates no segments but keeps the id for the next call.
            return;
        }

        //create the segments for the request
        createSegmentsForRequest(getCorrelationID(),
                boRequest.getProviderID(), boRequest.getClientID());
    }

    public boolean uploadSegmentsIfNeeded() throws MqttException {
        // Subscribes to the sync-structure response topic before any upload. An MqttException from
        // the subscription propagates and nothing is uploaded.
        MqttManager.getInstance().subscribeToTopic(TopicType.SyncStructureResponse);

        // Hands the base class the stored id, the MigratedStructureUpload context and the limit
        // from getUploadLimit, so it works on the segments created under that same id.
        return super.uploadSegmentsIfNeeded(getCorrelationID(), getUserContext(), getUploadLimit());
    }
}
