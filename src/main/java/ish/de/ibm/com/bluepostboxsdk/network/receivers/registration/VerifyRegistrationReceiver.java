package ish.de.ibm.com.bluepostboxsdk.network.receivers.registration;

import ish.de.ibm.com.bluepostboxsdk.bridge.LateUploadBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubReadyManager;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationStore;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus.REGISTRATION_STATUS_STEP;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoVerifyRegistrationResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.security.ClientKeyHelper;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Handles the response of a verify registration request.
 */
public class VerifyRegistrationReceiver extends BaseRegistrationReceiver {

    private static final String TAG = VerifyRegistrationReceiver.class.getSimpleName();


    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getVerifyRegistrationTopic_Response();
    }


    @Override
    public void processIncomingMessage(final String message, final long messageTimestamp) {
        processVerifyRegistration(message, messageTimestamp);
    }


    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }


    /**
     * The task id is built from the message timestamp. A second delivery with the same timestamp
     * is dropped while a task with that id is known, and so is any other message with an equal
     * timestamp.
     */
    private synchronized void processVerifyRegistration(final String message, final long messageTimestamp) {

        // Use timestamp as task id
        final String taskId = StrUtils.getString("a_p_m_", messageTimestamp);

        // Ignore the message if already exist as task (processing)
        if (BluePostBoxTask.containsTask(taskId)) {
            return;
        }

        new BluePostBoxTask<RegistrationStatus>(taskId, new IBERegistrationStatus() {
            public RegistrationStatus processInBackground() throws BluePostBoxError {

                final BoVerifyRegistrationResponse response = deserializeJsonMessage(message, BoVerifyRegistrationResponse.class);
                try {
                    checkBlackList(response);
                } catch (BluePostBoxError ex) {
                    // On an upgrade-required error a stored status goes back to WaitingForSecondStep
                    // and is saved before the error is rethrown to the task.
                    if (ex.equals(BluePostBoxError.upgradeRequiredError())) {
                        try {
                            RegistrationStatus regStatus = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(response.getRegistrationCorrelationID());
                            regStatus.setRegistrationStep(REGISTRATION_STATUS_STEP.WaitingForSecondStep);
                            regStatus.setWaitingForSecondStepTimestamp(System.currentTimeMillis());
                            RegistrationStatusDao.getInstance().save(regStatus);
                        } catch (BluePostBoxError missingStatus) {
                            // No status is stored for this correlation id; the upgrade-required
                            // error below is still what the task reports.
                        }
                    }
                    throw ex;
                }
                // The temporary topic is unsubscribed only when the blacklist check and processing
                // succeed. After an error it stays subscribed.
                RegistrationStatus registrationStatus = processVerifyRegistrationResponse(response);
                registrationStatus.setRegistration(RegistrationStore.getInstance().findById(registrationStatus.getRegistrationId()));
                //correct temp topic is finally known -> unsubscribe the corresponding temp. topic
                MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.VerifyRegistrationResponse);
                return registrationStatus;
            }


            @Override
            public Object executeInBackground() throws Exception {
                return processInBackground();
            }


            @Override
            public void onReceiveResult(final BluePostBoxTaskResponse<RegistrationStatus> taskResponse) {
                markIncomingMessageAsProcessedIfNeeded(taskResponse, messageTimestamp);
                RegistrationBridge.getInstance().onRegisterResponseReceived(taskResponse);
                // Follow-up requests run only for an error-free response with a body. The bridge
                // above is told about every result, including null.
                if (taskResponse != null && taskResponse.getError() == null && taskResponse.getBody() != null) {

                    // Keys are still missing -> request them after checking the connection
                    if (taskResponse.getBody().isWaitingForKeysRequest()) {
                        // Waiting for keys takes precedence. The subscriber-ready request follows
                        // only for a completed status, and late-upload waiting only for completed
                        // new-flow registrations.
                        requestSendKeysWithConnectionCheck();
                    } else if (taskResponse.getBody().isCompleted()) {
                        SubReadyManager.getInstance().callSubReadyRequest();
                        if (taskResponse.getBody().isStartedWithNewFlow()) {
                            // New registration was completed -> wait for late upload permission
                            LateUploadBridge.getInstance().waitForLateUploadPermission();
                        }
                    }


                }
            }//end onReceiveResult


        }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }//end processVerifyRegistration


    public synchronized RegistrationStatus processVerifyRegistrationResponse(BoVerifyRegistrationResponse responseData)
            throws BluePostBoxError {

        RegistrationStatus regStatus = updateRegistrationStatus(responseData);
        LoggingUtil.debug(TAG, ".processVerifyRegistrationResponse() success ");
        return regStatus;
    }


    private RegistrationStatus updateRegistrationStatus(BoVerifyRegistrationResponse responseData) {
        RegistrationStatus regStatus = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(responseData.getRegistrationCorrelationID());
        regStatus.setReturnCode(responseData.getReturnCode());
        regStatus.setReturnMessage(responseData.getReturnMessage());
        regStatus.setDate(System.currentTimeMillis());

        // The OK check runs first, then the bad-second-step check. Every other code ends in
        // SecondStepExpired or WaitingForSecondStep.
        if (isReturnCodeOk(responseData.getReturnCode())) {
            processOkResponse(responseData, regStatus);

        } else if (isRegistrationBadSecondStep(responseData.getReturnCode())) {
            //User entered a wrong verification code. Code should be entered again.
            processBadSecondStepResponse(responseData, regStatus);

        } else {
            //other error cases: expired or no attempts left -> SecondStepExpired, else keep waiting for the second step
            REGISTRATION_STATUS_STEP newStep = REGISTRATION_STATUS_STEP.SecondStepExpired;
            // Expired or no-attempts codes keep the SecondStepExpired default. Any other error
            // code returns to WaitingForSecondStep.
            if (isRegistrationSecondStepExpired(responseData.getReturnCode()) ||
                    isRegistrationRequestFailedAndNoMoreAttemptsAvailable(responseData.getReturnCode())) {


            } else {
                newStep = REGISTRATION_STATUS_STEP.WaitingForSecondStep;
            }


            regStatus.setRegistrationStep(newStep);
        }

        RegistrationStatusDao.getInstance().save(regStatus);
        HistoryRepository.getInstance().insertRegistrationStatus(regStatus);
        LoggingUtil.debug(TAG, ".updateRegistrationStatus() - successfully. New registration step " + regStatus.getRegistrationStep());
        return regStatus;

    }//end updateRegistrationStatus


    /**
     * In the new flow, completion needs both public and private keys in the response. The client
     * key is stored, decrypted and checked before the provider keys are updated.
     */
    private void processOkResponse(BoVerifyRegistrationResponse responseData, RegistrationStatus regStatus) {
        //Steps for new flow:
        //0. save encrypted client key
        //1. decrypt client Key
        //2. check client key
        //3. with public/private key from response:
        // if present -> complete registration
        // if not present -> markRegistrationAsWaitingForKeysRequest

        if (regStatus.isStartedWithNewFlow()) {

            //Save the encrypted client key as it  is
            regStatus.setClientKey(responseData.getClientKey());

            //decrypt this clientKey
            byte[] decryptedClientKey = ClientKeyHelper.decryptClientKey(responseData.getClientKey(), regStatus);

            //check if clientKey is valid
            checkClientKeyValidity(decryptedClientKey, regStatus.getVerificationData(), responseData.getVerificationDataHashForApp());

            //public/private key was sent in the same response? -> finish registration
            //otherwise: markRegistrationAsWaitingForKeysRequest
            if (!responseData.existsPublicAndPrivateKeys()) {
                // Key generation does not finished yet. Wait for complete status in the future
                markRegistrationAsWaitingForKeysRequest(regStatus);

            } else {
                //updateProviderKeys needs the decrypted client key

                updateProviderKeys(regStatus.getProviderId(),
                        regStatus.getClientId(),
                        regStatus.getCorrelationId(),
                        decryptedClientKey,
                        responseData.getPublicKey(),
                        responseData.getPrivateKey());

                regStatus.markAsCompleted();
            }

        } else {
            // Old-flow registrations complete without any key handling.
            regStatus.markAsCompleted();
        }

        //reset the Feature status here
        regStatus.setFeatureStatus(0);
    }//end processOkResponse


    private void processBadSecondStepResponse(BoVerifyRegistrationResponse responseData, RegistrationStatus regStatus) {

        //only relevant while waiting for the second step response
        if (!regStatus.isWaitingForSecondStepResponse()) {
            // A wrong-code response changes no step or counters unless the status is waiting for
            // the second-step response. The caller still saves the new return code.
            return;
        }

        REGISTRATION_STATUS_STEP newStep = REGISTRATION_STATUS_STEP.BadSecondStep;
        regStatus.setRegistrationStep(newStep);

        // Retries left are taken from the response only when both the stored and received counts
        // are non-null. Otherwise the stored value stays.
        if (regStatus.getRetriesLeftCount() != null && responseData.getRetriesLeftCount() != null) {
            regStatus.setRetriesLeftCount(responseData.getRetriesLeftCount());
        }
        // Decremented but never below zero: 1 becomes 0 and 0 stays 0.
        if (regStatus.getNrAvailableRetries() > 0) {
            regStatus.setNrAvailableRetries(regStatus.getNrAvailableRetries() - 1);
        }

        //no retries left -> second step expired
        if (regStatus.getRetriesLeftCountForApp() == 0) {
            // When the app-side retries left count reaches zero, BadSecondStep is replaced by
            // SecondStepExpired.
            regStatus.setRegistrationStep(REGISTRATION_STATUS_STEP.SecondStepExpired);
        }
    }


}//end class
