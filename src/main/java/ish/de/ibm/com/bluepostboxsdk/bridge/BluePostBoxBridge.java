package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.validation.ArchiveChecks;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.ParameterChecks;
import ish.de.ibm.com.bluepostboxsdk.client.AdditionalInfosCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnUpdateCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessageHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesMapCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesTypesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewAdditionalInfoReceivedCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewMessageReceivedCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.RestoreDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoredMessageCallback;
import ish.de.ibm.com.bluepostboxsdk.client.SyncDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.IMessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.IAdditionalInfoExpression;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEAdditionalInfos;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEAttachment;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEAttachments;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEFollowOn;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEFollowOns;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEInteger;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEIntegers;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMessages;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMessagesMap;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMessagesStatus;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoWriter;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataSyncCallback;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoSync;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.IAttachmentResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.INewAdditionalInfoReceived;
import ish.de.ibm.com.bluepostboxsdk.network.INewMessageReceived;
import ish.de.ibm.com.bluepostboxsdk.network.INewSyncDataNotificationReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IRestoredMessageReceived;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAttachmentResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoConfirmation;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncDataFromServer;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ReceivedDataManager;
import ish.de.ibm.com.bluepostboxsdk.network.requests.deleteData.DeleteDataRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.network.requests.syncDataToServer.SyncDataToServerRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Extends BridgeBase, which provides the callback registry used here (addCallback, notifySuccess,
 * notifyFailure) and the checks checkSDKInitialization, checkCallback and
 * checkInternetAndMqttConnection. Implementing the five receiver interfaces lets network code
 * report incoming data straight into this single instance.
 */
public class BluePostBoxBridge extends BridgeBase implements IAttachmentResponseReceived, INewAdditionalInfoReceived, INewMessageReceived, INewSyncDataNotificationReceived, IRestoredMessageReceived {
    /**
     * Log tag passed to every LoggingUtil call in this class, so log lines from the bridge can be
     * filtered by the class's simple name.
     */
    private static final String TAG = BluePostBoxBridge.class.getSimpleName();

    /**
     * Listener for incoming messages, written only by setNewMessageCallback and read only by
     * onNewMessageReceived. While it is null, incoming message lists are not delivered anywhere.
     */
    private NewMessageReceivedCallBack newMessageCallback;

    /**
     * Listener used by onRestoredMessageReceived. It is separate from restoreDataCallback, which
     * serves the request-driven restore flow through processRestoreArchivedDataResponse.
     */
    private RestoredMessageCallback restoredMessageCallback;

    /**
     * Written on every restoreArchivedMessage call and read by processRestoreArchivedDataResponse.
     * Only the most recent caller's callback is kept, so a second restore started before the first
     * answer arrives receives both answers.
     */
    private RestoreDataCallback restoreDataCallback;

    /**
     * Receives nearly all server sync notifications: message, attachment, submission,
     * deregistration, additional info, medical record, person and medical area changes. Every
     * handler that uses it first returns early when it is null.
     */
    private SyncDataCallback syncDataCallback;

    /**
     * Listener for additional infos pushed from the network, used only by
     * onNewAdditionalInfoReceived, which forwards both errors and non-empty result lists to it.
     */
    private NewAdditionalInfoReceivedCallback newAdditionalInfoCallback;

    /**
     * Only dispatchBpbData reads this field, so only the CUSTOM_BPB_DATA_SYNC branch of
     * onSyncDataNotificationReceived and direct dispatchBpbData calls reach it.
     */
    private BPBDataSyncCallback bpbDataSyncCallback;

    /**
     * Private so that the only instance is the one created by InstanceHolder; the network
     * receivers and the app therefore always talk to the same object and the same callback fields.
     */
    private BluePostBoxBridge() {

    }

    /**
     * Returns the holder's instance. The JVM initialises InstanceHolder on first access, so the
     * bridge is created lazily on the first call and exactly once, even with concurrent callers.
     */
    public static synchronized BluePostBoxBridge getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder class for the lazy singleton. Its static field is initialised only when getInstance
     * first touches the class, not when BluePostBoxBridge itself is loaded.
     */
    private static class InstanceHolder {
        private static final BluePostBoxBridge instance = new BluePostBoxBridge();
    }

    /**
     * checks that every additional info expression of the given parameters is set and has a key
     *
     * @param parameters
     */
    private void validateExpressions(final IMessagesQueryParameters parameters) {
        // A null parameters object or an empty or null expression list passes without checks.
        // Otherwise every expression is inspected in list order.
        if (parameters != null && CollectionUtils.hasElements(parameters.getAdditionalInfoExpressions())) {
            for (IAdditionalInfoExpression expr : parameters.getAdditionalInfoExpressions()) {
                // Throws on the first invalid entry, so later expressions are not examined. A null
                // entry and a null or empty key produce different messages.
                if (expr == null) throw BluePostBoxError.illegalArgumentException("Additional info expression object is invalid!");
                else if (StrUtils.isNullOrEmpty(expr.getKey())) throw BluePostBoxError.illegalArgumentException("Additional info expression key is invalid!");
            }
        }
    }

    /**
     * fetches the attachment with the given attachment id asynchronously and gives back the result in
     * AttachmentCallBack
     *
     * @param attachmentId
     * @param callback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getAttachment(final int attachmentId, final AttachmentCallBack callback) {
        // The callback is handed to the id check. When the check fails, null is returned and no
        // task is created, so callers must be ready for a null task.
        if (!ParameterChecks.checkItemId(attachmentId, callback)) return null;

        // One key per attachment id. Repeated requests for the same attachment can share a running
        // task, while different attachments run in separate tasks.
        final String taskId = StrUtils.getString("action_get_attachment_with_content_",attachmentId);
        // Registered before the lookup so that this callback is filed under the key even when an
        // existing task is reused. onReceiveResult reports through notifySuccess and notifyFailure
        // with the same key instead of calling the captured callback directly.
        addCallback(taskId, callback);
        final BluePostBoxTask oldTask = BluePostBoxTask.getTaskByID(taskId);
        // Reuses a task found under this key instead of starting a second database read for the
        // same attachment.
        if (oldTask != null) {
            return oldTask;
        }
        BluePostBoxTask newTask = new BluePostBoxTask(taskId, new IBEAttachment() {
            public Attachment computeResult() {
                // Without an initialised SDK the body is null. That is distinct from the not-found
                // case below, which throws.
                if (!checkSDKInitialization()) return null;
                // Guard that throws nullOrEmptyParameterError when ParameterChecks.checkNotNull
                // rejects the boxed id.
                if (!ParameterChecks.checkNotNull(null, Integer.valueOf(attachmentId))) throw BluePostBoxError.nullOrEmptyParameterError();

                // Loads the attachment including its content. A missing row raises
                // itemNotFoundError carrying the id as text, rather than yielding a null body.
                Attachment result = AttachmentTable.getInstance().findWithContent(attachmentId);
                if (result == null) {
                    throw BluePostBoxError.itemNotFoundError(String.valueOf(attachmentId));
                }

                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Attachment> response) {
                // The captured callback is only tested for null here; the actual delivery goes
                // through the key-based notify methods, so every callback stored under taskId is
                // addressed.
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        notifyFailure(taskId, response.getError());
                    } else {
                        Response<Attachment> resp = new Response<Attachment>();
                        resp.setBody(response.getBody());
                        notifySuccess(taskId, resp);

                    }
                }
            }
        });

        // Uses AsyncTask's shared THREAD_POOL_EXECUTOR, so this read can run alongside the other
        // bridge tasks instead of waiting in a serial queue.
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the messages attachment list  with the given message id asynchronously and gives back the result in
     * AttachmentsCallBack
     *
     * @param messageId
     * @param callback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getMessageAttachments(final int messageId, final AttachmentsCallBack callback) {
        // Both the message id and the callback must pass their checks; either failure returns null
        // without starting a task.
        if (!ArchiveChecks.checkItemId(messageId, callback)) return null;

        if (!checkCallback(callback)) return null;

        // The key is built per message id and registered for notifySuccess and notifyFailure.
        // There is no lookup of an existing task here, so every call starts its own query.
        final String taskId = StrUtils.getString("action_get_message_attachments_",messageId);
        addCallback(taskId, callback);
        BluePostBoxTask newTask = new BluePostBoxTask(taskId, new IBEAttachments() {
            public List<Attachment> computeResult() {
                // Plain lookup by message id. getMessageAttachmentsWithContent uses
                // findByMessageIdWithContent for the variant that includes content.
                List<Attachment> result = AttachmentTable.getInstance().findByMessageId(messageId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Attachment>> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        notifyFailure(taskId, response.getError());
                    } else {
                        Response<List<Attachment>> resp = new Response<List<Attachment>>();
                        resp.setBody(response.getBody());
                        notifySuccess(taskId, resp);

                    }
                }
            }
        });

        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;

    }

    /**
     * Mark the given messageID message have been read in background (async)<br/>
     *
     * @param messageId Integer<br/>
     * @param callback  {@link GeneralInfoCallback} <br/>
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask markMessageAsRead(final int messageId, final GeneralInfoCallback callback) {
        // Nothing is validated before the task starts. An invalid id is rejected inside
        // executeInBackground, so the caller always gets a running task back.
        final String taskId = StrUtils.getString("action_mark_message_as_read_",messageId);
        BluePostBoxTask readTask = new BluePostBoxTask(taskId, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                // Returns before any database or network work when the SDK is not initialised.
                if (!checkSDKInitialization()) return null;

                // Reuses checkItemId with no callback and turns a rejected id into
                // nullOrEmptyParameterError.
                if (!ArchiveChecks.checkItemId(messageId, null)) throw BluePostBoxError.nullOrEmptyParameterError();

                // Looks the message up by its local integer id. The server-side identifiers used
                // for the confirmation come from this loaded row.
                Message message = MessageRepository.getInstance().findById(messageId);
                if (message == null) throw BluePostBoxError.itemNotFoundError(String.valueOf(messageId));
                // An already read message ends the work here. No second history entry or
                // confirmation is created, and since no error is set the callback still receives
                // "OK".
                if (message.getIsRead()) return null; // force quit if already read

                List<BoConfirmation> confirmationList = new ArrayList<BoConfirmation>();

                // Only the first attachment's id goes into the confirmation. With a null or empty
                // list the confirmation carries no attachment id.
                List<Attachment> attachments = AttachmentTable.getInstance().findByMessageId(messageId);

                Attachment singleAttachment = null;
                if (!CollectionUtils.isNullOrEmpty(attachments))
                    singleAttachment = attachments.get(0);

                // Provider, client and message IDs come from the stored message, so the
                // confirmation addresses the message by its server identifiers rather than the
                // local id.
                BoConfirmation confirmation = new BoConfirmation();
                confirmation.setProviderID(message.getProviderID());
                confirmation.setClientID(message.getClientID());
                confirmation.setMessageID(message.getMessageID());

                if (singleAttachment != null)
                    confirmation.setAttachmentID(singleAttachment.getAttachmentId());

                confirmation.setIsRead(true);

                // One timestamp serves both the confirmation (converted to ISO 8601) and the local
                // markAsRead call below, so the server-side and local read dates agree.
                String currentDateString = DateUtils.getNowDateAsString();
                confirmation.setReadDate(DateUtils.getISO8601ForString(currentDateString));
                // The return code and message are fixed values; this confirmation is always sent
                // as a positive read acknowledgement.
                confirmation.setReturnCode(0);
                confirmation.setReturnMessage("OK");

                // add confirmation as list for server sync request

                confirmationList.add(confirmation);

                // Records a Read history entry with the current millisecond time. The correlation
                // id is the local id as text, which ties the entry to the message queried by
                // getMessageHistory.
                MessageStatus messageStatus = new MessageStatus();
                messageStatus.setMessageAction(MessageStatus.HistoryStatus.Read.toString());
                messageStatus.setDate(System.currentTimeMillis());
                messageStatus.setCorrelationId(StrUtils.getString(message.getId()));
                HistoryRepository.getInstance().insertMessageStatus(messageStatus);

                // Local state is updated before the confirmation is requested. If
                // requestConfirmData fails, the message is already marked read and the history
                // entry already stored.
                MessageRepository.getInstance().markAsRead(message, currentDateString);
                ReceivedDataManager.getInstance().requestConfirmData(confirmationList);


                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse taskResponse) {
                // With no callback the result is dropped; the work in the background has already
                // happened.
                if (callback == null) return;

                if (taskResponse.getError() != null) {
                    callback.onFailure(taskResponse.getError());
                } else {
                    // The body is the literal "OK"; callers learn success or failure only, not the
                    // updated message.
                    Response<String> resp = new Response<String>();
                    resp.setBody("OK");
                    callback.onSuccess(resp);
                }
            }
        });

        readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return readTask;
    }

    /**
     * get the message read and sent status history asynchronously
     *
     * @param messageId
     * @param callback  status  {@link MessageStatus} list
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getMessageHistory(final int messageId, final MessageHistoryCallback callback) {
        // The callback is passed to the id check, and a failed check returns null without creating
        // a task.
        if (!ArchiveChecks.checkItemId(messageId, callback)) return null;

        // The task id is the same for every message id, unlike the per-id keys used elsewhere.
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_messages_history", new IBEMessagesStatus() {
            public List<MessageStatus> computeResult() {
                if (!checkSDKInitialization()) return null;

                // Returns the status entries stored for this message id, such as the Read entries
                // written by markMessageAsRead.
                List<MessageStatus> result = HistoryRepository.getInstance().getMessageStatuses(messageId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<MessageStatus>> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<List<MessageStatus>> resp = new Response<List<MessageStatus>>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });

        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;

    }

    /**
     * set the given note on the message with the given id in background
     *
     * @param messageId
     * @param note
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask setMessageProperty(final int messageId, final String note) {
        // Checks the id and note with no callback to report to. A rejected input returns null and
        // nothing runs.
        if (!ArchiveChecks.checkNotNull(null, messageId, note))
            return null;

        // Runs under an empty task id and reports nothing back: the note is written via
        // updateExtraDataValue for this message id and onReceiveResult ignores the response.
        BluePostBoxTask newTask = new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                if (!checkSDKInitialization())
                    return null;

                AdditionalInfoDao.getInstance().updateExtraDataValue(messageId, note);
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // do nothing
            }
        });

        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the unread messages asynchronously and gives result back in
     * MessagesCallback
     *
     * @param callback MessagesCallback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getUnreadMessages(final MessagesCallback callback) {
        // The only filter set is isRead false. The archived flag is left at the parameter object's
        // default, whatever MessagesQueryParameters sets it to.
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_unread_messages", new IBEMessages() {
            public List<Message> computeResult() {
                if (!checkSDKInitialization()) return null;

                MessagesQueryParameters parameters = new MessagesQueryParameters();
                parameters.setIsRead(false);

                // A fresh MessageDao is created per query; no DAO state is shared between calls.
                List<Message> result = new MessageDao().getMessages(parameters);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Message>> response) {
                // Failure is checked first and returns. Otherwise the body is passed on as is,
                // which is null when the SDK was not initialised.
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<List<Message>> resp = new Response<List<Message>>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);

                }
            }
        });

        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the messages with open todos asynchronously and gives result back in
     * MessagesCallback
     *
     * @param callback MessagesCallback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getMessagesWithToDos(final MessagesCallback callback) {
        // The only filter set is hasOpenToDos true; read state and archived state are not
        // restricted here.
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_with_todo_messages", new IBEMessages() {
            public List<Message> computeResult() {
                if (!checkSDKInitialization()) return null;

                MessagesQueryParameters parameters = new MessagesQueryParameters();
                parameters.setHasOpenToDos(true);

                List<Message> result = new MessageDao().getMessages(parameters);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Message>> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<List<Message>> resp = new Response<List<Message>>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });

        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * counts the unread messages asynchronously and gives result back in
     * MessagesCountCallback
     *
     * @param callback MessagesCountCallback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getUnreadMessagesCount(final MessagesCountCallback callback) {
        // A count task already found under this fixed key is returned instead of starting a second
        // count query.
        final BluePostBoxTask oldTask = BluePostBoxTask.getTaskByID("action_get_unread_messages_count");
        if(oldTask != null) return oldTask;
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_unread_messages_count", new IBEInteger() {
            public Integer computeResult() {
                if (!checkSDKInitialization()) return null;

                MessagesQueryParameters parameters = new MessagesQueryParameters();
                parameters.setIsRead(false);

                MessageDao dao = new MessageDao();
                // Counts rows in MessageDao matching isRead false, the same filter as
                // getUnreadMessages, so the count matches that list's size.
                Integer result = dao.getMessagesCount(parameters);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<Integer> resp = new Response<Integer>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * counts the non archived messages asynchronously and gives result back in
     * MessagesCountCallback
     *
     * @param callback MessagesCountCallback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getAllMessagesCount(final MessagesCountCallback callback) {
        // Reuses a running task under its fixed key, like the other count methods.
        final BluePostBoxTask oldTask = BluePostBoxTask.getTaskByID("action_get_all_messages_count");
        if(oldTask != null) return oldTask;
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_all_messages_count", new IBEInteger() {
            public Integer computeResult() {
                if (!checkSDKInitialization()) return null;

                MessagesQueryParameters parameters = new MessagesQueryParameters();
                // Only archived false is set, so read and unread non-archived messages are both
                // counted.
                parameters.setArchived(false);

                MessageDao dao = new MessageDao();
                Integer result = dao.getMessagesCount(parameters);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<Integer> resp = new Response<Integer>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * counts the archived messages asynchronously and gives result back in
     * MessagesCountCallback
     *
     * @param callback MessagesCountCallback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getArchivedMessagesCount(final MessagesCountCallback callback) {
        final BluePostBoxTask oldTask = BluePostBoxTask.getTaskByID("action_get_archived_messages_count");
        if(oldTask != null) return oldTask;
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_archived_messages_count", new IBEInteger() {
            public Integer computeResult() {
                if (!checkSDKInitialization()) return null;

                MessagesQueryParameters parameters = new MessagesQueryParameters();
                // Only archived true is set, so this includes read and unread archived messages;
                // the unread subset comes from getUnreadArchivedMessagesCount.
                parameters.setArchived(true);

                MessageDao dao = new MessageDao();
                Integer result = dao.getMessagesCount(parameters);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<Integer> resp = new Response<Integer>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * counts the unread archived messages asynchronously and gives result back in
     * MessagesCountCallback
     *
     * @param callback MessagesCountCallback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getUnreadArchivedMessagesCount(final MessagesCountCallback callback) {
        // Reuses a running task under its own fixed key, separate from the other counts.
        final BluePostBoxTask oldTask = BluePostBoxTask.getTaskByID("action_get_unread_archived_messages_count");
        if(oldTask != null) return oldTask;
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_unread_archived_messages_count", new IBEInteger() {
            public Integer computeResult() {
                if (!checkSDKInitialization()) return null;

                // Delegates to countArchivedUnreadMessages, which combines archived true and
                // isRead false on one parameter object. The initialisation check here comes before
                // it, since that helper does none itself.
                return countArchivedUnreadMessages();
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {
                // Only the callback is tested before the response is read; the response itself is
                // not checked for null here.
                if (callback == null) return;

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<Integer> resp = new Response<Integer>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * counts the messages with open todos asynchronously and gives result back in
     * MessagesCountCallback
     *
     * @param callback MessagesCountCallback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getMessagesWithToDosCount(final MessagesCountCallback callback) {
        // Reuses a running task under its fixed key.
        final BluePostBoxTask oldTask = BluePostBoxTask.getTaskByID("action_get_with_todo_messages_count");
        if(oldTask != null) return oldTask;
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_with_todo_messages_count", new IBEInteger() {
            public Integer computeResult() {
                if (!checkSDKInitialization()) return null;

                MessagesQueryParameters parameters = new MessagesQueryParameters();
                // Same filter as getMessagesWithToDos, so this count matches the size of that
                // list.
                parameters.setHasOpenToDos(true);

                MessageDao dao = new MessageDao();
                Integer result = dao.getMessagesCount(parameters);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<Integer> resp = new Response<Integer>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the messages with the given query parameters asynchronously and gives result back in
     * MessagesMapCallback
     *
     * @param parameters {@link IMessagesQueryParameters}
     * @param callback   {@link MessagesMapCallback} which will contain {@link Map}&lt;Integer, {@link Message}&gt;
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getMessagesMap(final IMessagesQueryParameters parameters, final MessagesMapCallback callback) {
        // The callback and the parameters must both be non-null; otherwise null is returned and no
        // task starts.
        if( !ArchiveChecks.checkNotNull(callback, parameters) )  return null;

        BluePostBoxTask newTask = new BluePostBoxTask("action_get_all_messages_map", new IBEMessagesMap() {
            public Map<Integer, Message> computeResult() {
                if (!checkSDKInitialization()) return null;

                MessageDao dao = new MessageDao();
                // The map is built by getMessagesById from the same parameter object. Its integer
                // keys are whatever that DAO method uses to index the messages.
                Map<Integer, Message> result = dao.getMessagesById((IMessagesQueryParameters) parameters);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Map<Integer, Message>> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<Map<Integer, Message>> resp = new Response<Map<Integer, Message>>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);

                }
            }
        });

        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the messages with the given parameters properties asynchronously and gives result back in
     * MessagesCallback
     *
     * @param parameters {@link MessagesQueryParameters}
     * @param callback   {@link MessagesCallback} which will contain {@link List}&lt;{@link Message}&gt;
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getMessagesByParameters(final MessagesQueryParameters parameters, final MessagesCallback callback) {
        // Callback and parameters are checked before a task exists; a rejection returns null.
        if( !ArchiveChecks.checkNotNull(callback, parameters) )  return null;

        final BluePostBoxTask task = new BluePostBoxTask("action_get_all_messages", new IBEMessages() {
            public List<Message> computeResult() {
                if (!checkSDKInitialization()) return null;

//              Check the additional info expressions of the parameters
                BluePostBoxBridge.this.validateExpressions(parameters);

                MessageDao dao = new MessageDao();
                List<Message> result = dao.getMessages(parameters);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Message>> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<List<Message>> resp = new Response<List<Message>>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * get all message types asynchronously
     *
     * @param archived archived flag passed to the message type query
     * @param callback List of message types
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getMessagesTypes(final Boolean archived, final MessagesTypesCallback callback) {
        // No input checks: archived is passed to getMessageTypes as given, including null.
        final BluePostBoxTask newTask = new BluePostBoxTask("action_get_messages_types", new IBEIntegers() {
            public List<Integer> computeResult() {
                if (!checkSDKInitialization()) return null;

                // The result is a list of integer message types from MessageRepository for the
                // given archived flag.
                List<Integer> result = MessageRepository.getInstance().getMessageTypes(archived);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Integer>> response) {
                if (response != null && callback != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<List<Integer>> resp = new Response<List<Integer>>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the additional information with the given message id asynchronously and gives back the result in
     * AdditionalInfosCallBack
     *
     * @param messageId
     * @param callback  {@link AdditionalInfosCallBack}
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getAdditionalInfoForMessage(final String messageId, final AdditionalInfosCallBack callback) {
        // The string id must be non-empty; otherwise null is returned with no task.
        if (!ArchiveChecks.checkNotEmpty(callback, messageId))
            return null;

        // The task id includes the message id, but there is no lookup of a running task, so each
        // call queries again.
        final BluePostBoxTask newTask = new BluePostBoxTask(StrUtils.getString("action_get_additional_info_for_message_",messageId), new IBEAdditionalInfos() {
            public List<AdditionalInfo> computeResult() {
                if (!checkSDKInitialization()) return null;

                // Looks up additional infos with findAllByKey using the string message id as the
                // key.
                List<AdditionalInfo> result = AdditionalInfoDao.getInstance().findAllByKey(messageId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<AdditionalInfo>> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<List<AdditionalInfo>> resp = new Response<List<AdditionalInfo>>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;

    }

    /**
     * fetches the additional information with the given attachment id asynchronously and gives back the result in
     * AdditionalInfosCallBack
     *
     * @param attachmentId
     * @param callback     {@link AdditionalInfosCallBack}
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getAdditionalInfoForAttachment(final String attachmentId, final AdditionalInfosCallBack callback) {
        // Same emptiness check as for messages; a rejected id yields null.
        if (!ArchiveChecks.checkNotEmpty(callback, attachmentId))
            return null;

        final String taskId = StrUtils.getString("action_get_aditional_info_for_attachment_",attachmentId);
        BluePostBoxTask newTask = new BluePostBoxTask(taskId, new IBEAdditionalInfos() {
            public List<AdditionalInfo> computeResult() {
                if (!checkSDKInitialization()) return null;

                // Uses findByKeyNotCompleted with the attachment id, which differs from the
                // message variant's findAllByKey.
                List<AdditionalInfo> result = AdditionalInfoDao.getInstance().findByKeyNotCompleted(attachmentId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<AdditionalInfo>> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<List<AdditionalInfo>> resp = new Response<List<AdditionalInfo>>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the additional information without follow ons with the given attachment id asynchronously
     * and gives back the result in AdditionalInfosCallBack
     *
     * @param attachmentId
     * @param callback     {@link AdditionalInfosCallBack}
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getAdditionalInfoForAttachmentWithoutFollowOn(final String attachmentId, final AdditionalInfosCallBack callback) {
        // Unlike getAdditionalInfoForAttachment, there is no upfront check, so a null or empty id
        // still creates a task and reaches findByOther.
        final String taskId = StrUtils.getString("action_get_aditional_info_for_attachment_without_follow_on_",attachmentId);
        BluePostBoxTask newTask = new BluePostBoxTask(taskId, new IBEAdditionalInfos() {
            public List<AdditionalInfo> computeResult() {
                if (!checkSDKInitialization()) return null;

                List<AdditionalInfo> result = AdditionalInfoDao.getInstance().findByOther(attachmentId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<AdditionalInfo>> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<List<AdditionalInfo>> resp = new Response<List<AdditionalInfo>>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the additional information without follow ons with the given message id asynchronously
     * and gives back the result in AdditionalInfosCallBack
     *
     * @param messageId
     * @param callback  {@link AdditionalInfosCallBack}
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getAdditionalInfoForMessageWithoutFollowOn(final String messageId, final AdditionalInfosCallBack callback) {
        // No upfront check here either; the id goes straight into the key and into
        // findByKeyOrdered.
        final String taskId = StrUtils.getString("action_get_aditional_info_for_message_without_follow_on_",messageId,messageId);
        BluePostBoxTask newTask = new BluePostBoxTask(taskId, new IBEAdditionalInfos() {
            public List<AdditionalInfo> computeResult() {
                if (!checkSDKInitialization()) return null;

                List<AdditionalInfo> result = AdditionalInfoDao.getInstance().findByKeyOrdered(messageId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<AdditionalInfo>> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<List<AdditionalInfo>> resp = new Response<List<AdditionalInfo>>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the followon information with the given attachment id asynchronously and gives back the result in
     * FollowOnsCallBack.
     *
     * @param attachmentId
     * @param callback     {@link FollowOnsCallBack}
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getFollowOnsForAttachment(final String attachmentId, final FollowOnsCallBack callback) {
        // Rejects an empty attachment id before creating the task.
        if (!ArchiveChecks.checkNotEmpty(callback, attachmentId))
            return null;

        final String taskId = StrUtils.getString("action_get_follow_ons_for_attachment_",attachmentId);
        BluePostBoxTask newTask = new BluePostBoxTask(taskId, new IBEFollowOns() {
            public List<FollowOn> computeResult() {
                if (!checkSDKInitialization()) return null;

                // The list of FollowOn objects comes from findFollowOns on AdditionalInfoDao,
                // keyed by the attachment id.
                List<FollowOn> result = AdditionalInfoDao.getInstance().findFollowOns(attachmentId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<FollowOn>> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<List<FollowOn>> resp = new Response<List<FollowOn>>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;

    }

    /**
     * fetches the followon information with the given message id asynchronously and gives back the result in
     * FollowOnsCallBack.
     *
     * @param messageId
     * @param callback  {@link FollowOnsCallBack}
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getFollowOnsForMessage(final String messageId, final FollowOnsCallBack callback) {
        // Rejects an empty message id before creating the task.
        if (!ArchiveChecks.checkNotEmpty(callback, messageId))
            return null;

        final String taskId = StrUtils.getString("action_get_follow_ons_for_message_",messageId);
        BluePostBoxTask newTask = new BluePostBoxTask(taskId, new IBEFollowOns() {
            public List<FollowOn> computeResult() {
                if (!checkSDKInitialization()) return null;

                // Uses findFollowOnsAlt for message ids, not the attachment query findFollowOns.
                List<FollowOn> result = AdditionalInfoDao.getInstance().findFollowOnsAlt(messageId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<FollowOn>> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<List<FollowOn>> resp = new Response<List<FollowOn>>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * fetches the messages with the given search term asynchronously and gives back the result in
     * {@link MessagesCallback} callback
     *
     * @param term     a term field that will be searched for in the messages.
     * @param callback {@link MessagesCallback} callback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask searchMessages(final String term, final Boolean archived, final MessagesCallback callback) {
        // Only an empty id array is given to checkNotEmpty, so the search term itself is not
        // checked and a null or empty term reaches the repository.
        if (!ArchiveChecks.checkNotEmpty(callback, new String[0]))
            return null;

        BluePostBoxTask newTask = new BluePostBoxTask("action_get_messages_by_search_term", new IBEMessages() {
            public List<Message> computeResult() {
                if (!checkSDKInitialization()) return null;

                // Searches with MessageRepository.searchMessages using the term and the archived
                // flag, which may be null.
                List<Message> result = MessageRepository.getInstance().searchMessages(term, archived);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Message>> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<List<Message>> resp = new Response<List<Message>>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;

    }


    /**
     * fetches the messages with the given search term asynchronously and gives back the result in
     * MessagesMapCallback (keys from this map is the message Ids)
     *
     * @param term     a term field that will be searched for in the messages.
     * @param callback {@link MessagesMapCallback} callback
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask searchMessagesMap(final String term, final Boolean archived, final MessagesMapCallback callback) {
        // As in searchMessages, the term is not among the checked values.
        if (!ArchiveChecks.checkNotEmpty(callback, new String[0]))
            return null;

        // Shares its task id with searchMessages even though it runs a different query.
        BluePostBoxTask newTask = new BluePostBoxTask("action_get_messages_by_search_term", new IBEMessagesMap() {
            public Map<Integer, Message> computeResult() {
                if (!checkSDKInitialization()) return null;

                // Uses searchBySubject, not searchMessages, so the map may hold different matches
                // than the list variant for the same term.
                Map<Integer, Message> result = MessageRepository.getInstance().searchBySubject(term, archived);
                return result;

            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Map<Integer, Message>> response) {
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<Map<Integer, Message>> resp = new Response<Map<Integer, Message>>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;

    }

    /**
     * archive the given messages
     *
     * @param callback {@link ArchiveDataCallback}
     */
    public BluePostBoxTask archiveData(final List<MessageToArchive> messages, final ArchiveDataCallback callback) {
        // Debug trace on entry, before validation, so it appears even for rejected calls.
        LoggingUtil.debug(TAG, ".archiveData()");

        // An empty or null list is rejected through checkArchiveListNotEmpty, and null is returned
        // instead of a task.
        if (!ArchiveChecks.checkArchiveListNotEmpty(callback, messages))
            return null;

        BluePostBoxTask archiveTask = new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                if (!checkSDKInitialization())
                    return null;

                // The whole list is handed to ReceivedDataManager in one call; no local state is
                // changed here.
                ReceivedDataManager.getInstance().requestArchiveData(messages);
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Success means requestArchiveData returned without error. The "OK" body carries
                // no server result.
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                } else if (callback != null) {
                    Response<String> resp = new Response<String>();
                    resp.setBody("OK");
                    callback.onSuccess(resp);
                }
            }
        });

        archiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return archiveTask;
    }

    /**
     * marks the segment with the given id as sent if it is not sent yet
     *
     * @param segmentId int
     */
    public void onDeleteDataSegmentDelivered(final int segmentId) {
        // Called when delivery of a delete-data segment is reported. The work runs in its own
        // fire-and-forget task under an empty id.
        LoggingUtil.debug(TAG, ".onDeleteDataSegmentDelivered() entered. segment ID:" + segmentId);
        BluePostBoxTask regTask = new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                // A summary lookup is enough to read the sent flag. Unknown ids and segments
                // already marked sent are left alone, so repeated delivery reports for one segment
                // do nothing more.
                Segment segment = SegmentDao.getInstance().findSummaryById(segmentId);
                if (segment != null && !segment.isSent()) {
                    SegmentDao.getInstance().updateSentStatusById(segmentId, SentStatus.Sent);
                }
                return null;
            }

            // Nothing is reported; a failed update is not surfaced to any caller.
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse taskResponse) {

            }
        });
        regTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * save a custom additional Info for the given message and sync it to the server in background
     *
     * @param messageID
     * @param customInfo {@link CustomAdditionalInfo}
     */
    public void saveCustomAdditionalInfo(final int messageID, final CustomAdditionalInfo customInfo, final MessagesCallback callback) {

        // Keyed per message id. The method returns nothing, so callers cannot hold or reuse this
        // task.
        final BluePostBoxTask regTask = new BluePostBoxTask(StrUtils.getString("action_save_custom_additional_info_",messageID), new IBEMessages() {

            public List<Message> computeResult() {
                if (!checkSDKInitialization()) return null;

                // The custom info is stored locally first; the stored AdditionalInfo supplies the
                // provider and client IDs for the sync request.
                AdditionalInfo savedInfo = AdditionalInfoWriter.newInstance().saveCustomInfo(messageID, customInfo);
                // The registration status for that provider and client pair is passed in with the
                // saved info, so the sync request targets the same registration as the info.
                SyncDataToServerRequestHandler syncDataToServerRequestHandler = new SyncDataToServerRequestHandler(savedInfo, RegistrationBridge.getInstance().getRegistrationStatusDeprecated(savedInfo.getProviderID(), savedInfo.getClientID()));
                // prepareRequestForSending must run before publishSilentlyAndPersist, since
                // publishing works on the prepared request.
                syncDataToServerRequestHandler.prepareRequestForSending();
                syncDataToServerRequestHandler.publishSilentlyAndPersist();

                // Reloads the message by local id after the save, so the returned copy reflects
                // the stored state rather than the caller's objects.
                Message updatedMessage = PhotoMessageDao.newInstance().findById(messageID);
                // Custom infos are found by the message's server id. Each one is put into the
                // message's map by its id, so an entry with an existing id replaces the older one.
                List<AdditionalInfo> customAdditionalInfos = AdditionalInfoWriter.newInstance().findByKeyUnique(updatedMessage.getMessageID());
                if (!CollectionUtils.isNullOrEmpty(customAdditionalInfos)) {
                    for (AdditionalInfo additionalInfo : customAdditionalInfos) {
                        updatedMessage.getAdditionalInfoMap().put(additionalInfo.getId(), additionalInfo);
                    }
                }

                // Wrapped as a one-element immutable list so that the result fits
                // MessagesCallback.
                return Collections.singletonList(updatedMessage);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Message>> response) {
                // Without a callback the saved data and sync stand, but nobody is told.
                if (callback == null) return;

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<List<Message>> resp = new Response<List<Message>>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });

        regTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Register a callback to be invoked when new additional info object is received.
     *
     * @param callback {@link NewAdditionalInfoReceivedCallback} the callback that will run
     */
    public void setNewAdditionalInfoCallback(NewAdditionalInfoReceivedCallback callback) {
        // Replaces any earlier listener; passing null stops delivery of new additional infos.
        newAdditionalInfoCallback = callback;
    }

    /**
     * Register a callback to be invoked when new messages are received
     *
     * @param callback {@link NewMessageReceivedCallBack} the callback that will run
     */
    public void setNewMessageCallback(NewMessageReceivedCallBack callback) {
        // Replaces any earlier listener; passing null stops onNewMessageReceived from forwarding.
        newMessageCallback = callback;
    }

    /**
     * Register a callback to be invoked when restored message is received
     *
     * @param callback {@link RestoredMessageCallback} the callback that will run
     */
    public void setRestoredMessageCallback(RestoredMessageCallback callback) {
        // Replaces any earlier listener for restored messages pushed through
        // onRestoredMessageReceived.
        restoredMessageCallback = callback;
    }

    /**
     * Register a callback to be invoked when changes done on the server should be synced with local data.
     *
     * @param callback {@link SyncDataCallback} the callback that will run
     */
    public void setSyncDataCallback(SyncDataCallback callback) {
        // Replaces any earlier sync listener; with null, every sync branch that needs it is
        // skipped.
        syncDataCallback = callback;
    }

    /**
     * register a callback to be invoked when new bpb data is received.
     *
     * @param syncDataCallback a {@link BPBDataSyncCallback} object
     */
    public void setBpbDataSyncCallback(BPBDataSyncCallback syncDataCallback) {
        // Replaces any earlier listener for custom data delivered through dispatchBpbData.
        bpbDataSyncCallback = syncDataCallback;
    }

    /**
     * Callback when a response of attachment request/confirmation is received
     *
     * @param response {@link BluePostBoxTaskResponse} attachment response
     */
    @Override
    public void onAttachmentResponseReceived(BluePostBoxTaskResponse<BoAttachmentResponse.ProcessAttachmentResponse> response) {
        // A null response is ignored; for a non-null one the body is read without a further null
        // check.
        if (response == null) return;

        Attachment attachmentBody = response.getBody().getReceivedAttachment();
        if (attachmentBody != null) {
            // Builds the same key prefix that downloadAttachment and addDownloadAttachmentCallback
            // use, so the callback registered for that attachment id receives the downloaded
            // attachment.
            String requestId = StrUtils.getString("action_download_attachment_", attachmentBody.getId());
            Response<Attachment> resp = new Response<Attachment>();
            resp.setBody(attachmentBody);
            notifySuccess(requestId, resp);
        }
    }

    /**
     * Forwards only when a sync listener exists and the id list is non-empty; an empty list is not
     * treated as a change.
     */
    @Override
    public void onDeleteMedicalRecords(List<String> medicalRecordLiteToBeRemovedID) {
        if (syncDataCallback == null || CollectionUtils.isNullOrEmpty(medicalRecordLiteToBeRemovedID))
            return;

        syncDataCallback.onDeleteMedicalRecordChange(medicalRecordLiteToBeRemovedID);
        LoggingUtil.debug(TAG, ".onDeleteMedicalRecordsList sent");

    }

    @Override
    public void onNewAdditionalInfoReceived(BluePostBoxTaskResponse<List<AdditionalInfo>> response) {
        // With no listener, errors and data are both dropped.
        if (newAdditionalInfoCallback == null) return;

        if (response.getError() != null) {
            newAdditionalInfoCallback.onFailure(response.getError());
        } else {
            // An empty or null body is not forwarded at all, so the listener only sees lists with
            // at least one entry.
            if (CollectionUtils.isNullOrEmpty(response.getBody()))
                return;

            List<AdditionalInfo> additionalInfos = response.getBody();
            if (additionalInfos != null && additionalInfos.size() > 0) {
                Response<List<AdditionalInfo>> resp = new Response<List<AdditionalInfo>>();
                resp.setBody(response.getBody());
                newAdditionalInfoCallback.onSuccess(resp);
                LoggingUtil.debug(TAG, ".onNewAdditionalInfoReceived sent");
            }


        }
    }

    /**
     * Drops messages when no listener is set, and also drops null or empty lists.
     */
    @Override
    public void onNewMessageReceived(List<Message> messages) {
        if (newMessageCallback == null) return;

        if (CollectionUtils.isNullOrEmpty(messages))
            return;

        Response<List<Message>> response = new Response<List<Message>>();
        response.setBody(messages);
        newMessageCallback.onSuccess(response);
        LoggingUtil.debug(TAG, ".onNewMessageReceived sent");
    }

    /**
     * Errors go to onFailure. A successful response with a null message is dropped without notice.
     */
    @Override
    public void onRestoredMessageReceived(BluePostBoxTaskResponse<Message> response) {
        if (restoredMessageCallback == null) return;

        if (response.getError() != null)
            restoredMessageCallback.onFailure(response.getError());
        else {
            Message message = response.getBody();
            if (message != null) {
                Response<Message> rep = new Response<Message>();
                rep.setBody(message);
                restoredMessageCallback.onSuccess(rep);
                LoggingUtil.debug(TAG, ".onRestoredMessageReceived sent");
            }

        }
    }

    /**
     * Method to distribute data from server to all listeners
     *
     * @param response
     */
    @Override
    public void onSyncDataNotificationReceived(BluePostBoxTaskResponse<BoSyncDataFromServer> response) {
        // Returns when neither listener exists, since every branch needs one of them, or when
        // there is no body.
        if ((syncDataCallback == null && bpbDataSyncCallback == null) || response.getBody() == null)
            return;

        BoSyncDataFromServer syncDataFromServer = response.getBody();
        // Also gates the branches that read other getters (submissions, medical records), so those
        // need a non-null sync payload too.
        if (syncDataFromServer.getSyncData() == null)
            return;

        // There is no default branch, so a type without a case is ignored.
        switch (syncDataFromServer.getSyncType()) {
            case DATA_SYNC: {
                // The payload is cast to BoSyncData; messages and attachments are forwarded
                // separately and only when their own list is non-empty.
                BoSyncData boSyncData = (BoSyncData) syncDataFromServer.getSyncData();
                if (!CollectionUtils.isNullOrEmpty(boSyncData.getMessagesToSync()) && syncDataCallback != null) {
                    syncDataCallback.onMessageChange(boSyncData.getMessagesToSync());
                }
                if (!CollectionUtils.isNullOrEmpty(boSyncData.getAttachmentList()) && syncDataCallback != null) {
                    syncDataCallback.onAttachmentChange(boSyncData.getAttachmentList());
                }
            }
            break;
            // Takes getSubmissionsToSync instead of the payload and forwards it without an
            // emptiness check.
            case SUBMISSIONS_SYNC: {
                if (syncDataCallback != null) {
                    syncDataCallback.onSubmissionChange(syncDataFromServer.getSubmissionsToSync());
                }
            }
            break;
            case SUBMISSION_DELETED_SYNC: {
                if (syncDataCallback != null) {
                    // The payload is cast to a list of submission ids. Element types are
                    // unchecked, so a mismatch would only show when the listener reads the
                    // entries.
                    List<String> submissionIDArr = (List<String>) syncDataFromServer.getSyncData();
                    syncDataCallback.onDeleteSubmission(submissionIDArr);
                }
            }
            break;
            case SUBMISSION_ARCHIVED_SYNC: {
                if (syncDataCallback != null) {
                    // Same unchecked list cast as the restore branch, here for archived
                    // submissions.
                    List<Submission> submissionIDArr = (List<Submission>) syncDataFromServer.getSyncData();
                    syncDataCallback.onArchivedSubmission(submissionIDArr);
                }
            }
            break;
            case SUBMISSION_RESTORE_SYNC: {
                if (syncDataCallback != null) {
                    // Payload is the list of restored submissions, forwarded without an emptiness
                    // check.
                    List<Submission> submissionIDArr = (List<Submission>) syncDataFromServer.getSyncData();
                    syncDataCallback.onRestoredSubmission(submissionIDArr);
                }
            }
            break;
            case DEREGISTER_SYNC: {
                // Deregistrations are forwarded only when the list is non-empty and a sync
                // listener exists.
                List<RegistrationStatus> obj = (List<RegistrationStatus>) syncDataFromServer.getSyncData();
                if (!CollectionUtils.isNullOrEmpty(obj) && syncDataCallback != null)
                    syncDataCallback.onDeregisterChange(obj);
            }
            break;
            case ADDITIONAL_INFO_SYNC: {
                // Additional info changes from the server go to the sync listener, not to
                // newAdditionalInfoCallback.
                List<AdditionalInfoSync> obj = (List<AdditionalInfoSync>) syncDataFromServer.getSyncData();
                if (!CollectionUtils.isNullOrEmpty(obj) && syncDataCallback != null)
                    syncDataCallback.onAdditionalInfoChange(obj);
            }
            break;
            case MEDICAL_RECORDS_SYNC: {
                // Both the record map and the list of detail context IDs may be present in one
                // notification, and each is forwarded independently when non-empty.
                if (!CollectionUtils.isNullOrEmpty(syncDataFromServer.getMedicalRecordLiteMapToSync()) && syncDataCallback != null)
                    syncDataCallback.onMedicalRecordChange(syncDataFromServer.getMedicalRecordLiteMapToSync());

                if (!CollectionUtils.isNullOrEmpty(syncDataFromServer.getMrDetailContextIDForUpdate()) && syncDataCallback != null)
                    syncDataCallback.onMedicalRecordDetailChange(syncDataFromServer.getMrDetailContextIDForUpdate());
            }
            break;

            case MEDICAL_RECORDS_DELETED_SYNC: {
                // Deleted record ids reach the same listener method as onDeleteMedicalRecords.
                List<String> obj = (List<String>) syncDataFromServer.getSyncData();
                if (!CollectionUtils.isNullOrEmpty(obj) && syncDataCallback != null)
                    syncDataCallback.onDeleteMedicalRecordChange(obj);
            }
            break;

            case MEDICAL_RECORDS_DETAILS_SYNC: {
                // Only the detail context IDs are used here, not the sync payload.
                if (!CollectionUtils.isNullOrEmpty(syncDataFromServer.getMrDetailContextIDForUpdate()) && syncDataCallback != null)
                    syncDataCallback.onMedicalRecordDetailChange(syncDataFromServer.getMrDetailContextIDForUpdate());
            }
            break;

            case CUSTOM_BPB_DATA_SYNC: {
                // The only branch that serves bpbDataSyncCallback; the payload is cast to BPBData
                // and dispatchBpbData tolerates a null listener.
                dispatchBpbData((BPBData) syncDataFromServer.getSyncData());
                break;
            }
        }
    }

    @Override
    public void onSyncInsurancePolicy(boolean ped) {
        // Only a true ped triggers the change notice, and the notice carries no data.
        if (syncDataCallback == null || !ped) return;

        syncDataCallback.onInsurancePolicyChange();
    }

    @Override
    public void onSyncMedicalAreaMap(Map<String, MedicalArea> medicalAreaMap) {
        // Empty maps are not forwarded, so the listener never sees an empty area map from here.
        if (syncDataCallback == null || CollectionUtils.isNullOrEmpty(medicalAreaMap))
            return;

        syncDataCallback.onMedicalAreaMapChange(medicalAreaMap);
        LoggingUtil.debug(TAG, ".onSyncMedicalAreaMap sent");
    }

    @Override
    public void onSyncMedicalRecordDetail(List<String> medicalRecordDetailIdList) {
        // Same rule as the detail branch of onSyncDataNotificationReceived: non-empty lists only.
        if (syncDataCallback == null || CollectionUtils.isNullOrEmpty(medicalRecordDetailIdList))
            return;

        syncDataCallback.onMedicalRecordDetailChange(medicalRecordDetailIdList);
    }

    @Override
    public void onSyncMedicalRecordsList(Map<String, MedicalRecordLite> medicalRecordMap) {
        // Non-empty record maps only.
        if (syncDataCallback == null || CollectionUtils.isNullOrEmpty(medicalRecordMap))
            return;

        syncDataCallback.onMedicalRecordChange(medicalRecordMap);
        LoggingUtil.debug(TAG, ".onSyncMedicalRecordsList sent");
    }

    @Override
    public void onSyncPersonMap(Map<String, Person> personMap) {
        // Non-empty person maps only.
        if (syncDataCallback == null || CollectionUtils.isNullOrEmpty(personMap))
            return;

        syncDataCallback.onPersonMapChange(personMap);
        LoggingUtil.debug(TAG, ".onSyncPersonMap sent");
    }

    @Override
    public void onSyncSubmissionReceived(List<Submission> submissions) {
        // Null or empty lists and a missing listener end the call.
        if (syncDataCallback == null || CollectionUtils.isNullOrEmpty(submissions)) return;
        // A single null entry discards the whole list rather than filtering it out.
        if (submissions.contains(null)) {
            return;
        }

        syncDataCallback.onSubmissionChange(submissions);

        LoggingUtil.debug(TAG, ".onSyncSubmissionReceived sent");
    }


    /**
     * delete the list of messages from the BPB view
     *
     * @param messages {@link List} of {@link Message}
     * @param callback {@link DeleteDataCallback}
     */
    public void deleteMessages(final List<Message> messages, final DeleteDataCallback callback) {
        // The list is wrapped in an Object array so it is checked as one value. A null list or
        // callback returns without a task or any notice.
        if (!ArchiveChecks.checkNotNull(callback, new Object[]{messages})) return;

        BluePostBoxTask task = new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                if (!checkSDKInitialization()) return null;

//              mark the messages as deleted from the BPB view
                for (Message msg : messages) {
                    // The flag is set on the caller's own message objects before the request is
                    // built, so the delete request carries the BPB view selector.
                    msg.setDeletedViewSelector(ViewSelector.BPB.getValue());
                }

                // Copying into a HashSet drops duplicate messages (by equals) from the request,
                // though the local delete below still gets the original list.
                DeleteDataRequestHandler deleteDataHandler = new DeleteDataRequestHandler(new HashSet<Message>(messages));
                // Prepare then publish, as with the sync request in saveCustomAdditionalInfo.
                deleteDataHandler.prepareRequestForSending();
                deleteDataHandler.publishSilentlyAndPersist();

                // Local deletion follows the request, so the request is built from the messages
                // while they still exist locally.
                PhotoMessageDao.newInstance().deleteMessages(messages);
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Success reports only that the background steps returned; the body is "OK".
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                } else if (callback != null) {
                    Response<String> resp = new Response<String>();
                    resp.setBody("OK");
                    callback.onSuccess(resp);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Package-private helper that starts its own fire-and-forget task. Callers such as
     * updateFollowOnDoneStatus do not wait for it, so their own callback may fire before this sync
     * finishes.
     */
    void syncAdditionalInfoToServer(final List<AdditionalInfo> infoList, final List<Node> nodeList) {
        new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                if (!checkSDKInitialization()) return null;

                // Uses the default registration rather than one derived from the infos; nodeList
                // may be null, as passed by updateFollowOnDoneStatus.
                SyncDataToServerRequestHandler syncDataToServerRequestHandler = new SyncDataToServerRequestHandler(nodeList, infoList,
                        RegistrationBridge.getInstance().fetchDefaultRegistration());

                syncDataToServerRequestHandler.prepareRequestForSending();
                syncDataToServerRequestHandler.publishSilentlyAndPersist();
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Synchronous and without an initialisation check; getUnreadArchivedMessagesCount performs
     * that check before calling it.
     */
    int countArchivedUnreadMessages() {
        MessagesQueryParameters queryConfig = new MessagesQueryParameters();
        // Both filters are set on one parameter object, restricting the count to archived messages
        // that are not read.
        queryConfig.setArchived(true);
        queryConfig.setIsRead(false);
        MessageDao dao = new MessageDao();
        int result = dao.getMessagesCount(queryConfig);
        return result;
    }

    /**
     * Runs synchronously on the calling thread, unlike the task-based methods; the lookup uses the
     * server message id string.
     */
    public Message getMessageByMessageId(String messageId) {
        return MessageRepository.getInstance().findByMessageId(messageId);
    }

    /**
     * Synchronous check via MessageRepository.hasBpbMessages on the calling thread.
     */
    public boolean hasMessages() {
        return MessageRepository.getInstance().hasBpbMessages();
    }

    /**
     * registers the callback for the download of the attachment with the given id
     *
     * @param attachmentId int
     * @param callback     {@link AttachmentCallBack}
     */
    public void addDownloadAttachmentCallback(int attachmentId, AttachmentCallBack callback) {
        // The callback is handed to the id check before being stored.
        ParameterChecks.checkItemId(attachmentId, callback);
        // The key must match the one built in onAttachmentResponseReceived, where notifySuccess
        // hands the downloaded attachment to this callback.
        addCallback(StrUtils.getString("action_download_attachment_", Integer.valueOf(attachmentId)), callback);
    }


    /**
     * fetches the messages attachments list  (with content) with the given message id asynchronously and gives back the result in
     * AttachmentsCallBack.
     *
     * @param messageId
     * @param callback  {@link AttachmentsCallBack}
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask getMessageAttachmentsWithContent(final int messageId, final AttachmentsCallBack callback) {
        // The id check comes first, then the callback check; either failure returns null.
        if (!ArchiveChecks.checkItemId(messageId, callback))
            return null;

        if (!checkCallback(callback)) return null;


        // The id is built per message, with no lookup of an existing task, so each call starts a
        // new read.
        final BluePostBoxTask newTask = new BluePostBoxTask(StrUtils.getString("action_get_message_attachments_with_content",messageId), new IBEAttachments() {
            public List<Attachment> computeResult() {
                // Loads attachments with their content, unlike getMessageAttachments.
                List<Attachment> result = AttachmentTable.getInstance().findByMessageIdWithContent(messageId);
                return result;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Attachment>> response) {
                // Unlike getMessageAttachments, the result goes straight to the captured callback
                // rather than through the key-based notify methods.
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }
                if (callback != null && response != null) {
                    Response<List<Attachment>> resp = new Response<List<Attachment>>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
            }
        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * request to download the attachment with the given attachmentId from the server asynchronously
     * if the attachment allows the request
     *
     * @param attachmentId int
     * @param callback     {@link GeneralInfoCallback}
     * @return a {@link BluePostBoxTask} object
     */
    public BluePostBoxTask downloadAttachment(final int attachmentId, final GeneralInfoCallback callback) {
        // A rejected attachment id returns null with no task.
        if (!ParameterChecks.checkItemId(attachmentId, callback)) return null;

        // Same key as addDownloadAttachmentCallback and onAttachmentResponseReceived. The callback
        // here only learns whether the request was sent; the downloaded attachment goes to the
        // callback registered under this key.
        final String taskId = StrUtils.getString("action_download_attachment_",attachmentId);
        final BluePostBoxTask oldTask = BluePostBoxTask.getTaskByID(taskId);

        // A running download request for the same attachment is returned instead of sending a
        // second one.
        if (oldTask != null) {
            return oldTask;
        }


        final BluePostBoxTask newTask = new BluePostBoxTask(taskId, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // Both SDK initialisation and the internet and MQTT connection must be present
                // before anything is requested.
                if (!checkSDKInitialization() || !checkInternetAndMqttConnection()) return null;

                // The stored attachment is loaded to read its request permission; a missing row
                // raises itemNotFoundError.
                Attachment result = AttachmentTable.getInstance().findWithContent(attachmentId);
                if (result == null) {
                    throw BluePostBoxError.itemNotFoundError(String.valueOf(attachmentId));
                }

                // Only attachments that allow the request trigger requestAttachmentContent;
                // otherwise attachmentDownloadRequestNotAllowedError is thrown.
                if (result.isGetAttachmentRequestAllowed()) {
                    ReceivedDataManager.getInstance().requestAttachmentContent(attachmentId);
                } else {
                    throw BluePostBoxError.attachmentDownloadRequestNotAllowedError();
                }

                // The loaded attachment is returned, but onReceiveResult ignores the body and only
                // sends "OK".
                return result;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                if (callback == null) return;

                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<String> resp = new Response<String>();
                    resp.setBody("OK");
                    callback.onSuccess(resp);
                }

            }

        });
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return newTask;
    }

    /**
     * Send simple restore archived data request to server published in background.
     * Response is raising as callback.
     *
     * @param message {@link Message}
     */
    public void restoreArchivedMessage(final Message message, final RestoreDataCallback callback) {
        // Null message or callback returns without a task.
        if (!ArchiveChecks.checkNotNull(callback, message)) return;

        // A message that is not archived is skipped without any callback.
        if (!message.getIsArchived()) return;

        // Stored before the task starts, so the later answer handled by
        // processRestoreArchivedDataResponse finds this callback.
        this.restoreDataCallback = callback;
        final String taskId = StrUtils.getString("action_restore_archived_message_",message.getId());
        BluePostBoxTask restoreTask = new BluePostBoxTask(taskId, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // Initialisation and then connectivity are checked; either missing returns before
                // the restore request is sent.
                if (!checkSDKInitialization()) return null;
                if (!checkInternetAndMqttConnection()) return null;
                ReceivedDataManager.getInstance().requestRestoreArchivedData(message);
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Only failures are reported here. A successful restore reaches the caller later
                // through processRestoreArchivedDataResponse.
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                }
            }
        });

        restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Method to processing restore archived data response.
     *
     * @param response
     */
    public void processRestoreArchivedDataResponse(BluePostBoxTaskResponse<Message> response) {
        // Without a stored callback from restoreArchivedMessage the answer is dropped.
        if (restoreDataCallback == null) return;

        if (response.getError() != null) {
            LoggingUtil.error(TAG, ".processRestoreArchivedDataResponse() " +
                    "Exception occurred when processing restoreArchivedData response." +
                    " Message: " + response.getError().getMessage());

            // Errors are always logged, but a password-required error is not forwarded to the
            // callback.
            if (!BluePostBoxError.isPasswordRequiredError(response.getError()))
                restoreDataCallback.onFailure(response.getError());
        } else {
            // A successful answer with a null body is not reported.
            if (response.getBody() != null) {
                Response<Message> resp = new Response<Message>();
                resp.setBody(response.getBody());
                restoreDataCallback.onSuccess(resp);
            }
        }
    }


    /**
     * passes the given bpb data to the registered {@link BPBDataSyncCallback}
     *
     * @param bpbData
     */
    public void dispatchBpbData(BPBData bpbData) {
        // Both the listener and the data must be non-null; otherwise nothing happens.
        if (bpbDataSyncCallback != null && bpbData != null) {
            bpbDataSyncCallback.onBPBDataReceived(bpbData);
        }
    }


    /**
     * Set a new done status to follow on completed additional info attribute
     *
     * @param messageID         String
     * @param attachmentID      String
     * @param targetScheduleID  String      target schedule ID.
     * @param personId          String      person ID.
     * @param followOnContextID int
     * @param todoStatus        boolean
     * @param isFollowOn        boolean     true when it is Follow On, false otherwise.
     * @param callback          {@link FollowOnUpdateCallback}
     */
    public void updateFollowOnDoneStatus(final String messageID, final String attachmentID, final String targetScheduleID,
                                         final String personId, final int followOnContextID, final boolean todoStatus,
                                         final boolean isFollowOn, final FollowOnUpdateCallback callback) {
        // Message, attachment and target schedule IDs must be non-empty. personId, the context id
        // and the flags are passed through unchecked.
        if (!ArchiveChecks.checkNotEmpty(callback, messageID, attachmentID, targetScheduleID)) return;

        // The key combines message, attachment, target schedule and person IDs.
        final BluePostBoxTask task = new BluePostBoxTask(StrUtils.getString("action_update_follow_on_done_status_",messageID,attachmentID,targetScheduleID,personId), new IBEFollowOn() {
            public FollowOn computeResult() {
                if (!checkSDKInitialization()) return null;

                // One timestamp serves both the database update and the change date sent to the
                // server, so both sides record the same time.
                long changeDate = System.currentTimeMillis();

                // A false result from the DAO leads to dbUpdateDataError below instead of a
                // FollowOn.
                boolean successfullySavedToDb = AdditionalInfoDao.getInstance().updateFollowOnDoneStatus(messageID, attachmentID, targetScheduleID, personId, followOnContextID, todoStatus, isFollowOn, changeDate);

                if (successfullySavedToDb) {
                    // When no completed info is found, nothing is synced but a FollowOn is still
                    // returned.
                    AdditionalInfo infoToBeSavedToServer = AdditionalInfoDao.getInstance().findCompletedFollowOn(messageID, attachmentID, targetScheduleID, personId, followOnContextID);
                    if (infoToBeSavedToServer != null) {
                        // The stored info's change date is overwritten with the ISO 8601 form of
                        // changeDate before syncing.
                        infoToBeSavedToServer.setChangeDate(DateUtils.getISO8601StringFromMilliseconds(changeDate));
                        List<AdditionalInfo> infoList = new ArrayList<AdditionalInfo>();
                        infoList.add(infoToBeSavedToServer);
                        // Passes a null node list and starts a separate task, so the callback
                        // below may run before the sync completes.
                        syncAdditionalInfoToServer(infoList, null);
                    }
                    // Rebuilds the FollowOn from all infos for this attachment, person and context
                    // id, keyed by info id.
                    FollowOn followOn = new FollowOn(followOnContextID);
                    List<AdditionalInfo> infos = AdditionalInfoDao.getInstance().findByContextId(attachmentID, personId, followOnContextID);
                    for (AdditionalInfo info : infos) {
                        followOn.getAdditionalInfosMap().put(info.getId(), info);
                    }
                    return followOn;
                } else {
                    // Raised when the DAO reports that nothing was saved.
                    throw BluePostBoxError.dbUpdateDataError();
                }
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeResult();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<FollowOn> response) {
                if (callback != null && response != null) {
                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<FollowOn> resp = new Response<FollowOn>();
                        resp.setBody(response.getBody());
                        callback.onSuccess(resp);
                    }
                }
            }
        });

        // The method is void; the task cannot be reused or returned to the caller.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
