package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubReadyManager;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoreDataCallback;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStep;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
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
        await("the pushed message", () -> BluePostBoxSDK.getInstance().getMessageByMessageID(messageId) != null);
        return BluePostBoxSDK.getInstance().getMessageByMessageID(messageId);
    }

    /** The message's first attachment as the SDK gives it, with its content. */
    private static Attachment attachment(Message message) throws Exception {
        Outcome<List<Attachment>> attachments = new Outcome<>();
        BluePostBoxSDK.getInstance().getMessageAttachments(message.getId(), attachments.callback(AttachmentsCallBack.class));
        Outcome<Attachment> attachment = new Outcome<>();
        BluePostBoxSDK.getInstance().getAttachmentWithContent(attachments.await("attachments").get(0).getId(), attachment.callback(AttachmentCallBack.class));
        return attachment.await("attachment");
    }

    @Test
    public void storesAPushedMessageAndItsAttachmentDecrypted() throws Exception {
        Message message = pushed();
        assertEquals("Ihr Bescheid", message.getSubject());
        Attachment attachment = attachment(message);
        assertEquals("letter.pdf", attachment.getTitle());
        assertArrayEquals(LETTER, attachment.getContentAsByte());
    }

    @Test
    public void downloadsAnAttachmentWhoseContentIsGone() throws Exception {
        Message message = pushed();
        assertTrue(new File(attachment(message).getContentPath()).delete());
        Outcome<String> download = new Outcome<>();
        BluePostBoxSDK.getInstance().downloadAttachment(attachment(message).getId(), download.callback(GeneralInfoCallback.class));
        assertEquals("OK", download.await("download"));
        await("the downloaded content", () -> {
            try {
                return attachment(message).getContentAsByte() != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertArrayEquals(LETTER, attachment(message).getContentAsByte());
    }

    /** The stored message of that id, as the SDK gives it. */
    private static Message stored(Message message) {
        return BluePostBoxSDK.getInstance().getMessageByMessageID(message.getMessageID());
    }

    @Test
    public void archivesAndRestoresAMessage() throws Exception {
        Message message = pushed();
        Outcome<String> archive = new Outcome<>();
        BluePostBoxSDK.getInstance().archiveData(Collections.singletonList(new MessageToArchive(message.getId(), message.getAttachments())),
                archive.callback(ArchiveDataCallback.class));
        archive.await("archive");
        await("the archived message", () -> Boolean.TRUE.equals(stored(message).getIsArchived()));
        Outcome<Message> restore = new Outcome<>();
        BluePostBoxSDK.getInstance().restoreArchivedData(stored(message), restore.callback(RestoreDataCallback.class));
        assertEquals(message.getMessageID(), restore.await("restore").getMessageID());
        await("the restored message", () -> !Boolean.TRUE.equals(stored(message).getIsArchived()));
    }

    @Test
    public void deletesAMessage() throws Exception {
        Message message = pushed();
        Outcome<String> delete = new Outcome<>();
        BluePostBoxSDK.getInstance().deleteData(Collections.singletonList(message), delete.callback(DeleteDataCallback.class));
        delete.await("delete");
        await("the deletion", () -> stored(message) == null || stored(message).getIsDeleted());
    }

    @Test
    public void takesOverWhatTheInsurerMarkedRead() throws Exception {
        Message message = pushed();
        backend.sync(message.getMessageID(), "read");
        await("the read mark", () -> Boolean.TRUE.equals(stored(message).getIsRead()));
    }

    @Test
    public void syncsAnEncryptedNoteOnAMessageToTheServer() throws Exception {
        Message message = pushed();
        CustomAdditionalInfoValue value = new CustomAdditionalInfoValue();
        value.setValue("Erledigt am 17.12.");
        Outcome<List<Message>> saved = new Outcome<>();
        BluePostBoxSDK.getInstance().saveCustomAdditionalInfo(message.getId(), new CustomAdditionalInfo("note",
                Collections.singletonList(value), true, true, AdditionalInfoImportance.DEFAULT, 1), saved.callback(MessagesCallback.class));
        saved.await("saving the note");
        await("the note on the server", () -> {
            try (InputStream received = new URL(baseUrl + "received").openStream()) {
                return new String(received.readAllBytes(), StandardCharsets.UTF_8).contains("Erledigt am 17.12.");
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void downloadsTheServerDataAfterTellingTheServerItIsSubscribed() throws Exception {
        pushed();
        SharedPreferencesUtil.getInstance().setSubReadyRequestAllowed(true);
        SubReadyManager.getInitializationError().callSubReadyRequest2();
        await("the server data", () -> SharedPreferencesUtil.getInstance().getServerDataDownloadStep() == ServerDataDownloadStep.Completed);
        assertFalse(SharedPreferencesUtil.getInstance().getSubReadyRequestAllowed());
    }
}
