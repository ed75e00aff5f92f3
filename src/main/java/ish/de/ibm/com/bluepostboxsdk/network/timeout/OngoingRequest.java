/*
 * Tracks one pending request for the timeout handler: its topic, the wall-clock creation time in
 * milliseconds, and an online time that starts at zero and grows only through increaseOnlineTime.
 */
package ish.de.ibm.com.bluepostboxsdk.network.timeout;

import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;

public class OngoingRequest {
    private Topic topic;
    private long requestTime;
    private long onlineTime;

    public OngoingRequest(final Topic topic, final long requestTime) {
        this.topic = topic;
        this.requestTime = requestTime;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public Topic getTopic() {
        return topic;
    }

    public void increaseOnlineTime(final long elapsedTime) {
        onlineTime += elapsedTime;
    }
}
