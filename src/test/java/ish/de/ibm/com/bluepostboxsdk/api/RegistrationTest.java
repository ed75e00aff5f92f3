/*
 * Tests registration against the backend that BpbRig provides. registerWith starts a registration
 * through registerWithProviderId and returns the Outcome without waiting. A caller then either
 * awaits the accepted request or, through assertRefused, polls for an error and compares its code.
 * The tests cover the synchronous and callback-based registration queries and the argument checks.
 * A full cycle is also covered: the existing registration is deregistered, one with a bad token
 * fails and is removed, a good one completes, and a synchronization follows.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RemoveRegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.util.List;

import org.junit.Test;

public class RegistrationTest extends BpbRig {
    /** Starts a registration with the backend's one-step registration and returns its outcome. */
    private static Outcome<RegistrationStatus> registerWith(String providerId, RegistrationData data) {
        Outcome<RegistrationStatus> started = new Outcome<>();
        // The two literal 1 arguments are the same for every registration this class starts.
        BluePostBoxSDK.getInstance().registerWithProviderId(providerId, 1, 1, data, started.callback(RegistrationRequestCallback.class));
        return started;
    }

    /**
     * Only error codes are compared, so the message text of expected, such as the empty item name
     * given to itemNotFoundError, plays no part.
     */
    private static void assertRefused(BluePostBoxError expected, Outcome<?> outcome) throws InterruptedException {
        await("the refusal", () -> outcome.error != null);
        assertEquals(expected.getErrorCode(), outcome.error.getErrorCode());
    }

    @Test
    public void answersTheRegistrationQueries() throws Exception {
        // register comes from BpbRig and yields a completed registration for insurer1; every query
        // below must agree with it.
        RegistrationStatus registration = register();
        BluePostBoxSDK sdk = BluePostBoxSDK.getInstance();
        assertTrue(registration.isCompleted());
        assertEquals("insurer1", registration.getProviderId());
        assertTrue(sdk.existsRegistrationActive());
        assertTrue(sdk.existsRegistrationCompleted());
        assertTrue(sdk.isDefaultProviderRegistered());
        assertTrue(sdk.getClientIDsForCompletedRegistrations().contains(registration.getClientId()));
        // The synchronous lookup by correlation id must find the same client id as the status that
        // register returned.
        assertEquals(registration.getClientId(), sdk.getRegistrationStatusByCorrelationId(registration.getCorrelationId()).getClientId());
        Outcome<List<RegistrationStatus>> completed = new Outcome<>();
        sdk.getCompletedRegistrations(completed.callback(RegistrationStatusCallback.class));
        assertEquals(registration.getCorrelationId(), completed.await("completed registrations").get(0).getCorrelationId());
        Outcome<List<RegistrationStatus>> existing = new Outcome<>();
        sdk.getExistingRegistrations(existing.callback(RegistrationStatusCallback.class));
        assertEquals(registration.getClientId(), existing.await("existing registrations").get(0).getClientId());
        Outcome<RegistrationStatus> byCorrelationId = new Outcome<>();
        sdk.getRegistrationStatusByCorrelationIdAsync(registration.getCorrelationId(), byCorrelationId.callback(RegistrationCallback.class));
        assertEquals(1, byCorrelationId.await("registration by correlation id").getRegistration().getRegistrationID());
    }

    @Test
    public void registrationArgumentsAreChecked() throws Exception {
        // After this registration insurer1 already holds one, which is what makes the last request
        // below hit the per-provider limit.
        register();
        RegistrationData data = new RegistrationData();
        data.addItem("AuthTokenPart1", "header.payload.signature");
        // Each request changes one thing from a valid one: an empty provider id or null data gives
        // the empty-parameter code, an unknown provider gives the item-not-found code, and a valid
        // request for insurer1 gives the limit code.
        assertRefused(BluePostBoxError.nullOrEmptyParameterError(), registerWith("", data));
        assertRefused(BluePostBoxError.nullOrEmptyParameterError(), registerWith("insurer1", null));
        assertRefused(BluePostBoxError.itemNotFoundError(""), registerWith("insurer9", data));
        assertRefused(BluePostBoxError.maxRegistrationsReachedForProvider(), registerWith("insurer1", data));
    }

    @Test
    public void aRefusedRegistrationFailsAndIsRemovedThenTheNextOneCompletesAndSynchronizes() throws Exception {
        // The existing registration is deregistered first, and the test waits for the
        // DeregisterCallback, so a new registration for insurer1 is not refused by the limit.
        RegistrationStatus old = register();
        Outcome<String> deregistered = new Outcome<>();
        BluePostBoxSDK.getInstance().setDeregisterCallback(deregistered.callback(DeregisterCallback.class));
        // The request's own callback goes to a throwaway Outcome that is never awaited; completion
        // is seen only through the DeregisterCallback set above.
        BluePostBoxSDK.getInstance().deregister(old.getProviderId(), old.getClientId(), "deregistration-2", new Outcome<String>().callback(DeregisterRequestCallback.class));
        deregistered.await("deregistration");

        Outcome<RegistrationStatus> result = new Outcome<>();
        // The global registration callback receives the later status changes, while registerWith's
        // Outcome only reports the accepted request. Clearing it in finally keeps later tests from
        // delivering into this Outcome.
        BluePostBoxSDK.getInstance().setRegistrationCallback(result.callback(RegistrationCallback.class));
        try {
            RegistrationData noToken = new RegistrationData();
            noToken.addItem("AuthTokenPart1", "no token");
            // The value "no token" lacks the three dot-separated parts used further down, and the
            // registration must later end as failed; what is awaited here is only the accepted
            // request and its correlation id.
            String correlationId = registerWith("insurer1", noToken).await("register").getCorrelationId();
            await("the failed registration", () -> result.body != null && result.body.isFailed());
            Outcome<String> removed = new Outcome<>();
            BluePostBoxSDK.getInstance().removeFailedRegistration(correlationId, removed.callback(RemoveRegistrationCallback.class));
            removed.await("removal");
            try {
                // After the removal the synchronous lookup must throw the
                // missing-registration-status code; reaching fail means the failed entry is still
                // stored.
                BluePostBoxSDK.getInstance().getRegistrationStatusByCorrelationId(correlationId);
                fail("the failed registration is still there");
            } catch (BluePostBoxError gone) {
                assertEquals(BluePostBoxError.missingDbRegistrationStatusError().getErrorCode(), gone.getErrorCode());
            }

            RegistrationData token = new RegistrationData();
            token.addItem("AuthTokenPart1", "header.payload.signature");
            registerWith("insurer1", token).await("register");
            // result.body may still hold the failed status until the callback delivers the
            // completed one, so the condition is polled rather than asserted once.
            await("the completed registration", () -> result.body.isCompleted());
        } finally {
            BluePostBoxSDK.getInstance().setRegistrationCallback(null);
        }
        Outcome<String> synchronize = new Outcome<>();
        // Synchronization runs after the global callback is cleared and must still leave a
        // completed registration.
        BluePostBoxSDK.getInstance().synchronizeRegistration(synchronize.callback(GeneralInfoCallback.class));
        synchronize.await("synchronization");
        assertTrue(BluePostBoxSDK.getInstance().existsRegistrationCompleted());
    }
}
