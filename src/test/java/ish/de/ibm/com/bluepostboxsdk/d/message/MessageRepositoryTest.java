/*
 * Covers saving, looking up, searching, flagging and attaching to messages. message() builds a
 * p1/c1 message that is encrypted, unread, unarchived, sent now and under view selector 1, and
 * MessageDaoTest builds its messages with it too. The test saves and then updates the same keys,
 * and checks that the subject is stored encrypted but searchable and that archiving hides a
 * message from plain search. It also checks that attachment content lives in a file that is
 * removed with the message's attachments.
 */
package ish.de.ibm.com.bluepostboxsdk.d.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentManager;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.operation.SaveMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The message store and its attachments. */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {

    static Message message(String messageId, String subject, int type) {
        Message message = new Message();
        message.setProviderID("p1");
        message.setClientID("c1");
        message.setMessageID(messageId);
        message.setSubject(subject);
        message.setMessageType(type);
        message.setEncrypted(true);
        message.setViewSelector(1);
        message.setSentDate(System.currentTimeMillis());
        message.setIsRead(false);
        message.setIsArchived(false);
        return message;
    }

    @Test
    public void savesMessagesEncryptedWithAttachments() {
        BpbTestSdk.init();
        MessageRepository repository = MessageRepository.getInstance();
        Message letter = message("m1", "Ihre Rechnung", 1);
        // Saving the same provider, message and client ids a second time updates the row instead
        // of creating one, and the later subject wins.
        assertEquals(SaveMode.Create, repository.saveMessage(letter).getMode());
        assertEquals(SaveMode.Update, repository.saveMessage(message("m1", "Ihre Rechnung vom Mai", 1)).getMode());
        repository.saveMessage(message("m2", "Termin", 2));

        // The raw column holds no plain text, yet the search below still finds the subject, so
        // searching works on decrypted subjects.
        assertFalse(BpbTestSdk.text("SELECT subject FROM Message WHERE messageID='m1'").contains("Rechnung"));
        assertEquals("Ihre Rechnung vom Mai", repository.findByKeys("p1", "m1", "c1").getSubject());
        // The lowercase term matches "Ihre Rechnung vom Mai", so the search ignores case, while
        // m2's subject "Termin" does not match.
        assertEquals(Collections.singletonList(letter.getId()), ids(repository.searchMessages("rechnung", false)));
        assertTrue(repository.hasMessageKey(letter));

        assertTrue(repository.markAsRead(letter, "2024-05-01"));
        assertTrue(repository.findById(letter.getId()).getIsRead());
        // Reloading picks up the read flag before the row is archived.
        letter = repository.findById(letter.getId());
        repository.archiveMessage(letter, true, "2024-05-02");
        // The boolean selects archived messages: with false the archived letter is hidden, with
        // true it is found.
        assertTrue(repository.searchMessages("rechnung", false).isEmpty());
        assertEquals(1, repository.searchMessages("rechnung", true).size());

        Attachment attachment = new Attachment();
        attachment.setAttachmentId("a1");
        attachment.setTitle("scan.pdf");
        attachment.setContentAsByte("%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        letter.setAttachments(Collections.singletonList(attachment));
        // Attachments are saved from the message's list, keyed by the message's row id and the
        // attachment id.
        AttachmentManager.getManagerInstance().saveAttachments(letter);
        Attachment stored = AttachmentManager.getManagerInstance().findByMessageAndAttachmentId(letter.getId(), "a1");
        assertEquals("scan.pdf", stored.getTitle());
        assertArrayEquals("%PDF-1.4".getBytes(StandardCharsets.UTF_8),
                AttachmentManager.getManagerInstance().findByMessageIdWithContent(letter.getId()).get(0).getContentAsByte());
        // The content is kept in a file at the stored path, and deleting the message's attachments
        // removes that file.
        assertTrue(new java.io.File(stored.getContentPath()).exists());
        AttachmentManager.getManagerInstance().deleteByMessageId(letter.getId());
        assertFalse(new java.io.File(stored.getContentPath()).exists());
    }

    private static java.util.List<Integer> ids(java.util.List<Message> messages) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (Message message : messages) {
            ids.add(message.getId());
        }
        return ids;
    }
}
