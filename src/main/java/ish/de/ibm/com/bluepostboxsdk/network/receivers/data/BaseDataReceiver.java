/*
 * Stores a batch of received data (messages with their attachments, additional infos and nodes) in
 * local storage, and turns the outcome of each item into one status. That status drives
 * confirmation and cleanup. The two-argument insertReceivedData first resolves a session key: it
 * decrypts the key sent with the batch or falls back to a key stored for an existing submission
 * node. It then records the batch and runs insertMessages, insertOrUpdateAdditionInfo and
 * insertNodes in that order. The five-argument overload branches on the resulting status to mark
 * the batch processed, confirm it, mark the unprocessed message and delete segments. Segments are
 * stored one at a time and unified into a message once their group is complete, and a separate
 * path fills in attachment content that arrives later for a stored message.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import android.database.SQLException;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.ReceivedDataStore;
import ish.de.ibm.com.bluepostboxsdk.database.sync.DataToSyncDao;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentUnifier;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;

import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.DataToSync;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAttachmentResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoConfirmation;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.manager.InsertDataStatus;
import ish.de.ibm.com.bluepostboxsdk.network.manager.InsertReceivedDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ReceivedDataManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.AdditionalInfoUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.AttachmentUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MedicalRecordUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.PhotoUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelectorUtils;

import java.util.Collections;
import java.util.List;

/**
 * Most methods are synchronized on the receiver instance, so concurrent calls on one receiver do
 * not interleave their database writes. The response topic and the base session key decryption
 * come from the parent receiver type.
 */
public abstract class BaseDataReceiver extends AbstractReceiver {

    private static final String TAG = BaseDataReceiver.class.getSimpleName();

    /**
     * The confirmations collected during insertion are requested in every case; only the published
     * send-data response, with code 0 and "OK" for the batch's provider, client and correlation
     * IDs, depends on confirmMessages. For a DUPLICATE batch the confirmation list is empty,
     * because insertion returned before any message was handled.
     */
    private void confirmData(ReceivedData receivedData, boolean confirmMessages, InsertReceivedDataResponse insertReceivedDataResponse) {
        ReceivedDataManager.getInstance().requestConfirmData(insertReceivedDataResponse.getConfirmations());

        if (confirmMessages) {
            ReceivedDataManager.getInstance().publishSendDataResponse(receivedData.getProviderID(), receivedData.getClientID(),
                    receivedData.getCorrelationID(), 0, "OK");
        }
    }

    /**
     * Returns true at the first additional info flagged as encrypted; a null or empty list gives
     * false. Together with containsEncryptedMessage, it decides whether a batch without its own
     * session key needs the locally stored key.
     */
    private boolean containsEncryptedAdditionalInfo(List<AdditionalInfo> list) {
        if (!CollectionUtils.isNullOrEmpty(list)) {
            for (AdditionalInfo info : list) {
                if (info.isEncrypted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test as for additional infos: true at the first encrypted message, false for a null or
     * empty list.
     */
    private boolean containsEncryptedMessage(List<Message> list) {
        if (!CollectionUtils.isNullOrEmpty(list)) {
            for (Message message : list) {
                if (message.isEncrypted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the key stored for the batch's submission context. Only the first message, and then
     * the first additional info, are inspected, so the batch is treated as sharing one context. A
     * root context ID is preferred over the plain context ID. A missing ID and a missing root node
     * both end in the key-missing error, which insertReceivedData records as FAIL and then does
     * not confirm.
     */
    private byte[] getLocalSessionKey(ReceivedData receivedData) throws BluePostBoxError {
        LoggingUtil.debug(TAG, ".getLocalSessionKey() entered");
        String contextID = null;
        if (!CollectionUtils.isNullOrEmpty(receivedData.getMessages())) {
            Message message = receivedData.getMessages().get(0);
            if (message.isInSubmissionAnyContext()) {
                if (!StrUtils.isNullOrEmpty(message.getContextRootID())) {
                    contextID = message.getContextRootID();
                } else {
                    contextID = message.getContextID();
                }
            }
        }

        // Additional infos are consulted only when the messages yielded no ID. For example, a
        // batch whose first message is outside any submission context, but whose first info is
        // inside one, takes the info's ID.
        if (StrUtils.isNullOrEmpty(contextID) && !CollectionUtils.isNullOrEmpty(receivedData.getAdditionalInfos())) {
            AdditionalInfo additionalInfo = receivedData.getAdditionalInfos().get(0);
            if (additionalInfo.isInSubmissionAnyContext()) {
                if (!StrUtils.isNullOrEmpty(additionalInfo.getContextRootID())) {
                    contextID = additionalInfo.getContextRootID();
                } else {
                    contextID = additionalInfo.getContextID();
                }
            }
        }

        if (!StrUtils.isNullOrEmpty(contextID)) {
            // The key is read from node detail storage by the root node's database id, not by the
            // context ID string.
            Node node = NodeDatabase.getInstance().getRootNodeByID(contextID);
            if (node != null) {
                LoggingUtil.debug(TAG,".getLocalSessionKey() SUBMISSION NODE EXISTS");
                return NodeDetailDao.getInstance().getValueBytes(node.getId());
            }
        }
        throw BluePostBoxError.localSessionKeyMissingError();

    }

    /**
     * The list is edited in place, so later steps must tolerate nulls. Duplicates are removed, and
     * a photo duplicate whose read flag advanced is replaced by the stored message. Entries
     * deleted by sync, or failing with an error other than password-required, are set to null.
     * Returns INCOMPLETE if any message needs a password, else COMPLETE_WITH_ERRORS if any failed,
     * else SUCCESS; a null list gives SUCCESS.
     */
    private synchronized InsertDataStatus insertMessages(ReceivedData receivedData, List<Message> list,
                                                         byte[] sessionKey, List<BoConfirmation> confirmations, boolean sendPush) throws SQLException {
        InsertDataStatus insertDataStatus = InsertDataStatus.SUCCESS;
        if (list != null) {
            boolean errorsOccurred = false;
            // An index loop is used because entries are removed and replaced while iterating.
            for (int i = 0; i < list.size(); i++) {
                Message message = list.get(i);
                message.setReceivedDataID(receivedData.getId());
                message.setClientID(receivedData.getClientID());
                message.setProviderID(receivedData.getProviderID());
                // The sent date comes from the batch, not the message, and the received date is
                // the local clock at processing time; both are stored in milliseconds.
                message.setSentDate(DateUtils.getTimeFromISO8601(receivedData.getSentDate()));
                message.setReceivedDate(System.currentTimeMillis());

                if (message.getReadDate() != null) {
                    message.setReadDate(DateUtils.convertISO8601ToLocalDateString(message.getReadDate()));
                }

                if (message.getArchivedDate() != null) {
                    message.setArchivedDate(DateUtils.convertISO8601ToLocalDateString(message.getArchivedDate()));
                }

                // The five-argument insertReceivedData passes needToConfirmMessages here as
                // sendPush, so data inserted without confirmation is stored as not new.
                if (!sendPush) {
                    message.setIsNewMessage(false);
                }

                // A message that is already stored is never inserted again and never confirmed.
                // Only a photo-context message that arrives read while the stored copy is unread
                // updates the stored read state; it stays in the list as the stored object. Any
                // other duplicate is dropped from the list.
                if (MessageRepository.getInstance().hasMessageKey(message)) {
                    Message oldMessage = MessageRepository.getInstance().findByKeys(message.getProviderID(), message.getMessageID(), message.getClientID());
                    if (oldMessage != null && message.isInPhotoContext() && message.getIsRead() && !oldMessage.getIsRead()) {
                        MessageRepository.getInstance().markAsRead(oldMessage, message.getReadDate());
                        oldMessage.setIsRead(true);
                        list.set(i, oldMessage);
                        LoggingUtil.debug(TAG, ".insertMessages() message already exists in the database;in photoContext it's not skipped; read state updated");
                    } else {
                        // Removing shifts later entries down by one, so i is decremented to
                        // revisit the same slot. For example, removing index 2 of 5 makes the
                        // former index 3 the next one checked, at index 2.
                        list.remove(i);
                        i--;
                        LoggingUtil.debug(TAG, ".insertMessages() message already exists in the database;skipping it");
                    }
                    continue;
                }

                // A read or archive state synced before the message itself arrived is merged in
                // here, so the stored message starts in its synced state. A message deleted that
                // way is neither stored nor confirmed, as a message already stored is not.
                DataToSync dataToSync = DataToSyncDao.getInstance().findByMessage(message.getProviderID(), message.getMessageID(), message.getClientID());
                if (dataToSync != null) {
                    LoggingUtil.debug(TAG, ".insertMessages() message already received sync update;states will be updated");
                    if (dataToSync.getIsRead() != null) {
                        message.setIsRead(dataToSync.getIsRead());
                        message.setReadDate(DateUtils.millisToLocalDateString(dataToSync.getReadDate()));
                    }

                    if (dataToSync.getIsArchived() != null) {
                        message.setIsArchived(dataToSync.getIsArchived());
                        message.setArchivedDate(DateUtils.millisToLocalDateString(dataToSync.getArchivedDate()));
                    }

                    if (dataToSync.getIsDeleted() != null && dataToSync.getIsDeleted()) {
                        // Setting null instead of removing keeps the indices stable; the status
                        // handling in insertReceivedData strips the nulls later.
                        list.set(i, null);
                        continue;
                    }
                }

                // Prepare confirmation
                BoConfirmation confirmation = new BoConfirmation();
                confirmation.setProviderID(message.getProviderID());
                confirmation.setClientID(message.getClientID());
                confirmation.setMessageID(message.getMessageID());
                confirmation.setIsReceived(true);
                // The confirmation reports the received date in ISO 8601 form, derived from the
                // millisecond value stamped above.
                confirmation.setReceivedDate(DateUtils.getISO8601StringFromMilliseconds(message.getReceivedDate()));
                confirmation.setReturnCode(0);
                confirmation.setReturnMessage("OK");
                // Decryption, the message row and the attachment rows share one transaction, so a
                // failure in any of them leaves the message row unstored. endTransaction in
                // finally closes the transaction whether or not it was marked successful.
                MessageRepository.getInstance().beginTransaction();
                try {
                    decryptMessageFields(message, sessionKey);
                    long status = MessageRepository.getInstance().insertMessage(message);
                    // The row id returned by the insert becomes the message id, narrowed to int;
                    // the attachments then use it as their message reference.
                    message.setId((int) status);
                    insertOrUpdateAttachments(message, message.getAttachments(), sessionKey);
                    MessageRepository.getInstance().setTransactionSuccessful();
                    // The confirmation is added only after the database writes are marked
                    // successful.
                    confirmations.add(confirmation);

                    // Only messages whose view selector passes the check get a Received history
                    // status, keyed by the local message id as a string.
                    if (ViewSelectorUtils.isBpbViewSelector(message.getViewSelector())) {
                        MessageStatus messageStatus = new MessageStatus();
                        messageStatus.setCorrelationId(StrUtils.getString(message.getId()));
                        messageStatus.setMessageAction(MessageStatus.HistoryStatus.Received.toString());
                        messageStatus.setDate(message.getReceivedDate());
                        HistoryRepository.getInstance().insertMessageStatus(messageStatus);
                    }

                    // The pending sync record is deleted only after its state has been applied to
                    // a stored message.
                    if (dataToSync != null) {
                        DataToSyncDao.getInstance().deleteById(dataToSync);
                    }
                    LoggingUtil.debug(TAG, ".insertMessages() success with id " + status);
                } catch (Exception e) {
                    confirmation.setReturnCode(-1);
                    confirmation.setReturnMessage("Error");

                    // A password-required failure leaves the message in the list and adds no
                    // confirmation, and it makes the whole batch INCOMPLETE. Any other failure
                    // nulls the entry and adds the confirmation with code -1 and "Error".
                    if (BluePostBoxError.isPasswordRequiredError(e)) {
                        insertDataStatus = InsertDataStatus.INCOMPLETE;
                    } else {
                        list.set(i, null);
                        confirmations.add(confirmation);
                        errorsOccurred = true;
                    }

                    LoggingUtil.error(TAG, ".insertMessages exception occurred when inserting message; exception: " + e.getMessage(), e);
                } finally {
                    MessageRepository.getInstance().endTransaction();
                }
            }

            // INCOMPLETE outranks COMPLETE_WITH_ERRORS. With one password failure and one other
            // failure in the same list, the result stays INCOMPLETE.
            if (errorsOccurred && insertDataStatus != InsertDataStatus.INCOMPLETE) {
                insertDataStatus = InsertDataStatus.COMPLETE_WITH_ERRORS;
            }
        }
        return insertDataStatus;
    }

    /**
     * Each node is tagged with the batch row id, and the node database decides from the batch's
     * sent date whether to store it; a null or empty list does nothing.
     */
    private synchronized void insertNodes(long receivedDataID, String sentDate, List<Node> list) throws SQLException {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Node node = list.get(i);
            node.setReceivedDataID((int) receivedDataID);

            NodeDatabase.getInstance().saveNodeIfNewer(node, sentDate);
        }
    }

    /**
     * Fills in a missing provider or client ID from the batch, and maps a null or DEFAULT
     * importance to NORMAL. It then decrypts the info if needed and adds medical record data
     * before looking for a stored counterpart. A new info is inserted. A stored one is overwritten
     * only when this batch was sent later than the batch that stored it, or when that batch row no
     * longer exists. Failures are handled as in insertMessages: password-required makes the result
     * INCOMPLETE, and other failures null the entry and yield COMPLETE_WITH_ERRORS.
     */
    private synchronized InsertDataStatus insertOrUpdateAdditionInfo(long receivedDataID, String sentDate, String providerID, String clientID,
                                                                     List<AdditionalInfo> list, byte[] sessionKey) throws SQLException {
        InsertDataStatus insertDataStatus = InsertDataStatus.SUCCESS;
        boolean errorsOccurred = false;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AdditionalInfo info = list.get(i);
                try {
                    if (StrUtils.isNullOrEmpty(info.getProviderID())) {
                        info.setProviderID(providerID);
                    }

                    if (StrUtils.isNullOrEmpty(info.getClientID())) {
                        info.setClientID(clientID);
                    }

                    if (info.getImportance() == null || info.getImportance() == AdditionalInfoImportance.DEFAULT) {
                        info.setImportance(AdditionalInfoImportance.NORMAL);
                    }

                    // Decryption and enrichment run before the lookup, so findStored works on
                    // decrypted fields.
                    AdditionalInfoUtils.decryptAdditionalInfoFieldsIfNeeded(info, sessionKey);
                    MedicalRecordUtils.addMedicalRecordsExtraData(info);

                    AdditionalInfo displayedInfo = AdditionalInfoDao.getInstance().findStored(info);
                    if (displayedInfo == null) {
                        // Only a positive batch row id is linked to a new info; otherwise it is
                        // inserted without one.
                        if (receivedDataID > 0) {
                            info.setReceivedDataID((int) receivedDataID);
                            // Reached only when both the info and the batch lacked a client ID;
                            // the client ID is then taken from the stored batch row.
                            if (info.getClientID() == null) {
                                ReceivedData receivedData = ReceivedDataStore.getInstance().findById((int) receivedDataID);
                                if (receivedData != null) {
                                    info.setClientID(receivedData.getClientID());
                                }
                            }
                        }
                        AdditionalInfoDao.getInstance().insert(info);
                    } else {
                        ReceivedData receivedData = ReceivedDataStore.getInstance().findById(displayedInfo.getReceivedDataID());
                        // An update keeps the stored row id and re-links the info to this batch.
                        // For example, an info stored from an earlier batch is replaced by one
                        // from a later batch, but an older incoming batch leaves it untouched.
                        if (receivedData == null || DateUtils.compareStringDates(sentDate, receivedData.getSentDate()) > 0) {
                            info.setReceivedDataID((int) receivedDataID);
                            info.setId(displayedInfo.getId());
                            AdditionalInfoDao.getInstance().updateEntity(info);
                        }
                    }
                } catch (Exception e) {
                    LoggingUtil.error(TAG, "Exception occurred when inserting additional info with key " + info.getKey() + "; exception: " + e.getMessage());

                    if (BluePostBoxError.isPasswordRequiredError(e)) {
                        insertDataStatus = InsertDataStatus.INCOMPLETE;
                    } else {
                        list.set(i, null);
                        errorsOccurred = true;
                    }
                }
            }

            if (errorsOccurred && insertDataStatus != InsertDataStatus.INCOMPLETE) {
                insertDataStatus = InsertDataStatus.COMPLETE_WITH_ERRORS;
            }
        }
        return insertDataStatus;
    }

    /**
     * Each attachment takes the message's encrypted flag and local id and gets its dates
     * converted. It is then decrypted, unzipped when flagged, and saved as a row. Its content is
     * written separately, with a salt from the crypto manager used as IV. Submission photo-item
     * messages also get a thumbnail from the raw bytes.
     */
    private synchronized void insertOrUpdateAttachments(Message message, List<Attachment> list, byte[] sessionKey) throws SQLException {
        if (list != null) {
            for (Attachment attachment : list) {
                // Because the flag comes from the message, decryptAttachmentFields decrypts
                // exactly the attachments of encrypted messages.
                attachment.setEncrypted(message.isEncrypted());
                attachment.setMessageID(message.getId());
                attachment.setReceivedDate(System.currentTimeMillis());

                if (attachment.getReadDate() != null) {
                    attachment.setReadDate(DateUtils.convertISO8601ToLocalDateString(attachment.getReadDate()));
                }

                if (attachment.getArchivedDate() != null) {
                    attachment.setArchivedDate(DateUtils.convertISO8601ToLocalDateString(attachment.getArchivedDate()));
                }

                decryptAttachmentFields(attachment, sessionKey);

                // Check if content is zipped and unzip and store it
                byte[] rawContent = attachment.getContentAsByte();
                // The null check skips unzipping when no byte content was set.
                if (attachment.isZip() && rawContent != null) {
                    rawContent = StrUtils.unzip(rawContent);
                }

                AttachmentTable.getInstance().saveOrUpdate(message.getId(), attachment);

                // The same salt is passed to content storage and to thumbnail creation.
                byte[] iV = CryptoManager.getInstance().getSalt();
                AttachmentUtils.saveAttachmentContent(attachment, rawContent, iV);

                if (rawContent != null && message.isInSubmissionPhotoItemContext()) {
                    PhotoUtils.createThumbnailFromPhotoContent(attachment, rawContent, iV);
                }

                // Both content forms are cleared, so the attachments kept in the message list
                // returned to callers no longer carry the payload.
                attachment.setContent(null);
                attachment.setContentAsByte(null);
                LoggingUtil.debug(TAG, ".insertOrUpdateAttachments() success with id" + attachment.getAttachmentId() + " message " + attachment.getMessageID());
            }
        }
    }

    /**
     * Clears messages, additional infos and nodes from the batch, so INCOMPLETE and DUPLICATE
     * results carry none of them; lists that are already null or empty are left as they are.
     */
    private void removeDataFromResponse(ReceivedData receivedData) {
        if (!CollectionUtils.isNullOrEmpty(receivedData.getMessages())) {
            receivedData.setMessages(null);
        }

        if (!CollectionUtils.isNullOrEmpty(receivedData.getAdditionalInfos())) {
            receivedData.setAdditionalInfos(null);
        }

        if (!CollectionUtils.isNullOrEmpty(receivedData.getNodes())) {
            receivedData.setNodes(null);
        }
    }

    /**
     * For encrypted attachments, the base64 content is decoded and decrypted into the byte form,
     * and the title and content type are decrypted as strings with the same key. Unencrypted
     * attachments are left unchanged, so their byte content is whatever was already set.
     */
    void decryptAttachmentFields(Attachment attachment, byte[] sessionKey) {
        if (attachment.isEncrypted()) {
            byte[] encryptedContent = CryptoUtil.base64Decode(attachment.getContent());
            encryptedContent = CryptoManager.getInstance().decryptBytesWithKey(sessionKey, encryptedContent);
            attachment.setContentAsByte(encryptedContent);

            attachment.setTitle(CryptoManager.getInstance().decryptToString(sessionKey, attachment.getTitle()));
            attachment.setContentType(CryptoManager.getInstance().decryptToString(sessionKey, attachment.getContentType()));
        }
    }

    /**
     * For encrypted messages the subject is always decrypted, while the long description and icon
     * type are decrypted only when present. A decryption failure propagates to the catch in
     * insertMessages.
     */
    void decryptMessageFields(Message message, byte[] sessionKey) {
        if (message.isEncrypted()) {
            if (!StrUtils.isNullOrEmpty(message.getLongDescription())) {
                message.setLongDescription(CryptoManager.getInstance().decryptToString(sessionKey, message.getLongDescription()));
            }

            message.setSubject(CryptoManager.getInstance().decryptToString(sessionKey, message.getSubject()));

            if (!StrUtils.isNullOrEmpty(message.getIconType())) {
                message.setIconType(CryptoManager.getInstance().decryptToString(sessionKey, message.getIconType()));
            }
        }
    }

    /**
     * Turns a null or empty key from the parent decryption into a session key decryption error, so
     * no batch proceeds with an unusable key; insertReceivedData records that error as FAIL.
     */
    @Override
    protected byte[] decryptSessionKey(String providerId, String clientId, String encryptedSessionKey) {
        byte[] sessionKey = super.decryptSessionKey(providerId, clientId, encryptedSessionKey);
        if (sessionKey == null || sessionKey.length == 0) {
            LoggingUtil.error(TAG, ".insertReceivedData() unable to decrypt session key");
            throw BluePostBoxError.sessionKeyDecryptionError();
        }

        return sessionKey;
    }

    /**
     * The topic serves as the segment group id. The unified message is returned only when the
     * segment store reports the group complete; otherwise the result is null and the caller gets
     * no message yet.
     */
    synchronized UnprocessedMessage generateMessageFromSegments(String topic) {
        UnprocessedMessage unprocessedMessage = null;
        if (SegmentDao.getInstance().isComplete(topic)) {
            unprocessedMessage = SegmentUnifier.getInstance().unifyByGroupId(topic);
        }
        return unprocessedMessage;
    }

    /**
     * Fills in attachment content that arrives after its message was stored. Returns null when any
     * of the correlation, provider, message or client IDs is empty, when the attachment is
     * missing, or when the correlation ID was already processed. If no message matches, nothing is
     * stored and null is returned. Otherwise the stored attachment row gets its content, type and
     * restoring state updated when the response carries content or a content type. The correlation
     * ID is recorded as completed either way.
     */
    synchronized Attachment insertAttachmentContent(final BoAttachmentResponse boAttachmentResponse) throws BluePostBoxError {
        Attachment attachment = null;
        if (StrUtils.isNullOrEmpty(boAttachmentResponse.getCorrelationID()) ||
                StrUtils.isNullOrEmpty(boAttachmentResponse.getProviderID()) ||
                StrUtils.isNullOrEmpty(boAttachmentResponse.getMessageID()) ||
                StrUtils.isNullOrEmpty(boAttachmentResponse.getClientID()) ||
                boAttachmentResponse.getAttachment() == null ||
                isReceivedDataByCorrelationIdAlreadyProcessed(boAttachmentResponse.getCorrelationID())) {
            return null;
        }

        Message message = MessageRepository.getInstance().findByKeys(boAttachmentResponse.getProviderID(),
                boAttachmentResponse.getMessageID(), boAttachmentResponse.getClientID());

        if (message != null) {
            Attachment newAttachment = boAttachmentResponse.getAttachment();
            attachment = AttachmentTable.getInstance().findByMessageAndAttachmentId(message.getId(), newAttachment.getAttachmentId());
            attachment.setEncrypted(message.isEncrypted());
            // These checks run on the response's content and content type before any decryption.
            if (!StrUtils.isNullOrEmpty(newAttachment.getContent()) || !StrUtils.isNullOrEmpty(newAttachment.getContentType())) {
                if (attachment.isEncrypted()) {
                    final String providerId = boAttachmentResponse.getProviderID();
                    final String clientId = boAttachmentResponse.getClientID();
                    final String sessionKeyStr = boAttachmentResponse.getSessionKey();
                    // The session key is decrypted only for encrypted attachments, and the wrapper
                    // throws if that yields no key.
                    final byte[] sessionKey = decryptSessionKey(providerId, clientId, sessionKeyStr);

                    decryptAttachmentFields(newAttachment, sessionKey);
                }
                attachment.setContentType(newAttachment.getContentType());

                // Check if content is zipped and unzip and store it
                byte[] rawContent = newAttachment.getContentAsByte();
                if (newAttachment.isZip()) {
                    rawContent = StrUtils.unzip(rawContent);
                }

                byte[] salt = CryptoManager.getInstance().getSalt();

                // When the row has a content path whose file yields no content, the attachment is
                // marked restored and the file is rewritten at that path. Encrypted content is
                // encrypted with the signing key and the salt is written to the IV path. Otherwise
                // the usual content save is used.
                if (!StrUtils.isNullOrEmpty(attachment.getContentPath()) && FileUtils.getContentFromFile(attachment.getContentPath()) == null) {
                    AttachmentUtils.markAttachmentAsRestored(attachment);
                    byte[] fileContent;
                    if (attachment.isEncrypted()) {
                        fileContent = CryptoManager.getInstance().encryptBytesWithSigningKey(rawContent, salt);
                        FileUtils.writeContentToFile(attachment.getIvPath(), salt);
                    } else {
                        fileContent = rawContent;
                    }
                    FileUtils.writeContentToFile(attachment.getContentPath(), fileContent);
                } else {
                    AttachmentUtils.saveAttachmentContent(attachment, rawContent, salt);
                }

                attachment.readContent();

                // Unlike insertOrUpdateAttachments, this path creates thumbnails only for image or
                // PDF attachments of submission photo-item messages.
                if (message.isInSubmissionPhotoItemContext() && (attachment.isImage() || attachment.isPDF())) {
                    PhotoUtils.createThumbnailFromPhotoContent(attachment, rawContent, salt);
                }

                // The restoring flag is cleared before the row update, so the stored row shows the
                // finished state.
                attachment.setRestoring(false);
                AttachmentTable.getInstance().updateEntity(attachment);
            }

            persistToReceivedDataTableAsCompletedByCorrelationID(boAttachmentResponse.getCorrelationID());
        }
        return attachment;
    }

    /**
     * Runs the insertion, then applies follow-up steps by status. SUCCESS and COMPLETE_WITH_ERRORS
     * strip nulls, initialize derived data, mark the batch processed and confirm it. FAIL marks it
     * processed and confirms it unless the local key was missing. INCOMPLETE only deletes the
     * latest segment and drops the data. DUPLICATE confirms and cleans up. Marking the unprocessed
     * message happens only with needToConfirmMessages, and segment deletion also needs
     * needToUnifySegments.
     */
    synchronized InsertReceivedDataResponse insertReceivedData(ReceivedData receivedData, long unprocessedMessageId, boolean needToUnifySegments,
                                                               String groupId, boolean needToConfirmMessages) throws BluePostBoxError {
        // needToConfirmMessages is passed on as sendPush, which decides whether new messages are
        // stored as new.
        InsertReceivedDataResponse insertReceivedDataResponse = insertReceivedData(receivedData, needToConfirmMessages);

        ReceivedData responseData = insertReceivedDataResponse.getReceivedData();
        switch (insertReceivedDataResponse.getStatus()) {
            case SUCCESS:
                // Strips the nulls that sync deletions leave in the message list. Additional infos
                // are nulled only on failures, which never give SUCCESS, so they need no stripping
                // here.
                if (!CollectionUtils.isNullOrEmpty(receivedData.getMessages())) {
                    receivedData.getMessages().removeAll(Collections.singleton(null));
                }

                responseData.applyPhotoTransformation();
                responseData.initMedicalObjects();
                responseData.initCustomBpbData();

                markReceivedDataByCorrelationIdAsProcessed(responseData.getCorrelationID());
                if (needToConfirmMessages) {
                    responseData.handleMedicalRecordsVisibilityByNode();
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(unprocessedMessageId);
                }

                if (needToUnifySegments && needToConfirmMessages) {
                    SegmentDao.getInstance().deleteByGroupId(groupId);
                }
                confirmData(responseData, needToConfirmMessages, insertReceivedDataResponse);

                LoggingUtil.debug(TAG, ".insertReceivedData SUCCESS");
                break;
            case COMPLETE_WITH_ERRORS:
                // Both lists can hold nulls from failed items in this case, so both are stripped
                // before the derived data is initialized.
                if (!CollectionUtils.isNullOrEmpty(responseData.getMessages())) {
                    responseData.getMessages().removeAll(Collections.singleton(null));
                }

                if (!CollectionUtils.isNullOrEmpty(responseData.getAdditionalInfos())) {
                    responseData.getAdditionalInfos().removeAll(Collections.singleton(null));
                }

                responseData.applyPhotoTransformation();
                responseData.initMedicalObjects();
                responseData.initCustomBpbData();

                markReceivedDataByCorrelationIdAsProcessed(responseData.getCorrelationID());
                if (needToConfirmMessages) {
                    responseData.handleMedicalRecordsVisibilityByNode();
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(unprocessedMessageId);
                }

                if (needToUnifySegments && needToConfirmMessages) {
                    SegmentDao.getInstance().deleteByGroupId(groupId);
                }
                confirmData(responseData, needToConfirmMessages, insertReceivedDataResponse);

                LoggingUtil.debug(TAG, ".insertReceivedData COMPLETE_WITH_ERRORS");
                break;
            case FAIL:
                markReceivedDataByCorrelationIdAsProcessed(responseData.getCorrelationID());
                if (needToConfirmMessages) {
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(unprocessedMessageId);
                }
                if (needToUnifySegments && needToConfirmMessages) {
                    SegmentDao.getInstance().deleteByGroupId(groupId);
                }

                // Compares against a newly built key-missing error; when the local key was
                // missing, no confirmation or send-data response goes out.
                if (!BluePostBoxError.localSessionKeyMissingError().equals(insertReceivedDataResponse.getError())) {
                    confirmData(responseData, needToConfirmMessages, insertReceivedDataResponse);
                }

                // Remove messages from the result.
                if (!CollectionUtils.isNullOrEmpty(receivedData.getMessages())) {
                    // The messages are cleared so a failed batch returns none to the caller.
                    receivedData.getMessages().clear();
                }

                LoggingUtil.debug(TAG, ".insertReceivedData FAIL");
                break;

            case INCOMPLETE:
                // Only the latest segment of the group is deleted. The correlation ID is not
                // marked processed and nothing is confirmed in this case.
                if (needToUnifySegments && needToConfirmMessages) {
                    SegmentDao.getInstance().deleteLatestByGroupId(groupId);
                }
                // Remove data like messages, additionInfo, nodes from the result.
                removeDataFromResponse(responseData);
                LoggingUtil.debug(TAG, ".insertReceivedData INCOMPLETE");
                break;

            case DUPLICATE:
                // Confirmation and cleanup still run for a repeated batch, so the sender gets its
                // "OK" response again when confirming.
                confirmData(responseData, needToConfirmMessages, insertReceivedDataResponse);
                if (needToConfirmMessages) {
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(unprocessedMessageId);
                }
                if (needToUnifySegments && needToConfirmMessages) {
                    SegmentDao.getInstance().deleteByGroupId(groupId);
                }

                // Remove data like messages, additionInfo, nodes from the result.
                removeDataFromResponse(responseData);

                LoggingUtil.debug(TAG, ".insertReceivedData DUPLICATE received data with correlationID " + receivedData.getCorrelationID());
                break;
        }
        return insertReceivedDataResponse;
    }

    /**
     * A null batch returns SUCCESS with nothing done, and an already processed correlation ID
     * returns DUPLICATE. Otherwise the session key is resolved, the batch is recorded, and its
     * children are inserted. The child statuses combine into one, and messages in the bpb context
     * get their to-do and fast-forward flags. An exception gives INCOMPLETE if it is
     * password-required, else FAIL with its message; the error object is kept only when it is of
     * the receiver's own error type.
     */
    public synchronized InsertReceivedDataResponse insertReceivedData(ReceivedData receivedData, boolean sendPush) throws BluePostBoxError {
        InsertReceivedDataResponse insertReceivedDataResponse = new InsertReceivedDataResponse();
        insertReceivedDataResponse.setStatus(InsertDataStatus.SUCCESS);
        insertReceivedDataResponse.setReceivedData(receivedData);
        if (receivedData == null) {
            return insertReceivedDataResponse;
        }

        if (ReceivedDataStore.getInstance().hasProcessed(receivedData.getCorrelationID())) {
            // Message received twice, return DUPLICATE status
            insertReceivedDataResponse.setStatus(InsertDataStatus.DUPLICATE);
            return insertReceivedDataResponse;
        }

        try {
            // An empty key is used when the batch has no session key and nothing in it is
            // encrypted.
            byte[] sessionKey = new byte[0];
            if (receivedData.getSessionKey() != null) {
                // Decrypt session key
                final String providerID = receivedData.getProviderID();
                final String clientID = receivedData.getClientID();
                final String encryptedSessionKey = receivedData.getSessionKey();
                sessionKey = decryptSessionKey(providerID, clientID, encryptedSessionKey);
                String encodedSessionKey = CryptoUtil.base64Encode(sessionKey);
                // The decrypted key replaces the encrypted one on the batch, base64-encoded,
                // before the batch is persisted.
                receivedData.setSessionKey(encodedSessionKey);
            } else if (containsEncryptedMessage(receivedData.getMessages()) || containsEncryptedAdditionalInfo(receivedData.getAdditionalInfos())) {
                sessionKey = getLocalSessionKey(receivedData);
            }

            final String topic = getResponseTopic().getName();
            receivedData.setTopic(topic);

            // The batch is persisted before its children; its id is then passed to the additional
            // info and node inserts.
            persistToReceivedDataTableIfNeeded(receivedData);

            // Messages, then additional infos, then nodes. An exception thrown outside the
            // per-item handling skips the remaining steps and lands in the catch below.
            InsertDataStatus messageInsertDataStatus = insertMessages(receivedData, receivedData.getMessages(), sessionKey, insertReceivedDataResponse.getConfirmations(), sendPush);
            InsertDataStatus additionalInfosInsertDataStatus = insertOrUpdateAdditionInfo(receivedData.getId(), receivedData.getSentDate(),
                    receivedData.getProviderID(), receivedData.getClientID(), receivedData.getAdditionalInfos(), sessionKey);
            insertNodes(receivedData.getId(), receivedData.getSentDate(), receivedData.getNodes());

            if (!CollectionUtils.isNullOrEmpty(receivedData.getMessages())) {
                for (Message message : receivedData.getMessages()) {
                    // Null entries left by deletions or failures are skipped.
                    if (message != null && message.isInBpbContext()) {
                        message.setHasOpenToDos(MessageRepository.getInstance().hasOpenToDo(message.getMessageID(), message.getProviderID()));
                        message.setHasToDos(MessageRepository.getInstance().hasToDo(message.getMessageID(), message.getProviderID()));
                        message.setHasFastForward(MessageRepository.getInstance().hasFastForward(message.getMessageID(), message.getProviderID()));
                    }
                }
            }

            InsertDataStatus receivedDataInsertStatus;
            // Precedence is INCOMPLETE, then COMPLETE_WITH_ERRORS, then SUCCESS; nodes do not
            // contribute to the status.
            if (messageInsertDataStatus == InsertDataStatus.INCOMPLETE || additionalInfosInsertDataStatus == InsertDataStatus.INCOMPLETE) {
                receivedDataInsertStatus = InsertDataStatus.INCOMPLETE;
            } else if (messageInsertDataStatus == InsertDataStatus.COMPLETE_WITH_ERRORS || additionalInfosInsertDataStatus == InsertDataStatus.COMPLETE_WITH_ERRORS) {
                receivedDataInsertStatus = InsertDataStatus.COMPLETE_WITH_ERRORS;
            } else {
                receivedDataInsertStatus = InsertDataStatus.SUCCESS;
            }

            insertReceivedDataResponse.setStatus(receivedDataInsertStatus);
        } catch (Exception e) {
            if (e instanceof BluePostBoxError) {
                insertReceivedDataResponse.setError((BluePostBoxError) e);
            }

            if (BluePostBoxError.isPasswordRequiredError(e)) {
                insertReceivedDataResponse.setStatus(InsertDataStatus.INCOMPLETE);
            } else {
                insertReceivedDataResponse.setStatus(InsertDataStatus.FAIL);
                insertReceivedDataResponse.setMessage(e.getMessage());
            }

            LoggingUtil.error(TAG, ".insertReceivedData error " + e.getMessage(), e);
        }
        return insertReceivedDataResponse;
    }

    /**
     * Parses the JSON into a Segment with Gson, stamps it with the raw topic and the current time,
     * and stores it.
     */
    protected synchronized Segment insertSegment(String jsonSegment, String rawTopicParam) {
        Gson gson = new Gson();
        Segment segment = gson.fromJson(jsonSegment, Segment.class);
        segment.setTopic(rawTopicParam);
        segment.setReceivedDate(System.currentTimeMillis());
        SegmentDao.getInstance().insert(segment);
        return segment;
    }

    /**
     * A plain substring test: any content containing "segmented" anywhere counts as a segment, and
     * the content must not be null.
     */
    boolean isSegment(String content) {
        LoggingUtil.debug(TAG, ".isSegment entered ");
        return content.contains("segmented");
    }
}
