/*
 * Handles the server's reply to an app deactivation request. It drops stored segments for the
 * reply's correlation ID, turns a nonzero return code into a server error and always unsubscribes
 * from the temporary reply topic. The outcome, error or success, goes to the base receiver to mark
 * the stored incoming message.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.deactivateApp;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeactivateAppResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;

public class DeactivateAppReceiver extends AbstractReceiver {
    /**
     * Segments are removed before the return code is checked, so they are dropped on success and
     * on a server error alike.
     */
    private void processDeactivateAppMessage(String msgPayload) {
        BoDeactivateAppResponse response = deserializeJsonMessage(msgPayload, BoDeactivateAppResponse.class);

        // Drop stored segments belonging to this correlation ID
        SegmentDao.getInstance().deleteByGroupId(response.getCorrelationID());

        // Any nonzero return code becomes a server error carrying the server's message and code,
        // thrown out of the background step.
        if (response.getReturnCode() != 0)
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getDeactivateAppTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String msgPayload, final long messageID) {
        // The task is created with an empty ID and runs on Android's shared AsyncTask thread pool
        // executor.
        new BluePostBoxTask<>("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                try {
                    processDeactivateAppMessage(msgPayload);
                } finally {
                    // Runs whether or not processing threw, so a server error does not leave the
                    // temporary topic subscribed.
                    MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.DeactivateAppResponse);
                }

                // No result body is needed; only success or a thrown error matters to the
                // callback.
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Called for either outcome; the base class decides from the response whether the
                // stored message is marked processed.
                markIncomingMessageAsProcessedIfNeeded(response, messageID);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        // Returns true, so messageID refers to a stored incoming message that onReceiveResult can
        // mark.
        return true;
    }
}
