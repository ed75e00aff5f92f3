/*
 * Mutable holder of one MQTT topic and its message text, added to what BaseIdentity supplies; both
 * fields stay null until their setters run.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;

/**
 * An incoming MQTT message kept until it has been processed.
 */
public class UnprocessedMessage extends BaseIdentity {

    private String topic;

    private String message;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
