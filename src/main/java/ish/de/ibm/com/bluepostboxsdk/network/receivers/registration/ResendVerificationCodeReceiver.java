/*
 * Handles the server's reply to a resend-verification-code request on a background task. The JSON
 * is deserialized, segments grouped under its correlation id are deleted, and the stored
 * registration status with that correlation id is updated, saved and copied into history. The
 * temporary response topic is then unsubscribed. On the task's result callback, the outcome
 * (status or error) is marked as processed and passed to the registration bridge.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.registration;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationStore;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus.REGISTRATION_STATUS_STEP;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoResendVerificationCodeResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Handles the response of a resend verification code request.
 * After successful processing the temporary response topic is unsubscribed.
 */
public class ResendVerificationCodeReceiver extends AbstractReceiver {

    private static final String TAG = ResendVerificationCodeReceiver.class.getSimpleName();


    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getResendVerificationCodeTopic_Response();
    }


    @Override
    public void processIncomingMessage(final String message, final long messageTimestamp) {

        // The task id passed here is empty. The status returned by processInBackground becomes the
        // body of the response that onReceiveResult gets.
        new BluePostBoxTask<RegistrationStatus>("", new IBERegistrationStatus() {
            public RegistrationStatus processInBackground() throws BluePostBoxError {
                // Unsubscribing comes only after processing succeeds, so if this call throws, the
                // temporary topic stays subscribed.
                RegistrationStatus registrationStatus = processResendVerificationCodeMessage(message);

                //correct temp topic is finally known
                //-> unsubscribe the corresponding temp. topic
                MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.ResendVerificationCodeResponse);


                return registrationStatus;
            }


            @Override
            public Object executeInBackground() throws Exception {
                return processInBackground();
            }


            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> taskResponse) {
                // Marking runs for every result, including errors and a null response. Only the
                // bridge notification needs a non-null response.
                markIncomingMessageAsProcessedIfNeeded(taskResponse, messageTimestamp);
                //delegate the response to the interface layer
                if (taskResponse != null) {
                    RegistrationBridge.getInstance().notifyRegistrationResult(taskResponse);
                }
            }//end onReceiveResult


        }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);

    }//end processIncomingMessage


    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        // Returning true opts this receiver into the unprocessed-message handling that the marking
        // in onReceiveResult takes part in.
        return true;
    }


    private RegistrationStatus processResendVerificationCodeMessage(String jsonPushMsg)
            throws BluePostBoxError {

        BoResendVerificationCodeResponse responseData = deserializeJsonMessage(jsonPushMsg, BoResendVerificationCodeResponse.class);

        //correlationId is the same as topic
        String topic = responseData.getCorrelationId();

        // Drop any segments received for this topic
        SegmentDao.getInstance().deleteByGroupId(topic);
        // The blacklist check runs after the segment deletion, so those segments are gone even
        // when the check throws.
        checkBlackList(responseData);

        // A missing stored status ends processing with the missing-status error, so nothing is
        // saved or written to history.
        RegistrationStatus regStatus = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(responseData.getCorrelationId());
        if (regStatus == null) {
            throw BluePostBoxError.missingDbRegistrationStatusError();
        }

        regStatus.setReturnCode(responseData.getReturnCode());
        regStatus.setReturnMessage(responseData.getReturnMessage());
        // The date is refreshed to the current time whatever the return code is.
        regStatus.setDate(System.currentTimeMillis());
        regStatus.setRegistration(RegistrationStore.getInstance().findById(regStatus.getRegistrationId()));
        // Return code 0 starts a fresh second step. Its timestamps, the retry budget from the
        // registration's maximum two-step retries and the server's retries-left count are all
        // reset.
        if (responseData.getReturnCode() == 0) {
            regStatus.setRegistrationStep(REGISTRATION_STATUS_STEP.WaitingForSecondStep);
            regStatus.setWaitingForSecondStepTimestamp(System.currentTimeMillis());
            regStatus.setNrAvailableRetries(RegistrationStore.getInstance()
                    .findByProviderAndNumber(regStatus.getProviderId(), regStatus.getRegistrationId())
                    .getMaxRetriesTwoStep());
            regStatus.setStartedDate(System.currentTimeMillis());
            regStatus.setRetriesLeftCount(responseData.getRetriesLeftCount());

            // The stored expiry and hint are replaced only when the response carries non-empty
            // values. The expiry arrives as an ISO 8601 string and is converted to a time value.
            if (!StrUtils.isNullOrEmpty(responseData.getVerificationCodeExpiryDate())) {
                regStatus.setVerificationCodeExpiryDate(DateUtils.getTimeFromISO8601(responseData.getVerificationCodeExpiryDate()));
            }
            if (!StrUtils.isNullOrEmpty(responseData.getVerificationCodeHint())) {
                regStatus.setVerificationCodeHint(responseData.getVerificationCodeHint());
            }

        } else {
            // A non-zero code sets the same step but leaves the timestamps, retries, expiry and
            // hint as they were.
            regStatus.setRegistrationStep(REGISTRATION_STATUS_STEP.WaitingForSecondStep);
        }
        // The status is saved before its history entry is inserted, and that same instance is
        // returned as the task's body.
        RegistrationStatusDao.getInstance().save(regStatus);
        HistoryRepository.getInstance().insertRegistrationStatus(regStatus);
        return regStatus;
    }


}//end class
