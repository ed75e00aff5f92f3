/*
 * Drives the SDK's attachment download through its public API. One test reads the attachments of a
 * pushed message, deletes the stored content file of the first one, and has the SDK download it
 * again. The other asks for ids that match no attachment. Every result arrives in a callback, so
 * each step hands an Outcome's callback to the SDK and awaits it before the next step uses the
 * value.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class AttachmentDownloadTest extends BpbRig {
    @Test
    public void downloadsAnAttachmentToItsCallback() throws Exception {
        Message message = pushed("Ihr Erstattungsbescheid");
        Outcome<List<Attachment>> attachments = new Outcome<>();
        BluePostBoxSDK.getInstance().getMessageAttachments(message.getId(), attachments.callback(AttachmentsCallBack.class));
        int attachmentId = attachments.await("attachments").get(0).getId();
        Outcome<Attachment> stored = new Outcome<>();
        BluePostBoxSDK.getInstance().getAttachmentWithContent(attachmentId, stored.callback(AttachmentCallBack.class));
        // a lost content file is the case in which the app downloads the attachment
        assertTrue(new File(stored.await("stored attachment").getContentPath()).delete());

        Outcome<Attachment> downloaded = new Outcome<>();
        // The download callback is registered for this attachment id before the request below is
        // made, so the delivered attachment reaches this Outcome. The request's own callback only
        // reports acceptance, here "OK".
        BluePostBoxSDK.getInstance().setDownloadAttachmentCallback(attachmentId, downloaded.callback(AttachmentCallBack.class));
        Outcome<String> request = new Outcome<>();
        BluePostBoxSDK.getInstance().downloadAttachment(attachmentId, request.callback(GeneralInfoCallback.class));
        assertEquals("OK", request.await("download request"));
        assertEquals("letter.pdf", downloaded.await("download").getTitle());
        // The downloaded bytes must equal LETTER exactly, so the content is checked and not just
        // the title.
        assertArrayEquals(LETTER, downloaded.body.getContentAsByte());
    }

    @Test
    public void anUnknownAttachmentIsNotDownloaded() throws Exception {
        connect();
        // Both ids are expected to match no attachment. Each must be refused with the
        // item-not-found error code; only the code is compared, not the message.
        for (int attachmentId : new int[]{0, 999_999}) {
            Outcome<String> request = new Outcome<>();
            BluePostBoxSDK.getInstance().downloadAttachment(attachmentId, request.callback(GeneralInfoCallback.class));
            // This wait ends only when an error arrives. The refusal waits in other tests also
            // stop on a body.
            await("the refusal", () -> request.error != null);
            assertEquals(BluePostBoxError.itemNotFoundError("").getErrorCode(), request.error.getErrorCode());
        }
    }
}
