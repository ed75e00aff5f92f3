/*
 * Reads and changes rows of the ProviderRegistrationStatus table, each a registration attempt for
 * a provider with its current step. Every method builds a query or condition object and hands it
 * to a GenericDao helper: countRows, queryFirst, queryList, query, updateById or deleteWhere. It
 * turns the outcome into a boolean, a single status or a list. Rows become RegistrationStatus
 * objects through RegistrationStatusMapper unless a separate cursor mapper is passed. Access is
 * only through getInstance, which returns one lazily built instance.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.status;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.db.selection.TableSelection;
import ish.de.ibm.com.bluepostboxsdk.storage.cursor.ClientIdCursorMapper;
import ish.de.ibm.com.bluepostboxsdk.storage.cursor.RegistrationStatusCursorMapper;
import ish.de.ibm.com.bluepostboxsdk.storage.query.ActiveStatusesByProviderQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.ActiveStatusesQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.CompletedOrPendingStatusesQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.CorrelationCondition;
import ish.de.ibm.com.bluepostboxsdk.storage.query.DeregistrationCorrelationCondition;
import ish.de.ibm.com.bluepostboxsdk.storage.query.LatestCompletedStatusQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.LatestStatusQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.StatusByCorrelationIdQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.StatusByDeregistrationCorrelationQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.StatusByProviderAndClientQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.StatusByProviderAndStepQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.StatusByProviderQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.query.StatusByStepQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.values.RegistrationStatusValues;
import ish.de.ibm.com.bluepostboxsdk.storage.values.RegistrationStepValues;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

public class RegistrationStatusDao extends GenericDao<RegistrationStatus> {

  public static RegistrationStatusDao getInstance () {

    return InstanceHolder.INSTANCE;
  }

  private RegistrationStatusDao () {

    super(new RegistrationStatusMapper());
  }

  @Override
  protected String getTableName () {

    return "ProviderRegistrationStatus";
  }

  /**
   * Selects the whole table with no condition and maps rows with RegistrationStatusCursorMapper
   * instead of the DAO's own mapper.
   */
  public List<RegistrationStatus> findAllSorted () {

    TableSelection query = new TableSelection(getTableName());

    List<RegistrationStatus> list = query(query, new RegistrationStatusCursorMapper());

    return list;
  }

  /**
   * The has checks share one pattern: count the rows matching a step, in some cases also limited
   * to a provider, and report true for one or more. Zero rows gives false.
   */
  public boolean hasCompleted () {

    StatusByStepQuery statusByStepCondition = new StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed);
    long count = countRows(statusByStepCondition);

    return count > 0;
  }

  public boolean hasDeregisterStarted () {

    StatusByStepQuery statusByStepCondition = new StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP.DeregisterStarted);
    long count = countRows(statusByStepCondition);

    return count > 0;
  }

  public boolean hasWaitingForKeys () {

    StatusByStepQuery statusByStepCondition = new StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeys);
    long count = countRows(statusByStepCondition);
    return count > 0;
  }

  public boolean hasWaitingForSecondStep () {

    StatusByStepQuery statusByStepCondition = new StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStepResponse);
    long count = countRows(statusByStepCondition);
    return count > 0;
  }

  public boolean hasWaitForResendRequest () {

    StatusByStepQuery statusByStepCondition = new StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitForResendSecondStepRequestResponse);
    long count = countRows(statusByStepCondition);
    return count > 0;
  }

  public boolean hasCompletedForProvider (String providerId) {

    StatusByProviderAndStepQuery statusByStepCondition = new StatusByProviderAndStepQuery(providerId, RegistrationStatus.REGISTRATION_STATUS_STEP.Completed);
    long count = countRows(statusByStepCondition);

    return count > 0;
  }

  /**
   * Same query as hasStatusForProvider, but with null as the provider id.
   */
  public boolean hasAnyStatus () {

    ActiveStatusesByProviderQuery activeStatusesByProviderCondition = new ActiveStatusesByProviderQuery(null);
    long count = countRows(activeStatusesByProviderCondition);

    return count > 0;
  }

  public boolean hasStarted () {

    StatusByStepQuery statusByStepCondition = new StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP.Started);
    long count = countRows(statusByStepCondition);

    return count > 0;
  }

  public boolean hasStatusForProvider (String providerId) {

    ActiveStatusesByProviderQuery activeStatusesByProviderCondition = new ActiveStatusesByProviderQuery(providerId);
    long count = countRows(activeStatusesByProviderCondition);

    return count > 0;
  }

  /**
   * Rewrites only the step, through RegistrationStepValues. It returns true only when exactly one
   * row changed, so an unknown row id gives false.
   */
  public boolean markDeregisterFailed (int rowId) {

    RegistrationStepValues values = new RegistrationStepValues(RegistrationStatus.REGISTRATION_STATUS_STEP.DeregisterFailed.toString());
    long count = updateById(rowId, values);

    return count == 1;
  }

  /**
   * Reports true only when deleteWhere returns exactly one row; zero or several rows give false.
   * deleteByDeregisterCorrelationId follows the same rule.
   */
  public boolean deleteByCorrelationId (String id) {

    CorrelationCondition correlationConditionOnStatus = new CorrelationCondition(id);
    long res = deleteWhere(correlationConditionOnStatus);

    return res == 1;
  }

  public boolean deleteByDeregisterCorrelationId (String id) {

    DeregistrationCorrelationCondition correlationConditionOnStatus = new DeregistrationCorrelationCondition(id);
    long res = deleteWhere(correlationConditionOnStatus);

    return res == 1;
  }

  /**
   * Unlike the find methods, a missing row is not returned as null: it is logged and raised as
   * missingDbRegistrationStatusError.
   */
  public RegistrationStatus getRegistrationStatusByCorrelationId (String correlationId) throws BluePostBoxError {

    StatusByCorrelationIdQuery correlationQuery = new StatusByCorrelationIdQuery(correlationId);
    RegistrationStatus status = queryFirst(correlationQuery);

    if (status == null) {

      LoggingUtil.error(TAG,
          ".getRegistrationStatusByCorrelationId() - something went wrong, unable to get registration status for corelation id: "
              + correlationId);
      throw BluePostBoxError.missingDbRegistrationStatusError();
    }

    return status;
  }

  public RegistrationStatus findByDeregisterCorrelationId (String deregisterCorrelationId) {

    StatusByDeregistrationCorrelationQuery correlationConditionOnStatus = new StatusByDeregistrationCorrelationQuery(deregisterCorrelationId);

    return queryFirst(correlationConditionOnStatus);
  }

  /**
   * The language is passed as the second argument of StatusByProviderAndClientQuery. The first
   * match is returned, or null when there is none.
   */
  public RegistrationStatus findByProviderAndLanguage (String providerId, String language) {

    StatusByProviderAndClientQuery statusByProviderAndClient = new StatusByProviderAndClientQuery(providerId, language);
    RegistrationStatus status = queryFirst(statusByProviderAndClient);

    return status;
  }

  /**
   * Returns the first row of CompletedOrPendingStatusesQuery, or null when it matches none. Which
   * row counts as latest is settled by that query.
   */
  public RegistrationStatus findLatest () {

    CompletedOrPendingStatusesQuery query = new CompletedOrPendingStatusesQuery();
    RegistrationStatus status = queryFirst(query);

    return status;
  }

  public RegistrationStatus findByProviderId (String providerId) {

    LatestStatusQuery statusQuery = new LatestStatusQuery(providerId);
    RegistrationStatus foundStatus = queryFirst(statusQuery);

    return foundStatus;
  }

  public RegistrationStatus findCompletedByProviderId (String providerId) {

    LatestCompletedStatusQuery latestCompletedStatusQuery = new LatestCompletedStatusQuery(providerId);

    return queryFirst(latestCompletedStatusQuery);
  }

  /**
   * Returns all rows of the provider through StatusByProviderQuery. findByProviderId, by contrast,
   * keeps only the first row of LatestStatusQuery.
   */
  public List<RegistrationStatus> findAllByProviderId (String providerId) {

    StatusByProviderQuery statusByProviderQuery = new StatusByProviderQuery(providerId);

    return queryList(statusByProviderQuery);
  }

  public List<RegistrationStatus> findAllStatuses () {

    ActiveStatusesQuery activeStatusesQuery = new ActiveStatusesQuery();

    return queryList(activeStatusesQuery);
  }

  /**
   * Rows are mapped with ClientIdCursorMapper, and only each status's client id is kept. No
   * completed rows gives an empty list, never null.
   */
  public List<String> getCompletedClientIds () {

    List<String> clientIds = new ArrayList<>();
    StatusByStepQuery statusByStepCondition = new StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed);

    List<RegistrationStatus> statuses = query(statusByStepCondition, new ClientIdCursorMapper());

    if (!CollectionUtils.isNullOrEmpty(statuses)) {

      for (RegistrationStatus status : statuses) {

        clientIds.add(status.getClientId());
      }
    }

    return clientIds;
  }

  public List<RegistrationStatus> findAllCompleted () {

    StatusByStepQuery query = new StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed);

    return queryList(query);
  }

  /**
   * Applies every update in one transaction. openDatabase must come first so that database is
   * usable. setTransactionSuccessful is reached only after the loop, so an exception from any
   * update makes endTransaction in the finally block roll back all of them. A status whose id
   * matches no row is skipped silently, since the count from updateById is ignored.
   */
  public void updateAll (List<RegistrationStatus> statusesToUpdate) {

    openDatabase();
    database.beginTransaction();

    try {

      for (RegistrationStatus status : statusesToUpdate) {


        updateById(status.getId(), new RegistrationStatusValues(status));
      }
      database.setTransactionSuccessful();
    } finally {

      database.endTransaction();
    }
  }

  /**
   * Loaded on the first getInstance call, which builds the single instance; JVM class
   * initialisation makes this thread-safe.
   */
  private static class InstanceHolder {

    private static final RegistrationStatusDao INSTANCE = new RegistrationStatusDao();
  }


}
