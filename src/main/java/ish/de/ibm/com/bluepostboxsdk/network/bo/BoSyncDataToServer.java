/*
 * Request body that sends nodes and additional infos to the server under one correlation ID. Both
 * lists start empty and have no setters, so callers add entries to the lists that the getters
 * return.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;

import java.util.ArrayList;
import java.util.List;

public class BoSyncDataToServer extends BoBaseRequestParams {
    // ******************************************************
    // Private Instance Properties
    // ******************************************************
    // ------------------------------------------------------
    @SerializedName("additionalInfos")
    private List<AdditionalInfo> additionalInfos = new ArrayList<AdditionalInfo>();
    // ------------------------------------------------------
    @SerializedName("correlationID")
    private String correlationID;
    // ------------------------------------------------------
    @SerializedName("nodes")
    private List<Node> nodes = new ArrayList<Node>();
    // ------------------------------------------------------

    // ******************************************************
    // Public Instance Methods
    // ******************************************************
    // ------------------------------------------------------
    public List<AdditionalInfo> getAdditionalInfos() {
        // Returns the live list rather than a copy; additions go straight into this request.
        return additionalInfos;
    }

    // ------------------------------------------------------
    public String getCorrelationID() {
        return correlationID;
    }

    // ------------------------------------------------------
    public List<Node> getNodes() {
        // Same as getAdditionalInfos: the returned list is the one that gets serialized.
        return nodes;
    }

    // ------------------------------------------------------
    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }
    // ------------------------------------------------------
}
