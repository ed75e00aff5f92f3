package ish.de.ibm.com.bluepostboxsdk.bridge.validation;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.common.base.BaseBPBData;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelectorUtils;

/**
 * Class to check identity related value not being empty or null
 * <p/>
 */
public class IdentityChecks extends ParameterChecks {

    /**
     * Check identity related values...
     * <p/>
     *
     * @param identity
     *         to check values from
     * @param status
     *         registration status the client id must match
     * @throws BluePostBoxError
     *         if mandatory value is null / empty
     */
    public static void validateIdentity(BaseBPBData identity, RegistrationStatus status) throws BluePostBoxError {

        // Null is rejected before any getter is called.
        if (identity == null) {
            throw BluePostBoxError.illegalArgumentException("Identity object is invalid!");
        }

        // view selector must be set and must not be a bpb, photo or medical record one
        if (
                identity.getViewSelector() == ViewSelector.NULL.getValue() ||
                        ViewSelectorUtils.isBpbViewSelector(identity.getViewSelector()) ||
                        ViewSelectorUtils.isPhotoViewSelector(identity.getViewSelector()) ||
                        ViewSelectorUtils.isMedicalRecordViewSelector(identity.getViewSelector())) {

            // Throws when the selector is unset or belongs to the bpb, photo or medical record
            // kind.
            throw BluePostBoxError.illegalArgumentException("View selector is invalid!");
        }

        // The provider id is only checked for presence.
        if (StrUtils.isNullOrEmpty(identity.getProviderID())) {
            throw BluePostBoxError.illegalArgumentException("ProviderID is missing!");
        }

        // The client id must be set and equal the registered one. A null status also fails here,
        // which guarantees that status is non-null below.
        if (StrUtils.isNullOrEmpty(identity.getClientID()) || status == null
                || !identity.getClientID().equals(status.getClientId())) {
            throw BluePostBoxError.illegalArgumentException("ClientID is invalid!");
        }

        // Check if registration is finished
        if (!status.isCompleted() && !status.isHalfRegistered()) {
            // Either a completed or a half registration is enough to continue.
            throw BluePostBoxError.illegalArgumentException("Client not completed registered yet!");
        }
    }
}
