/*
 * Describes a message to be published: its topic, QoS level, text body, and a reference row id
 * with its reference type, on top of the identity that BaseIdentity provides.
 * IPublishManager.publishToTopic(UnpublishedMessage) accepts objects of this type.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;

public class UnpublishedMessage extends BaseIdentity {

    private String topic;

    /**
     * Stored as given, without a range check, although MQTT itself defines only QoS levels 0, 1
     * and 2.
     */
    private int qos;

    private String message;

    private int referenceRowId;

    /**
     * Has no default value, so it stays null until setReferenceType is called.
     */
    private UnpublishedMessageReferenceType referenceType;

    public String getMessage() {
        return message;
    }

    public int getQos() {
        return qos;
    }

    public int getReferenceRowId() {
        return referenceRowId;
    }

    public UnpublishedMessageReferenceType getReferenceType() {
        return referenceType;
    }

    public String getTopic() {
        return topic;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public void setReferenceRowId(int referenceRowId) {
        this.referenceRowId = referenceRowId;
    }

    public void setReferenceType(UnpublishedMessageReferenceType referenceType) {
        this.referenceType = referenceType;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
