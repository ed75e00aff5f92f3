package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class UpgradeRequiredTest extends BpbRig {
    @Test
    public void aBlacklistedAppVersionIsRefusedUntilRemovedFromTheBlacklist() throws Exception {
        register();
        BluePostBoxSDK sdk = BluePostBoxSDK.getInstance();
        backend.blacklist("0.9.0", sdk.getSdkVersion());
        AtomicBoolean blacklisted = new AtomicBoolean();
        sdk.setBlacklistCallback(() -> blacklisted.set(true));
        sdk.setAppVersion("0.9.0");
        try {
            Outcome<Object> info = new Outcome<>();
            sdk.getProviderInfo("insurer1", "en", info.callback(ProviderInfoCallback.class));
            await("the refusal", () -> info.error != null);
            assertEquals(BluePostBoxError.upgradeRequiredError().getErrorCode(), info.error.getErrorCode());
            assertTrue(blacklisted.get());
            assertTrue(sdk.isAppInBlackList());

            Outcome<String> password = new Outcome<>();
            sdk.setUserPassword("2468", password.callback(PasswordCallback.class));
            await("the refused password", () -> password.error != null);
            assertEquals(BluePostBoxError.upgradeRequiredError().getErrorCode(), password.error.getErrorCode());
            assertFalse(sdk.isUserPasswordSet());
        } finally {
            sdk.setAppVersion("4.14.1");
            sdk.removeAppFromBlacklist();
            sdk.setBlacklistCallback(null);
        }
        assertFalse(sdk.isAppInBlackList());
    }
}
