/*
 * Handles the server's reply to a provider-info request. processIncomingMessage runs a task on the
 * background executor. The task's fetch step drops the request's timeout entry, parses the reply
 * through processProviderInfoMessage, and in a finally block clears the in-progress flag and the
 * temporary subscription. Parsing checks the blacklist and the return code, then
 * saveProviderInfoToDb stamps the provider info and stores it in two places. The task's result
 * goes to ProviderBridge.onProviderInfoReceived.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.provider;

import com.google.gson.JsonSyntaxException;

import ish.de.ibm.com.bluepostboxsdk.bridge.ProviderBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.d.providerinfo.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProviderInfoResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.timeout.TimeoutsHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

public class ProviderInfoReceiver extends AbstractReceiver {
    private static final String TAG = ProviderInfoReceiver.class.getSimpleName();

    /**
     * Throws on malformed JSON or a non-zero return code. Otherwise it returns whatever
     * saveProviderInfoToDb returns, which is null when the reply carried no provider info.
     */
    private ProviderInfo processProviderInfoMessage(String _msgText) throws JsonSyntaxException, BluePostBoxError {
        ProviderInfo providerInfo = null;
        //deserialization
        final BoProviderInfoResponse boProviderInfoResponse = deserializeJsonMessage(_msgText, BoProviderInfoResponse.class);

        //check blacklist
        checkBlackList(boProviderInfoResponse);

        //error check
        if (boProviderInfoResponse.getReturnCode() != 0) {
            // A non-zero code stops processing before anything is written to the database.
            throw BluePostBoxError.serverError(boProviderInfoResponse.getReturnMessage(), boProviderInfoResponse.getReturnCode());
        }

        //saving info to DB
        providerInfo = saveProviderInfoToDb(boProviderInfoResponse);

        LoggingUtil.debug(TAG, ".processProviderInfoResponse() success ");
        return providerInfo;
    }

    /**
     * Saves ProviderInfo to DB
     *
     * @param providerInfoResponse the server response
     * @return null if no providerInfo in BoProviderInfoResponse, else - ProviderInfo
     */
    private ProviderInfo saveProviderInfoToDb(BoProviderInfoResponse providerInfoResponse) {
        LoggingUtil.debug(TAG, ".saveProviderInfoToDb()");
        // The checksum, the template language and a fresh timestamp come from the response
        // envelope. They are copied onto the info before either save, so both stores receive them.
        final ProviderInfo providerInfo = providerInfoResponse.getProviderInfo();
        if (providerInfo != null) {
            providerInfo.setLastUpdateTime(System.currentTimeMillis());
            providerInfo.setChecksum(providerInfoResponse.getChecksum());
            providerInfo.setTemplateLanguage(providerInfoResponse.getTemplateLanguage());
            // The info is stored twice. The first save goes through ProviderRepository, passing
            // false where ProvidersReceiver passes true. The second stores a plain ProviderInfo
            // record through ProviderInfoDao.
            ProviderRepository.getRepository().saveProvider(providerInfo, false);

            // saved simple provider info object
            ProviderInfoDao.getDaoInstance().saveProviderInfo(providerInfo);
        }
        return providerInfo;
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getProviderInfoTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String _msgText, final long _timestamp) {
        final IBEProviderInfo task = new IBEProviderInfo() {
            public ProviderInfo fetchProviderInfo() throws Exception {
                // The timeout entry is removed before parsing and outside the try, so a failing
                // parse does not leave it registered.
                TimeoutsHandler.removeOngoingRequest(TopicFactory.getProviderInfoTopic_Request());
                // Parsing runs before the in-progress flag is cleared and the temporary topic is
                // unsubscribed. Both happen even if parsing throws.
                try {
                    final ProviderInfo result = processProviderInfoMessage(_msgText);
                    return result;
                } finally {
                    SharedPreferencesUtil.getInstance().setIsProviderInfoRequestInProgress(false);
                    MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.ProviderInfo);
                }
            }

            @Override
            public Object executeInBackground() throws Exception {
                return fetchProviderInfo();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<ProviderInfo> _result) {
                ProviderBridge.getInstance().onProviderInfoReceived(_result);
            }
        };

        // This returns at once; parsing and saving run later on BACKGROUND_EXECUTOR.
        new BluePostBoxTask("", task).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return false;
    }
}
