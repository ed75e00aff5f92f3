/*
 * Settles the server's replies to client-send-data uploads. processClientSendDataMessage handles
 * each parsed reply on the background executor. A code that is neither OK nor already-processed
 * marks the matching submission failed or corrupt, marks the received data processed and throws.
 * Otherwise the correlation ID is offered in turn to submission uploads, custom medical-record
 * nodes and generic pending uploads, with discussed topics as the fallback. The matching handler
 * swaps client message and attachment IDs for server IDs where needed and clears stored segments.
 * onReceiveResult reports errors and finished submission uploads to SubmissionBridge.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import ish.de.ibm.com.bluepostboxsdk.bridge.LateUploadBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubmissionBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEClientSendDataResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.database.node.MedicalRecordRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.pendingupload.PendingUploadItemDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfoDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.BoClientSendDataAttachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.BoClientSendDataMessage;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.SubmissionUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;

public class ClientSendDataReceiver extends AbstractReceiver
{
  private static final String TAG = ClientSendDataReceiver.class.getSimpleName();

  /**
   * Matches the correlation ID against the reference key of a medical-record node. On a match, the
   * node's sent-status detail, if it exists, is set to the string form of SentStatus.Sent. The
   * segments for the ID are deleted even when no detail exists, and true is returned.
   */
  private boolean handleCustomMedicalRecordUploadResponse(String correlationID)
  {
    Node node = MedicalRecordRepository.getInstance().getNodeByReferenceKey(correlationID);
    if (node != null)
    {
      NodeDetail nodeDetail = NodeDetailDao.getInstance().getSentStatus(node.getId());
      if (nodeDetail != null)
      {
        nodeDetail.setValue(String.valueOf(SentStatus.Sent));
        NodeDetailDao.getInstance().updateDetail(nodeDetail);
      }

      SegmentDao.getInstance().deleteByGroupId(correlationID);

      LoggingUtil.debug(TAG, ".handleCustomMedicalRecordUploadResponse TRUE for correlationID " + correlationID);

      return true;
    }

    return false;
  }

  /**
   * Applies only when pending upload items exist for the correlation ID. Server IDs are copied in
   * first and the pending items and segments are removed afterward, so a false result leaves every
   * table untouched.
   */
  private boolean handleGenericBpbDataUploadResponse(BoClientSendDataResponse bo)
  {
    LoggingUtil.debug(TAG, ".handleGenericBpbDataUploadResponse ENTERED for correlationID "
            + bo.getCorrelationID());

    PendingUploadItemDao pendingUploadItemDao = new PendingUploadItemDao();
    if (pendingUploadItemDao.countByCorrelationId(bo.getCorrelationID()) > 0)
    {
      updateMessageAndAttachmentsIDs(bo);

      pendingUploadItemDao.deleteByCorrelationId(bo.getCorrelationID());
      SegmentDao.getInstance().deleteByGroupId(bo.getCorrelationID());

      LoggingUtil.debug(TAG, ".handleGenericBpbDataUploadResponse TRUE");

      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns null when no upload submission has this correlation ID, which lets the caller try the
   * other handlers. An unsent submission is marked sent. A sent one that still needs its late
   * upload has its prefixed segment group cleared, its node detail updated and its flag reset on
   * this object, and LateUploadBridge is asked to complete. ID updates then run for any matched
   * submission.
   */
  private Submission handleSubmissionUploadResponse(BoClientSendDataResponse bo)
  {
    SubmissionRepository submissionRepository = new SubmissionRepository();
    Submission submission = submissionRepository.getUploadSubmission(bo.getCorrelationID());
    if (submission == null)
    {
      return null;
    }

    if (!submission.isSent())
    {
      submission = SubmissionUploadHandler.newInstance(submission, false).markSubmissionAsSent();
      bo.setClientSendDataContext(BoClientSendDataResponse.ClientSendDataContext.SubmissionUpload);
    }
    else if (submission.isLateUploadRequired())
    {
      SegmentDao.getInstance().deleteByGroupId("lu_" + bo.getCorrelationID());

      NodeDetailDao.getInstance().updateLateUploadRequired(submission.getId());
      submission.setLateUploadRequired(false);

      LateUploadBridge.getInstance().completeLateUploadIfDone();

      bo.setClientSendDataContext(BoClientSendDataResponse.ClientSendDataContext.SubmissionLateUpload);
    }

    updateMessageAndAttachmentsIDs(bo);

    // Each migrated reply clears its own segments. Migration is marked complete once
    // hasSegmentsForGroupIds reports false for all submission IDs.
    if (submission.isMigrated() && !SubmissionMigrator.getInstance().isMigrationComplete())
    {
      // The context set here overwrites any context set above, so a migrated submission is
      // reported as SubmissionMigrated even if it was just marked sent.
      SegmentDao.getInstance().deleteByGroupId(bo.getCorrelationID());

      final List<String> submissionIDs = SubmissionDatabase.getInstance().getSubmissionIds();
      if (!SegmentDao.getInstance().hasSegmentsForGroupIds(submissionIDs))
      {
        SubmissionMigrator.getInstance().markMigrationComplete();
      }

      bo.setClientSendDataContext(BoClientSendDataResponse.ClientSendDataContext.SubmissionMigrated);
    }

    return submission;
  }

  /**
   * Does nothing unless an upload submission matches the correlation ID. Return code 14 marks the
   * sending corrupt and any other code marks it failed; for example, code 3 takes the failed path.
   * The segments are deleted in both cases.
   */
  private void markSubmissionAsFailedOrCorrupt(BoClientSendDataResponse bo)
  {
    if (new SubmissionRepository().getUploadSubmission(bo.getCorrelationID()) == null)
    {
      return;
    }

    if (bo.getReturnCode() == 14)
    {
      NodeDatabase.getInstance().markSendingAsCorrupt(bo.getCorrelationID());
    }
    else
    {
      NodeDatabase.getInstance().markSendingAsFailed(bo.getCorrelationID());
    }

    SegmentDao.getInstance().deleteByGroupId(bo.getCorrelationID());
  }

  private synchronized BoClientSendDataResponse processClientSendDataMessage(BoClientSendDataResponse bo)
  {
    // Only codes that are neither OK nor already-processed count as errors, so an
    // already-processed reply goes through the success handlers just like an OK one.
    if (!isReturnCodeOk(bo.getReturnCode()) && !isReturnCodeAlreadyProcessed(bo.getReturnCode()))
    {
      try
      {
        checkBlackList(bo);
      }
      catch (BluePostBoxError error)
      {
        // A blacklist rejection still marks the received data processed and rethrows. Only the
        // upgrade-required error also marks the submission failed or corrupt.
        if(error.equals(BluePostBoxError.upgradeRequiredError()))
        {
          markSubmissionAsFailedOrCorrupt(bo);
        }

        markReceivedDataByCorrelationIdAsProcessed(bo.getCorrelationID());
        throw error;
      }

      markSubmissionAsFailedOrCorrupt(bo);

      markReceivedDataByCorrelationIdAsProcessed(bo.getCorrelationID());

      throw BluePostBoxError.serverError(bo.getReturnMessage(), bo.getReturnCode());
    }

    // The handlers are tried in a fixed order and the first match wins. Each handler returns null
    // or false when it does not own the correlation ID.
    Submission submission = handleSubmissionUploadResponse(bo);
    if(submission != null)
    {
      bo.setSubmission(submission);
      return bo;
    }

    // custom uploads
    if (handleCustomMedicalRecordUploadResponse(bo.getCorrelationID()))
    {
      bo.setClientSendDataContext(BoClientSendDataResponse.ClientSendDataContext.CustomMedicalRecord);
      return bo;
    }

    // generic BPB Data uploads
    if (handleGenericBpbDataUploadResponse(bo))
    {
      bo.setClientSendDataContext(BoClientSendDataResponse.ClientSendDataContext.GenericDataUpload);
      return bo;
    }

    // discuss topics
    bo.setClientSendDataContext(BoClientSendDataResponse.ClientSendDataContext.DiscussedTopics);
    SegmentDao.getInstance().deleteByGroupId(bo.getCorrelationID());

    // Null is returned here instead of bo, so the context set above is not passed on in the return
    // value.
    return null;
  }

  private void processClientSendDataResponse(final long messageId, final String messageJson)
  {
    new BluePostBoxTask<BoClientSendDataResponse>("", new IBEClientSendDataResponse()
    {
      public BoClientSendDataResponse processResponse()
      {
        BoClientSendDataResponse bo = deserializeJsonMessage(messageJson, BoClientSendDataResponse.class);
        return processClientSendDataMessage(bo);
      }

      @Override
      public Object executeInBackground() throws Exception
      {
        return processResponse();
      }

      @Override
      public void onReceiveResult(BluePostBoxTaskResponse<BoClientSendDataResponse> taskResponse)
      {
        // The message is marked processed before routing. An error goes to onUploadFailed, a
        // submission-upload body goes to onItemUploaded, and a late-upload body is left
        // unreported.
        if (taskResponse != null)
        {
          markIncomingMessageAsProcessedIfNeeded(taskResponse, messageId);

          if(taskResponse.getError() != null)
          {
            SubmissionBridge.getInstance().onUploadFailed(taskResponse.getError());
          }
          else if(taskResponse.getBody() != null && taskResponse.getBody().isSubmissionUploadContext())
          {
            SubmissionBridge.getInstance().onItemUploaded(taskResponse.getBody().getSubmission());
          }
          else if(taskResponse.getBody() != null && taskResponse.getBody().isSubmissionLateUploadContext())
          {
            //do nothing right now
          }
        }
      }
    }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
  }

  @Override
  protected Topic getResponseTopic()
  {
    return TopicFactory.getClientSendDataTopic_Response();
  }

  @Override
  public void processIncomingMessage(final String messageJson, final long messageId)
  {
    processClientSendDataResponse(messageId, messageJson);
  }

  @Override
  protected boolean processIncomingMessagesViaUnprocessed()
  {
    return true;
  }

  /**
   * For each returned message found locally by its client message ID, the stored ID becomes the
   * server ID. AdditionalInfo context IDs are then moved over using a definition built from the
   * client ID. Messages not found locally are skipped, and so are their attachments.
   */
  protected void updateMessageAndAttachmentsIDs(BoClientSendDataResponse bo)
  {
    List<BoClientSendDataMessage> messages = bo.getMessages();
    if(CollectionUtils.isNullOrEmpty(messages))
    {
      return;
    }
    
    for(BoClientSendDataMessage msg : messages)
    {
      Message message = MessageRepository.getInstance().findByMessageId(msg.getMessageID());
      if(message != null)
      {
        MessageRepository.getInstance().updateMessageId(message.getId(), msg.getServerMessageID());

        // update the contextId in AdditionalInfo
        AdditionalInfoDefinition definitionOfCM = new AdditionalInfoDefinition(msg.getMessageID(), message.getContextRootID(), 8, message.getContextRootType());
        AdditionalInfoDao.getInstance().updateContextIdByDefinition(msg.getServerMessageID(), definitionOfCM, message.getClientID(), message.getViewSelector());

        // update the contextId in AdditionalInfo
        List<BoClientSendDataAttachment> attachments = msg.getAttachments();
        if (!CollectionUtils.isNullOrEmpty(attachments))
        {
          for (BoClientSendDataAttachment attachment : attachments)
          {
            // Each attachment found by its client ID gets the server ID both on the object and
            // through updateContentId. Its AdditionalInfo entry is moved the same way, using the
            // message's context root and client values.
            Attachment att = AttachmentTable.getInstance().findByAttachmentId(attachment.getAttachmentID());
            if(att != null)
            {
              att.setAttachmentId(attachment.getServerAttachmentID());
              AttachmentTable.getInstance().updateContentId(att.getId(), attachment.getServerAttachmentID());

              AdditionalInfoDefinition definitionOfAttachment = new AdditionalInfoDefinition(attachment.getAttachmentID(), message.getContextRootID(), 9, message.getContextRootType());
              AdditionalInfoDao.getInstance().updateContextIdByDefinition(attachment.getServerAttachmentID(),
                      definitionOfAttachment, message.getClientID(), message.getViewSelector());
            }
          }
        }
      }
    }
  }
}
