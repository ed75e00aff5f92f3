/*
 * Carries the state of one registration attempt across the asynchronous SDK callbacks: the user's
 * token, the Cordova callback to answer, a trail of steps taken and the last reported registration
 * status. The registration flow records each step with leaveFootprint and feeds status updates in
 * as they arrive. processSuccess or processFailure then answers the Cordova callback, and the
 * failure text is built from the error, the SDK error code, the status and the step trail.
 */
package com.galvotro.gesundheitsappsdk.registration;

import com.galvotro.gesundheitsappsdk.GesundheitsAppSDKUtils;
import com.galvotro.gesundheitsappsdk.ISHError;
import com.galvotro.gesundheitsappsdk.PluginError;
import com.galvotro.gesundheitsappsdk.PluginSuccess;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;

public class RegistrationContext {

    private static final String FOOTPRINT_STEP_SEPARATOR = "->";

    private List<RegistrationFootprint> footprints = new ArrayList<RegistrationFootprint>();

    private RegistrationJwt registrationJwt;

    private CallbackContext callbackContext;

    /**
     * Stays true unless an already completed registration for the same contract is reused; the
     * value is sent back in the success payload.
     */
    private boolean performedFullRegistration = true;

    /**
     * Null until the first status callback; once set, its step, return code and message are
     * appended to failure texts.
     */
    private RegistrationStatus registrationStatus = null;

    public RegistrationContext(RegistrationJwt registrationJwt, CallbackContext callbackContext) {
        this.registrationJwt = registrationJwt;
        this.callbackContext = callbackContext;
    }

    public RegistrationJwt getRegistrationJwt() {
        return this.registrationJwt;
    }

    public CallbackContext getCallbackContext() {
        return this.callbackContext;
    }

    public void setPerformedFullRegistration(final boolean performedFullRegistration) {
        this.performedFullRegistration = performedFullRegistration;
    }

    public boolean hasPerformedFullRegistration() {
        return this.performedFullRegistration;
    }

    public void leaveFootprint(final RegistrationFootprint footprint) {
        this.footprints.add(footprint);
    }

    /**
     * Joins step names in recording order, e.g. REGISTER, BEGIN, REGISTER_PROV gives
     * "REGISTER->BEGIN->REGISTER_PROV"; no steps give an empty string.
     */
    private String buildFootprintPath() {
        final StringBuilder pathBuilder = new StringBuilder();

        int position = 0;
        for (final RegistrationFootprint footprint : footprints) {
            pathBuilder.append(footprint.name());

            position++;
            if (position < footprints.size()) {
                pathBuilder.append(FOOTPRINT_STEP_SEPARATOR);
            }
        }

        return pathBuilder.toString();
    }

    public void processSuccess() {
        getCallbackContext().success(new PluginSuccess(hasPerformedFullRegistration()).toJson());
    }

    public void processFailure(final ISHError error) {
        processFailure(error, null);
    }

    /**
     * Builds a slash-separated diagnostic such as
     * "USER_REGISTRATION_FAILED/bpb=<code>/step=<step>/ret=<code>/msg=<text>/path=REGISTER->BEGIN",
     * leaving out parts whose source is null, and hands it to the shared plugin error handler.
     */
    public void processFailure(final ISHError error, final BluePostBoxError bpbError) {
        final StringBuilder errorName = new StringBuilder(error.name());

        if (bpbError != null) {
            errorName.append("/bpb=" + bpbError.getErrorCode());
        }

        if (registrationStatus != null) {
            if (registrationStatus.getRegistrationStep() != null) {
                errorName.append("/step=" + registrationStatus.getRegistrationStep().name());
            }
            errorName.append("/ret=" + registrationStatus.getReturnCode());
            errorName.append("/msg=" + registrationStatus.getReturnMessage());
        }

        errorName.append("/path=" + buildFootprintPath());

        GesundheitsAppSDKUtils.handlePluginError(new PluginError(errorName.toString()), this.getCallbackContext());
    }

    public void updateRegistrationStatus(final RegistrationStatus status) {
        this.registrationStatus = status;
    }

}
