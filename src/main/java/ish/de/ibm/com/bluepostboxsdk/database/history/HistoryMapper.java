/*
 * Converts between the History row model and the message, registration and migration status types,
 * in both directions. The toHistory overloads and toDeregisterHistory build History objects for
 * insertion, each filling only the fields its status carries and writing dates as decimal strings.
 * The list methods turn rows read back from the table into status objects. Registration
 * verification data travels through the extraData column as Gson JSON that is encrypted on the way
 * in and decrypted on the way out, so both directions must agree on the RegistrationData shape.
 */
package ish.de.ibm.com.bluepostboxsdk.database.history;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.model.History;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus.REGISTRATION_STATUS_STEP;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CipherHelper;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.LocalPasswordManager;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class HistoryMapper {

    /**
     * Only correlation id, step and date are set: the message action becomes the step, and no type
     * is set. A date of 1700 is stored as the string "1700".
     */
    static History toHistory(MessageStatus status) {
        History item = new History();
        item.setCorrelationID(status.getCorrelationId());
        item.setStep(status.getMessageAction());
        item.setReturnDate(Long.toString(status.getDate()));
        return item;
    }

    /**
     * The step is stored as the enum constant's toString, and toRegistrationStatus parses it back
     * with valueOf, so the two must produce the same text.
     */
    static History toHistory(RegistrationStatus status) {
        History item = new History();
        item.setType(History.HistoryType.REGISTRATION.toString());
        item.setProviderID(status.getProviderId());
        item.setClientId(status.getClientId());
        item.setCorrelationID(status.getCorrelationId());
        item.setStep(status.getRegistrationStep().toString());
        item.setReturnCode(status.getReturnCode());
        item.setReturnMessage(status.getReturnMessage());
        item.setReturnDate(Long.toString(status.getDate()));
        RegistrationData verificationData = status.getVerificationData();
        // Without verification data, extraData stays unset, and toRegistrationStatus then skips
        // decryption.
        if (verificationData != null) {
            Gson gson = new Gson();
            String json = gson.toJson(verificationData);
            item.setExtraData(CryptoManager.getInstance().encryptWithLocalKey(json));
        }
        return item;
    }

    static History toHistory(MigrationStatus status) {
        History item = new History();
        item.setCorrelationID(status.getCorrelationID());
        item.setStep(status.getCurrentMigrationStep().toString());
        item.setReturnDate(Long.toString(status.getDate()));
        item.setType(History.HistoryType.MIGRATION.toString());
        return item;
    }

    /**
     * Sets only the correlation id and the DeregisterStarted step; no date or type is set.
     */
    static History toDeregisterHistory(String correlationId) {
        History item = new History();
        item.setCorrelationID(correlationId);
        item.setStep(REGISTRATION_STATUS_STEP.DeregisterStarted.toString());
        return item;
    }

    /**
     * REGISTRATION_STATUS_STEP.valueOf throws IllegalArgumentException when the stored step is not
     * a constant name and NullPointerException when it is null, so one such row makes the whole
     * list conversion fail.
     */
    private static RegistrationStatus toRegistrationStatus(History source) {
        RegistrationStatus item = new RegistrationStatus();
        item.setId(source.getId());
        item.setProviderId(source.getProviderID());
        item.setClientId(source.getClientId());
        item.setRegistrationStep(REGISTRATION_STATUS_STEP.valueOf(source.getStep()));
        item.setCorrelationId(source.getCorrelationID());
        item.setReturnMessage(source.getReturnMessage());
        item.setReturnCode(source.getReturnCode());
        item.setDate(NumberUtils.getLongFromString(source.getReturnDate()));
        String extraData = source.getExtraData();
        if (!StrUtils.isNullOrEmpty(extraData)) {
            CipherHelper cipherHelper = CipherHelper.getInstance();
            // Base64-decodes the stored text, decrypts it with AES using the local password
            // manager's salt and IV, then reads the bytes as UTF-8 JSON.
            String data = new String(cipherHelper.decryptAes(LocalPasswordManager.getOrCreateInstance().getSalt(), CryptoUtil.base64Decode(extraData), LocalPasswordManager.getOrCreateInstance().getIvLocal()), Charset.forName("UTF-8"));
            Gson gson = new Gson();
            RegistrationData registrationData = gson.fromJson(data, RegistrationData.class);
            item.setVerificationData(registrationData);
        }
        return item;
    }

    /**
     * Keeps the input order and returns an empty list for empty input; if any one row throws, no
     * list is returned.
     */
    static List<RegistrationStatus> toRegistrationStatuses(List<History> historyItems) {
        List<RegistrationStatus> items = new ArrayList<>();
        for(History item : historyItems) {
            items.add(toRegistrationStatus(item));
        }
        return items;
    }

    private static MessageStatus toMessageStatus(History source) {
        MessageStatus item = new MessageStatus();
        item.setCorrelationId(source.getCorrelationID());
        item.setMessageAction(source.getStep());
        item.setDate(NumberUtils.getLongFromString(source.getReturnDate()));
        return item;
    }

    static List<MessageStatus> toMessageStatuses(List<History> historyItems) {
        List<MessageStatus> items = new ArrayList<>();
        for(History item : historyItems) {
            items.add(toMessageStatus(item));
        }
        return items;
    }

    /**
     * The two counts come from shared preferences, not from the row, so every status built in one
     * call carries the current counts whatever its date. MigrationStep.valueOf fails on an unknown
     * or null step, as in toRegistrationStatus.
     */
    private static MigrationStatus toMigrationStatus(History source) {
        MigrationStatus item = new MigrationStatus();
        item.setCorrelationID(source.getCorrelationID());
        item.setCurrentMigrationStep(MigrationStep.valueOf(source.getStep()));
        item.setDate(NumberUtils.getLongFromString(source.getReturnDate()));
        item.setSubmissionsToBeMigratedCount(SharedPreferencesUtil.getInstance().getSubmissionsToBeMigratedCount());
        item.setMigratedSubmissionsCount(SharedPreferencesUtil.getInstance().getMigratedSubmissionsCount());
        return item;
    }

    static List<MigrationStatus> toMigrationStatuses(List<History> historyItems) {
        List<MigrationStatus> items = new ArrayList<>();
        for(History item : historyItems) {
            items.add(toMigrationStatus(item));
        }
        return items;
    }

}
