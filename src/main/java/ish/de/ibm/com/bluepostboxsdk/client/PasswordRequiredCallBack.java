package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Tells whether the user must enter the password before the SDK can be used.
 */
public interface PasswordRequiredCallBack {
    void passwordIsNotRequired();

    void passwordIsRequired(BluePostBoxError error);
}
