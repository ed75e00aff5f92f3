package ish.de.ibm.com.bluepostboxsdk.bridge.validation;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.util.List;

/**
 * Class to check registration related value not being empty or null
 * <p/>
 */
public class RegistrationChecks extends ParameterChecks {

    /**
     * @param status to check values from
     * @return status if all values valid
     * @throws BluePostBoxError if mandatory value is null / empty
     */
    public static boolean checkRegistrationStatus(RegistrationStatus status) {

        // no valid registration start
        if (status == null) throw BluePostBoxError.missingDbRegistrationStatusError();

        // second step already expired
        if (status.isSecondStepExpired()) throw BluePostBoxError.secondStepExpired();

        // no further request allowed
        if (!status.isWaitingForSecondStep() && !status.isBadSecondStep())
            throw BluePostBoxError.requestNotAllowed();

        // all fine
        return true;
    }

    /**
     * Check the given parameters value when not empty
     * <p/>
     *
     * @param viewSelector        to check if empty
     * @param req                 to check if null
     * @param generalInfoCallback to return the error
     * @return status of the check, true if all parameters valid
     */
    public static boolean checkRegistrationRequest(String viewSelector, RegistrationData req,
                                                   RegistrationRequestCallback generalInfoCallback) {
        // The view selector must be non-empty. On failure the callback has already received the
        // error, so the method only returns.
        if (!checkNotEmpty(generalInfoCallback, viewSelector)) return false;

        // A null request gets the same error as an empty view selector, so the caller cannot tell
        // which argument failed.
        if (req == null) {
            if (generalInfoCallback != null) generalInfoCallback.onFailure(BluePostBoxError
                                                                                   .nullOrEmptyParameterError());
            return false;
        }
        return true;
    }

    /**
     * Check whether resending the second step request is allowed
     * <p/>
     *
     * @param status to check if null
     * @return status of the check, true if all parameters valid
     */
    public static boolean checkResendAllowed(RegistrationStatus status) {

        // no valid registration start
        if (status == null) throw BluePostBoxError.missingDbRegistrationStatusError();
        // Resend permission is checked before the duplicate check, so a disallowed resend reports
        // that error even while a response is pending.
        if (!status.isResendSecondStepRequestAllowed())
            throw BluePostBoxError.requestResendSecondStepNotAllowed();
        // A resend is refused while an earlier resend still waits for its response.
        if (status.isWaitingForResendSecondStepRequestResponse())
            throw BluePostBoxError.duplicatedResendSecondStepRequest();

        // Never returns false: every failed check throws instead.
        return true;
    }

    /**
     * A null or empty id list is reported to the callback, if one is given, and gives false.
     */
    public static boolean validateIdList(BaseBluePostBoxCallback generalCB, List<Integer> ids) {
        if (CollectionUtils.isNullOrEmpty(ids)) {
            if (generalCB != null) generalCB.onFailure(BluePostBoxError.nullOrEmptyParameterError());
            return false;
        }
        return true;
    }

    /**
     * The provider id of a verification must be non-empty; step and language are passed on as
     * given.
     */
    public static boolean validateVerificationArguments(BaseBluePostBoxCallback generalCB, String providerId, int step, int language) {
        return checkNotEmpty(generalCB, providerId);
    }
}
