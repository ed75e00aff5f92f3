/*
 * Single entry point for writing and reading History rows. Each insert method maps its status
 * through HistoryMapper and then calls the inherited insert. Registration, deregister and
 * migration steps are first checked against stored rows with the same correlation id and step, and
 * a duplicate returns -1 without writing. Reads fetch all rows for a correlation id, newest first,
 * and map them back through HistoryMapper.
 */
package ish.de.ibm.com.bluepostboxsdk.database.history;

import ish.de.ibm.com.bluepostboxsdk.database.history.query.HistoryByCorrelationQuery;
import ish.de.ibm.com.bluepostboxsdk.model.History;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus.REGISTRATION_STATUS_STEP;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;

/**
 * Stores and reads the history entries of messages, registrations and
 * migrations.
 */
public final class HistoryRepository extends HistoryDao {

    private HistoryRepository() {
    }

    /**
     * The JVM initializes the holder class on the first getInstance call, so the single instance
     * is created once without explicit locking.
     */
    private static class InstanceHolder { private static final HistoryRepository INSTANCE = new HistoryRepository(); }

    public static HistoryRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns true only when the step is not one of the five second-step states and a row with
     * this correlation id and step exists. A null step throws NullPointerException at the first
     * equals.
     */
    private boolean isActiveStoredStep(String correlationId, String step) {
        // second step states are never treated as already stored
        if (step.equals(REGISTRATION_STATUS_STEP.BadSecondStep.toString())
                || step.equals(REGISTRATION_STATUS_STEP.SecondStepExpired.toString())
                || step.equals(REGISTRATION_STATUS_STEP.WaitingForSecondStepResponse.toString())
                || step.equals(REGISTRATION_STATUS_STEP.WaitingForSecondStep.toString())
                || step.equals(REGISTRATION_STATUS_STEP.WaitForResendSecondStepRequestResponse.toString())) {
            return false;
        }

        // check if an item with this correlation id and step is already stored
        History item = findByCorrelationAndStep(correlationId, step);
        return null != item;
    }

    /**
     * No duplicate check is made here, so every call writes a new row.
     */
    public long insertMessageStatus(MessageStatus status) {
        History item = HistoryMapper.toHistory(status);
        return insert(item);
    }

    /**
     * Adds a registration status to the History table unless the same step is
     * already stored for its correlation id.
     *
     * @param status
     *            - {Class RegistrationStatus} object
     * @return -1 when the status was skipped
     */
    public long insertRegistrationStatus(RegistrationStatus status) {
        if (isActiveStoredStep(status.getCorrelationId(), status.getRegistrationStep().toString())) {
            LoggingUtil.debug(tag, ".addRegistrationStatus() Registration history item already in the db; skipping it");
            return -1;
        }
        History item = HistoryMapper.toHistory(status);
        return insert(item);
    }

    /**
     * Unlike registration steps, every migration step is deduplicated; no states are exempt.
     */
    public long insertMigrationStatus(MigrationStatus status) {
        // skip when this migration step is already stored
        History item = findByCorrelationAndStep(status.getCorrelationID(), status.getCurrentMigrationStep().toString());

        if (item != null) {
            return -1;
        }

        item = HistoryMapper.toHistory(status);

        return insert(item);
    }

    public long insertDeregister(String correlationId) {
        History item = HistoryMapper.toDeregisterHistory(correlationId);
        // A second deregister for the same correlation id finds the stored DeregisterStarted row
        // and is skipped.
        if (isActiveStoredStep(item.getCorrelationID(), item.getStep())) {
            LoggingUtil.debug(tag, ".addDeregister() Registration history item already in the db; skipping it");
            return -1;
        }
        return insert(item);
    }

    /**
     * The numeric id is matched as a correlation id string, e.g. 42 becomes '42'.
     */
    public List<MessageStatus> getMessageStatuses(int id) {
        return HistoryMapper.toMessageStatuses(queryList(new HistoryByCorrelationQuery(Integer.toString(id))));
    }

    /**
     * Rows come back with the highest _id first, and every row for the correlation id is parsed as
     * a registration status.
     */
    public List<RegistrationStatus> getRegistrationStatuses(String correlationId) {
        return HistoryMapper.toRegistrationStatuses(queryList(new HistoryByCorrelationQuery(correlationId)));
    }

    public List<MigrationStatus> getMigrationStatuses(String correlationId) {
        return HistoryMapper.toMigrationStatuses(queryList(new HistoryByCorrelationQuery(correlationId)));
    }

}
