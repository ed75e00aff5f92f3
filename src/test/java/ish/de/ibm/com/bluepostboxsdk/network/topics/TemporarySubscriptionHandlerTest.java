/*
 * Checks that a stored segment on the sync-data-to-server request topic makes the temporary
 * subscription handler want the sync reply topic. The test inserts a one-segment group, asks the
 * handler and then deletes the group.
 */
package ish.de.ibm.com.bluepostboxsdk.network.topics;

import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;

import org.junit.Test;

public class TemporarySubscriptionHandlerTest extends BpbRig {
    @Test
    public void keepsTheSyncReplyTopicWhileSyncSegmentsWaitForTheirReply() throws Exception {
        connect();
        Segment segment = new Segment();
        segment.setTopic(TopicFactory.getSyncDataToServerTopic_Request().getName());
        segment.setGroupID("sync-waiting");
        // Sequence 1 together with the last-segment flag makes the group a single complete
        // segment.
        segment.setSegmentSequence(1);
        segment.setIsLastSegment(true);
        segment.setSegmentData("e30=");
        segment.setProviderID("insurer1");
        segment.setClientID("client1");
        SegmentDao.getInstance().insert(segment);
        try {
            assertTrue(new TemporarySubscriptionHandler().shouldSubscribeToSyncDataToServerTopicResponse());
        } finally {
            // Deleting in finally keeps this segment from affecting later tests, even when the
            // assertion fails.
            SegmentDao.getInstance().deleteLatestByGroupId("sync-waiting");
        }
    }
}
