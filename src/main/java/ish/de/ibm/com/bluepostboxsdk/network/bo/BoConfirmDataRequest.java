/*
 * Builds a confirm-data request for Gson. Confirmations are added one at a time through
 * addBoConfirmation into a list that starts empty, and correlationID and pushType travel alongside
 * them.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BoConfirmDataRequest extends BoBaseRequestParams {

    @SerializedName("confirmations")
    private List<BoConfirmation> confirmations = new ArrayList<BoConfirmation>();

    @SerializedName("correlationID")
    private String correlationID;

    /**
     * Primitive int, so it is sent as 0 when setPushType is never called.
     */
    @SerializedName("pushType")
    private int pushType;

    public void addBoConfirmation(BoConfirmation confirmation) {
        confirmations.add(confirmation);
    }

    public List<BoConfirmation> getConfirmations() {
        return confirmations;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }
}
