/*
 * Tests registration flows. A one-step registration yields a client id, a completed registration
 * and authentication data. The two-step flow deregisters the completed registration, starts a new
 * one with personal items, reads the verification code from the backend's printed output and
 * verifies with it. The resend test asks for a new code too early and is refused; it then moves
 * the stored start date back and succeeds. A last test changes the app identifier and checks that
 * a message still arrives. The helpers share one status Outcome installed as the registration
 * callback, and verify clears that callback at the end.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RegisterManagerTest extends BpbRig {
    @Test
    public void registersInOneStepAndReconnectsOnTheOAuthEndpoint() throws Exception {
        RegistrationStatus registration = register();
        assertNotNull(registration.getClientId());
        assertTrue(BluePostBoxSDK.getInstance().existsRegistrationCompleted());
        assertNotNull(AuthenticationManager.getInstance().getAuthenticationData());
    }

    /** The verification code that the backend prints for a client, read from its output while the action runs. */
    private static String printedCode(Action action) throws Exception {
        Printed printed = new Printed();
        // Group 1 captures the digits of the code, and \w+ accepts whatever client id the backend
        // prints.
        Pattern pattern = Pattern.compile("verification code for client \\w+: (\\d+)");
        try (printed) {
            action.run();
            // The code can be printed after action returns, so the wait runs while the capture is
            // still open.
            await("the printed code", () -> pattern.matcher(printed.toString()).find());
        }
        // A fresh matcher scans the complete capture once it is closed.
        Matcher code = pattern.matcher(printed.toString());
        // find() must succeed before group(1) can be read, so it is asserted rather than assumed.
        assertTrue(code.find());
        return code.group(1);
    }

    /**
     * Lets the lambdas passed to printedCode throw checked exceptions, which Runnable would not
     * allow.
     */
    private interface Action {
        void run() throws Exception;
    }

    /**
     * Deregisters the completed registration and registers in two steps up to the verification code; returns the
     * registration's correlation id and the code the backend printed.
     */
    private static String[] deregisterThenStartTwoSteps(Outcome<RegistrationStatus> status) throws Exception {
        RegistrationStatus old = register();
        Outcome<String> deregistered = new Outcome<>();
        // The deregister callback is set before the request goes out, so the completion that
        // follows cannot be missed.
        BluePostBoxSDK.getInstance().setDeregisterCallback(deregistered.callback(DeregisterCallback.class));
        Outcome<String> sent = new Outcome<>();
        BluePostBoxSDK.getInstance().deregister(old.getProviderId(), old.getClientId(), "deregistration-1", sent.callback(DeregisterRequestCallback.class));
        // Two separate waits: sent reports the request itself, deregistered reports the finished
        // deregistration.
        sent.await("deregister request");
        deregistered.await("deregistration");
        assertFalse(BluePostBoxSDK.getInstance().existsRegistrationCompleted());

        BluePostBoxSDK.getInstance().setRegistrationCallback(status.callback(RegistrationCallback.class));
        RegistrationData person = new RegistrationData();
        person.addItem("insuranceNumber", "A123456789");
        person.addItem("birthDate", "1970-01-01");
        // A one-element array lets the lambda hand out the correlation id, because locals captured
        // by a lambda must be effectively final.
        String[] correlationId = new String[1];
        String code = printedCode(() -> {
            Outcome<RegistrationStatus> started = new Outcome<>();
            // Only the first step runs here; the registration completes later, when verify sends
            // the printed code.
            BluePostBoxSDK.getInstance().registerWithProviderId("insurer1", 2, 2, person, started.callback(RegistrationRequestCallback.class));
            correlationId[0] = started.await("register").getCorrelationId();
            // status is the registration callback installed above; the wait ends once it reports
            // waiting for the second step.
            await("the second step", () -> status.body != null && status.body.isWaitingForSecondStep());
        });
        return new String[]{correlationId[0], code};
    }

    /** Verifies the registration with the code and waits for its completion. */
    private static void verify(String correlationId, String code, Outcome<RegistrationStatus> status) throws Exception {
        RegistrationData verification = new RegistrationData();
        verification.addItem("verificationCode", code);
        Outcome<RegistrationStatus> verify = new Outcome<>();
        BluePostBoxSDK.getInstance().verifyRegistration(correlationId, 2, 3, verification, verify.callback(VerifyRegistrationRequestCallback.class));
        verify.await("verify");
        await("the completed registration", () -> status.body.isCompleted());
        // The callback is cleared once completion is seen, so later registration updates no longer
        // land in status.
        BluePostBoxSDK.getInstance().setRegistrationCallback(null);
        // register() is expected to return the registration just completed, recognised by its
        // correlation id.
        assertEquals(correlationId, register().getCorrelationId());
    }

    @Test
    public void deregistersThenRegistersInTwoSteps() throws Exception {
        Outcome<RegistrationStatus> status = new Outcome<>();
        String[] started = deregisterThenStartTwoSteps(status);
        verify(started[0], started[1], status);
    }

    @Test
    public void resendsTheVerificationCodeOnlyAfterTheWaitInterval() throws Exception {
        Outcome<RegistrationStatus> status = new Outcome<>();
        String[] started = deregisterThenStartTwoSteps(status);
        Outcome<RegistrationStatus> early = new Outcome<>();
        BluePostBoxSDK.getInstance().resendVerificationCodeForRegistration(started[0], early.callback(RegistrationRequestCallback.class));
        // A resend straight after the start falls inside the wait interval and must fail with the
        // resend-not-allowed error code.
        await("the refusal", () -> early.error != null);
        assertEquals(BluePostBoxError.requestResendSecondStepNotAllowed().getErrorCode(), early.error.getErrorCode());

        // the provider's newCodeWaitInterval (in days) counts from the stored start of the registration
        RegistrationStatus stored = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(started[0]);
        // Moving the stored start 61 days back puts the resend beyond the wait interval, so the
        // next request is expected to pass.
        stored.setStartedDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(61));
        RegistrationStatusDao.getInstance().save(stored);
        // Resetting status.body makes the wait below react only to the new waiting-for-second-step
        // report, not to the earlier one.
        status.body = null;
        String code = printedCode(() -> {
            Outcome<RegistrationStatus> resent = new Outcome<>();
            BluePostBoxSDK.getInstance().resendVerificationCodeForRegistration(started[0], resent.callback(RegistrationRequestCallback.class));
            resent.await("resend");
            await("the new code", () -> status.body != null && status.body.isWaitingForSecondStep());
        });
        verify(started[0], code, status);
    }

    @Test
    public void changesTheAppIdentifierAndReceivesUnderTheNewOne() throws Exception {
        register();
        String old = BluePostBoxSDK.getInstance().getAppIdentifier();
        Outcome<String> change = new Outcome<>();
        BluePostBoxSDK.getInstance().changeAppIdentifier(change.callback(GeneralInfoCallback.class));
        change.await("change of the app identifier");
        // The wait needs both a different identifier and the rig's subscribed() check, so the push
        // below goes out only after the subscription under the new identifier.
        await("the new app identifier", () -> !old.equals(BluePostBoxSDK.getInstance().getAppIdentifier()) && subscribed());
        assertNotNull(pushed("Ihr Bescheid"));
    }
}
