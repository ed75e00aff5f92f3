/*
 * Maps the common status fields of a backend reply, which subclasses extend with their own
 * payload; Gson fills each field by its serialized name.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoBaseResponse implements Serializable {

    //region Variables

    @SerializedName("appVersion")
    private String appVersion;

    /**
     * Being a primitive int, returnCode stays 0 when the reply has no returnCode key, so 0 cannot
     * be told apart from a missing code.
     */
    @SerializedName("returnCode")
    private int returnCode;

    @SerializedName("returnMessage")
    private String returnMessage;

    @SerializedName("sdkVersion")
    private String sdkVersion;

    //endregion

    //region Getters

    public String getAppVersion() {
        return appVersion;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * @return true when the return code signals that an upgrade is required.
     */
    public boolean isUpgradeRequired() {
        // Only the codes 13 and 12 count; for example returnCode 12 gives true, while 0 or 401
        // give false.
        return returnCode == 13 ||
                returnCode == 12;
    }

    //endregion

    //region Setters

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }


    //endregion
}
