/*
 * Checks the SDK's blacklist handling against a backend that marks app version 4.14.1
 * incompatible. A provider-info request makes the SDK call the blacklist callback; after that,
 * deregistration and password setting fail with the upgrade-required error. The finally block
 * resets the backend flag, the SDK's blacklist flag and the callback. These live in the SDK
 * singleton and backend, so they would otherwise reach later tests. Only after the reset is a
 * provider-info request expected to be served again.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.BlacklistCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** J3: the provider refuses this app version; the SDK keeps the forced upgrade in force until the app is taken off the blacklist. */
public class BlacklistApiTest extends BpbRig {
    /**
     * One singleton serves every call below, so the app version, callback and blacklist flag set
     * here persist from call to call.
     */
    private static final BluePostBoxSDK SDK = BluePostBoxSDK.getInstance();

    @Test
    public void keepsAForcedUpgradeInForceUntilRemovedFromTheBlacklist() throws Exception {
        RegistrationStatus registration = register();
        SDK.setAppVersion("4.14.1");
        AtomicInteger blacklisted = new AtomicInteger();
        // Counts blacklist notifications. The test waits on this count, not on the outcome of the
        // refused provider-info request.
        SDK.setBlacklistCallback((BlacklistCallback) blacklisted::incrementAndGet);
        backend.incompatible("4.14.1", SDK.getSdkVersion(), true);
        try {
            Outcome<ProviderInfo> refused = new Outcome<>();
            SDK.getProviderInfo("insurer1", "fr", refused.callback(ProviderInfoCallback.class));
            await("the blacklisting", () -> blacklisted.get() > 0);
            assertTrue(SDK.isAppInBlackList());

            Outcome<String> deregister = new Outcome<>();
            SDK.deregister("insurer1", registration.getClientId(), "deregistration-blacklisted", deregister.callback(DeregisterRequestCallback.class));
            await("the refused request", () -> deregister.error != null);
            assertEquals(BluePostBoxError.upgradeRequiredError().getErrorCode(), deregister.error.getErrorCode());
            Outcome<String> password = new Outcome<>();
            SDK.setUserPassword("1234", password.callback(PasswordCallback.class));
            // There is no wait here: the refusal must already be in the Outcome when
            // setUserPassword returns. The isUserPasswordSet check below shows that nothing was
            // stored.
            assertEquals(BluePostBoxError.upgradeRequiredError().getErrorCode(), password.error.getErrorCode());
            assertFalse(SDK.isUserPasswordSet());
        } finally {
            // The backend flag is lifted first and the SDK's own flag second, so the request after
            // this block meets neither.
            backend.incompatible("4.14.1", SDK.getSdkVersion(), false);
            SDK.removeAppFromBlacklist();
            SDK.setBlacklistCallback(null);
        }
        assertFalse(SDK.isAppInBlackList());
        Outcome<ProviderInfo> served = new Outcome<>();
        SDK.getProviderInfo("insurer1", "fr", served.callback(ProviderInfoCallback.class));
        assertEquals("insurer1", served.await("provider info after the upgrade").getProviderID());
    }
}
