/*
 * Keeps incoming MQTT messages and provider-key-exchange correlation ids in local storage until
 * they are handled, and replays them later. An incoming message is saved and then handed to a
 * receiver on the message-arrived executor, and a handled message is deleted through
 * markMessageAsProcessed. Each tryTo method runs on the background executor under a fixed task
 * name. It skips the run when the SDK is not initialised or a task with that name is already known
 * to BluePostBoxTask, and it does nothing when the app key cannot be read. Stored entries under
 * the "providerKeysExchange" topic go to the key exchange, and all others go to the receivers
 * chain.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.IIncomingMessageReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.ReceiversChain;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.database.unprocessedmessages.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.LocalPasswordManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;

public class UnprocessedMessagesManager {

    private static String TAG = UnprocessedMessagesManager.class.getSimpleName();

    private static UnprocessedMessagesManager instance;

    /**
     * The constructor is private, so getInstance is the only way to obtain the shared manager.
     */
    private UnprocessedMessagesManager() {

    }

    public static synchronized UnprocessedMessagesManager getInstance() {
        if (instance == null) {
            instance = new UnprocessedMessagesManager();
        }

        return instance;
    }

    // Messages can only be processed once the app key is available
    private boolean canProcessMessage() {
        // The key bytes are discarded, because the call only serves as a probe. Any exception it
        // throws, whatever the cause, leaves the result false.
        boolean canProcess = false;
        try {
            LocalPasswordManager.getOrCreateInstance().getAppKeyBytes();
            canProcess = true;
        } catch (Exception e) {

        }

        return canProcess;
    }

    private void performProviderKeysExchange(UnprocessedMessage unprocessedMessage, boolean isRetry) {
        LoggingUtil.debug(TAG, ".performProviderKeysExchange() entered. MessageId :" + unprocessedMessage.getId() + " on topic: " + unprocessedMessage.getTopic());
        // A key-exchange entry stores the correlation id as its message text, as written by
        // saveProviderKeysExchangeMessage, so that text is used to find the registration status.
        RegistrationStatus registrationStatus = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(unprocessedMessage.getMessage());

        // Keys are sent only while the registration is waiting for the keys request. Otherwise the
        // step is just logged, and this method deletes nothing.
        if (registrationStatus.isWaitingForKeysRequest()) {
            RegisterManager.getInstance().sendKeys(registrationStatus, unprocessedMessage.getId(), isRetry);
        } else {
            LoggingUtil.debug(TAG, ".performProviderKeysExchange() Send keys not performed due to different registration status: " + registrationStatus.getRegistrationStep().toString());
        }
    }

    private long saveUnprocessedMessage(String topic, String message) {
        LoggingUtil.debug(TAG, ".saveUnprocessedMessage() entered");
        UnprocessedMessage unprocessedMessage = new UnprocessedMessage();
        unprocessedMessage.setTopic(topic);
        unprocessedMessage.setMessage(message);

        // Entries are deduplicated by topic and message text. A lookup result of -1 means no
        // match, so a new row is inserted and its id is returned; otherwise the existing id is
        // reused. For example, saving the same correlation id twice yields one row.
        long existingId = UnprocessedMessageDao.getInstance().findIdByTopicAndMessage(unprocessedMessage.getTopic(), unprocessedMessage.getMessage());

        return existingId == -1 ? UnprocessedMessageDao.getInstance().insert(unprocessedMessage) : existingId;
    }

    /**
     * The deletion runs asynchronously on the Android thread pool executor, so the row may still
     * exist when this method returns. The synchronized keyword covers only the scheduling.
     */
    public synchronized void markMessageAsProcessed(final long messageId) {
        final class DeleteUnprocessedMessageByIdTask implements IBackgroundExecutor {

            private long mId;

            DeleteUnprocessedMessageByIdTask(long id) {
                mId = id;
            }

            @Override
            public Object executeInBackground() throws Exception {
                UnprocessedMessageDao.getInstance().deleteById(mId);
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse bluePostBoxTaskResponse) {

            }
        }

        new BluePostBoxTask("", new DeleteUnprocessedMessageByIdTask(messageId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Saving and dispatch both run inside one task on the message-arrived executor. The receiver
     * therefore gets the stored row id, which it can later pass to markMessageAsProcessed. With a
     * null receiver the message is only stored.
     */
    public synchronized void saveAndProcessIncomingMessage(final String topic, final String message, final IIncomingMessageReceiver incomingMessageReceiver) {
        final class ProcessIncomingMessage implements IBackgroundExecutor {

            @Override
            public Object executeInBackground() {
                long messageId = saveUnprocessedMessage(topic, message);
                if (incomingMessageReceiver != null) {
                    incomingMessageReceiver.processIncomingMessage(message, messageId);
                }

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse bluePostBoxTaskResponse) {

            }
        }

        new BluePostBoxTask("", new ProcessIncomingMessage()).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }


    public synchronized void saveProviderKeysExchangeMessage(final String correlationId) {
        final class ProviderKeysExchangeTask implements IBackgroundExecutor {

            @Override
            public Object executeInBackground() throws Exception {

                // The correlation id is stored as the message text under the fixed topic that both
                // tryTo methods search for.
                saveUnprocessedMessage("providerKeysExchange", correlationId);

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse bluePostBoxTaskResponse) {

            }
        }
        new BluePostBoxTask("", new ProviderKeysExchangeTask()).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }

    public synchronized void tryToPerformProviderKeysExchange() {
        LoggingUtil.debug(TAG, ".tryToPerformProviderKeysExchange() entered");

        final class TryToPerformProviderKeysExchangeTask implements IBackgroundExecutor {

            @Override
            public Object executeInBackground() throws Exception {

                if (!canProcessMessage()) {
                    LoggingUtil.debug(TAG, ".tryToPerformProviderKeysExchange() processing conditions not met");
                } else {

                    // Only key-exchange entries are loaded here. Each is passed to sendKeys with
                    // isRetry false, whereas the full replay in tryToProcessUnprocessedMessages
                    // passes true.
                    List<UnprocessedMessage> providerKeysExchangeMessages = UnprocessedMessageDao.getInstance().findByTopic("providerKeysExchange");

                    LoggingUtil.debug(TAG, ".tryToPerformProviderKeysExchange() try to process nr of messages:" + providerKeysExchangeMessages.size());

                    for (UnprocessedMessage unprocessedMessage : providerKeysExchangeMessages) {
                        performProviderKeysExchange(unprocessedMessage, false);
                    }
                }

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse bluePostBoxTaskResponse) {

            }
        }
        // The task name works as a guard, so a call made while a task with that name is registered
        // starts no second run.
        if (BpbConfig.isSdkInitialised() && !BluePostBoxTask.containsTask("action_provider_keys_exchange")) {
            new BluePostBoxTask("action_provider_keys_exchange", new TryToPerformProviderKeysExchangeTask()).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
        }
    }

    public synchronized void tryToProcessUnprocessedMessages() {
        LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() entered");

        final class TryToProcessUnprocessedMessagesTask implements IBackgroundExecutor {

            @Override
            public Object executeInBackground() {

                if (!canProcessMessage()) {
                    LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() processing conditions not met");
                } else {
                    List<UnprocessedMessage> unprocessedMessages = UnprocessedMessageDao.getInstance().findAll();

                    LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() try to process nr of messages:" + unprocessedMessages.size());

                    for (UnprocessedMessage unprocessedMessage : unprocessedMessages) {
                        LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() start processing messageId :" + unprocessedMessage.getId() + " on topic: " + unprocessedMessage.getTopic());
                        // Key-exchange entries are routed by topic before the general replay, so
                        // they never reach the receivers chain.
                        if (unprocessedMessage.getTopic().equals("providerKeysExchange")) {
                            performProviderKeysExchange(unprocessedMessage, true);
                        } else {
                            // Every other entry is replayed through the head of the receivers
                            // chain with its stored id, which lets the receiver mark it as
                            // processed.
                            ReceiversChain.getInstance().getReceiversChain().processUnprocessedMessage(unprocessedMessage.getTopic(), unprocessedMessage.getMessage(), unprocessedMessage.getId());
                        }
                    }
                }

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse bluePostBoxTaskResponse) {

            }
        }

        // This uses the same guard pattern as the key exchange, under its own task name, so the
        // two background runs can be scheduled independently.
        if (BpbConfig.isSdkInitialised() && !BluePostBoxTask.containsTask("a_p_unprocessed_m")) {
            new BluePostBoxTask("a_p_unprocessed_m", new TryToProcessUnprocessedMessagesTask()).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
        }
    }
}
