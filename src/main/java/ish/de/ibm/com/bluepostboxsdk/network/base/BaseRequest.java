package ish.de.ibm.com.bluepostboxsdk.network.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoBaseRequestParams;
import ish.de.ibm.com.bluepostboxsdk.network.json.SerializationExclusionStrategy;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.utils.MandatoryFieldValidator;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Base for requests whose body is a BoBaseRequestParams subtype. The body is serialized to JSON
 * and either published directly to getTopic() or split into stored segments that are uploaded
 * later.
 */
public abstract class BaseRequest<T extends BoBaseRequestParams> implements IRequestPack {

    //region Variables
    private static final String TAG = BaseRequest.class.getSimpleName();
    protected byte[] sessionKey;
    protected T boRequest;
    //endregion

    //region Constructors

    /**
     * Constructor
     */
    public BaseRequest() {
    }

    /**
     * Constructor
     *
     * @param boRequest value of boRequest
     */
    protected BaseRequest(T boRequest) {
        this.boRequest = boRequest;
        // Each instance gets its own AES session key. The no-argument constructor sets neither
        // boRequest nor sessionKey, so both stay null there.
        sessionKey = CryptoUtil.generateAesKey();
    }

    //endregion

    //region Packaging methods

    /**
     * METHOD Build a new segment from the given input. The created segment will not be persisted or published
     *
     * @param groupId               value of the groupId (this usually is the correlationId
     * @param dataBytes             value of the dataBytes
     * @param segmentSequence       value of the segmentSequence
     * @param isLastSegment         value of isLastSegment
     * @param filteredProviderId    value of filteredProviderId
     * @param filteredClientID      value of filteredClientID
     * @return the built segment
     */
    protected Segment buildSegment(String groupId, byte[] dataBytes, int segmentSequence, boolean isLastSegment,
                                   String filteredProviderId, String filteredClientID) {
        Segment newSegment = new Segment();
        newSegment.setGroupID(groupId);
        // Segment data is stored base64-encoded. uploadSegmentsIfNeeded decodes it as UTF-8 when
        // only one segment is to be sent.
        newSegment.setSegmentData(CryptoUtil.base64Encode(dataBytes));
        newSegment.setSegmentSequence(segmentSequence);
        // New segments always start as NotSent. Callers such as createSegmentForRequest may
        // overwrite the status afterwards.
        newSegment.setSentStatus(SentStatus.NotSent);
        newSegment.setIsLastSegment(isLastSegment);
        newSegment.setProviderID(filteredProviderId);
        newSegment.setClientID(filteredClientID);
        // The topic is taken from the subclass's getTopic(), not from groupId.
        newSegment.setTopic(getTopic().getName());
        return newSegment;
    }

    /**
     * This method will call getSegmentsFromRequest() to create segments as needed to atomize the request
     * and will return the number of segments generated
     *
     * @param correlationId the correlation ID (will be referred as a topic in the database)
     * @param clientID          the clientID to be used as a filter
     * @param providerID        the providerID to be used as a filter
     * @return the number of segments created
     */
    protected int createSegmentsForRequest(String correlationId, String providerID, String clientID) {
        int result;
        List<Segment> segmentList = getSegmentsFromRequest(correlationId, providerID, clientID);

        insertSegments(segmentList);
        // The size must be read before clear(); reading it afterwards would return 0.
        result = segmentList.size();
        segmentList.clear();

        return result;
    }


    /**
     * Deletes all segments linked to the given ID
     *
     * @param correlationID the correlation ID
     */
    protected void deleteRelatedSegments(String correlationID) {
        SegmentDao.getInstance().deleteByGroupId(correlationID);
    }


    /**
     * This method will return a List of Segments generated out of the Atomized body
     *
     * @param dataBytes  raw data retrieved from packRequestAsJson() method
     * @param correlationId the correlationId (topic)
     * @param clientID   the clientID to be used as a filter
     * @param providerID the providerID to be used as a filter
     * @return the list of segments
     */
    protected List<Segment> getSegmentsFromDataBytes(String correlationId, String providerID,
                                                     String clientID, byte[] dataBytes) {
        // Break big body into segments of at most 1000000 bytes
        LoggingUtil.debug(TAG, ".getSegmentListFromRequest TOTAL SIZE:" + dataBytes.length);
        // Dividing by the double 1E06 keeps the fraction so ceil rounds up. For example, 2,500,000
        // bytes gives 2.5, then 3 segments of 1,000,000, 1,000,000 and 500,000 bytes. Empty input
        // gives 0 segments and an empty list.
        int numberOfSegments = (int) Math.ceil(dataBytes.length / 1E06);
        byte[] bodyParts;
        List<Segment> result = new ArrayList<>(numberOfSegments);
        for (int segmentSequence = 0; segmentSequence < numberOfSegments; segmentSequence++) {

            // startIndex stays below dataBytes.length for every loop pass, so this int product
            // cannot overflow.
            int startIndex = segmentSequence * 1000000;
            // Math.min shortens only the final slice.
            int endIndex = Math.min(dataBytes.length, 1000000 + startIndex);

            bodyParts = Arrays.copyOfRange(dataBytes, startIndex, endIndex);

            // Sequence numbers are 1-based, and only the final segment is flagged as last.
            Segment newSegment = buildSegment(correlationId, bodyParts, (segmentSequence + 1),
                    (segmentSequence == (numberOfSegments - 1)), providerID, clientID);
            result.add(newSegment);
        }

        return result;
    }

    /**
     * This method will return a List of Segments generated out of the Atomized body
     *
     * @param correlationId the correlation ID
     * @param clientID      the clientID to be used as a filter
     * @param providerID    the providerID to be used as a filter
     * @return a list of the segments
     */
    protected List<Segment> getSegmentsFromRequest(String correlationId, String providerID, String clientID) {
        // getBytes() without an argument uses the platform default charset.
        byte[] dataBytes = packRequestAsJson().getBytes();
        return getSegmentsFromDataBytes(correlationId, providerID, clientID, dataBytes);
    }

    /**
     * Returns the session key generated for this request
     *
     */
    public byte[] getSessionKey() {
        return sessionKey;
    }

    /**
     * @return the specific topic to post the network request
     */
    protected abstract Topic getTopic();

    /**
     * This method can be overwritten to add persistence functionality accordingly for each type of request
     *
     * @param segmentList the segment list to insert in the database
     */
    protected void insertSegments(List<Segment> segmentList) {
        // A null or empty list inserts nothing. Otherwise each segment is inserted with its own
        // call.
        if (CollectionUtils.isNullOrEmpty(segmentList)) return;
        for (Segment segment : segmentList) {
            SegmentDao.getInstance().insert(segment);
        }
    }

    /**
     * Preparing the JSON for the current Java object.
     *
     * @return The created JSON.
     */
    @Override
    public String packRequestAsJson() {
        String json;

        // A new Gson is built on every call. HTML escaping is off, so characters such as < > &
        // appear literally. Null fields are left out, because serializeNulls is not enabled.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .addSerializationExclusionStrategy(new SerializationExclusionStrategy())
                .create();

        json = gson.toJson(boRequest);

        return json;
    }

    //endregion

    //region Topic Publishing

    /**
     * Prepare the body of the POST request and publish it to the correct topic.
     *
     * @throws MqttException if anything goes wrong one of the steps
     * @return true when the publish is successful, otherwise false
     */
    public boolean publishToTopic() throws MqttException {

        String json = packRequestAsJson();
        LoggingUtil.debug(TAG, StrUtils.getString(".publishToTopic() ", getTopic().getName(), " .json :" + json));

        // The publish result is returned as is. MqttException from the manager propagates to the
        // caller.
        return PublishManager.getInstance().publishToTopic(getTopic(), json);
    }

    /**
     * Prepare the body of the POST request and publish it to the correct topic with the intention that it will be
     * persisted.
     *
     * @return true when the publish is successful, otherwise false
     */
    public boolean publishToTopicWithPersistence() {

        String json = packRequestAsJson();
        LoggingUtil.debug(TAG, StrUtils.getString(".publishToTopicWithPersistence() ", getTopic().getName(), " .json :" + json));

        // Unlike publishToTopic, this variant declares no MqttException.
        return PublishManager.getInstance().publishToTopicWithPersistence(getTopic(), json);
    }

    /**
     * METHOD This method will take care of the segmentation of the current request. If you extend the class and
     * you would like to publish segments individually (if possible) then overwrite the method
     *
     * @param correlationId correct correlation id
     * @param userContext       this is a UserContext that will be associated with every publish
     */
    protected boolean uploadSegmentsIfNeeded(String correlationId, PublishContext.UserContext userContext,
                                             int maxSegmentsToPublish) throws MqttException {
        boolean result = true;

        LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded() entered for correlationID " + correlationId);

        PublishContext publishContext;
        // The count returned by countByGroupIds for this correlation ID is used as the total number
        // of segments. A count of 0 ends the method with false before anything is published.
        int nrSegmentsToBeSent = SegmentDao.getInstance().countByGroupIds(Arrays.asList(correlationId));
        List<Integer> availableSegments = SegmentDao.getInstance().getUnsentIdsByGroupId(correlationId);
        LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded TOTAL nr of segments:" + nrSegmentsToBeSent +
                " TO BE UPLOADED:" + String.valueOf(availableSegments.size()));
        int publishSuccessful = 0;
        boolean isPublished;

        if (nrSegmentsToBeSent == 0) {
            // If there are no segments to be sent, there is nothing else to be done.
            return false;
        }

        for (int currentSegmentId : availableSegments) {
            Segment current = SegmentDao.getInstance().getById(currentSegmentId);

            // A segment is published if it is not currently sending, or if its send date is at
            // least SEGMENT_REUPLOAD_TIME old. Rows that return null are skipped.
            if (current != null &&
                    (!current.isSending() ||
                            current.getSendDate() + Constants.SEGMENT_REUPLOAD_TIME <= System.currentTimeMillis())) {
                // Every publish carries the segment ID, as a string, inside its context.
                publishContext = new PublishContext(userContext, String.valueOf(current.getId()));

                // With exactly one segment, the decoded JSON is sent unchanged. With more, each
                // segment is wrapped by getBodyParamsForSendDataSegment.
                String json =
                        (nrSegmentsToBeSent == 1) ?
                                new String(CryptoUtil.base64Decode(current.getSegmentData()), Charset.forName("UTF-8")) :
                                NetworkUtils.getInstance().getBodyParamsForSendDataSegment(current);

                LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded() segment with ID " +
                        String.valueOf(current.getId()) + " will be published.");
                isPublished = PublishManager.getInstance().publishToTopic(getTopic(), json, publishContext);

                if (isPublished) {
                    // A segment is marked Sending only after a successful publish. A failed
                    // publish leaves it eligible on the next call.
                    SegmentDao.getInstance().updateSentStatusById(current.getId(), SentStatus.Sending);
                    publishSuccessful++;

                    // Only successful publishes count toward the limit. A limit of 0 or below
                    // never matches, so every eligible segment is published.
                    if (publishSuccessful == maxSegmentsToPublish) {
                        LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded() limit of " +
                            String.valueOf(publishSuccessful) + " reached.");
                        break;
                    }
                }
            }
        }

        // Returns true if at least one segment was published. An MqttException thrown mid-loop
        // leaves earlier segments marked Sending.
        result = (publishSuccessful > 0);

        return result;
    }

    /**
     * This method will validate that the indicated mandatory field is not null or empty!!
     *
     * @param mandatoryField means a mandatory field that cannot be null or empty
     */
    protected void validateMandatoryField(Integer mandatoryField) {
        MandatoryFieldValidator.validateMandatoryField(mandatoryField);
    }

    /**
     * This method will validate that the indicated mandatory field is not null or empty!!
     *
     * @param mandatoryField means a mandatory field that cannot be null or empty
     */
    protected void validateMandatoryField(String mandatoryField) {
        MandatoryFieldValidator.validateMandatoryField(mandatoryField);
    }

    /**
     * This method will validate that the indicated mandatory field is not null or empty!!
     *
     * @param mandatoryField means a mandatory field that cannot be null or empty
     */
    protected void validateMissingField(String mandatoryField) {
        MandatoryFieldValidator.validateMissingField(mandatoryField);
    }

    /**
     * This method will validate that the indicated requestType corresponds to a valid request type
     *
     * @param requestType means the corresponding requestType
     */
    protected void validateRequestType(Integer requestType) {
        MandatoryFieldValidator.validateRequestType(requestType);
    }

    //endregion
}
