/*
 * Pairs a request id with its save mode; both are set once in the constructor and only read
 * afterwards.
 */
package ish.de.ibm.com.bluepostboxsdk.operation;

public class SaveRequest {

    private int requestId;

    public SaveMode getMode() {
        return mode;
    }

    private SaveMode mode;

    public SaveRequest(int requestId, SaveMode mode) {
        this.requestId = requestId;
        this.mode = mode;
    }

    public int getRequestId() {
        return requestId;
    }
}
