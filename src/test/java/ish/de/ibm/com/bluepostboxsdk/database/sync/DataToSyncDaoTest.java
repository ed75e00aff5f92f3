/*
 * Checks that DataToSyncDao keeps one row per provider, client and message, and merges each save
 * into it. Three changes for the same message are saved, and the stored row is read after them.
 * The flag changes that stick depend on the archive date.
 */
package ish.de.ibm.com.bluepostboxsdk.database.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.model.DataToSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataToSyncDaoTest {

    /**
     * Every change targets provider p1, client c1 and message m1, so all saves hit the same key.
     */
    private static DataToSync change(Boolean read, Boolean archived, long archivedDate) {
        DataToSync data = new DataToSync();
        data.setProviderID("p1");
        data.setClientID("c1");
        data.setMessageID("m1");
        data.setIsRead(read);
        data.setIsArchived(archived);
        data.setArchivedDate(archivedDate);
        return data;
    }

    @Test
    public void keepsOneRowPerMessageAndAppliesOnlyNewerChanges() {
        BpbTestSdk.init();
        DataToSyncDao dao = DataToSyncDao.getInstance();
        long id = dao.save(change(false, false, 1000));
        // A second save with the same key returns the first row id. With the archive date
        // unchanged at 1000, the read flag becomes TRUE but the archived flag stays FALSE.
        assertEquals(id, dao.save(change(true, true, 1000)));
        DataToSync stored = dao.findByMessage("p1", "m1", "c1");
        assertEquals(Boolean.TRUE, stored.getIsRead());
        assertEquals(Boolean.FALSE, stored.getIsArchived());

        // A newer archive date of 1001 applies archived TRUE, while the null read flag leaves the
        // stored TRUE in place.
        dao.save(change(null, true, 1001));
        stored = dao.findByMessage("p1", "m1", "c1");
        assertEquals(Boolean.TRUE, stored.getIsRead());
        assertEquals(Boolean.TRUE, stored.getIsArchived());
        assertEquals(1, dao.findAll().size());

        dao.deleteById(stored);
        assertNull(dao.findByMessage("p1", "m1", "c1"));
    }
}
