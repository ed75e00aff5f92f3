/*
 * Gson-mapped reply listing providers with a checksum and a default provider ID; the list and the
 * default ID can be replaced through setters, while the checksum stays as parsed.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.Provider;

import java.io.Serializable;
import java.util.List;

public class BoProvidersResponse extends BoBaseResponse implements Serializable {

    @SerializedName("checksum")
    private String checksum;

    @SerializedName("defaultProviderID")
    private String defaultProviderID;

    /**
     * Left null when the JSON has no providers key, because the field has no initial value.
     */
    @SerializedName("providers")
    private List<Provider> providers;

    public String getChecksum() {
        return checksum;
    }

    public String getDefaultProviderID() {
        return defaultProviderID;
    }

    public List<Provider> getProviders() {
        return providers;
    }

    public void setDefaultProviderID(String defaultProviderID) {
        this.defaultProviderID = defaultProviderID;
    }

    public void setProviders(List<Provider> providers) {
        this.providers = providers;
    }

}
