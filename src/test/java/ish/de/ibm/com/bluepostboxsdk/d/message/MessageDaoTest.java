/*
 * Seeds five messages and their additional info, then checks that MessageDao's list and count
 * agree for each filter, that to-do flags follow the BP_FOLLOW_ON_COMPLETED entries, and that
 * paging splits the result without overlap. The default query returns m1, m2 and m3: m4 is
 * archived and m5 carries view selector 2. ids() checks the count against the list for every query
 * it runs, so each filtered call tests both methods.
 */
package ish.de.ibm.com.bluepostboxsdk.d.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessageTypeFilter;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.query.TimeInterval;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.AdditionalInfoExpression;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.QueryOperatorType;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.StringExpressionValues;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The BPB message list and count with their filters and paging. */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private final MessageDao dao = new MessageDao();

    @Before
    public void setUp() {
        BpbTestSdk.init();
        MessageRepository repository = MessageRepository.getInstance();
        repository.saveMessage(MessageRepositoryTest.message("m1", "Rechnung", 1));
        Message read = MessageRepositoryTest.message("m2", "Termin", 2);
        read.setIsRead(true);
        repository.saveMessage(read);
        Message old = MessageRepositoryTest.message("m3", "Alt", 1);
        // 100L keeps the product in long arithmetic; 100 days is 8,640,000,000 ms, beyond int
        // range, and puts m3 outside LAST30DAYS.
        old.setSentDate(System.currentTimeMillis() - 100L * 24 * 3600 * 1000);
        repository.saveMessage(old);
        Message archived = MessageRepositoryTest.message("m4", "Archiv", 1);
        archived.setIsArchived(true);
        repository.saveMessage(archived);
        Message photoOnly = MessageRepositoryTest.message("m5", "Foto", 1);
        // m5 differs from m1 only in view selector 2, and it is absent from the default result of
        // three.
        photoOnly.setViewSelector(2);
        repository.saveMessage(photoOnly);
        // m1's single follow-on flag is false, so it has an open to-do; m2's flag is true, so its
        // to-do is done; m3 gets no entries and so has no to-dos.
        info("m1", "BP_FOLLOW_ON_COMPLETED_1", "false");
        info("m2", "BP_FOLLOW_ON_COMPLETED_2", "true");
        info("m2", "insuranceNumber", "A123");
    }

    /**
     * An info row is tied to its message through the context id, under the same provider p1 and
     * client c1 as the messages, with one string value.
     */
    private static void info(String messageId, String key, String text) {
        AdditionalInfo info = new AdditionalInfo();
        info.setProviderID("p1");
        info.setClientID("c1");
        info.setContextID(messageId);
        info.setKey(key);
        info.setViewSelector(1);
        AdditionalInfoValue value = new AdditionalInfoValue();
        value.setValue(text);
        value.setFormatType(AdditionalInfoFormatType.STRING);
        info.setValues(new ArrayList<>(Collections.singletonList(value)));
        AdditionalInfoDao.getInstance().insert(info);
    }

    private List<String> ids(MessagesQueryParameters parameters) {
        List<String> ids = new ArrayList<>();
        for (Message message : dao.getMessages(parameters)) {
            ids.add(message.getMessageID());
        }
        assertEquals(ids.size(), dao.getMessagesCount(parameters));
        return ids;
    }

    @Test
    public void listsAndCountsBpbMessagesByFilter() {
        assertEquals(3, ids(new MessagesQueryParameters()).size());
        // m3 is unread too but older than thirty days, and m2 is read, leaving m1.
        assertEquals(Collections.singletonList("m1"), ids(new MessagesQueryParameters().setIsRead(false).setTimeInterval(TimeInterval.LAST30DAYS)));
        // Only m2 has message type 2.
        assertEquals(Collections.singletonList("m2"), ids(new MessagesQueryParameters().setMessageTypes(new MessageTypeFilter(Collections.singletonList(2)))));
        assertEquals(Collections.singletonList("m4"), ids(new MessagesQueryParameters().setArchived(true)));
        // m1 is the only listed message with a follow-on flag still false.
        assertEquals(Collections.singletonList("m1"), ids(new MessagesQueryParameters().setHasOpenToDos(true)));
        // The count leaves additional-info expressions aside.
        List<Message> found = dao.getMessages(new MessagesQueryParameters().addAdditionalInfoExpression(
                new AdditionalInfoExpression("insuranceNumber", new StringExpressionValues(QueryOperatorType.CONTAINS_IGNORE_CASE, "a12"))));
        // "a12" matches m2's "A123" because the comparison ignores case.
        assertEquals(1, found.size());
        assertEquals("m2", found.get(0).getMessageID());
    }

    @Test
    public void leavesAMessageWithAnOpenToDoOutOfTheDoneOnes() {
        MessageRepository.getInstance().saveMessage(MessageRepositoryTest.message("m6", "Nachfrage", 1));
        info("m6", "BP_FOLLOW_ON_COMPLETED_1", "true");
        // One false flag makes the to-do open even with another flag true, so m6 must not appear
        // among messages without open to-dos.
        info("m6", "BP_FOLLOW_ON_COMPLETED_2", "false");

        assertFalse(ids(new MessagesQueryParameters().setHasOpenToDos(false)).contains("m6"));
    }

    @Test
    public void flagsToDosAndPages() {
        List<Message> messages = dao.getMessages(new MessagesQueryParameters().setProvidersIds(Collections.singletonList("p1")));
        for (Message message : messages) {
            // m3 has no follow-on entries, so it alone lacks to-dos, and m1 alone has an open one.
            assertEquals(message.getMessageID(), !"m3".equals(message.getMessageID()), message.getHasToDos());
            assertEquals(message.getMessageID(), "m1".equals(message.getMessageID()), message.getHasOpenToDos());
        }
        MessagesQueryParameters firstPage = new MessagesQueryParameters();
        firstPage.setPageSize(2).setPageIndex(0);
        MessagesQueryParameters secondPage = new MessagesQueryParameters();
        secondPage.setPageSize(2).setPageIndex(1);
        // With three messages and page size 2, page 0 holds two and page 1 the remaining one.
        List<String> pages = new ArrayList<>(ids(firstPage));
        assertEquals(2, pages.size());
        pages.addAll(ids(secondPage));
        // Three distinct ids across both pages show the pages neither overlap nor drop a message.
        assertEquals(3, new java.util.HashSet<>(pages).size());
        // No message belongs to provider p2, so filtering by it yields an empty list.
        assertTrue(dao.getMessages(new MessagesQueryParameters().setProvidersIds(Collections.singletonList("p2"))).isEmpty());
    }
}
