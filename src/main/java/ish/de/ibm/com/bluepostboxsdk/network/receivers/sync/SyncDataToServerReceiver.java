/*
 * Handles the server's reply to a sync-data upload on a pooled background thread. The task
 * deserializes the JSON reply, marks the stored incoming message as processed, deletes the
 * segments grouped under the reply's correlation ID and leaves the temporary response topic. Only
 * after that does it check the return code. A bad code therefore still leaves the message marked
 * processed and those segments deleted.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.sync;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncDataToServerResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;

public class SyncDataToServerReceiver extends AbstractReceiver {

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getSyncDataToServerResponseTopic();
    }

    @Override
    public void processIncomingMessage(final String message, final long messageId) {
        // The task name is empty and it runs on AsyncTask.THREAD_POOL_EXECUTOR, not on
        // BluePostBoxTask.BACKGROUND_EXECUTOR like the other sync receivers. Its result callback
        // is empty, so an error thrown below is not acted on in this class.
        new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                BoSyncDataToServerResponse response = deserializeJsonMessage(message, BoSyncDataToServerResponse.class);
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                SegmentDao.getInstance().deleteByGroupId(response.getCorrelationID());
                MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.SyncDataToServerResponse);
                if (!isReturnCodeOk(response.getReturnCode())) {
                    throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
                }
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * True here, unlike SynchronizeReceiver. The task above pairs this with markMessageAsProcessed
     * for the given messageId.
     */
    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }
}
