/*
 * Holds the common parameters that Gson writes into every request body. Each field is filled when
 * an instance is created, from configuration, the setup bridge, device utilities and shared
 * preferences. The JSON therefore carries the values current at construction, not at sending.
 * Subclasses add their own fields beside these, and the setters let a subclass or caller replace
 * any captured value before packing.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * The constructor is protected, so instances come from subclasses, such as the access token
 * request, which sets requestType to null; other requests keep the default of 2.
 */
public class BoBaseRequestParams {

    //region Variables

    @SerializedName("requestType")
    private Integer requestType = 2;

    @SerializedName("sdkVersion")
    private String sdkVersion = SdkSetupBridge.getInstance().getSdkVersion();

    @SerializedName("appVersion")
    private String appVersion = BpbConfig.getAppVersion();

    @SerializedName("apiKey")
    private String apiKey = BpbConfig.getApiKey();

    @SerializedName("deviceType")
    private String deviceType = DeviceUtils.getDeviceType();

    @SerializedName("osVersion")
    private String osVersion = DeviceUtils.getOsVersion();

    @SerializedName("language")
    private String language = BpbConfig.getAppLanguage();

    /**
     * The Java field apnsToken is written under the JSON key APNSToken, so renaming the field
     * leaves the key unchanged while changing the annotation alters the wire format.
     */
    @SerializedName("APNSToken")
    private String apnsToken = BpbConfig.getApnsToken();

    /**
     * Read from the SharedPreferencesUtil singleton at construction; an existing instance does not
     * see a later change of the stored app ID unless setAppIdentifier is called.
     */
    @SerializedName("appIdentifier")
    private String appIdentifier = SharedPreferencesUtil.getInstance().getAppId();


    //endregion

    //region Constructors
    protected BoBaseRequestParams(){}
    //endregion

    //region Getters

    public String getApiKey() {
        return apiKey;
    }

    public String getApnsToken() {
        return apnsToken;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getLanguage() {
        return language;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    //endregion

    //region Setters

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApnsToken(String apnsToken) {
        this.apnsToken = apnsToken;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Null is accepted here; the Gson builder in BaseRequest does not call serializeNulls, so a
     * null requestType is left out of the JSON instead of written as null.
     */
    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    //endregion
}
