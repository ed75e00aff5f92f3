/*
 * Handles the server's reply to a languages request. processIncomingMessage wraps the work in a
 * task that runs on the background executor. The task's fetch step first clears the bookkeeping
 * for the pending request, then calls processLanguagesMessage. That method validates the reply and
 * passes each language to processLanguage, which stores languages it does not know and asks
 * SdkSetupBridge to download a localization file when a stored language's version has changed. The
 * task's result goes to SdkSetupBridge.onLanguagesListReceived.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.language;

import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBELanguages;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.d.language.LanguageDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoLanguagesResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.timeout.TimeoutsHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class LanguagesReceiver extends AbstractReceiver {
    private static final String TAG = LanguagesReceiver.class.getSimpleName();

    /**
     * Returns true only when the server version, the stored language and its version are all
     * present and the two versions differ. For example, server "3" against local "2" gives true,
     * while a missing local language or a null version gives false.
     */
    private boolean isDownloadRequired(final Language _serverLang, final Language _localLang) {
        //download only if the server version, the local language and its version exist
        //and the versions differ

        boolean needToDownload = false;
        if (_serverLang.getLocalizationFileVersion() != null &&
                _localLang != null &&
                _localLang.getLocalizationFileVersion() != null) {
            if (!isLanguageVersionEqual(_serverLang, _localLang)) //different versions - need to download
            {
                needToDownload = true;
            } else {
                needToDownload = false; //versions are the same
            }
        }
        return needToDownload;
    }

    /**
     * localFileVersion is read from the server language and checkVersion from the local one. A
     * null server version counts as unequal.
     */
    private boolean isLanguageVersionEqual(final Language _serverLang, final Language _localLang) {
        final String localFileVersion = _serverLang.getLocalizationFileVersion();
        final String checkVersion = _localLang.getLocalizationFileVersion();
        return (localFileVersion != null) && localFileVersion.equals(checkVersion);
    }

    /**
     * process every single language from server response
     */
    private void processLanguage(final Language _lang) throws Exception {
        // The ISO code is trimmed before the lookup, so a code with surrounding whitespace still
        // matches the stored entry and is inserted in trimmed form.
        trimLanguageISO(_lang);
        final Language localLang = LanguageDao.getInstance().findByIso(_lang.getLanguageISO());

        if (localLang == null) {
            LanguageDao.getInstance().insert(_lang);
        }

        // localLang still holds the result of the lookup made before the insert. For a language
        // inserted just above it is null, so isDownloadRequired returns false for it.
        final boolean isDownNeeded = isDownloadRequired(_lang, localLang);

        if (isDownNeeded) {
            SdkSetupBridge.getInstance().downloadLanguageFile(_lang.getLanguageISO(), _lang.getLocalizationFileVersion());
        }
    }

    private void trimLanguageISO(final Language language) {
        if (language != null) {
            if (!StrUtils.isNullOrEmpty(language.getLanguageISO())) {
                language.setLanguageISO(language.getLanguageISO().trim());
            }
        }
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getLanguagesTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String _msgText, final long _timestamp) {
        final IBELanguages e = new IBELanguages() {
            public List<Language> fetchLanguages() throws Exception {
                // All request bookkeeping is cleared before parsing: the timeout entry, the
                // in-progress flag, the update-required flag and the temporary subscription. It is
                // therefore already reset if processLanguagesMessage throws.
                TimeoutsHandler.removeOngoingRequest(TopicFactory.getLanguagesTopic_Request());
                SharedPreferencesUtil.getInstance().removeIsGetLanguagesRequestInProgress();
                SharedPreferencesUtil.getInstance().setIsLanguageFileUpdateRequired(false); //set this to false since we have new update (actual version from server)
                MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.GetLanguagesResponse);
                return processLanguagesMessage(_msgText);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return fetchLanguages();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Language>> _result) {
                SdkSetupBridge.getInstance().onLanguagesListReceived(_result);
            }
        };

        // This returns at once; parsing and the database work happen later on BACKGROUND_EXECUTOR.
        new BluePostBoxTask("", e).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return false;
    }

    /**
     * process the whole languages server response
     */
    public List<Language> processLanguagesMessage(final String _jsonMsg) throws Exception {
        //deserialization
        final BoLanguagesResponse boLangResponse = deserializeJsonMessage(_jsonMsg, BoLanguagesResponse.class);

        //check blacklist
        checkBlackList(boLangResponse);

        //error check
        if (boLangResponse.getReturnCode() != 0) {
            // A non-zero code aborts before any language is stored or any timestamp is set.
            throw BluePostBoxError.serverError(boLangResponse.getReturnMessage(), boLangResponse.getReturnCode());
        }

        // A null list skips the loop and is returned as null, but the update time is still
        // recorded.
        final List<Language> lngList = boLangResponse.getLanguages();

        //process language
        if (lngList != null) {
            for (final Language language : lngList) {
                // An exception from one language stops the loop. Languages already processed stay
                // stored, and the update time is not set.
                processLanguage(language);
            }
        }

        // This is reached only after every language has been processed, so the timestamp marks the
        // last fully successful refresh.
        SharedPreferencesUtil.getInstance().setLanguagesLastUpdateTime(System.currentTimeMillis());
        LoggingUtil.debug(TAG, ".processLanguagesResponse() success");
        return lngList;
    }
}
