/*
 * Validates a bundle of nodes, additional infos and messages with their attachments, then stores
 * it and queues it for upload. As each node, additional info or message passes validation, it is
 * stamped with the bundle's view selector, client ID and provider ID. `saveData` runs the whole
 * path on a pooled background task in this order: initialization check, identity check against the
 * default registration, `validateData`, then `queuePendingUploads`. When that task returns the
 * data, it starts a `DataUploader`, then reports to the optional callback. Validation finishes
 * before anything is stored, so a bundle that throws during validation stores nothing.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge.data;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.BridgeBase;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.IdentityChecks;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEBpbData;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.operation.SaveRequest;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentManager;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.pendingupload.PendingUploadItemDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItem;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItemType;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible to validate and persist data.
 */
public class DataSaver extends BridgeBase {

    /**
     * Tag passed to `LoggingUtil` for this class's debug output.
     */
    private static final String logTag = DataSaver.class.getSimpleName();

    /**
     * The JVM builds the single instance when `SingletonHolder` is first loaded, which happens on
     * the first call here.
     */
    public static synchronized DataSaver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final DataSaver INSTANCE = new DataSaver();
    }

    /**
     * Private so that only the holder creates an instance.
     */
    private DataSaver() {
    }

    /**
     * Validates the given arguments (data).
     *
     * @param data A document with appropriate data.
     * @throws BluePostBoxError in case of a validation error.
     */
    public static void validateData(BPBData data) {
        // `data` must not be null, because `getNodes()` is called on it directly; null or empty
        // lists are skipped. Each item is validated before it is stamped, and stamping overwrites
        // the item's own values. For example, a node with client ID "x" in a bundle with client ID
        // "y" ends up with "y". If a later item throws, the items before it stay stamped.
        if (!CollectionUtils.isNullOrEmpty(data.getNodes())) {
            for (Node node : data.getNodes()) {
                validateNode(node);

                node.setViewSelector(data.getViewSelector());
                node.setClientID(data.getClientID());
                node.setProviderID(data.getProviderID());
            }
        }

        if (!CollectionUtils.isNullOrEmpty(data.getAdditionalInfos())) {
            for (AdditionalInfo additionalInfo : data.getAdditionalInfos()) {
                validateAdditionalInfo(additionalInfo);

                additionalInfo.setViewSelector(data.getViewSelector());
                additionalInfo.setClientID(data.getClientID());
                additionalInfo.setProviderID(data.getProviderID());
            }
        }

        if (!CollectionUtils.isNullOrEmpty(data.getMessages())) {
            for (Message message : data.getMessages()) {
                validateMessage(message);

                message.setViewSelector(data.getViewSelector());
                message.setClientID(data.getClientID());
                message.setProviderID(data.getProviderID());

                // Attachments are validated but not stamped with the bundle's identity values.
                if (!CollectionUtils.isNullOrEmpty(message.getAttachments())) {
                    for (Attachment attachment : message.getAttachments()) {
                        validateAttachment(attachment);
                    }
                }
            }
        }
    }

    /**
     * Validates the given arguments (AdditionalInfo).
     *
     * @param additionalInfo AdditionalInfo object containing document related information
     * @throws BluePostBoxError in case of a validation error.
     */
    public static void validateAdditionalInfo(AdditionalInfo additionalInfo) {
        // Checks run in a fixed order and the first failure throws, so the error names only the
        // first problem found.
        if (additionalInfo == null) {
            throw BluePostBoxError.illegalArgumentException("AdditionalInfo object is invalid!");
        }

        if (StrUtils.isNullOrEmpty(additionalInfo.getKey())) {
            throw BluePostBoxError.illegalArgumentException("AdditionalInfo key is missing!");
        }

        if (StrUtils.isNullOrEmpty(additionalInfo.getContextID())) {
            throw BluePostBoxError.illegalArgumentException("AdditionalInfo contextID is missing!");
        }

        // The context type must be positive, so 0 and negative values count as missing.
        if (additionalInfo.getContextType() <= 0) {
            throw BluePostBoxError.illegalArgumentException("AdditionalInfo contextType is missing!");
        }

        // Values must be non-empty, while both caption lists may be null or empty.
        validateValues(additionalInfo.getValues());

        validateCaptions(additionalInfo.getCaptions());

        validateCaptions(additionalInfo.getPlaceholderCaptions());
    }

    /**
     * Validates the given arguments (Attachment).
     *
     * @param attachment Message attachment
     * @throws BluePostBoxError in case of a validation error.
     */
    public static void validateAttachment(Attachment attachment) {
        if (attachment == null) {
            throw BluePostBoxError.illegalArgumentException("Attachment object is invalid!");
        }

        if (StrUtils.isNullOrEmpty(attachment.getTitle())) {
            throw BluePostBoxError.illegalArgumentException("Attachment title is missing!");
        }

        if (StrUtils.isNullOrEmpty(attachment.getAttachmentId())) {
            throw BluePostBoxError.illegalArgumentException("AttachmentId is missing!");
        }
    }

    /**
     * Validates the given arguments (Message).
     *
     * @param message Message object containing message related information
     * @throws BluePostBoxError in case of a validation error.
     */
    public static void validateMessage(Message message) {
        if (message == null) {
            throw BluePostBoxError.illegalArgumentException("Message object is invalid!");
        }

        if (StrUtils.isNullOrEmpty(message.getSubject())) {
            throw BluePostBoxError.illegalArgumentException("Message subject is missing!");
        }
        if (StrUtils.isNullOrEmpty(message.getMessageID())) {
            throw BluePostBoxError.illegalArgumentException("MessageID is missing!");
        }
        if (StrUtils.isNullOrEmpty(message.getContextID())) {
            throw BluePostBoxError.illegalArgumentException("Message contextID is missing!");
        }
        if (message.getContextType() <= 0) {
            throw BluePostBoxError.illegalArgumentException("Message contextType is missing!");

        }
        // Only encrypted messages pass, and this check runs after all the field checks.
        if (!message.isEncrypted()) {
            throw BluePostBoxError.illegalArgumentException("Message unencrypted not supported!");
        }
    }

    /**
     * Validates the given arguments (Node).
     *
     * @param node Node object containing node related information
     * @throws BluePostBoxError in case of a validation error.
     */
    public static void validateNode(Node node) {
        if (node == null) {
            throw BluePostBoxError.illegalArgumentException("Node object is invalid!");
        }

        if (StrUtils.isNullOrEmpty(node.getNodeID())) {
            throw BluePostBoxError.illegalArgumentException("NodeID is missing!");
        }
        // A node type of 0 or below is treated as missing.
        if (node.getNodeType() <= 0) {
            throw BluePostBoxError.illegalArgumentException("NodeType is missing!");
        }
    }

    /**
     * Validates the given arguments (AdditionalInfoValues).
     *
     * @param values values of an additional info, must not be empty
     * @throws BluePostBoxError in case of a validation error.
     */
    public static void validateValues(List<AdditionalInfoValue> values) {
        // A null or empty list is rejected. Each entry must be non-null and have a non-null value.
        // Only null is tested, so an empty string value passes.
        if (CollectionUtils.isNullOrEmpty(values)) {
            throw BluePostBoxError.illegalArgumentException("AdditionalInfo values are missing!");
        }
        for (AdditionalInfoValue value : values) {
            if (value == null) {
                throw BluePostBoxError.illegalArgumentException("AdditionalInfoValue object is invalid!");
            }

            if (value.getValue() == null) {
                throw BluePostBoxError.illegalArgumentException("AdditionalInfoValue value is missing!");
            }
        }
    }

    /**
     * Stores each item through its own store, in the order nodes, additional infos, messages. Each
     * resulting `SaveRequest` becomes a pending upload item carrying its request ID and mode. If a
     * store throws, the batch insert at the end is never reached, although earlier records may
     * already be stored.
     */
    private void queuePendingUploads(BPBData data) {
        List<PendingUploadItem> pendingUploadItems = new ArrayList<>();

        if (!CollectionUtils.isNullOrEmpty(data.getNodes())) {
            for (Node node : data.getNodes()) {
                SaveRequest saveRequest = NodeDatabase.getInstance().saveOrUpdateNode(node);

                PendingUploadItem item = new PendingUploadItem(PendingUploadItemType.Node, saveRequest
                        .getRequestId());
                // The save mode reported by the store becomes the item's action type, so the
                // uploader can tell the kind of change.
                item.setActionType(saveRequest.getMode());
                pendingUploadItems.add(item);
            }
        }

        if (!CollectionUtils.isNullOrEmpty(data.getAdditionalInfos())) {
            for (AdditionalInfo additonalInfo : data.getAdditionalInfos()) {
                SaveRequest saveRequest = AdditionalInfoDao.getInstance().createOrUpdate(additonalInfo);

                PendingUploadItem item = new PendingUploadItem(PendingUploadItemType.AdditionalInfo,
                        saveRequest.getRequestId());
                item.setActionType(saveRequest.getMode());
                pendingUploadItems.add(item);
            }
        }

        if (!CollectionUtils.isNullOrEmpty(data.getMessages())) {
            for (Message message : data.getMessages()) {
                SaveRequest saveRequest = MessageRepository.getInstance().saveMessage(message);

                PendingUploadItem item = new PendingUploadItem(PendingUploadItemType.Message, saveRequest
                        .getRequestId());
                item.setActionType(saveRequest.getMode());
                pendingUploadItems.add(item);

                // Attachments are stored after their message and get no pending item of their own.
                AttachmentManager.getManagerInstance().saveAttachments(message);
            }
        }


        // queue the pending upload item
        PendingUploadItemDao pendingUploadItemDao = new PendingUploadItemDao();
        // All items go in one call, made even when the list is empty because the bundle had no
        // items.
        pendingUploadItemDao.insertPendingItems(pendingUploadItems);
    }

    /**
     * Validates the given arguments (Captions).
     *
     * @param captions captions to check, may be empty
     * @throws BluePostBoxError in case of a validation error.
     */
    public static void validateCaptions(List<Caption> captions) {

        // A null or empty list is accepted. Each entry present must be non-null and have both
        // caption text and a language.
        if (!CollectionUtils.isNullOrEmpty(captions)) {
            for (Caption caption : captions) {
                if (caption == null) {
                    throw BluePostBoxError.illegalArgumentException("AdditionalInfoCaption is invalid!");
                }

                if (StrUtils.isNullOrEmpty(caption.getCaption())) {
                    throw BluePostBoxError.illegalArgumentException("AdditionalInfoCaption caption is missing!");
                }

                if (StrUtils.isNullOrEmpty(caption.getLanguage())) {
                    throw BluePostBoxError.illegalArgumentException(
                            "AdditionalInfoCaption language is missing!");
                }
            }
        }
    }

    /**
     * Validates and stores the given data in the background and queues it for upload.
     *
     * @param data                data to save
     * @param generalInfoCallback callback to report the result, may be null
     * @return the started task
     */
    public BluePostBoxTask saveData(final BPBData data, final GeneralInfoCallback generalInfoCallback) {
        // Returns the started task at once; the result arrives later in `onReceiveResult`.
        LoggingUtil.debug(logTag, ".saveData entered");

        // The save runs on a background task. Its result body is the data itself; a failed
        // initialization check ends it with an error.
        final BluePostBoxTask ret = new BluePostBoxTask("", new IBEBpbData() {
            // Runs on the executor thread and delegates to `saveInBackground`, whose exceptions
            // reach `onReceiveResult` as the response.
            @Override
            public BPBData executeInBackground() throws Exception {
                return saveInBackground();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<BPBData> response) {

                // An upload starts only for a response with no error and a non-null body. This
                // happens before the callback check, so uploads run even when no callback was
                // given.
                if (response != null && response.getError() == null && response.getBody() != null) {
                    new DataUploader().startUpload();
                }

                // With no callback, nothing is reported, but the upload above has already been
                // triggered.
                if (generalInfoCallback == null) return;

                // An error goes to `onFailure`. Otherwise success is reported with body "OK", and
                // a null response also takes that path.
                if (response != null && response.getError() != null) {
                    generalInfoCallback.onFailure(response.getError());
                    return;
                }

                Response toReturn = new Response<>();
                toReturn.setBody("OK");
                generalInfoCallback.onSuccess(toReturn);
            }

            // Storing comes last, so a failed identity or data check throws before anything is
            // written.
            public BPBData saveInBackground() throws Exception {

                if (!checkSDKInitialization()) return null;

                // The registration fetched here supplies the client ID and state that the identity
                // check compares against.
                RegistrationStatus regStatus = RegistrationBridge.getInstance().fetchDefaultRegistration();

                // This check rejects a missing or disallowed view selector, a missing provider ID,
                // a client ID differing from the registration's, or a registration that is neither
                // completed nor half-registered.
                IdentityChecks.validateIdentity(data, regStatus);

                // Besides validating, this stamps each item with the bundle's identity fields, and
                // the stores then receive those stamped items.
                validateData(data);

                //queue the item to be sent
                queuePendingUploads(data);

                // A non-null return is what lets `onReceiveResult` start the upload.
                return data;
            }
        });
        // The thread pool executor lets several saves run at the same time instead of one after
        // another.
        ret.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return ret;
    }
}
