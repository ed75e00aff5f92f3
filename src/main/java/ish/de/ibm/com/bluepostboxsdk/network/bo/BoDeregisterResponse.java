/*
 * Gson-mapped reply to a deregister call; the JSON key correlationID is read into a field named
 * deregistrationCorrelationID.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoDeregisterResponse extends BoBaseResponse implements Serializable {

    @SerializedName("correlationID")
    private String deregistrationCorrelationID;

    public String getDeregistrationCorrelationID() {
        return deregistrationCorrelationID;
    }

}
