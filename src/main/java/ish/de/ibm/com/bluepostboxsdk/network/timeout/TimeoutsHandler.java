/*
 * Keeps pending requests keyed by topic name and times them out on online time counted by
 * TimeoutScheduler, not on wall-clock time. addOngoingRequest registers a request and starts the
 * scheduler. On each tick, elapsed seconds are added, then checkForTimeouts reports expired
 * requests and drops them. removeOngoingRequest drops a request and stops the scheduler once none
 * remain. While the scheduler is stopped no time accrues, so stopTimeoutsDetection pauses every
 * pending timeout and startTimeoutsDetectionIfNecessarly resumes them.
 */
package ish.de.ibm.com.bluepostboxsdk.network.timeout;

import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.ProviderBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimeoutsHandler {
    private static final String TAG = TimeoutsHandler.class.getSimpleName();

    /**
     * Created lazily on the first add and never set back to null. It is a ConcurrentHashMap so the
     * scheduler thread can iterate while other threads add or remove entries.
     */
    private static Map<String, OngoingRequest> ongoingRequests;

    public static synchronized void addOngoingRequest(final Topic topic) {
        LoggingUtil.debug(TAG, ".addOngoingRequest() entered for topic:" + topic.getName());

        final OngoingRequest ongoingRequest = new OngoingRequest(topic, System.currentTimeMillis());
        if (ongoingRequests == null) {
            ongoingRequests = new ConcurrentHashMap<>();
        }
        // A second request on the same topic name replaces the first and restarts its online time
        // at zero.
        ongoingRequests.put(topic.getName(), ongoingRequest);
        TimeoutScheduler.startDetection();
    }

    static void addOnlineTimeBunch(final long newReset) {
        LoggingUtil.debug(TAG, ".addOnlineTimeBunch() entered " +newReset);

        if (ongoingRequests != null && !ongoingRequests.isEmpty()) {
            for (Map.Entry<String, OngoingRequest> ongoingEntry : ongoingRequests.entrySet()) {
                final OngoingRequest ongoingRequest = ongoingEntry.getValue();
                // The scheduler calls this with 5 on each 5-second tick, so online time is counted
                // in seconds, the unit in which it is compared with Topic.getTimeout().
                ongoingRequest.increaseOnlineTime(newReset);

                LoggingUtil.debug(TAG, ".addOnlineTimeBunch() entered; topic " + ongoingRequest.getTopic().getName() +
                        " online time: " + ongoingRequest.getOnlineTime());

            }
        }
    }

    static void checkForTimeouts() {
        LoggingUtil.debug(TAG, ".checkForTimeouts() entered ");

        if (ongoingRequests != null && !ongoingRequests.isEmpty()) {
            for (Map.Entry<String, OngoingRequest> ongoingEntry : ongoingRequests.entrySet()) {
                final OngoingRequest ongoingRequest = ongoingEntry.getValue();
                final long accumulatedOnlineTime = ongoingRequest.getOnlineTime();
                final long requestTimeoutPeriod = ongoingRequest.getTopic().getTimeout();

                // Example: with a timeout of 30, the sixth tick brings online time to 30 and the
                // request expires. Removing it while iterating is allowed because
                // ConcurrentHashMap iterators do not throw ConcurrentModificationException.
                if (accumulatedOnlineTime >= requestTimeoutPeriod) {
                    notifyTimeout(ongoingRequest.getTopic());
                    removeOngoingRequest(ongoingRequest.getTopic());
                }

                LoggingUtil.debug(TAG, ".checkForTimeouts() entered; topic " + ongoingRequest.getTopic().getName() +
                        " online time:" + ongoingRequest.getOnlineTime());
            }
        } else {
            // A tick that finds nothing tracked stops the scheduler from within its own run.
            stopTimeoutsDetection();
        }
    }

    private static void notifyTimeout(final Topic topic) {
        // Only the providers, provider-info and languages topics get an error response carrying
        // the request-timeout error. Any other topic that expires is removed without a callback.
        final BluePostBoxTaskResponse blueTemporaryBridgeResponse = new BluePostBoxTaskResponse<>();
        blueTemporaryBridgeResponse.setError(BluePostBoxError.requestTimeoutException());

        if (topic.equals(TopicFactory.getProvidersTopic_Request())) {
            ProviderBridge.getInstance().onProvidersListReceived(blueTemporaryBridgeResponse);
        } else if (topic.equals(TopicFactory.getProviderInfoTopic_Request())) {
            ProviderBridge.getInstance().onProviderInfoReceived(blueTemporaryBridgeResponse);
        } else if (topic.equals(TopicFactory.getLanguagesTopic_Request())) {
            SdkSetupBridge.getInstance().onLanguagesListReceived(blueTemporaryBridgeResponse);
        }
    }

    public static synchronized void removeOngoingRequest(final Topic topic) {
        LoggingUtil.debug(TAG, ".removeOngoingRequest() entered for topic:" + topic.getName());

        if (ongoingRequests != null && !ongoingRequests.isEmpty()) {
            ongoingRequests.remove(topic.getName());

            if (ongoingRequests.isEmpty()) {
                // Detection stops as soon as the last request is removed; when the map was already
                // empty, nothing is stopped here.
                stopTimeoutsDetection();
            }
        }
    }

    public static void startTimeoutsDetectionIfNecessarly() {
        // Restarts ticking only if requests are still tracked, and those requests keep the online
        // time they had accumulated before the stop.
        if (ongoingRequests != null && !ongoingRequests.isEmpty()) {
            TimeoutScheduler.startDetection();
        }
    }

    public static void stopTimeoutsDetection() {
        TimeoutScheduler.stopDetection();
    }
}
