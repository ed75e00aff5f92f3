/*
 * Gson-mapped reply carrying one provider's info, a checksum and a template language, with setters
 * so each value can also be replaced after parsing.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;

import java.io.Serializable;

public class BoProviderInfoResponse extends BoBaseResponse implements Serializable {

    /**
     * Stored as received; this class neither computes nor compares it.
     */
    @SerializedName("checksum")
    private String checksum;

    /**
     * The JSON key provider is read into the field providerInfo.
     */
    @SerializedName("provider")
    private ProviderInfo providerInfo;

    // Language of the template used to build the response
    @SerializedName("templateLanguage")
    private String templateLanguage;

    public String getChecksum() {
        return checksum;
    }

    public ProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public String getTemplateLanguage() {
        return templateLanguage;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setProviderInfo(ProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
    }

    public void setTemplateLanguage(String templateLanguage) {
        this.templateLanguage = templateLanguage;
    }

}
