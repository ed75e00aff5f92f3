/*
 * Tests photoAPI's key-value submissions and the insurer's contact data against the backend
 * replacement at baseUrl. sentChangeOfAddress registers, sends two key-value pairs, then looks the
 * submission up by row id until its status is SentStatus.Sent. received reads the backend's
 * received page so tests can check what arrived. These static helpers are package-visible;
 * BpbDataTest and MedicalRecordsTest call received too.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.MessageToInsuranceDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PhoneCallDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SendSubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.photo.KeyValue;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BOMessageResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoPhoneCallbackConfigResponse;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class KeyValueSubmissionTest extends BpbRig {

    /** What the backend replacement holds, as its /received page shows it. */
    static String received() throws Exception {
        // Reads the whole page at baseUrl plus "received" through a plain URL stream and decodes
        // it as UTF-8.
        try (InputStream in = new URL(baseUrl + "received").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The submission of that row id, as the SDK gives it. */
    static Submission submission(int id) throws Exception {
        Outcome<Submission> submission = new Outcome<>();
        BluePostBoxSDK.getInstance().photoAPI().getSubmissionById(id, submission.callback(SubmissionCallback.class));
        return submission.await("submission " + id);
    }

    /** Sends a change of address and waits until it is sent; returns the sent submission. */
    static Submission sentChangeOfAddress(String street) throws Exception {
        register();
        Outcome<String> sent = new Outcome<>();
        // Each KeyValue gets a key, a value and null as its third argument. The street value is
        // what sendsAChangeOfAddressToTheInsurer later looks for in the received text.
        List<KeyValue> address = List.of(new KeyValue("Strasse", street, null), new KeyValue("Ort", "Hallstadt", null));
        BluePostBoxSDK.getInstance().photoAPI().sendChangeAddressSubmission(address, 2, sent.callback(SendSubmissionCallback.class));
        // The send callback yields the new submission's row id as a string, which submission()
        // then looks up.
        int id = Integer.parseInt(sent.await("send"));
        // Sending completes later. Any exception while reading counts as not yet sent, so the wait
        // goes on until the status is Sent.
        await("the sent submission", () -> {
            try {
                return submission(id).getStatus() == SentStatus.Sent;
            } catch (Exception e) {
                return false;
            }
        });
        return submission(id);
    }

    @Test
    public void sendsAChangeOfAddressToTheInsurer() throws Exception {
        assertTrue(sentChangeOfAddress("Lindenweg 7").isKeyValuePair());
        // The received text also serves as the assertion message, so a failure shows what the
        // backend got.
        assertTrue(received(), received().contains("Lindenweg 7"));
    }

    @Test
    public void refusesAKeyValueSubmissionWithoutPairs() throws Exception {
        register();
        Outcome<String> sent = new Outcome<>();
        // A null list of pairs must be refused with the null-or-empty-parameter error code rather
        // than sent.
        BluePostBoxSDK.getInstance().photoAPI().sendCallbackSubmission(null, 1, sent.callback(SendSubmissionCallback.class));
        await("the refusal", () -> sent.error != null || sent.body != null);
        assertEquals(BluePostBoxError.nullOrEmptyParameterError().getErrorCode(), sent.error.getErrorCode());
    }

    @Test
    public void fetchesTheInsurersCallbackAndMessageSubjects() throws Exception {
        register();
        Outcome<BoPhoneCallbackConfigResponse> phone = new Outcome<>();
        BluePostBoxSDK.getInstance().photoAPI().getPhoneCallData(3, phone.callback(PhoneCallDataCallback.class));
        BoPhoneCallbackConfigResponse callback = phone.await("phone call data");
        // Three business days and this subject are what the backend replacement is expected to
        // serve.
        assertEquals(3, callback.getBusinessDay().size());
        assertTrue(callback.getSubjectList().contains("Frage zu Leistungen"));

        Outcome<BOMessageResponse> message = new Outcome<>();
        BluePostBoxSDK.getInstance().photoAPI().getMessageToInsuranceCallData(message.callback(MessageToInsuranceDataCallback.class));
        assertTrue(message.await("message subjects").getMessageList().contains("Adressänderung"));
    }
}
