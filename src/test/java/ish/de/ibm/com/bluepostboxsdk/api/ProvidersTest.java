/*
 * Tests the provider queries of the SDK singleton after BpbRig's connect. The first test checks
 * the provider list, the default provider and the provider info for insurer1 in German. The second
 * test checks that an empty language is refused through the callback, with the empty-parameter
 * error code.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;

import java.util.List;

import org.junit.Test;

public class ProvidersTest extends BpbRig {
    @Test
    public void givesTheProvidersTheDefaultOneAndItsInfo() throws Exception {
        connect();
        Outcome<List<Provider>> providers = new Outcome<>();
        BluePostBoxSDK.getInstance().getProviders(providers.callback(ProvidersCallback.class));
        // await blocks until the callback delivers a body and uses the label in its failure
        // message; the first provider listed must be insurer1.
        assertEquals("insurer1", providers.await("providers").get(0).getProviderID());
        assertEquals("insurer1", BluePostBoxSDK.getInstance().getDefaultProvider().getProviderID());

        // the first answer may come from the server, the second comes from the store
        for (int call = 0; call < 2; call++) {
            Outcome<ProviderInfo> info = new Outcome<>();
            // Both rounds must give the same info: two supported registrations, the first with id
            // 1.
            BluePostBoxSDK.getInstance().getProviderInfo("insurer1", "de", info.callback(ProviderInfoCallback.class));
            assertEquals("insurer1", info.await("provider info").getProviderID());
            assertEquals("de", info.body.getTemplateLanguage());
            assertEquals(1, info.body.getSupportedRegistrations().get(0).getRegistrationID());
            assertEquals(2, info.body.getSupportedRegistrations().size());
        }
    }

    @Test
    public void providerInfoNeedsAProviderAndALanguage() throws Exception {
        connect();
        Outcome<ProviderInfo> info = new Outcome<>();
        BluePostBoxSDK.getInstance().getProviderInfo("insurer1", "", info.callback(ProviderInfoCallback.class));
        // A refusal arrives as the Outcome's error rather than a body, so the test polls for the
        // error instead of calling info.await.
        await("the refusal", () -> info.error != null);
        assertEquals(BluePostBoxError.nullOrEmptyParameterError().getErrorCode(), info.error.getErrorCode());
    }
}
