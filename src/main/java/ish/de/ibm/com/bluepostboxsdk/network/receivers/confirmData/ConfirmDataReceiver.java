/*
 * Handles the server's reply to a confirm-data request on a pooled thread. The task parses the
 * reply, marks its unprocessed-message record done, deletes the segments stored under its
 * correlation ID and leaves the temporary response topic. Only after that does it check the return
 * code, and a bad code raises a server error inside the task. onReceiveResult does nothing, so no
 * result is passed on.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.confirmData;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoConfirmDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;

public class ConfirmDataReceiver extends AbstractReceiver
{
  @Override
  protected Topic getResponseTopic()
  {
    return TopicFactory.getConfirmData_Response();
  }

  @Override
  public void processIncomingMessage(final String messageJson, final long messageId)
  {
    // Runs on AsyncTask.THREAD_POOL_EXECUTOR, not on the BluePostBoxTask.BACKGROUND_EXECUTOR that
    // the data receivers use.
    new BluePostBoxTask<BoConfirmDataResponse>("", new IBackgroundExecutor()
    {
      @Override
      public Object executeInBackground()
      {
        BoConfirmDataResponse responseBody = deserializeJsonMessage(messageJson, BoConfirmDataResponse.class);

        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);

        SegmentDao.getInstance().deleteByGroupId(responseBody.getCorrelationID());
        MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.ConfirmDataResponse);

        // The cleanup above runs before this check, so a failing reply still clears its segments,
        // its subscription and its pending record.
        if (!isReturnCodeOk(responseBody.getReturnCode()))
        {
          throw BluePostBoxError.serverError(responseBody.getReturnMessage(), responseBody.getReturnCode());
        }

        return null;
      }

      @Override
      public void onReceiveResult(BluePostBoxTaskResponse taskResponse)
      {
        // no result
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected boolean processIncomingMessagesViaUnprocessed()
  {
    return true;
  }
}
