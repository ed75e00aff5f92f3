/*
 * Holds one chunk of a document that is split into ordered pieces: a group id, a sequence number,
 * a last-chunk flag and the chunk's data, plus client and provider ids that Gson maps by name. The
 * received and send times, status and topic carry Expose with both directions off, so they stay
 * out of JSON only when Gson is set to honour Expose. The upload checks combine the status with
 * the send time measured against the current clock. sentStatus must be set before any check runs,
 * because each check calls equals on it.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

import java.io.Serializable;

public class Segment extends BaseIdentity implements Serializable {

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("providerID")
    private String providerID;

    @Expose(serialize = false, deserialize = false)
    private long receivedDate;

    @Expose(serialize = false, deserialize = false)
    private long sendDate;

    @Expose(serialize = false, deserialize = false)
    private SentStatus sentStatus;

    @Expose(serialize = false, deserialize = false)
    private String topic;

    @SerializedName("groupID")
    private String groupID;

    @SerializedName("segmentSequence")
    private int segmentSequence;

    @SerializedName("lastSegment")
    private boolean isLastSegment;

    @SerializedName("segmentData")
    private String segmentData;

    // constructors

    public Segment() {
    }

    /**
     * Copies only the chunk fields. The ids, times, status and topic keep their defaults (null or
     * 0), and a null source yields a segment with every field at its default.
     */
    public Segment(Segment segment) {
        if (segment == null) {
            return;
        }

        groupID = segment.getGroupID();
        segmentSequence = segment.getSegmentSequence();
        isLastSegment = segment.isLastSegment();
        segmentData = segment.getSegmentData();
    }

    // properties (getters & setters)

    public String getClientID() {
        return clientID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getProviderID() {
        return providerID;
    }

    public long getReceivedDate() {
        return receivedDate;
    }

    public String getSegmentData() {
        return segmentData;
    }

    public int getSegmentSequence() {
        return segmentSequence;
    }

    public long getSendDate() {
        return sendDate;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public String getTopic() {
        return topic;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setIsLastSegment(boolean isLastSegment) {
        this.isLastSegment = isLastSegment;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }

    public void setSegmentData(String segmentData) {
        this.segmentData = segmentData;
    }

    public void setSegmentSequence(int segmentSequence) {
        this.segmentSequence = segmentSequence;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    // public methods

    public boolean isEligibleForReUpload() {
        // Re-upload is allowed only for a segment that is Sent or Sending and whose send time plus
        // Constants.REUPLOAD_TIME lies in the past. For example, with sendDate 1000 and a limit of
        // 500, it becomes eligible once the clock passes 1500.
        return (isSent() || isSending()) && getSendDate() + Constants.REUPLOAD_TIME < System.currentTimeMillis();
    }

    public boolean isEligibleForReUpload(long uploadTimeOutLimit) {
        // Same rule as above, but with a caller-supplied limit in the same milliseconds as
        // System.currentTimeMillis.
        return (isSent() || isSending()) && getSendDate() + uploadTimeOutLimit < System.currentTimeMillis();
    }

    public boolean isEligibleForUpload() {
        // A NotSent segment qualifies at once, since the time is not checked. Any other status,
        // Sent included, qualifies only after Constants.REUPLOAD_TIME has passed since sendDate.
        return isNotSent() || getSendDate() + Constants.REUPLOAD_TIME < System.currentTimeMillis();
    }

    public boolean isLastSegment() {
        return isLastSegment;
    }

    public boolean isNotSent() {
        return sentStatus.equals(SentStatus.NotSent);
    }

    public boolean isSending() {
        return sentStatus.equals(SentStatus.Sending);
    }

    public boolean isSent() {
        return sentStatus.equals(SentStatus.Sent);
    }
}
