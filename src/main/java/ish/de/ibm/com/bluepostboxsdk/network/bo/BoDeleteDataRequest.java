/*
 * Builds a delete-data request whose items are BoData entries.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BoDeleteDataRequest extends BoBaseRequestParams {

    @SerializedName("correlationID")
    private String correlationID;

    /**
     * The Java name data maps to the JSON key deleteList, and there is no setter, so callers add
     * entries to this list, which starts empty, through getData().
     */
    @SerializedName("deleteList")
    private List<BoData> data = new ArrayList<BoData>();

    public String getCorrelationID() {
        return correlationID;
    }

    public List<BoData> getData() {
        return data;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }
}
