/*
 * Tests the two stored MQTT queues; each test inserts one message, finds it by topic and payload,
 * and deletes it. Both DAO classes share the simple name UnprocessedMessageDao, so the one for the
 * outbound queue is written with its full package name. The inbound DAO returns ids and counts,
 * while the outbound one answers with exists and takes the message object to delete.
 */
package ish.de.ibm.com.bluepostboxsdk.database.unprocessedmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbound (unprocessed) and outbound (unpublished) MQTT queues. */
@RunWith(RobolectricTestRunner.class)
public class UnprocessedMessageDaoTest {

    @Before
    public void setUp() {
        BpbTestSdk.init();
    }

    @Test
    public void queuesUnprocessedMessagesUntilDeleted() {
        UnprocessedMessageDao dao = UnprocessedMessageDao.getInstance();
        UnprocessedMessage message = new UnprocessedMessage();
        message.setTopic("t/in");
        message.setMessage("{\"a\":1}");
        long id = dao.insert(message);

        // The lookup matches both topic and exact payload; no match gives -1, not an exception.
        assertEquals(id, dao.findIdByTopicAndMessage("t/in", "{\"a\":1}"));
        assertEquals(-1, dao.findIdByTopicAndMessage("t/in", "other"));
        assertEquals("{\"a\":1}", dao.findByTopic("t/in").get(0).getMessage());
        // deleteById returns the number of rows removed; after it the queue is empty.
        assertEquals(1, dao.deleteById(id));
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void queuesUnpublishedMessagesUntilDeleted() {
        // Despite its class name, this DAO stores UnpublishedMessage rows.
        ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.UnprocessedMessageDao dao =
                ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.UnprocessedMessageDao.getInstance();
        UnpublishedMessage message = new UnpublishedMessage();
        message.setTopic("t/out");
        message.setMessage("payload");
        message.setQos(1);
        dao.insert(message);

        assertTrue(dao.exists("t/out", "payload"));
        assertFalse(dao.exists("t/out", "other"));
        // findByTopic takes a Topic object built from the topic string, and the stored QoS of 1
        // comes back unchanged.
        UnpublishedMessage read = dao.findByTopic(new Topic("t/out", null, false));
        assertEquals(1, read.getQos());
        // Deletion takes the message read back, not an id; afterwards exists finds nothing for the
        // topic and payload.
        dao.deleteById(read);
        assertFalse(dao.exists("t/out", "payload"));
    }
}
