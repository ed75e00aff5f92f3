/*
 * Stores messages that could not be published, keyed by topic and message text, and publishes them
 * again later. Saving skips a topic-and-message pair that is already stored.
 * tryToPublishUnpublishedMessages starts a single named background task. While MQTT is connected,
 * that task publishes each stored message in list order, with a two-second pause after each one. A
 * stored message is removed only through markMessageAsPublished.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;

public class UnpublishedMessageManager {

    private static String TAG = UnpublishedMessageManager.class.getSimpleName();

    private static UnpublishedMessageManager instance;

    private static final int WAIT_TIME_FOR_PUBLISH = 2000; //2 seconds

    public static synchronized UnpublishedMessageManager getInstance() {
        if (instance == null) {
            instance = new UnpublishedMessageManager();
        }

        return instance;
    }

    public void markMessageAsPublished(UnpublishedMessage unprocessedMessage){
        // Removes the given stored message from the same store that saveUnpublishedMessage writes
        // to.
        UnprocessedMessageDao.getInstance().deleteById(unprocessedMessage);
    }

    public void saveUnpublishedMessage(String topic, String message, int qos) {
        LoggingUtil.debug(TAG, ".saveUnpublishedMessage() entered");
        // A pair that already exists is only logged, so the qos passed on a second save is not
        // kept.
        if(!UnprocessedMessageDao.getInstance().exists(topic, message)){
            UnpublishedMessage unprocessedMessage = new UnpublishedMessage();
            unprocessedMessage.setTopic(topic);
            unprocessedMessage.setMessage(message);
            unprocessedMessage.setQos(qos);

            UnprocessedMessageDao.getInstance().insert(unprocessedMessage) ;
        } else {
            LoggingUtil.warn(TAG, ".saveUnpublishedMessage() MESSAGE ALREADY EXISTS");
        }
    }


    public void tryToPublishUnpublishedMessages() {
        LoggingUtil.debug(TAG, ".tryToPublishUnpublishedMessages() entered");

        final class TryToPublishUnpublishedMessagesTask implements IBackgroundExecutor {

            @Override
            public Object executeInBackground() throws Exception {

                // The connection is checked again inside the task, because it can change between
                // scheduling and running. If the client is disconnected, nothing is published and
                // the stored messages stay as they are.
                if (MqttManager.getInstance().isMqttConnected()) {
                    List<UnpublishedMessage> unpublishedMessages = UnprocessedMessageDao.getInstance().findAll();

                    LoggingUtil.debug(TAG, ".tryToPublishUnpublishedMessages() try to publish nr of messages:" + unpublishedMessages.size());

                    // This loop deletes nothing itself, so each message stays stored unless
                    // markMessageAsPublished is called for it.
                    for (UnpublishedMessage message : unpublishedMessages) {
                        LoggingUtil.debug(TAG, ".messages() start processing messageId :" + message.getId() + " on topic: " + message.getTopic());

                        PublishManager.getInstance().publishToTopic(message);
                        //wait 2 secs before publishing the next message
                        try {
                            // The pause makes a run take about two seconds per message; for
                            // example, five stored messages hold the background task for about ten
                            // seconds. An exception from the sleep is only logged, and the loop
                            // goes on.
                            Thread.sleep(WAIT_TIME_FOR_PUBLISH);
                        } catch (Exception e) {
                            LoggingUtil.error(TAG, ".tryToPublishUnpublishedMessages exception occurred; message: " + e.getMessage());
                        }
                    }
                }

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse bluePostBoxTaskResponse) {

            }
        }
        // A task is scheduled only when the SDK is initialised, no task named
        // a_publish_unpublished_m is already known, and MQTT is connected at call time.
        if (BpbConfig.isSdkInitialised() && !BluePostBoxTask.containsTask("a_publish_unpublished_m") && MqttManager.getInstance().isMqttConnected()) {
            new BluePostBoxTask("a_publish_unpublished_m", new TryToPublishUnpublishedMessagesTask()).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
        }
    }

}
