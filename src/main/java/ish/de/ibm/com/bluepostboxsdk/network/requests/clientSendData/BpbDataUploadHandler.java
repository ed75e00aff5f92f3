package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;

import java.util.List;

/**
 * Builds a segmented ClientSendDataRequest for BPB. All three support flags return true, so
 * registration details, structure items, and messages with attachments are all included.
 */
public class BpbDataUploadHandler extends ClientSendDataRequestHandler {

    private String correlationID;
    private List<Node> nodes;
    private List<AdditionalInfo> additionalInfoList;
    private List<Message> messages;

    private BpbDataUploadHandler(RegistrationStatus registrationStatus) {
        super(registrationStatus);
    }

    /**
     * Create a new Instance of {@link BpbDataUploadHandler} which is responsible for building a ClientSendDataRequest to BPB
     * as a segmented upload using the provided nodes, additional infos and messages.
     *
     * @param correlationId        String used to identify individual requests
     * @param nodes                nodes provided to BPB
     * @param additionalInfos      list of the additional infos provided to BPB
     * @param messagesWithColdData list of messages provided to BPB
     * @return a new instance of the {@link BpbDataUploadHandler}
     */
    public static BpbDataUploadHandler newInstance(String correlationId, List<Node> nodes, List<AdditionalInfo> additionalInfos,
                                                   List<Message> messagesWithColdData) {
        // The current registration is read once, here. Later registration changes do not reach an
        // existing handler.
        RegistrationStatus registrationStatus = RegistrationBridge.getInstance().getCurrentRegistration();
        BpbDataUploadHandler bpbDataUploadHandler = new BpbDataUploadHandler(registrationStatus);
        bpbDataUploadHandler.correlationID = correlationId;
        bpbDataUploadHandler.nodes = nodes;
        bpbDataUploadHandler.additionalInfoList = additionalInfos;
        bpbDataUploadHandler.messages = messagesWithColdData;
        return bpbDataUploadHandler;
    }

    /**
     * @return a {@link BoClientSendDataRequest} which can be uploaded to BPB as a segmented data upload
     */
    public BoClientSendDataRequest prepareRequestForSending() {
        // The correlation ID is set before the segments are prepared, so it is present on the
        // request they fill.
        boRequest.setCorrelationID(getCorrelationID());
        prepareRequestForSendingAsSegments(nodes, additionalInfoList, messages);
        return boRequest;
    }

    @Override
    String getCorrelationID() {
        return correlationID;
    }

    @Override
    int getAddressType() {
        return 1;
    }

    @Override
    int getUploadLimit() {
        return -1;
    }

    @Override
    PublishContext.UserContext getUserContext() {
        return PublishContext.UserContext.BpbDataUpload;
    }

    @Override
    boolean supportsRegistrationDetails() {
        return true;
    }

    @Override
    boolean supportsStructureItems() {
        return true;
    }

    @Override
    boolean supportsMessagesAndAttachments() {
        return true;
    }

}
