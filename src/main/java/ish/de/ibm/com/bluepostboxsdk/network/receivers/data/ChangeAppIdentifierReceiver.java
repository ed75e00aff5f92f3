/*
 * Finishes a change-app-identifier exchange when the server replies. The background task first
 * clears the in-progress flag in shared preferences and leaves the temporary response topic. It
 * then parses the reply, checks the blacklist and accepts only return code 0, throwing a server
 * error for any other code. When there is a result body, the incoming message is marked processed
 * if needed and the body is handed to RegisterManager.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEChangeAppIdentifierResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoChangeAppIdentifierResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * Handle the incomming notification message for the topic
 *
 */
public class ChangeAppIdentifierReceiver extends AbstractReceiver
{
  private static final String TAG = ChangeAppIdentifierReceiver.class.getSimpleName();

  private BoChangeAppIdentifierResponse processChangeAppIdentifierResponse(String responseJson)
  {
    BoChangeAppIdentifierResponse bo = deserializeJsonMessage(responseJson, BoChangeAppIdentifierResponse.class);

    checkBlackList(bo);

    // Only 0 counts as success here, instead of the isReturnCodeOk check that other receivers use;
    // every other code throws.
    switch (bo.getReturnCode())
    {
      case 0:
        LoggingUtil.debug(TAG, ".processChangeAppIdentifierResponse() success");
        break;
      default:
        throw BluePostBoxError.serverError(bo.getReturnMessage(), bo.getReturnCode());
    }

    return bo;
  }

  /**
   * Synchronized on the receiver, so only one task is created at a time; the task itself runs on
   * BluePostBoxTask.BACKGROUND_EXECUTOR.
   */
  private synchronized void processChangeAppIdentifierResponse(final String responseJson,
          final long incomingMessageId)
  {
    new BluePostBoxTask<BoChangeAppIdentifierResponse>("", new IBEChangeAppIdentifierResponse()
    {
      public BoChangeAppIdentifierResponse processInBackground()
      {
        // The flag and the subscription are cleared before parsing, so they are reset even when
        // the reply is malformed, blacklisted or carries an error code.
        SharedPreferencesUtil.getInstance().removeIsChangeAppIdentifierInProgress();

        MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.ChangeAppIdentifierResponse);

        return processChangeAppIdentifierResponse(responseJson);
      }

      @Override
      public Object executeInBackground() throws Exception
      {
        return processInBackground();
      }

      @Override
      public void onReceiveResult(BluePostBoxTaskResponse<BoChangeAppIdentifierResponse> taskResponse)
      {
        // Marking happens here, after the work is done, because
        // processIncomingMessagesViaUnprocessed answers false for this receiver.
        if (taskResponse != null && taskResponse.getBody() != null)
        {
          markIncomingMessageAsProcessedIfNeeded(taskResponse, incomingMessageId);
          RegisterManager.getInstance().onChangeAppIdentifierResponseReceived(taskResponse.getBody());
        }
      }
    }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
  }

  @Override
  protected Topic getResponseTopic()
  {
    return TopicFactory.getChangeAppIdentifierTopic_Response();
  }

  @Override
  public void processIncomingMessage(String responseJson, long messageId)
  {
    processChangeAppIdentifierResponse(responseJson, messageId);
  }

  @Override
  protected boolean processIncomingMessagesViaUnprocessed()
  {
    return false;
  }
}
