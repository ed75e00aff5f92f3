/*
 * Exercises data the SDK receives and sends back for a registered client. A message pushed through
 * the rig is read back with its first attachment, whose content must decrypt to the rig's LETTER
 * bytes. A note saved on a message is polled for at the backend's received endpoint. A sub-ready
 * request, once allowed, must lead to a completed server data download. The attachment helper
 * chains two callbacks: the attachment list supplies an id, and a second call fetches that
 * attachment with its content.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubReadyManager;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStep;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ReceivedDataManagerTest extends BpbRig {
    /** The message's first attachment as the SDK gives it, with its content. */
    private static Attachment attachment(Message message) throws Exception {
        Outcome<List<Attachment>> attachments = new Outcome<>();
        BluePostBoxSDK.getInstance().getMessageAttachments(message.getId(), attachments.callback(AttachmentsCallBack.class));
        Outcome<Attachment> attachment = new Outcome<>();
        // Only the first attachment of the list is fetched; an empty list would make get(0) throw.
        BluePostBoxSDK.getInstance().getAttachmentWithContent(attachments.await("attachments").get(0).getId(), attachment.callback(AttachmentCallBack.class));
        return attachment.await("attachment");
    }

    @Test
    public void storesAPushedMessageAndItsAttachmentDecrypted() throws Exception {
        Message message = pushed("Ihr Bescheid");
        assertEquals("Ihr Bescheid", message.getSubject());
        Attachment attachment = attachment(message);
        assertEquals("letter.pdf", attachment.getTitle());
        // The stored content must equal the pushed bytes byte for byte, so it has to come back
        // decrypted.
        assertArrayEquals(LETTER, attachment.getContentAsByte());
    }

    @Test
    public void syncsAnEncryptedNoteOnAMessageToTheServer() throws Exception {
        Message message = pushed("Ihr Bescheid");
        CustomAdditionalInfoValue value = new CustomAdditionalInfoValue();
        value.setValue("Erledigt am 17.12.");
        Outcome<List<Message>> saved = new Outcome<>();
        BluePostBoxSDK.getInstance().saveCustomAdditionalInfo(message.getId(), new CustomAdditionalInfo("note",
                Collections.singletonList(value), true, true, AdditionalInfoImportance.DEFAULT, 1), saved.callback(MessagesCallback.class));
        saved.await("saving the note");
        // The test polls the backend's received endpoint until its text contains the note's value.
        await("the note on the server", () -> {
            try (InputStream received = new URL(baseUrl + "received").openStream()) {
                return new String(received.readAllBytes(), StandardCharsets.UTF_8).contains("Erledigt am 17.12.");
            } catch (IOException e) {
                // A failed read counts as not yet received, so the poll retries instead of failing
                // the test.
                return false;
            }
        });
    }

    @Test
    public void downloadsTheServerDataAfterTellingTheServerItIsSubscribed() throws Exception {
        pushed("Ihr Bescheid");
        // Sub-ready requests are allowed explicitly first; the assertion after the download shows
        // that the flag is switched off again.
        SharedPreferencesUtil.getInstance().setSubReadyRequestAllowed(true);
        SubReadyManager.getInstance().callSubReadyRequest();
        await("the server data", () -> SharedPreferencesUtil.getInstance().getServerDataDownloadStep() == ServerDataDownloadStep.Completed);
        assertFalse(SharedPreferencesUtil.getInstance().getSubReadyRequestAllowed());
    }
}
