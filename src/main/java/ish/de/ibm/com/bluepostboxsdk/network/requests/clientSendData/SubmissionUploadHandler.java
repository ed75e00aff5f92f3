/*
 * Turns one Submission into a client send-data request, splits it into segments and tracks its
 * state in the node database. A factory sets the submission, registration and, in one variant, a
 * session key, then creates the ClientSendDataBuilder that fills the request.
 * prepareRequestForSending adds the content once, builds segments grouped by the submission ID and
 * stores the submission as Sending with its segment count. markSubmissionAsSent later stores it as
 * Sent and deletes that segment group, first updating late-upload counters in
 * SharedPreferencesUtil when the submission needs a late upload.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import ish.de.ibm.com.bluepostboxsdk.bridge.LateUploadBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SubmissionUploadHandler extends ClientSendDataRequestHandler {

    /**
     * Created by each factory after the other fields are set; addSubmissionContentToRequest uses
     * it to build the request.
     */
    ClientSendDataBuilder clientSendDataBuilder;

    /**
     * Package-visible so SubmissionLateUploadHandler can set it; getCorrelationID and most other
     * methods dereference it.
     */
    Submission submission;

    private String TAG = SubmissionUploadHandler.class.getSimpleName();

    /**
     * For factories that set mainRegistration and add registration details themselves.
     */
    SubmissionUploadHandler(){}

    SubmissionUploadHandler(RegistrationStatus registration) {
        super(registration);
    }

    /**
     * Deletes only segments grouped by the plain submission ID; the late handler's "lu_" group
     * stays.
     */
    private void deleteRelatedSegments() {
        SegmentDao segmentDao = SegmentDao.getInstance();
        segmentDao.deleteByGroupId(getCorrelationID());
    }

    static RegistrationStatus getDefaultRegistration(){
        return RegistrationBridge.getInstance().getCurrentRegistration();
    }

    private boolean isSubmissionAlreadyAddedToRequest() {
        // addSubmissionContentToRequest sets the request's correlation ID to the submission ID
        // right after building, so a second call, such as getRequestContentSize followed by
        // prepareRequestForSending, skips the builder.
        return submission != null && hasExpectedRequestCorrelationID(submission.getSubmissionID());
    }

    /**
     * Stores the Sent node first, then deletes the segment group.
     */
    private Submission markSubmissionAsSent(Submission submission) {
        submission.setStatus(SentStatus.Sent);

        NodeDatabase.getInstance().updateNode(SubmissionSupportModel.getSubmissionNodeFromSubmission(submission));
        deleteRelatedSegments();

        return submission;
    }
    /**
     * Passes the registration through the parent constructor instead of setting mainRegistration
     * and calling addRegistrationDetailsToRequest, and forwards isLateUpload to the builder.
     */
    public  static SubmissionUploadHandler newInstance(Submission submission, boolean isLateUpload) {

        RegistrationStatus registration = getDefaultRegistration();

        SubmissionUploadHandler submissionupload = new SubmissionUploadHandler(registration);
        submissionupload.submission = submission;

        submissionupload.clientSendDataBuilder = ClientSendDataBuilder.newInstance(submissionupload.submission,
                isLateUpload, submissionupload.supportsStructureItems(), submissionupload.supportsMessagesAndAttachments(),
                submissionupload.getRequest(), submissionupload.sessionKey);

        return submissionupload;
    }

    /**
     * The key is stored before the builder is created, since the builder receives it then;
     * registration details are added to the request first.
     */
    public static SubmissionUploadHandler newInstance(Submission submission, byte[] sessionKey) {

        SubmissionUploadHandler submissionupload = new SubmissionUploadHandler();
        submissionupload.submission = submission;

        RegistrationStatus registration = getDefaultRegistration();
        submissionupload.mainRegistration = registration;
        submissionupload.sessionKey = sessionKey;
        submissionupload.addRegistrationDetailsToRequest(registration);

        submissionupload.clientSendDataBuilder = ClientSendDataBuilder.newInstance(submissionupload.submission,
                false, submissionupload.supportsStructureItems(), submissionupload.supportsMessagesAndAttachments(),
                submissionupload.getRequest(), submissionupload.sessionKey);

        return submissionupload;

    }

    /**
     * NotInScope becomes NotStarted, LateUploadComplete goes back to LateUploadOnWifiInPending,
     * and any other step is left as it is. The submission count always grows by one. The data
     * amount grows by the segment count only if SubmissionDatabase has entries for this submission
     * or the amount is 0: amount 0 with 5 segments gives 5.
     */
    private void updateLateUploadDetails (int currentSegmentsCount){
        LateUploadStep lateUploadStep = SharedPreferencesUtil.getInstance().getLateUploadStep();
        LoggingUtil.debug(TAG, ".updateLateUploadDetails entered. Current late upload step:" + lateUploadStep.toString());
        if(lateUploadStep.equals(LateUploadStep.NotInScope)){
            SharedPreferencesUtil.getInstance().setLateUploadStep(LateUploadStep.NotStarted);
        } else if (lateUploadStep.equals(LateUploadStep.LateUploadComplete)) {
            SharedPreferencesUtil.getInstance().setLateUploadStep(LateUploadStep.LateUploadOnWifiInPending);
            LoggingUtil.info(TAG, ".updateLateUploadDetails. LATE UPLOAD ALREADY COMPLETED; THE STEP WAS RESET" + lateUploadStep.toString());
        }
        int currentUploadedSubmissionCount = SharedPreferencesUtil.getInstance().getLateUploadSubmissionsCount();
        SharedPreferencesUtil.getInstance().setLateUploadSubmissionsCount(currentUploadedSubmissionCount + 1);
        int currentDataAmount = SharedPreferencesUtil.getInstance().getDataAmountToBeLateUploaded();
        if(SubmissionDatabase.getInstance().countPhotosByRootNodeID(submission.getSubmissionID())>0 || currentDataAmount == 0) {
            SharedPreferencesUtil.getInstance().setDataAmountToBeLateUploaded(currentDataAmount + currentSegmentsCount);
        }
        // Listeners are notified only after the step and both counters are stored.
        LateUploadBridge lateUploadBridge = LateUploadBridge.getInstance();
        lateUploadBridge.onLateUploadStatusChange();

    }

    /**
     * Stores messageCounter as the segment count, which markSubmissionAsSent later passes to
     * updateLateUploadDetails, and the current time, which the late handler's getSentDate reports.
     */
    private void updateSubmissionToSending(Submission submission, int messageCounter) {
        submission.setSegmentsCount(messageCounter);
        submission.setStatus(SentStatus.Sending);
        submission.setTimestamp(System.currentTimeMillis());

        NodeDatabase nodeDatabase = NodeDatabase.getInstance();

        Node submissionNode = SubmissionSupportModel.getSubmissionNodeFromSubmission(submission);
        nodeDatabase.updateNode(submissionNode);
    }
    @Override
    int getAddressType() {
        return 0;
    }

    @Override
    String getCorrelationID() {
        return submission.getSubmissionID();
    }

    /**
     * Adds content at most once before packing, so a later prepareRequestForSending reuses it; the
     * size is the JSON's byte length in the platform default charset.
     */
    public int getRequestContentSize () {
        addSubmissionContentToRequest();

        String content = packRequestAsJson();

        return content.getBytes().length;
    }

    @Override
    int getUploadLimit() {
        return -1;
    }

    @Override
    PublishContext.UserContext getUserContext() {
        return PublishContext.UserContext.SubmissionUpload;
    }
    
    public Submission markSubmissionAsSent() {
    	// The late-upload flag was set in addSubmissionContentToRequest, and the segment count
    	// comes from updateSubmissionToSending.
    	if(submission.isLateUploadRequired()) {
    		updateLateUploadDetails(submission.getSegmentsCount());	
    	}
    	return markSubmissionAsSent(submission);
    }

    /**
     * Content first, then segments, then the Sending state, whose segment count is the number
     * createSegmentsForRequest returns.
     */
    public BoClientSendDataRequest prepareRequestForSending() {
        addSubmissionContentToRequest();

        int messageCounter = createSegmentsForRequest(getCorrelationID(), getProviderID(), getClientID());
        updateSubmissionToSending(submission, messageCounter);

        return boRequest;
    }

    void addSubmissionContentToRequest() {
        if(isSubmissionAlreadyAddedToRequest())
            return;
        // Late upload is marked required only when the registration is both half registered and
        // started with the new flow.
        clientSendDataBuilder.buildSubmissionRequest().setCorrelationID(submission.getSubmissionID());
        submission.setSessionKey(sessionKey);
        submission.setLateUploadRequired(mainRegistration.isHalfRegistered() && mainRegistration.isStartedWithNewFlow());
    }

    public void checkPublishIsAllowed() throws BluePostBoxError {
        // Throws BluePostBoxError from PublishManager when publishing to this handler's topic is
        // not allowed.
        PublishManager.getInstance().checkIfPublishIsAllowed(getTopic());
    }

    @Override
    boolean supportsRegistrationDetails() {
        return true;
    }

    @Override
    boolean supportsMessagesAndAttachments() {
        return true;
    }

    @Override
    boolean supportsStructureItems() {
        return true;
    }

    @Override
    public boolean uploadSegmentsIfNeeded() throws MqttException {
        LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded() entered for correlationID " + getCorrelationID());
        return super.uploadSegmentsIfNeeded();
    }

}
