package ish.de.ibm.com.bluepostboxsdk.bridge.validation;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Class to check parameters for validity.
 */
public class ParameterChecks {

    /**
     * Check an id for Value when Integer expected.
     * <p/>
     *
     * @param itemId
     *         of the item
     * @param generalCB
     *         to return the error
     * @return true if the item id is valid
     */
    public static boolean checkItemId(int itemId, BaseBluePostBoxCallback generalCB) {

        // Zero and negative ids are invalid. The error carries the id as text, e.g. "-1" for -1.
        if (itemId <= 0) {

            // The callback is optional; false is returned either way.
            if (generalCB != null) generalCB.onFailure(
                    BluePostBoxError.itemNotFoundError(String.valueOf(itemId)));

            return false;
        }

        return true;
    }

    /**
     * Check the given parameters value when not null
     * <p/>
     *
     * @param obj
     *         to check for null
     * @param generalCB
     *         to return the error
     * @return status of the check, true if all parameters valid
     */
    public static boolean checkNotNull(BaseBluePostBoxCallback generalCB, Object... obj) {
        // Stops at the first null. An empty argument list passes.
        for (Object o : obj) {
            if (o == null) {
                if (generalCB != null) generalCB.onFailure(BluePostBoxError.nullOrEmptyParameterError());
                return false;
            }
        }

        return true;
    }

    /**
     * Stops at the first null or empty string and reports the same error that checkNotNull uses.
     */
    public static boolean checkNotEmpty(BaseBluePostBoxCallback generalCB, String... strings) {
        for (String s : strings) {
            if (StrUtils.isNullOrEmpty(s)) {
                if (generalCB != null) generalCB.onFailure(BluePostBoxError.nullOrEmptyParameterError());
                return false;
            }
        }

        return true;
    }
}
