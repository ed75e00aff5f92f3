package ish.de.ibm.com.bluepostboxsdk.network.base;

import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoBaseRequestParams;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.Collections;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A request that is published once and also stored as a single segment, so it can be sent again
 * later.
 */
public abstract class StandardRequestWithRetryPersistence<T extends BoBaseRequestParams> extends BaseRequest <T> {

    //region variables
    private static final String TAG = StandardRequestWithRetryPersistence.class.getSimpleName();
    //endregion

    //region constructors

    protected StandardRequestWithRetryPersistence(T boRequest) {
        super(boRequest);
    }

    //endregion

    //region Atomized Request management

    /**
     * Builds up the current request.
     */
    protected abstract T buildRequest();

    /**
     * private method that will create a segment for the current outbound request.
     * @param sentStatus the current status
     * @param sendDate the current send date
     */
    private void createSegmentForRequest(SentStatus sentStatus, long sendDate) {
        LoggingUtil.debug(TAG, ".createSegmentForRequest() entered");
        // The whole request becomes one segment with sequence 1 and marked last. Unlike
        // getSegmentsFromDataBytes, it is not split at 1,000,000 bytes.
        byte[] data = packRequestAsJson().getBytes();
        String clientID = getClientID();
        int sequence = 1;
        boolean isLast = true;

        Segment currentSegment = buildSegment(getCorrelationID(), data, sequence, isLast, getProviderID(), clientID);
        currentSegment.setSentStatus(sentStatus);
        currentSegment.setSendDate(sendDate);

        // Only insert the segment if an identical one does not exist yet.
        if (!SegmentDao.getInstance().existsForSegment(currentSegment.getTopic(), currentSegment.getSegmentData(),
                currentSegment.getProviderID(), currentSegment.getClientID())) {
            insertSegments(Collections.singletonList(currentSegment));
        } else {
            LoggingUtil.warn(TAG, ".createSegmentForRequest() SEGMENT ALREADY EXISTS");
        }
    }

    /**
     * @return the providerID of the current instance
     */
    protected abstract String getProviderID();

    /**
     * @return the clientID of the current instance
     */
    protected abstract String getClientID();

    /**
     * @return the correlationID of the current instance
     */
    protected abstract String getCorrelationID();

    /**
     * Prepares the current request to be sent.
     */
    public void prepareRequestForSending() throws BluePostBoxError {
        // Build must run before validation. The value buildRequest returns is not used here.
        buildRequest();
        validateRequest();
    }

    /**
     * Publishes the current request and will persist the data onto a segment.
     */
    public void publishAndPersist() throws MqttException {
        LoggingUtil.debug(TAG, ".publishAndPersist() entered");
        // A false result from publishToTopic is not checked, so the segment is stored as Sent
        // either way. If publishToTopic throws, no segment is stored.
        publishToTopic();
        createSegmentForRequest(SentStatus.Sent, System.currentTimeMillis());
    }

    /**
     * Publishes the current request without throwing and persists it onto a segment.
     */
    public boolean publishSilentlyAndPersist() {
        SentStatus sentStatus = SentStatus.Sent;
        boolean result = true;
        long sendDate = System.currentTimeMillis();

        try {
            // Any exception is caught. On failure the segment is stored as NotSent with send date
            // 0, and on success as Sent with the current time. A false return from publishToTopic
            // counts as success.
            publishToTopic();
        } catch (Exception ex) {
            LoggingUtil.error(TAG, ".publishSilentlyAndPersist() error occured:" + ex.getMessage());
            result = false;
            sendDate = 0L;
            sentStatus = SentStatus.NotSent;
        } finally {
            // Runs in finally so a segment is stored on both paths. An exception thrown here still
            // reaches the caller.
            createSegmentForRequest(sentStatus, sendDate);
        }

        return result;
    }

    /**
     * Validates the current request.
     */
    protected abstract void validateRequest() throws BluePostBoxError;

    //endregion
}
