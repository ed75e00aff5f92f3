package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import org.junit.Test;

public class RegisterManagerTest extends BpbRig {
    @Test
    public void registersInOneStepAndReconnectsOnTheOAuthEndpoint() throws Exception {
        RegistrationStatus registration = BpbRig.register();
        assertNotNull(registration.getClientId());
        assertTrue(BluePostBoxSDK.getInstance().existsRegistrationCompleted());
        assertNotNull(AuthenticationManager.getInstance().getAuthenticationData());
    }
}
