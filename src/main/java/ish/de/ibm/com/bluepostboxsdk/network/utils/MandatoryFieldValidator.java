/*
 * Static checks on request fields that throw the illegal-argument BluePostBoxError when a value
 * fails and return normally otherwise; they hold no state.
 */
package ish.de.ibm.com.bluepostboxsdk.network.utils;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class MandatoryFieldValidator {


    public static void validateRequestType(Integer requestType) {

        // Only the value 2 passes, so 1 or 3 throw; a null requestType fails while unboxing with a
        // NullPointerException, not with the BluePostBoxError.
        if (requestType.intValue() != 2) {
            throw BluePostBoxError.illegalArgumentException(" Illegal request type.");
        }
    }

    public static void validateMandatoryField(Integer field) {

        // Zero and negative values count as missing, so 0 throws and 1 passes; null fails while
        // unboxing.
        if (field.intValue() <= 0) {
            throw BluePostBoxError.illegalArgumentException(" Missing mandatory field.");
        }
    }

    public static void validateMissingField(String field) {

        // The opposite of the String validateMandatoryField: the check passes only when
        // StrUtils.isNullOrEmpty reports the field absent.
        if (!StrUtils.isNullOrEmpty(field)) {
            throw BluePostBoxError.illegalArgumentException(" Field that should not be in the request exists.");
        }
    }

    public static void validateMandatoryField(String field) {
        if (StrUtils.isNullOrEmpty(field)) {
            throw BluePostBoxError.illegalArgumentException(" Missing mandatory field.");
        }
    }
}
