/*
 * Handles the server's synchronize reply, which lists registration statuses, and resends whatever
 * registration step the server is behind on. The background task first clears the in-progress
 * flag, then parses and validates the reply. A finally block makes it leave the temporary response
 * topic even when parsing or a server error throws. For each registration, the locally stored
 * server status is compared with the server's status, and certain pairs trigger a new registration
 * request, a send-keys request or a verification request. Messages do not go through the
 * unprocessed-message path, and the result callback does nothing.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.sync;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderTable;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSynchronizeResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.requests.register.RegisterRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.register.VerifyRegistrationRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SynchronizeReceiver extends AbstractReceiver {
    private static final String TAG = SynchronizeReceiver.class.getSimpleName();

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getSynchronizeTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String message, final long messageId) {
        new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // The flag is cleared before the reply is processed, so it is cleared even when
                // the reply fails.
                SharedPreferencesUtil.getInstance().removeIsSynchronizeRegistrationsInProgress();
                try {
                    processSynchronizeMessage(message);
                } finally {
                    MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.SynchronizeResponse);
                }
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR, new Void[0]);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return false;
    }

    private BoSynchronizeResponse processSynchronizeMessage(String message) throws MqttException {
        BoSynchronizeResponse response = deserializeJsonMessage(message, BoSynchronizeResponse.class);
        checkBlackList(response);
        // The return code is compared with 0 directly rather than passed to isReturnCodeOk as in
        // the other sync receivers.
        if (response.getReturnCode() != 0) {
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        }
        // A null or empty list means nothing needs synchronizing. The response is returned, but
        // processIncomingMessage ignores it.
        if (response.getRegistrations() != null && response.getRegistrations().size() > 0) {
            synchronizeRegistrations(response.getRegistrations());
        }
        return response;
    }

    /**
     * Each registration is matched to its local record by correlation ID. A local status of -1
     * skips that registration. The pairs tested below are all distinct, so each registration
     * triggers at most one action. For example, server 2 with app 3 requests send keys, while
     * server 2 with app 5 resends verification. An MqttException from publishing ends the loop,
     * and any remaining registrations are left unhandled.
     */
    public void synchronizeRegistrations(List<BoRegistrationStatus> registrations) throws MqttException {
        for (BoRegistrationStatus registration : registrations) {
            RegistrationStatus appData = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(registration.getRegistrationCorrelationID());
            int appStep = appData.getServerStatus();
            if (appStep == -1) {
                continue;
            }
            int serverStep = registration.getStatus();
            LoggingUtil.debug(TAG, ".synchronizeRegistrations() - serverStep:" + serverStep + " appStep:" + appStep);

            if (serverStep == 0 && appStep == 1) {
                // The Provider is looked up by key using the stored provider ID. RegisterRequest
                // takes the Provider object, whereas VerifyRegistrationRequest below takes the raw
                // ID.
                Provider provider = ProviderTable.getInstance().findByProviderKey(appData.getProviderId());
                RegisterRequest registerRequest = new RegisterRequest(provider, appData.getCorrelationId(), appData.getRegistrationId(), appData.getTemplateId(), appData.getRegistrationData());
                registerRequest.buildRegistrationRequest();
                registerRequest.publishToTopic();
            }
            if (serverStep == 2 && appStep == 3
                    ||
                    serverStep == 14 && appStep == 15
                    ) {
                // Applies when the server sits one step below the app at 2/3 or 14/15.
                RegisterManager.getInstance().requestSendKeys(appData);
            }
            if (serverStep == 4 && appStep == 5
                    ||
                    serverStep == 2 && appStep == 5
                    ||
                    serverStep == 12 && appStep == 13
                    ) {
                // Covers the pairs 4/5, 12/13 and 2/5. In the last pair the server is two steps
                // behind.
                VerifyRegistrationRequest verifyRegistrationRequest = new VerifyRegistrationRequest(appData.getProviderId(), appData.getClientId(), appData.getCorrelationId(), appData.getRegistrationId(), appData.getTemplateId(), appData.getVerificationData());
                verifyRegistrationRequest.buildVerifyRegistrationRequest();
                verifyRegistrationRequest.publishToTopic();
            }
        }
    }
}
