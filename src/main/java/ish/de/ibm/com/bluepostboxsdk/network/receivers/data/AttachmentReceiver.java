/*
 * Turns attachment responses into stored attachments, whether they arrive whole or split into
 * segments, and reports each one to the bridge that owns its message. processAttachmentResponse
 * queues one keyed task per message id, and the task calls processAttachmentMessage. A segment is
 * stored, and once its group is complete the full response is rebuilt and handled; a whole
 * response is handled at once. Both paths reject blacklisted or failed responses and drop the
 * unprocessed-message record, except on a password-required error, where the record is kept.
 * onReceiveResult sends plain attachments to BluePostBoxBridge and photo-context ones to
 * SubmissionBridge.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubmissionBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEAttachmentResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentUnifier;
import ish.de.ibm.com.bluepostboxsdk.database.unprocessedmessages.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAttachmentResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AttachmentReceiver extends BaseDataReceiver
{
  private static final String TAG = AttachmentReceiver.class.getSimpleName();

  /**
   * Handles a whole response that the caller has already blacklist-checked, and a bad return code
   * throws before anything is stored. The unprocessed record is deleted on success and on every
   * error except password-required, so only that error leaves the record in place.
   */
  private Attachment insertAttachmentData(BoAttachmentResponse bo, long messageId)
  {
    if (!isReturnCodeOk(bo.getReturnCode()))
    {
      throw BluePostBoxError.serverError(bo.getReturnMessage(), bo.getReturnCode());
    }

    try
    {
      Attachment attachment = insertAttachmentContent(bo);
      UnprocessedMessageDao.getInstance().deleteById(messageId);

      return attachment;
    }
    catch (Exception e)
    {
      if (!BluePostBoxError.isPasswordRequiredError(e))
      {
        UnprocessedMessageDao.getInstance().deleteById(messageId);
      }

      throw e;
    }
  }

  /**
   * Stores one segment. When isComplete reports the whole group present, the group is unified into
   * a single message and handled like a whole response. Returns null while segments are still
   * missing, so the caller has nothing to report yet.
   */
  private Attachment insertAttachmentSegment(Segment segment, long messageId)
  {
    Attachment attachment = null;

    SegmentDao.getInstance().insert(segment);

    if (SegmentDao.getInstance().isComplete(segment.getGroupID()))
    {
      UnprocessedMessage unprocessedMessage = SegmentUnifier.getInstance().unifyByGroupId(segment.getGroupID());
      LoggingUtil.info(TAG, "All segments from group id: " + segment.getGroupID() + " are received. Process message ");

      // Segments under the response's correlation ID are cleared before the blacklist and
      // return-code checks, so a rejected reply does not leave them behind.
      BoAttachmentResponse bo = deserializeJsonMessage(unprocessedMessage.getMessage(), BoAttachmentResponse.class);
      SegmentDao.getInstance().deleteByGroupId(bo.getCorrelationID());

      checkBlackList(bo);

      if (!isReturnCodeOk(bo.getReturnCode()))
      {
        throw BluePostBoxError.serverError(bo.getReturnMessage(), bo.getReturnCode());
      }

      try
      {
        attachment = insertAttachmentContent(bo);
        SegmentDao.getInstance().deleteByGroupId(segment.getGroupID());
        UnprocessedMessageDao.getInstance().deleteById(messageId);
      }
      catch(Exception e)
      {
        // Any error other than password-required discards the whole group and the unprocessed
        // record. On password-required only deleteLatestByGroupId runs and the record is kept.
        if (!BluePostBoxError.isPasswordRequiredError(e))
        {
          SegmentDao.getInstance().deleteByGroupId(segment.getGroupID());
          UnprocessedMessageDao.getInstance().deleteById(messageId);
        }
        else
        {
          SegmentDao.getInstance().deleteLatestByGroupId(segment.getGroupID());
        }

        throw e;
      }
    }
    else
    {
      // not complete yet
      UnprocessedMessageDao.getInstance().deleteById(messageId);
    }

    LoggingUtil.debug(TAG, ".processAttachmentResponse() success");

    return attachment;
  }

  /**
   * Synchronized on the receiver, so segment inserts and completeness checks from concurrent tasks
   * do not interleave. Before storing, the segment's topic is set to this receiver's response
   * topic name.
   */
  private synchronized Attachment processAttachmentMessage(String messageJson, long messageId)
  {
    Attachment attachment;

    if (isSegment(messageJson))
    {
      Segment segment = new Gson().fromJson(messageJson, Segment.class);
      segment.setTopic(getResponseTopic().getName());

      attachment = insertAttachmentSegment(segment, messageId);
    }
    else
    {
      BoAttachmentResponse bo = deserializeJsonMessage(messageJson, BoAttachmentResponse.class);
      SegmentDao.getInstance().deleteByGroupId(bo.getCorrelationID());

      checkBlackList(bo);

      attachment = insertAttachmentData(bo, messageId);
    }

    return attachment;
  }

  @Override
  protected Topic getResponseTopic()
  {
    return TopicFactory.getGetAttachmentTopic_Response();
  }

  public synchronized void processAttachmentResponse(final String messageJson, final long messageId)
  {
    LoggingUtil.info(TAG, ".processAttachmentResponse() ENTERED FOR messageID " + messageId);

    // The key joins a fixed prefix with the message id. If a task under that key is already known,
    // the call returns without queuing a second task for the same message.
    final String key = StrUtils.getString("a_p_m_", messageId);
    if (BluePostBoxTask.containsTask(key))
    {
      LoggingUtil.info(TAG, ".processAttachmentResponse() already in QUEUE for " + key);
      return;
    }

    new BluePostBoxTask<BoAttachmentResponse.ProcessAttachmentResponse>(key, new IBEAttachmentResponse()
    {
      public BoAttachmentResponse.ProcessAttachmentResponse processAttachment()
      {
        BoAttachmentResponse.ProcessAttachmentResponse response = null;
        Attachment attachment = processAttachmentMessage(messageJson, messageId);
        if (attachment != null)
        {
          Message message = MessageRepository.getInstance().findById(attachment.getMessageID());
          // A photo-context message is answered with the photo linked to the attachment and a null
          // attachment; any other message gets the attachment and a null photo. onReceiveResult
          // uses this split to pick the bridge.
          if (message.isInPhotoContext())
          {
            Photo photo = SubmissionDatabase.getInstance().getPhotoByAttachmentId(attachment.getId());
            response = new BoAttachmentResponse.ProcessAttachmentResponse(null, photo);
          }
          else
          {
            response = new BoAttachmentResponse.ProcessAttachmentResponse(attachment, null);
          }
        }

        return response;
      }

      @Override
      public Object executeInBackground() throws Exception
      {
        return processAttachment();
      }

      @Override
      public void onReceiveResult(BluePostBoxTaskResponse<BoAttachmentResponse.ProcessAttachmentResponse> taskResponse)
      {
        if (taskResponse != null && taskResponse.getBody() != null)
        {
          if (taskResponse.getBody().getReceivedAttachment() != null)
          {
            BluePostBoxBridge.getInstance().onAttachmentResponseReceived(taskResponse);
          }
          else
          {
            SubmissionBridge.getInstance().onAttachmentResponseReceived(taskResponse);
          }
        }
      }
    }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
  }

  @Override
  public void processIncomingMessage(final String messageJson, final long messageId)
  {
    processAttachmentResponse(messageJson, messageId);
  }

  @Override
  protected boolean processIncomingMessagesViaUnprocessed()
  {
    return true;
  }
}
