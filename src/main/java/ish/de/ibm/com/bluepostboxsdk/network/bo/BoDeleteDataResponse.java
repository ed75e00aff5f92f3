/*
 * Gson-mapped reply to a delete-data request that adds only the correlation ID to BoBaseResponse.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoDeleteDataResponse extends BoBaseResponse {

    @SerializedName("correlationID")
    private String correlationID;

    public String getCorrelationID() {
        return correlationID;
    }

}
