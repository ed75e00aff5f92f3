/*
 * Sends changed nodes and additional infos for a medical record to the server in one request.
 * newInstance gives the request a fresh correlation ID, loads a session key only when there are
 * additional infos, and adds the current registration. sendContentToServer then fills the request,
 * builds segments under that correlation ID, publishes the packed JSON with persistence and marks
 * the segment group as Sent.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.network.MedicalRecordSyncHelper;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;

public class UpdateMedicalRecordUploadHandler extends ClientSendDataRequestHandler {

	/**
	 * Both lists are walked in full when the request is built.
	 */
	private List<Node> nodes;
	private List<AdditionalInfo> additionalInfos;

	private String correlationID;

	private static final String TAG = UpdateMedicalRecordUploadHandler.class.getName();

	private UpdateMedicalRecordUploadHandler() {}

	/**
	 * The id only selects the stored session key; with null or empty additional infos no key is
	 * loaded, as nothing needs encrypting.
	 */
	public static UpdateMedicalRecordUploadHandler newInstance(List<Node> nodes, List<AdditionalInfo> additionalInfos, int id) {

		UpdateMedicalRecordUploadHandler cloudUpdateUploadHandler = new UpdateMedicalRecordUploadHandler();
		cloudUpdateUploadHandler.correlationID = NetworkUtils.getInstance().generateCorrelationId();
		cloudUpdateUploadHandler.nodes = nodes;
		cloudUpdateUploadHandler.additionalInfos = additionalInfos;
		if(!CollectionUtils.isNullOrEmpty(additionalInfos)) {
			cloudUpdateUploadHandler.sessionKey = MedicalRecordSyncHelper.getSessionKeyFromPersistence(id);
		}
		cloudUpdateUploadHandler.addRegistrationDetailsToRequest(RegistrationBridge.getInstance().getCurrentRegistration());
		return cloudUpdateUploadHandler;
	}

	/**
	 * Correlation ID first, then each node as given, then each additional info encrypted; segments
	 * are created only after all content is in.
	 */
	private void prepareRequestForSending() {
		addCorrelationIDToRequest();
		for(Node node : nodes) {
			addNodeToRequest(node);
		}
		for (AdditionalInfo additionalInfo : additionalInfos) {
			AdditionalInfo encrypted = encryptAdditionalInfo(additionalInfo);
			addAdditionalInfoToRequest(encrypted);
		}
		createSegmentsForRequest(getCorrelationID(), getProviderID(), getClientID());
	}

	@Override
	int getAddressType() {
		return 1;
	}

	@Override
	String getCorrelationID() {
		return correlationID;
	}

	@Override
	int getUploadLimit() {
		return -1;
	}

	@Override
	PublishContext.UserContext getUserContext() {
		return PublishContext.UserContext.CustomMedicalRecordContentUpload;
	}

	/**
	 * Segments are marked Sent as soon as the publish call returns; there is no return value for
	 * the caller to check.
	 */
	public void sendContentToServer() {
		prepareRequestForSending();
		String content = packRequestAsJson();
		LoggingUtil.debug(TAG, ".sendContentToServer()." + "json " + content);
		PublishManager.getInstance().publishToTopicWithPersistence(getTopic(), content);
		SegmentDao.getInstance().updateSentStatusByGroupId(correlationID, SentStatus.Sent);
	}


	@Override
	boolean supportsRegistrationDetails() {
		return true;
	}

	@Override
	boolean supportsMessagesAndAttachments() {
		return false;
	}

	@Override
	boolean supportsStructureItems() {
		return true;
	}
}
