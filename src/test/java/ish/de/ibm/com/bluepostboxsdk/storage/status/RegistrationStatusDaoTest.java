/*
 * Checks RegistrationStatusDao and HistoryRepository against the Robolectric test database. The
 * DAO test saves, reads, updates and deletes registration statuses and checks that their
 * registration data is stored encrypted. The history test checks that a status step is recorded
 * only once and that steps are read newest first.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.database2.BluePostBoxDatabase;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus.REGISTRATION_STATUS_STEP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** Registration statuses and their history. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationStatusDaoTest {

    @Before
    public void setUp() {
        // Runs before each test; the cases expect that nothing is stored yet for corr1, for
        // example the first history insert must succeed.
        BpbTestSdk.init();
    }

    /**
     * Every status built here has provider p1 and the same insurance number, so provider queries
     * count all saved rows.
     */
    private static RegistrationStatus status(String correlationId, REGISTRATION_STATUS_STEP step) {
        RegistrationStatus status = new RegistrationStatus();
        status.setProviderId("p1");
        status.setCorrelationId(correlationId);
        status.setRegistrationStep(step);
        RegistrationData data = new RegistrationData();
        data.addItem("insuranceNumber", "A123456789");
        status.setRegistrationData(data);
        return status;
    }

    @Test
    public void storesStatusesWithEncryptedRegistrationData() {
        RegistrationStatusDao dao = RegistrationStatusDao.getInstance();
        RegistrationStatus started = status("corr1", REGISTRATION_STATUS_STEP.Started);
        // The id returned by save is kept on the object, because the later updateAll call passes
        // this same object back.
        started.setId((int) dao.save(started));
        dao.save(status("corr2", REGISTRATION_STATUS_STEP.Completed));

        // The raw column must not hold the plain insurance number, while the DAO read below must
        // return it decrypted.
        assertFalse(BpbTestSdk.text("SELECT registrationData FROM ProviderRegistrationStatus").contains("A123456789"));
        RegistrationStatus read = dao.getRegistrationStatusByCorrelationId("corr1");
        assertEquals("A123456789", read.getRegistrationData().getData().get(0).second);
        // corr1 is Started and corr2 is Completed, so both checks hold and provider p1 has two
        // rows.
        assertTrue(dao.hasStarted());
        assertTrue(dao.hasCompletedForProvider("p1"));
        assertEquals(2, dao.findAllByProviderId("p1").size());

        started.getRegistrationData().addItem("birthday", "1970-01-01");
        BluePostBoxDatabase.getInstance().close(); // the DAO's handle is stale until it opens again
        dao.updateAll(Collections.singletonList(started));
        // The update stores the added birthday item, so the stored data now has two items: the
        // insurance number and the birthday.
        assertEquals(2, dao.getRegistrationStatusByCorrelationId("corr1").getRegistrationData().getData().size());
        assertTrue(dao.deleteByCorrelationId("corr1"));
        // Only corr2 is left after corr1 is deleted.
        assertEquals(1, dao.findAllByProviderId("p1").size());
    }

    @Test
    public void keepsTheTwoStepFlag() {
        RegistrationStatus twoStep = status("corr1", REGISTRATION_STATUS_STEP.WaitingForSecondStep);
        // The setter is used under its name as it stands.
        twoStep.seIsTwoStepRegistration(true);
        RegistrationStatusDao.getInstance().save(twoStep);

        assertTrue(RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId("corr1").isTwoStepRegistration());
    }

    @Test
    public void recordsHistoryOncePerStepNewestFirst() {
        HistoryRepository history = HistoryRepository.getInstance();
        assertTrue(history.insertRegistrationStatus(status("corr1", REGISTRATION_STATUS_STEP.Started)) > 0);
        // Inserting the same step again for the same correlation id is rejected with -1, so each
        // step is kept only once.
        assertEquals(-1, history.insertRegistrationStatus(status("corr1", REGISTRATION_STATUS_STEP.Started)));
        assertTrue(history.insertRegistrationStatus(status("corr1", REGISTRATION_STATUS_STEP.Completed)) > 0);

        List<RegistrationStatus> statuses = history.getRegistrationStatuses("corr1");
        assertEquals(2, statuses.size());
        // The Completed step was inserted last, and the list starts with it.
        assertEquals(REGISTRATION_STATUS_STEP.Completed, statuses.get(0).getRegistrationStep());
        // The delete returns the number of rows it removed, here the two stored steps.
        assertEquals(2, history.deleteByCorrelationId("corr1"));
        assertTrue(history.getRegistrationStatuses("corr1").isEmpty());
    }
}
