/*
 * Handles the archive data response on the thread pool by parsing the message, marking it
 * processed and deleting the segments stored under its correlation ID. It then leaves the
 * temporary response topic and raises a server error with the returned message and code if the
 * return code is not OK. The result callback does nothing, so that error is not passed on.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.archiveData;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoArchiveDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;

public class ArchiveDataReceiver extends AbstractReceiver {

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getArchiveData_Response();
    }

    @Override
    public void processIncomingMessage(final String message, final long messageId) {

        BluePostBoxTask<Void> task = new BluePostBoxTask<>("", new IBackgroundExecutor<Void>() {
            @Override
            public Object executeInBackground() {
                final BoArchiveDataResponse response = deserializeJsonMessage(message, BoArchiveDataResponse.class);
                // The cleanup runs before the return code check, so the message is marked
                // processed, its segments are removed and the topic is left even when the server
                // reports an error.
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                SegmentDao.getInstance().deleteByGroupId(response.getCorrelationID());
                MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.ArchiveDataResponse);

                if (!isReturnCodeOk(response.getReturnCode())) {
                    throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
                }
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Void> result) {

            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }
}
