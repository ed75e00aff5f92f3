package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubReadyManager;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStep;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class ReceivedDataManagerTest extends BpbRig {
    private static final byte[] LETTER = "%PDF-1.4 Ihr Bescheid".getBytes(StandardCharsets.UTF_8);

    /** Has the backend push a new message with an attachment and waits until the SDK has stored it. */
    static Message pushed() throws Exception {
        String clientId = BpbRig.register().getClientId();
        JsonObject push = BpbRig.backend.push(clientId, "Ihr Bescheid", "Lesen Sie selbst.", "letter.pdf",
                "application/pdf", LETTER);
        String messageId = push.get("messageID").getAsString();
        BpbRig.await("the pushed message", () -> BluePostBoxSDK.getInstance().getMessageByMessageID(messageId) != null);
        return BluePostBoxSDK.getInstance().getMessageByMessageID(messageId);
    }

    @Test
    public void storesAPushedMessageAndItsAttachmentDecrypted() throws Exception {
        Message message = pushed();
        assertEquals("Ihr Bescheid", message.getSubject());
        BpbRig.Outcome<List<Attachment>> attachments = new BpbRig.Outcome<>();
        BluePostBoxSDK.getInstance().getMessageAttachments(message.getId(), attachments.callback(AttachmentsCallBack.class));
        Attachment stored = attachments.await("attachments").get(0);
        assertEquals("letter.pdf", stored.getTitle());
        BpbRig.Outcome<Attachment> attachment = new BpbRig.Outcome<>();
        BluePostBoxSDK.getInstance().getAttachmentWithContent(stored.getId(), attachment.callback(AttachmentCallBack.class));
        assertArrayEquals(LETTER, attachment.await("attachment").getContentAsByte());
    }

    @Test
    public void downloadsTheServerDataAfterTellingTheServerItIsSubscribed() throws Exception {
        pushed();
        SharedPreferencesUtil.getInstance().setSubReadyRequestAllowed(true);
        SubReadyManager.getInitializationError().callSubReadyRequest2();
        BpbRig.await("the server data", () -> SharedPreferencesUtil.getInstance().getServerDataDownloadStep() == ServerDataDownloadStep.Completed);
        assertFalse(SharedPreferencesUtil.getInstance().getSubReadyRequestAllowed());
    }
}
