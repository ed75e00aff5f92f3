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
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                console.println(line);
                super.println(line);
            }
        });
        Pattern pattern = Pattern.compile("verification code for client \\w+: (\\d+)");
        try {
            action.run();
            await("the printed code", () -> pattern.matcher(printed.toString()).find());
        } finally {
            System.setOut(console);
        }
        Matcher code = pattern.matcher(printed.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    private interface Action {
        void run() throws Exception;
    }

    @Test
    public void deregistersThenRegistersInTwoSteps() throws Exception {
        RegistrationStatus old = register();
        Outcome<String> deregistered = new Outcome<>();
        BluePostBoxSDK.getInstance().setDeregisterCallback(deregistered.callback(DeregisterCallback.class));
        Outcome<String> sent = new Outcome<>();
        BluePostBoxSDK.getInstance().deregister(old.getProviderId(), old.getClientId(), "deregistration-1", sent.callback(DeregisterRequestCallback.class));
        sent.await("deregister request");
        deregistered.await("deregistration");
        assertFalse(BluePostBoxSDK.getInstance().existsRegistrationCompleted());

        Outcome<RegistrationStatus> status = new Outcome<>();
        BluePostBoxSDK.getInstance().setRegistrationCallback(status.callback(RegistrationCallback.class));
        RegistrationData person = new RegistrationData();
        person.addItem("insuranceNumber", "A123456789");
        person.addItem("birthDate", "1970-01-01");
        String[] correlationId = new String[1];
        String code = printedCode(() -> {
            Outcome<RegistrationStatus> started = new Outcome<>();
            BluePostBoxSDK.getInstance().registerWithProviderId("insurer1", 2, 2, person, started.callback(RegistrationRequestCallback.class));
            correlationId[0] = started.await("register").getCorrelationId();
            await("the second step", () -> status.body != null && status.body.isWaitingForSecondStep());
        });

        RegistrationData verification = new RegistrationData();
        verification.addItem("verificationCode", code);
        Outcome<RegistrationStatus> verify = new Outcome<>();
        BluePostBoxSDK.getInstance().verifyRegistration(correlationId[0], 2, 3, verification, verify.callback(VerifyRegistrationRequestCallback.class));
        verify.await("verify");
        await("the completed registration", () -> status.body.isCompleted());
        BluePostBoxSDK.getInstance().setRegistrationCallback(null);
        assertEquals(correlationId[0], register().getCorrelationId());
    }

    @Test
    public void changesTheAppIdentifierAndReceivesUnderTheNewOne() throws Exception {
        register();
        String old = BluePostBoxSDK.getInstance().getAppIdentifier();
        Outcome<String> change = new Outcome<>();
        BluePostBoxSDK.getInstance().changeAppIdentifier(change.callback(GeneralInfoCallback.class));
        change.await("change of the app identifier");
        await("the new app identifier", () -> !old.equals(BluePostBoxSDK.getInstance().getAppIdentifier()) && subscribed());
        assertNotNull(ReceivedDataManagerTest.pushed());
    }
}
