/*
 * Serves as the base of a chain of receivers, where each one compares an incoming topic name with
 * its own response topic and passes topics that do not match to the next receiver. A matching
 * message is either handled directly with message ID -1 or, for receivers that opt in, saved
 * through the unprocessed message store, which calls back into processUnprocessedMessage with a
 * stored ID. Subclasses get helpers for JSON parsing, return code checks, session key decryption
 * and received-data records keyed by correlation ID, which are used to detect duplicates.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.base;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.d.address.AddressTable;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.ReceivedDataStore;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Address;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.network.IIncomingMessageReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoBaseResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.security.interfaces.RSAPrivateKey;

public abstract class AbstractReceiver implements IIncomingMessageReceiver {

    protected static final int RETURN_CODE_OK = 0;
    private static final String TAG = AbstractReceiver.class.getSimpleName();
    /**
     * Next receiver in the chain; when it is null, topics that no receiver matches are dropped
     * without notice.
     */
    private AbstractReceiver nextProcessor;

    /**
     * Links the sender address to the received-data row by its ID, cast to int, and skips a null
     * sender.
     */
    private synchronized void insertAddress(long receivedDataId, Address sender) {
        if (sender != null) {
            sender.setReceivedDataID((int) receivedDataId);
            AddressTable.getInstance().insert(sender);
        }
    }

    /**
     * 1203 is the return code that signals the server has already handled the request.
     */
    protected static boolean isReturnCodeAlreadyProcessed(int returnCode) {
        return (returnCode == 1203);
    }

    protected static boolean isReturnCodeOk(int returnCode) {
        return (returnCode == RETURN_CODE_OK);
    }

    protected void checkBlackList(BoBaseResponse response) {
        NetworkUtils.checkBlackList(response);
    }

    /**
     * Looks up the private key by sender ID and invitation code, then decrypts the base64 session
     * key with it.
     */
    protected byte[] decryptSessionKey(String senderId, String invitationCode, String base64EncodedSessionKey) {
        RSAPrivateKey privateKey = KeyManager.getInstance().getPrivateKey(senderId, invitationCode, null);
        return CryptoManager.getInstance().decryptBytesWithPrivateKey(base64EncodedSessionKey, privateKey);
    }

    protected <T extends BoBaseResponse> T deserializeJsonMessage(String message, Class<T> responseClass) {
        Gson gson = new Gson();
        T response = gson.fromJson(message, responseClass);
        return response;
    }

    protected abstract Topic getResponseTopic();

    protected boolean isReceivedDataByCorrelationIdAlreadyProcessed(String correlationID) {
        boolean isDuplicated = ReceivedDataStore.getInstance().hasProcessed(correlationID);
        LoggingUtil.debug(TAG, StrUtils.getString(".isReceivedDataByCorrelationIdAlreadyProcessed() for correlationID", correlationID, " IS DUPLICATED:", isDuplicated));
        return isDuplicated;
    }

    /**
     * Does nothing for receivers that do not use the unprocessed store or when the result is null;
     * otherwise it marks the message on success and on every error except password-required.
     */
    protected void markIncomingMessageAsProcessedIfNeeded(BluePostBoxTaskResponse result, long messageId) {
        if (!processIncomingMessagesViaUnprocessed() || result == null) return;
        if (result.getError() == null || !BluePostBoxError.isPasswordRequiredError(result.getError())) {
            UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
        }
    }

    protected void markReceivedDataByCorrelationIdAsProcessed(String correlationID) {
        ReceivedDataStore.getInstance().markProcessed(correlationID);
    }

    /**
     * Inserts a row marked completely processed without first checking for an existing one, unlike
     * persistToReceivedDataTableIfNeeded.
     */
    protected void persistToReceivedDataTableAsCompletedByCorrelationID(String correlationID) {
        ReceivedData data = new ReceivedData();
        data.setCorrelationID(correlationID);
        data.setTopic(getResponseTopic().getName());
        data.setCompletelyProcessed(true);

        ReceivedDataStore.getInstance().insert(data);
    }

    /**
     * For an unknown correlation ID it inserts the row, writes back the new ID cast to int and
     * stores the sender address; for a known one it only copies the existing ID, so the sender is
     * not stored twice.
     */
    protected void persistToReceivedDataTableIfNeeded(ReceivedData data) {
        ReceivedData receivedData = ReceivedDataStore.getInstance().findByCorrelationId(data.getCorrelationID());

        if (receivedData == null) {
            long id = ReceivedDataStore.getInstance().insert(data);
            data.setId((int) id);
            insertAddress(data.getId(), data.getSender());
        } else {
            data.setId(receivedData.getId());
        }
    }

    protected void persistToReceivedDataTableIfNeededByCorrelationID(String correlationID) {
        ReceivedData data = new ReceivedData();
        data.setCorrelationID(correlationID);
        data.setTopic(getResponseTopic().getName());
        persistToReceivedDataTableIfNeeded(data);
    }

    /**
     * Entry point for live messages; -1 marks a message that was never saved to the unprocessed
     * store.
     */
    public void processIncomingMessage(String topicName, String message) {
        if (getResponseTopic().getName().equals(topicName)) {
            if (processIncomingMessagesViaUnprocessed()) {
                UnprocessedMessagesManager.getInstance().saveAndProcessIncomingMessage(getResponseTopic().getName(), message, this);
            } else {
                processIncomingMessage(message, -1L);
            }
        } else if (nextProcessor != null) {
            nextProcessor.processIncomingMessage(topicName, message);
        }
    }

    protected abstract boolean processIncomingMessagesViaUnprocessed();

    /**
     * Entry point used by the unprocessed store, with the same topic matching as the live path but
     * passing on the stored message ID.
     */
    public void processUnprocessedMessage(String topicName, String message, long messageId) {
        if (getResponseTopic().getName().equals(topicName)) {
            processIncomingMessage(message, messageId);
        } else if (nextProcessor != null) {
            nextProcessor.processUnprocessedMessage(topicName, message, messageId);
        }
    }

    public void setNextProcessor(AbstractReceiver nextProcessor) {
        this.nextProcessor = nextProcessor;
    }
}
