/*
 * Runs the pending-upload DAO on Robolectric after the test SDK's init. Items are inserted, some
 * are marked as sending under a correlation id, and they are then counted and deleted by that id.
 */
package ish.de.ibm.com.bluepostboxsdk.pendingupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItem;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItemType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PendingUploadItemDaoTest {

    @Test
    public void countsSendsAndDeletesItemsByCorrelationId() {
        BpbTestSdk.init();
        PendingUploadItemDao dao = new PendingUploadItemDao();
        dao.insertPendingItems(Arrays.asList(new PendingUploadItem(PendingUploadItemType.Node, 1),
                new PendingUploadItem(PendingUploadItemType.Node, 1), new PendingUploadItem(PendingUploadItemType.Message, 2)));
        // Three items go in, two of them alike, and two come back as not sent.
        assertEquals(2, dao.getNotSentItems().size());

        // Ids 1 and 2 are marked as sending under "corr"; the call reports true for the update.
        assertTrue(dao.updateStatusByIds(Arrays.asList(1, 2), "corr", SentStatus.Sending, 5L));
        assertEquals(1, dao.getSendingItems().size());
        assertEquals(2, dao.countByCorrelationId("corr"));
        // A second count gives the same 2, so counting leaves the rows in place.
        assertEquals(2, dao.countByCorrelationId("corr"));
        // The delete returns how many rows it removed, and a later count of 0 confirms they are
        // gone.
        assertEquals(2, dao.deleteByCorrelationId("corr"));
        assertEquals(0, dao.countByCorrelationId("corr"));
    }
}
