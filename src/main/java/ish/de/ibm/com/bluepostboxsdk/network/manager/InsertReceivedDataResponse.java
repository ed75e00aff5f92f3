/*
 * Collects the result of inserting received data: the data itself, its confirmations, an optional
 * error and message, and a status.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoConfirmation;

import java.util.ArrayList;
import java.util.List;

public class InsertReceivedDataResponse {

    private ReceivedData receivedData;
    /**
     * Starts as an empty list, so getConfirmations returns null only after setConfirmations(null).
     * The getter returns the stored list, so callers can add to it directly.
     */
    private List<BoConfirmation> confirmations = new ArrayList<>();
    /**
     * Both error and message stay null unless they are set.
     */
    private BluePostBoxError error;
    private String message;
    /**
     * Defaults to UNKNOWN, so a response whose status was never set can be told apart from SUCCESS
     * or FAIL.
     */
    private InsertDataStatus status = InsertDataStatus.UNKNOWN;

    public List<BoConfirmation> getConfirmations() {
        return confirmations;
    }

    public BluePostBoxError getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public ReceivedData getReceivedData() {
        return receivedData;
    }

    public InsertDataStatus getStatus() {
        return status;
    }

    public void setConfirmations(List<BoConfirmation> confirmations) {
        this.confirmations = confirmations;
    }

    public void setError(BluePostBoxError error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReceivedData(ReceivedData receivedData) {
        this.receivedData = receivedData;
    }

    public void setStatus(InsertDataStatus status) {
        this.status = status;
    }
}
