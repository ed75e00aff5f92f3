/*
 * Stores the two segments of group g1 out of order and checks completeness, duplicate rejection,
 * reassembly, sent status and deletion. A group is complete once it holds its last segment and
 * every one before it, so inserting sequence 2 alone leaves it incomplete.
 */
package ish.de.ibm.com.bluepostboxsdk.data.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SegmentDaoTest {

    private static Segment segment(int sequence, boolean last, String text) {
        Segment segment = new Segment();
        segment.setGroupID("g1");
        segment.setTopic("t/seg");
        segment.setSegmentSequence(sequence);
        segment.setIsLastSegment(last);
        segment.setSegmentData(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        segment.setSentStatus(SentStatus.NotSent);
        return segment;
    }

    @Test
    public void storesCompletesAndUnifiesSegments() {
        BpbTestSdk.init();
        SegmentDao dao = SegmentDao.getInstance();
        // "ü" is two bytes in UTF-8; the first ends segment 1 and the second starts segment 2, so
        // "Grüx" comes out only if the unifier joins the decoded bytes before turning them into
        // text.
        byte[] umlaut = "ü".getBytes(StandardCharsets.UTF_8);
        Segment second = segment(2, true, "");
        second.setSegmentData(Base64.getEncoder().encodeToString(new byte[]{umlaut[1], 'x'}));
        Segment first = segment(1, false, "Gr");
        first.setSegmentData(Base64.getEncoder().encodeToString(new byte[]{'G', 'r', umlaut[0]}));

        assertTrue(dao.insert(second) > 0);
        assertFalse(dao.isComplete("g1"));
        assertTrue(dao.insert(first) > 0);
        // A second segment with sequence 1 in the same group is refused with -1, so the group
        // keeps two rows.
        assertEquals(-1L, dao.insert(segment(1, false, "again")));
        assertTrue(dao.isComplete("g1"));
        assertEquals(2, dao.getUnsentIdsByGroupId("g1").size());

        assertEquals("Grüx", SegmentUnifier.getInstance().unifyByGroupId("g1").getMessage());
        assertEquals("t/seg", SegmentUnifier.getInstance().unifyByGroupId("g1").getTopic());

        dao.updateSentStatusByGroupId("g1", SentStatus.Sent);
        assertEquals(SentStatus.Sent, dao.findByGroupId("g1").get(0).getSentStatus());
        // Deletion returns the number of rows removed, two here.
        assertEquals(2, dao.deleteByGroupId("g1"));
        assertTrue(dao.findAll().isEmpty());
    }
}
