/*
 * Gives access to the ReceivedData table through one shared instance built on GenericDao with a
 * ReceivedDataConverter. Each lookup or update builds one of the correlation-ID statement objects
 * and hands it to the inherited queryList, queryFirst or execute.
 */
package ish.de.ibm.com.bluepostboxsdk.d.receiveddata;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.query.MarkProcessedQuery;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.query.ProcessedByCorrelationIdQuery;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.query.ReceivedDataByCorrelationIdQuery;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;

import java.util.List;

public class ReceivedDataStore extends GenericDao<ReceivedData> {

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and once, on the first getInstance call,
     * without explicit locking.
     */
    private static class Holder {
        private static final ReceivedDataStore INSTANCE = new ReceivedDataStore();
    }

    public static ReceivedDataStore getInstance() {
        return Holder.INSTANCE;
    }


    private ReceivedDataStore() {
        super(new ReceivedDataConverter());
    }

    @Override
    protected String getTableName() {
        return "ReceivedData";
    }

    public boolean hasProcessed(String correlationID) {
        ProcessedByCorrelationIdQuery processedByCorrelationIdQuery = new ProcessedByCorrelationIdQuery(correlationID);
        List<ReceivedData> receivedRegistrations = queryList(processedByCorrelationIdQuery);
        // True when at least one row with this correlation ID has isProcessed set to 1.
        return receivedRegistrations.size() > 0;
    }

    public ReceivedData findByCorrelationId(String correlationId) {
        return queryFirst(new ReceivedDataByCorrelationIdQuery(correlationId));
    }

    public void markProcessed(String correlationID) {
        execute(new MarkProcessedQuery(correlationID));
    }


}
