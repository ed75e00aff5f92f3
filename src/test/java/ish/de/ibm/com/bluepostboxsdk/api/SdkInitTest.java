/*
 * Tests init of the SDK singleton, which BpbRig's connect has already initialised. A repeat init
 * with the full parameters must succeed, fill BpbConfig and keep the app identifier. An init with
 * any one required parameter missing must fail, and later calls must then fail with the
 * illegal-argument code. parameters builds a fresh full set on each call, so each case can blank
 * out one field.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import java.util.UUID;

import org.junit.Test;

public class SdkInitTest extends BpbRig {
    /** The parameters the app passes, as BpbRig gives them. */
    private static BluePostBoxParameters parameters() {
        return new BluePostBoxParameters().setApiKey("key").setEndpointURLs(new String[]{broker()}).setOauthEndpointURLs(new String[]{broker()})
                .setAppVersion("4.14.1").setAppLanguage("de").setBaseRequestUrl(baseUrl).setCallbackBaseURL(baseUrl + "callback")
                .setSendMessageBaseURL(baseUrl + "sendMessage").setMqttTopicTimeout(30);
    }

    /** The application the SDK runs in since BpbRig's init, as the app's process keeps it. */
    private static Application app() {
        return (Application) BpbConfig.getContext();
    }

    @Test
    public void initFillsTheConfigAndKeepsTheAppIdentifier() throws Exception {
        connect();
        BluePostBoxSDK sdk = BluePostBoxSDK.getInstance();
        String appId = sdk.getAppIdentifier();
        // UUID.fromString throws when the identifier is not a UUID, which fails the test without
        // an assertion.
        UUID.fromString(appId);
        assertTrue(sdk.init(app(), parameters()));
        assertTrue(BpbConfig.isSdkInitialised());
        assertEquals(baseUrl, BpbConfig.getBaseRequestUrl());
        // The identifier read before the repeat init must survive it.
        assertEquals(appId, sdk.getAppIdentifier());
        assertEquals("4.14.1", sdk.getAppVersion());
        assertEquals("11.17.0", sdk.getSdkVersion());
        sdk.setAPNSToken("push-token");
        assertEquals("push-token", BpbConfig.getApnsToken());
        // The version is changed on the singleton, which outlives this test, so it is put back in
        // finally.
        try {
            sdk.setAppVersion("4.15.0");
            assertEquals("4.15.0", sdk.getAppVersion());
            assertEquals("4.15.0", BpbConfig.getAppVersion());
        } finally {
            sdk.setAppVersion("4.14.1");
        }
    }

    @Test
    public void initWithAMissingParameterFailsAndCallsAreRefused() throws Exception {
        connect();
        // Each entry blanks one required value, as an empty string, null or an empty array, in an
        // otherwise full set.
        BluePostBoxParameters[] incomplete = {parameters().setApiKey(""), parameters().setAppVersion(null),
                parameters().setEndpointURLs(new String[0]), parameters().setOauthEndpointURLs(null), parameters().setBaseRequestUrl("")};
        try {
            for (BluePostBoxParameters parameters : incomplete) {
                assertFalse(BluePostBoxSDK.getInstance().init(app(), parameters));
                Outcome<Object> providers = new Outcome<>();
                BluePostBoxSDK.getInstance().getProviders(providers.callback(ProvidersCallback.class));
                // A failed init leaves no body to await, so the refusal is polled as the Outcome's
                // error.
                await("the refusal", () -> providers.error != null);
                assertEquals(BluePostBoxError.illegalArgumentException("").getErrorCode(), providers.error.getErrorCode());
            }
        } finally {
            // Initialising again with the full set returns the singleton to a usable state for
            // later tests, and asserts that init succeeds after failed attempts.
            assertTrue(BluePostBoxSDK.getInstance().init(app(), parameters()));
        }
    }
}
