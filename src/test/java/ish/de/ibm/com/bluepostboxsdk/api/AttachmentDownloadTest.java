package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class AttachmentDownloadTest extends BpbRig {
    private static final byte[] LETTER = "%PDF-1.4 Ihr Erstattungsbescheid".getBytes(StandardCharsets.UTF_8);

    /** Pushes a message with the letter as its attachment through the backend's /push, as a person does. */
    private static String push(String clientId) throws Exception {
        HttpURLConnection push = (HttpURLConnection) new URL(baseUrl + "push?to=" + clientId + "&title=letter.pdf&type=application/pdf").openConnection();
        push.setRequestMethod("POST");
        push.setDoOutput(true);
        try (OutputStream body = push.getOutputStream()) {
            body.write(LETTER);
        }
        try (InputStream answer = push.getInputStream()) {
            JsonObject pushed = JsonParser.parseString(new String(answer.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return pushed.get("messageID").getAsString();
        }
    }

    @Test
    public void downloadsAnAttachmentToItsCallback() throws Exception {
        String messageId = push(register().getClientId());
        await("the pushed message", () -> BluePostBoxSDK.getInstance().getMessageByMessageID(messageId) != null);
        Outcome<List<Attachment>> attachments = new Outcome<>();
        BluePostBoxSDK.getInstance().getMessageAttachments(BluePostBoxSDK.getInstance().getMessageByMessageID(messageId).getId(),
                attachments.callback(AttachmentsCallBack.class));
        int attachmentId = attachments.await("attachments").get(0).getId();
        Outcome<Attachment> stored = new Outcome<>();
        BluePostBoxSDK.getInstance().getAttachmentWithContent(attachmentId, stored.callback(AttachmentCallBack.class));
        // a lost content file is the case in which the app downloads the attachment
        assertTrue(new File(stored.await("stored attachment").getContentPath()).delete());

        Outcome<Attachment> downloaded = new Outcome<>();
        BluePostBoxSDK.getInstance().setDownloadAttachmentCallback(attachmentId, downloaded.callback(AttachmentCallBack.class));
        Outcome<String> request = new Outcome<>();
        BluePostBoxSDK.getInstance().downloadAttachment(attachmentId, request.callback(GeneralInfoCallback.class));
        assertEquals("OK", request.await("download request"));
        assertEquals("letter.pdf", downloaded.await("download").getTitle());
        assertArrayEquals(LETTER, downloaded.body.getContentAsByte());
    }

    @Test
    public void anUnknownAttachmentIsNotDownloaded() throws Exception {
        connect();
        for (int attachmentId : new int[]{0, 999_999}) {
            Outcome<String> request = new Outcome<>();
            BluePostBoxSDK.getInstance().downloadAttachment(attachmentId, request.callback(GeneralInfoCallback.class));
            await("the refusal", () -> request.error != null);
            assertEquals(BluePostBoxError.itemNotFoundError("").getErrorCode(), request.error.getErrorCode());
        }
    }
}
