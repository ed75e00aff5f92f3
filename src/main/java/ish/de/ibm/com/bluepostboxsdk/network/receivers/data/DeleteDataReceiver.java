/*
 * Handles replies on the delete-data response topic with a background task. The task parses the
 * JSON, marks the incoming message as processed, drops stored segments under the reply's
 * correlation ID and unsubscribes from the temporary delete-data topic. Only after that cleanup
 * does it check the return code and throw a server error. A failing reply therefore still ends the
 * subscription and leaves no segments behind.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeleteDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;

public class DeleteDataReceiver extends AbstractReceiver {

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getDeleteDataTopic_Response();
    }

    @Override
    public void processIncomingMessage(String message, long messageId) {
        // The task ID here is an empty string, while the other receivers build one from the
        // message ID, and no containsTask check is made before starting it.
        new BluePostBoxTask("", new IBackgroundExecutor() {

            @Override
            public Object executeInBackground() {
                BoDeleteDataResponse deleteDataResponse = deserializeJsonMessage(message, BoDeleteDataResponse.class);
                // The message is marked processed before the return code is checked, so the
                // marking also happens for replies that end in a server error.
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);

                SegmentDao.getInstance().deleteByGroupId(deleteDataResponse.getCorrelationID());
                MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.DeleteDataResponse);
                if (!isReturnCodeOk(deleteDataResponse.getReturnCode())) {
                    throw BluePostBoxError.serverError(deleteDataResponse.getReturnMessage(), deleteDataResponse.getReturnCode());
                }
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse taskResponse) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }
}
