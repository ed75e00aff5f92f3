/*
 * Uploads locally stored items that wait for upload and tracks delivery of their segments.
 * startUpload runs at most once at a time under a fixed task name. When the SDK is initialized and
 * connected and throwIfUpgradeRequired returns false, it first gathers every not-sent pending item
 * into one batch under a fresh correlation ID, then goes over the items already in the sending
 * state. Pending items point by foreign key at nodes, additional infos or messages. The batch is
 * loaded from the three stores and handed to BpbDataUploadHandler, and the pending items are
 * marked Sending with the correlation ID and a timestamp before segments go out.
 * onSegmentDelivered marks a single segment Sent on a background task.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge.data;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.BridgeBase;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.pendingupload.PendingUploadItemDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItem;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.BpbDataUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Use this class for orchestration of available data for sending.
 */
public class DataUploader extends BridgeBase {

    private void uploadNotSentItems() throws MqttException {
        final List<Integer> nodeFkIds = new ArrayList<>();
        final List<Integer> messageFkIds = new ArrayList<>();
        final List<Integer> additionalInfoFkIds = new ArrayList<>();
        final List<Integer> notSentItemIds = new ArrayList<>();
        // One correlation ID groups the whole batch; it is stored on each pending item and passed
        // to the upload handler.
        final String correlationId = BluePostBoxSdkUtils.generateUniqueIdentifier();

        final PendingUploadItemDao pendingUploadItemDao = new PendingUploadItemDao();
        final List<PendingUploadItem> notSentItems = new PendingUploadItemDao().getNotSentItems();
        // With no unsent items the method returns before any lookup or status change.
        if (CollectionUtils.isNullOrEmpty(notSentItems)) {
            LoggingUtil.debug(TAG, ".uploadNotSentItems() NO UNSENT DATA!!!");
            return;
        }

        // Each pending item goes into one list by type. Its own id is added to notSentItemIds in
        // every case, so items of none of the three types are also marked Sending. Example: items
        // with (node, fk 3) and (message, fk 7) give nodeFkIds [3], messageFkIds [7] and both item
        // ids in notSentItemIds.
        for (final PendingUploadItem notSentItem : notSentItems) {
            if (notSentItem.isNode()) {
                nodeFkIds.add(notSentItem.getFkID());
            } else if (notSentItem.isAdditionalInfo()) {
                additionalInfoFkIds.add(notSentItem.getFkID());
            } else if (notSentItem.isMessage()) {
                messageFkIds.add(notSentItem.getFkID());
            }
            notSentItemIds.add(notSentItem.getId());
        }

        // A type with no pending ids is passed to the handler as null, not as an empty list.
        final List<Node> nodes = CollectionUtils.isNullOrEmpty(nodeFkIds) ? null : NodeDatabase.getInstance().getNodesByIds(nodeFkIds);
        final List<AdditionalInfo> additionalInfos = CollectionUtils.isNullOrEmpty(additionalInfoFkIds) ? null : AdditionalInfoDao.getInstance().findByIds(additionalInfoFkIds);
        final List<Message> messages = CollectionUtils.isNullOrEmpty(messageFkIds) ? null : PhotoMessageDao.newInstance().getMessagesByIds(messageFkIds);
        // When none of the referenced rows are found, the pending items keep their current status.
        if (CollectionUtils.isNullOrEmpty(nodes) && CollectionUtils.isNullOrEmpty(additionalInfos) && CollectionUtils.isNullOrEmpty(messages)) {
            LoggingUtil.error(TAG, ".uploadNotSentItems() NO PENDING DATA WAS MATCHED!!!");
            return;
        }

        final BpbDataUploadHandler dataUploadHandler = BpbDataUploadHandler.newInstance(correlationId, nodes, additionalInfos, messages);
        dataUploadHandler.prepareRequestForSending();

        // The status change comes after prepareRequestForSending and before
        // uploadSegmentsIfNeeded. If preparation throws, the items stay not sent; once segments go
        // out, they are already marked Sending.
        pendingUploadItemDao.updateStatusByIds(notSentItemIds, correlationId, SentStatus.Sending, System.currentTimeMillis());
        dataUploadHandler.uploadSegmentsIfNeeded();
    }

    /**
     * For every item in the sending state, segments are uploaded through a handler built from the
     * correlation ID alone, with null data lists. When mustBeReuploaded is true, the group's
     * timestamp is refreshed and its segments are reset to NotSent first.
     */
    private void reUploadSendingItemsIfNeeded() throws MqttException {
        LoggingUtil.debug(TAG, ".reUploadSendingItemsIfNeeded() entered.");
        final PendingUploadItemDao pendingUploadItemDao = new PendingUploadItemDao();
        final List<PendingUploadItem> sendingPoolItems = new PendingUploadItemDao().getSendingItems();

        for (final PendingUploadItem item : sendingPoolItems) {
            if (item.mustBeReuploaded()) {
                pendingUploadItemDao.updateStatusByCorrelationId(item.getCorrelationID(), SentStatus.Sending, System.currentTimeMillis());
                SegmentDao.getInstance().updateSentStatusByGroupId(item.getCorrelationID(), SentStatus.NotSent);
                LoggingUtil.debug(TAG, ".reUploadSendingItemsIfNeeded()  with correlationID" + item.getCorrelationID() + " will be reuploaded ");
            }
            final BpbDataUploadHandler dataUploadHandler = BpbDataUploadHandler.newInstance(item.getCorrelationID(), null, null, null);
            dataUploadHandler.uploadSegmentsIfNeeded();
        }
    }

    public void startUpload() {
        // If a start-upload task is already registered, the call returns without scheduling
        // another.
        if (BluePostBoxTask.containsTask("action_bpb_data_start_upload")) {
            return;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_bpb_data_start_upload", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // The checks short-circuit, so later ones run only when earlier ones pass. New
                // items are batched before existing sending items are handled.
                if (checkSDKInitialization() && checkInternetAndMqttConnection() && !throwIfUpgradeRequired()) {
                     uploadNotSentItems();
                     reUploadSendingItemsIfNeeded();
                }
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // do nothing
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs on the thread pool; the segment is looked up by id inside the background task.
     */
    public void onSegmentDelivered(final int segmentId) {
        LoggingUtil.debug(TAG, ".onBpbDataSegmentDelivered() entered. segment ID:" + segmentId);

        BluePostBoxTask task = new BluePostBoxTask("", new IBackgroundExecutor() {
            public String markSent() throws Exception {
                Segment segment = SegmentDao.getInstance().findSummaryById(segmentId);

                // Missing or already sent segments are left untouched, so repeated notifications
                // for the same segment write the status only once.
                if (segment != null && !segment.isSent()) {
                    SegmentDao.getInstance().updateSentStatusById(segmentId, SentStatus.Sent);
                }
                // The returned string is not used by onReceiveResult.
                return "";
            }

            @Override
            public Object executeInBackground() throws Exception {
                return markSent();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                //do nothing
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
