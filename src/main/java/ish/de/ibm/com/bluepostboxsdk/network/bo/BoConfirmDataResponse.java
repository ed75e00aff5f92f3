/*
 * Gson-mapped reply to a confirm-data request that carries only the correlation ID on top of
 * BoBaseResponse.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoConfirmDataResponse extends BoBaseResponse implements Serializable {

    @SerializedName("correlationID")
    private String correlationID;

    public String getCorrelationID() {
        return correlationID;
    }

}
