/*
 * Builds the request that retires one app identifier and names its replacement, optionally with a
 * list of registrations, for Gson to serialize under the keys in the SerializedName annotations.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * BoDeactivateAppRequest deactivates an app identifier and names the new one.
 */
public class BoDeactivateAppRequest extends BoBaseRequestParams {

    @SerializedName("correlationID")
    private String correlationID;

    @SerializedName("deactivatedAppIdentifier")
    private String deactivatedAppIdentifier;

    @SerializedName("newAppIdentifier")
    private String newAppIdentifier;

    /**
     * Has no initial value, so it stays null unless setRegistrations is called; the getter returns
     * the list that was given to the setter, not a copy.
     */
    @SerializedName("registrations")
    private List<BoRegistrationInfo> registrations;

    public BoDeactivateAppRequest() {
        super();
        // This request is sent without request type and device details.
        super.setRequestType(null);
        // These calls run after super(), so they overwrite whatever the base constructor set; a
        // caller that sets any of these values later puts it back into the request.
        super.setDeviceType(null);
        super.setOsVersion(null);
        super.setAppIdentifier(null);
        super.setApnsToken(null);
        super.setLanguage(null);
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getDeactivatedAppIdentifier() {
        return deactivatedAppIdentifier;
    }

    public String getNewAppIdentifier() {
        return newAppIdentifier;
    }

    public List<BoRegistrationInfo> getRegistrations() {
        return registrations;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setDeactivatedAppIdentifier(String deactivatedAppIdentifier) {
        this.deactivatedAppIdentifier = deactivatedAppIdentifier;
    }

    public void setNewAppIdentifier(String newAppIdentifier) {
        this.newAppIdentifier = newAppIdentifier;
    }

    public void setRegistrations(List<BoRegistrationInfo> registrations) {
        this.registrations = registrations;
    }
}
