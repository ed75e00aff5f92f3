/*
 * Logs one received data record and checks that it is found by row id and by correlation id. The
 * processed flag for a correlation id starts false, becomes true after markProcessed, and stays
 * false for an id never stored. The insert returns a long row id, narrowed to int for the lookups.
 */
package ish.de.ibm.com.bluepostboxsdk.d.receiveddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceivedDataStoreTest {

    @Test
    public void logsReceivedDataAndMarksItProcessed() {
        BpbTestSdk.init();
        ReceivedData data = new ReceivedData();
        data.setProviderID("p1");
        data.setClientID("c1");
        data.setCorrelationID("corr");
        ReceivedDataStore store = ReceivedDataStore.getInstance();
        int id = (int) store.insert(data);

        assertEquals("c1", store.findById(id).getClientID());
        assertEquals(id, store.findByCorrelationId("corr").getId());
        assertFalse(store.hasProcessed("corr"));
        store.markProcessed("corr");
        assertTrue(store.hasProcessed("corr"));
        assertFalse(store.hasProcessed("other"));
    }
}
