/*
 * Wraps an existing Segment as a request body. The constructor passes the segment to the Segment
 * constructor, and four setters add the API key and the app and SDK identification, which Gson
 * serializes alongside the segment's own fields.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;

/**
 * Request class for sending data segment
 *
 * @see Segment
 */
public class BoSendDataSegmentRequest extends Segment {

    @SerializedName("apiKey")
    protected String apiKey;

    @SerializedName("appIdentifier")
    protected String appIdentifier;

    @SerializedName("appVersion")
    protected String appVersion;

    @SerializedName("sdkVersion")
    protected String sdkVersion;

    /**
     * segmented starts as true on every instance and no setter here changes it, so each serialized
     * request marks itself as segmented.
     */
    @SerializedName("segmented")
    protected Boolean segmented = true;

    public BoSendDataSegmentRequest(Segment segment) {
        super(segment);
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
