/*
 * Handles the server's reply to a providers request and brings the stored provider list in line
 * with it. processIncomingMessage runs a background task. The task's fetch step clears the
 * request's timeout entry, in-progress flag and temporary subscription, then calls
 * processProvidersMessage. That method validates the reply. When the reply's checksum differs from
 * the stored one, it calls saveProvidersToDb, which saves every listed provider and marks stored
 * providers that are absent from the reply as deleted. The task's result goes to
 * ProviderBridge.onProvidersListReceived.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.provider;

import com.google.gson.JsonSyntaxException;

import ish.de.ibm.com.bluepostboxsdk.bridge.ProviderBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEProviders;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderTable;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProvidersResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.timeout.TimeoutsHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvidersReceiver extends AbstractReceiver {
    private static final String TAG = ProvidersReceiver.class.getSimpleName();

    private List<Provider>  processProvidersMessage(String _msgText) throws JsonSyntaxException, BluePostBoxError {
        // The list starts empty, so the caller gets an empty list rather than null when the reply
        // lists no providers or its checksum matches the stored one.
        List<Provider> providerList = new ArrayList<Provider>();
        //deserialization
        final BoProvidersResponse boProvidersResponse = deserializeJsonMessage(_msgText, BoProvidersResponse.class);

        //check blacklist
        checkBlackList(boProvidersResponse);

        //error check
        if (boProvidersResponse.getReturnCode() != 0) {
            // A non-zero code throws before any checksum, timestamp or database change.
            throw BluePostBoxError.serverError(boProvidersResponse.getReturnMessage(), boProvidersResponse.getReturnCode());
        }

        boolean needDbUpdate;

        // A null or empty providers list skips everything below, leaving the stored checksum and
        // the update time unchanged.
        if (!CollectionUtils.isNullOrEmpty(boProvidersResponse.getProviders())) {
            // if checksum of the providers response is missing or different than local one then setting
            // provider's collection in the db.
            // if checksums are equal then do nothing as data in db is up-to-date.
            needDbUpdate = StrUtils.isNullOrEmpty(boProvidersResponse.getChecksum())
                    || !boProvidersResponse.getChecksum().equals(SharedPreferencesUtil.getInstance().getProvidersCheckSum());

            // For example, a reply checksum "x" against a stored "x" skips the save, while "y",
            // null or empty forces it. The update time below is recorded in either case.
            if (needDbUpdate) {
                // The checksum is saved only after the providers are written. If the save fails,
                // the old checksum stays, so the next reply triggers the update again.
                providerList = saveProvidersToDb(boProvidersResponse);
                //saving Checksum to SharedPreferences
                SharedPreferencesUtil.getInstance().setProvidersCheckSum(boProvidersResponse.getChecksum());
                LoggingUtil.debug(TAG, ".processProvidersResponse() success ");
            }
            //saving current ts
            SharedPreferencesUtil.getInstance().setProvidersLastUpdateTime(System.currentTimeMillis());
        } else {
            LoggingUtil.debug(TAG, ".processProvidersResponse() nothing to process...empty providers list in the response");
        }
        return providerList;
    }

    private static List<Provider>  saveProvidersToDb(BoProvidersResponse providersResponse) {
        LoggingUtil.debug(TAG, ".saveProvidersToDb()");
        final List<Provider> result = new ArrayList<Provider>();
        //---load existing providers first
        final List<Provider> localList = ProviderRepository.getRepository().findAllNotDeleted();
        List<Provider> list;

        if(CollectionUtils.isNullOrEmpty(localList)) {
            //fall back to the providers in the provider table
            list = ProviderTable.getInstance().findAll();
        } else {
            list = localList;
        }

        // The map is keyed by provider ID; a later entry with the same ID replaces an earlier one.
        final Map<String, Provider> localMap = new HashMap<>(list.size());

        for (final Provider tmpProvider : list) {
            localMap.put(tmpProvider.getProviderID(), tmpProvider);
        }

        for (final Provider provider : providersResponse.getProviders()) {
            // Each provider whose ID equals the response's default ID is flagged as default, and
            // every other one is set false, which clears any old default.
            provider.setIsDefault(provider.getProviderID().equals(providersResponse.getDefaultProviderID()));

            // With no existing providers, each entry is inserted. Otherwise saveProvider is called
            // with true for every entry, whether it is new or already stored.
            if (list.size() > 0) {
                ProviderRepository.getRepository().saveProvider(provider, true);
            } else {
                ProviderRepository.getRepository().insertProvider(provider);
            }

            // Removing matched IDs leaves in localMap only the stored providers missing from the
            // reply. For example, stored A, B, C and reply A, C, D leave only B to be marked
            // deleted.
            localMap.remove(provider.getProviderID());
            result.add(provider);
        }

        // mark providers missing from the response as deleted
        LoggingUtil.debug(TAG, "saveProvidersToDb() - nr of providers to be marked as deleted:" + localMap.size());

        for (Provider expiredProvider : localMap.values()) {
            LoggingUtil.debug(TAG, "saveProvidersToDb() provider with id: " +  expiredProvider.getProviderID() +
                    " will be marked as deleted!");

            // Deletion goes through ProviderTable even when the map was filled from
            // ProviderRepository.
            ProviderTable.getInstance().markDeleted(expiredProvider);
        }
        return  result;
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getProvidersTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String message, final long receiveTimestamp) {
        final IBEProviders task = new IBEProviders() {
            public List<Provider> fetchProviders() {
                // Unlike ProviderInfoReceiver, this clears the in-progress flag and the
                // subscription before parsing, so they are reset even when processProvidersMessage
                // throws.
                TimeoutsHandler.removeOngoingRequest(TopicFactory.getProvidersTopic_Request());
                SharedPreferencesUtil.getInstance().removeIsProvidersRequestInProgress();
                MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.ProvidersResponse);
                return processProvidersMessage(message);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return fetchProviders();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Provider>> result) {
                ProviderBridge.getInstance().onProvidersListReceived(result);
            }
        };

        new BluePostBoxTask("", task).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return false;
    }
}
