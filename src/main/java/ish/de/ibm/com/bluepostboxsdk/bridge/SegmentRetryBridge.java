package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Republishes stored request segments for a fixed set of topics, running as a single background
 * task.
 */
public class SegmentRetryBridge extends BridgeBase
{
    private final static String logTag = SegmentRetryBridge.class.getSimpleName();

    /**
     * Constructor
     */
    private SegmentRetryBridge()
    {
    }

    /**
     * Getter for bridge instance.
     *
     * @return Singleton instance of SegmentRetryBridge
     */
    public static synchronized SegmentRetryBridge getInstance()
    {
        // Same lazy holder pattern: one instance, created on the first call.
        return SegmentRetryBridge.InstanceHolder.INSTANCE;
    }

    /**
     * Find the topic by topic name.
     *
     * @param topics List of topics
     * @param topicName Name of the topic
     * @return Topic instance
     */
    private Topic findTopicByName(final List<Topic> topics, final String topicName)
    {
        // Returns the first topic whose name matches, or null when none does.
        Topic targetTopic = null;
        for (Topic topic:topics)
        {
            if(topic.getName().equals(topicName))
            {
                targetTopic = topic;
                break;
            }
        }

        return targetTopic;
    }

    /**
     * Get list of topic names.
     *
     * @param topics List of topics
     * @return List of topic names
     */
    private List<String> getTopicNames(final List<Topic> topics)
    {
        // Names keep the order of the given topics.
        List<String> topicNames = new ArrayList<>();

        for (Topic topic:topics)
        {
            topicNames.add(topic.getName());
        }
        return topicNames;
    }

    /**
     * Get list of topics eligible for upload retry process.
     *
     * @return Topics
     */
    private List<Topic> getRetryTopics()
    {
        // Only segments of these nine request topics are ever retried. A topic missing from this
        // list is never picked up by the retry process.
        List<Topic> retryTopics = new ArrayList<>();

        Topic resendVerCodeTopic = TopicFactory.getResendVerificationCodeTopic_Request();
        retryTopics.add(resendVerCodeTopic);

        Topic deregisterTopic = TopicFactory.getDeregisterTopic_Request();
        retryTopics.add(deregisterTopic);

        Topic deactivateTopic = TopicFactory.getDeactivateAppTopic_Request();
        retryTopics.add(deactivateTopic);

        Topic getAttachmentTopic = TopicFactory.getGetAttachmentTopic_Request();
        retryTopics.add(getAttachmentTopic);

        Topic confirmDataTopic = TopicFactory.getConfirmDataTopic_Request();
        retryTopics.add(confirmDataTopic);

        Topic archiveTopic = TopicFactory.getArchiveTopic_Request();
        retryTopics.add(archiveTopic);

        Topic restoreTopic = TopicFactory.getRestoreArchivedDataTopic_Request();
        retryTopics.add(restoreTopic);

        Topic deleteTopic = TopicFactory.getDeleteDataTopic_Request();
        retryTopics.add(deleteTopic);

        Topic syncTopic = TopicFactory.getSyncDataToServerTopic_Request();
        retryTopics.add(syncTopic);

        return retryTopics;
    }

    /**
     * Republishes stored segments of the retry topics that were not sent or
     * whose retry timeout has passed.
     */
    void startRetryProcess()
    {
        // The containsTask check below and the task created at the end use the same action name.
        // They must stay equal, or several retry tasks can run at once.
        LoggingUtil.debug(logTag, ".startRetryProcess() entered");

        // Skip if a retry task is already running
        if (BluePostBoxTask.containsTask("action_start_upload_retry_process"))
        {
            return;
        }

        // Task to execute in background
        IBackgroundExecutor backgroundExecutor = new IBackgroundExecutor()
        {
            @Override
            public Object executeInBackground()
            throws MqttException
            {
                // When the initialization or connection check fails, nothing is published and the
                // task ends with a null result.
                if (checkSDKInitialization() == false ||
                    checkInternetAndMqttConnection() == false ||
                    throwIfUpgradeRequired())
                {
                    return null;
                }

                // topics eligible for retry process
                List<Topic> retryTopics = getRetryTopics();

                // Get segments for the provided topics
                List<String> topicNames = getTopicNames(retryTopics);
                List<Segment> segments = SegmentDao.getInstance().findByTopics(topicNames);

                for (Segment segment : segments)
                {
                    // Segments whose topic is not in the retry list are skipped.
                    Topic topic = findTopicByName(retryTopics, segment.getTopic());
                    if(topic == null)
                    {
                        continue;
                    }

                    // Upload segments that were not sent or whose retry timeout has passed
                    if(segment.isNotSent() || segment.isEligibleForReUpload(topic.getRetryTimeoutPeriod()))
                    {
                        // publish
                        LoggingUtil.debug(logTag, String.format(Locale.getDefault(), ".startRetryProcess() segment with id %d will be uploaded!", segment.getId()));

                        // Publishing comes before marking the segment Sent. If publishToTopic
                        // throws, the status stays unchanged and the segment is retried on a later
                        // run. The exception also ends the loop, so the remaining segments wait
                        // for that later run as well.
                        int segmentId = segment.getId();
                        byte[] data = CryptoUtil.base64Decode(SegmentDao.getInstance().getById(segmentId).getSegmentData());

                        String payload = new String(data, Charset.forName("UTF-8"));

                        // publish topic
                        PublishManager.getInstance().publishToTopic(topic, payload);

                        // Set the segment sentStatus to "Sent"
                        SegmentDao.getInstance().updateSentStatusById(segmentId, SentStatus.Sent);
                    }
                }

                // The result is always null and onReceiveResult is empty, so no caller is told
                // about the outcome or any failure.
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response)
            {
            }
        };

        // create task
        BluePostBoxTask postBoxTask = new BluePostBoxTask("action_start_upload_retry_process", backgroundExecutor);

        // execute task
        postBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Holder of the SegmentRetryBridge instance.
     */
    private static class InstanceHolder
    {
        private static final SegmentRetryBridge INSTANCE = new SegmentRetryBridge();
    }
}
