/*
 * Data access for the History table: GenericDao gets a HistoryConverter for row mapping plus the
 * table name, and two helpers wrap correlation-id queries.
 */
package ish.de.ibm.com.bluepostboxsdk.database.history;

import ish.de.ibm.com.bluepostboxsdk.database.history.query.CorrelationIdFilterQuery;
import ish.de.ibm.com.bluepostboxsdk.database.history.query.HistoryByCorrelationAndStepQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.History;

public class HistoryDao extends GenericDao<History> {


    protected HistoryDao() {
        super(new HistoryConverter());
    }

    /**
     * HistoryRepository treats a null result from this lookup as no stored row with this
     * correlation id and step.
     */
    History findByCorrelationAndStep(String correlationToSearch, String stepName) {
        return queryFirst(new HistoryByCorrelationAndStepQuery(correlationToSearch, stepName));
    }

    @Override
    protected String getTableName() {
        return "History";
    }

    public int deleteByCorrelationId(String correlation) {
        return deleteWhere(new CorrelationIdFilterQuery(correlation));
    }
}
