/*
 * Reads and writes AdditionalInfo rows together with their child caption and value rows, through
 * one shared instance on the database that GenericDao holds. Most finders build a condition or
 * query object and pass its SQL to queryAdditionalInfos, queryAdditionalInfo or queryFollowOns.
 * Those three wrap the SQL in a joined query and fold the joined rows back into objects keyed by
 * the a_id, c_id and v_id columns. Writes go through insertAll for new rows and through update and
 * updateCaptions for stored ones. The value rows are handled by an AdditionalInfoValueDao chosen
 * by each info's encryption flags.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import ish.de.ibm.com.bluepostboxsdk.operation.SaveMode;
import ish.de.ibm.com.bluepostboxsdk.operation.SaveRequest;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.AdditionalInfoDefinitionCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.AdditionalInfoIndexAboveCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.AdditionalInfoIndexCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.ContextIdCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.ContextIdTypeCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.ContextPhotoCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.EncryptedCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.FullContextKeyCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.IdListCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.KeyCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.KeySuffixCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.KeyedImportanceCondition;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.MaskViewSelectorCondition;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.Queries;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.values.ExtraValueValues;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.values.ViewSelectorValues;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.AdditionalInfoKeyQuery;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.ContextIdQuery;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.ContextIdsKeyQuery;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.ContextIdsQuery;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.ContextKeyQuery;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.ContextRootCondition;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.ContextRootPhotoQuery;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.ContextRootQuery;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries.MaxIndexQuery;
import ish.de.ibm.com.bluepostboxsdk.db.selection.IdInSelection;
import ish.de.ibm.com.bluepostboxsdk.db.selection.IdSelection;
import ish.de.ibm.com.bluepostboxsdk.db.selection.ViewMaskSelection;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.values.ContextIdValues;
import ish.de.ibm.com.bluepostboxsdk.database.caption.CaptionDao;
import ish.de.ibm.com.bluepostboxsdk.database.caption.CaptionMapper;
import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoValueDao;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfoDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;
import ish.de.ibm.com.bluepostboxsdk.utils.CaptionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the info rows, and for each info delegates its value rows to AdditionalInfoValueDao and
 * its caption rows to CaptionDao.
 */
public class AdditionalInfoDao extends GenericDao<AdditionalInfo>
{
	/**
	 * Holder idiom: the JVM builds INSTANCE only on the first getInstance call, and class
	 * initialisation makes that creation thread-safe without locking.
	 */
	private static class SingletonHolder
	{
		private static final AdditionalInfoDao INSTANCE = new AdditionalInfoDao();
	}

	@Override
	protected String getTableName()
	{
		return "AdditionalInfo";
	}

	/**
	 * The synchronized methods lock on this shared instance, so all callers that use it serialise
	 * those methods against each other.
	 */
	public static AdditionalInfoDao getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Protected rather than private, so subclasses can still call it; the mapper passed here
	 * serves GenericDao's own read and write helpers.
	 */
	protected AdditionalInfoDao()
	{
		super(new AdditionalInfoMapper());
	}

	public List<AdditionalInfo> findByKeyUnique(String key)
	{
		// The literals 8 and false are passed through as they stand; this finder differs from its
		// neighbours only in the condition class it builds.
		EncryptedCondition condition = new EncryptedCondition(key, 8, false);
		return queryAdditionalInfos(condition.toSql());
	}

	public List<AdditionalInfo> findByIds(List<Integer> additionalInfosIds)
	{
		IdListCondition condition = new IdListCondition(additionalInfosIds);
		return queryAdditionalInfos(condition.toSql());
	}

	/**
	 * A null argument is ignored. Otherwise the row is matched by its _id, so the info must
	 * already carry its stored id, as createOrUpdate arranges.
	 */
	public synchronized void update(AdditionalInfo additionalInfo)
	{
		if (additionalInfo != null)
		{
			openDatabase();
			ContentValues values = new AdditionalInfoMapper()
					.toContentValues(additionalInfo);
			database.update("AdditionalInfo", values, "_id="
					+ additionalInfo.getId(), null);
			// Values are replaced only when the new list is non-empty. A null or empty list leaves
			// the stored value rows as they are instead of deleting them.
			List<AdditionalInfoValue> newValues = additionalInfo.getValues();
			if (!CollectionUtils.isNullOrEmpty(newValues))
			{
				// The old children are deleted before the new ones are saved. Each new value then
				// gets the parent id, so saveAll links it to this info.
				AdditionalInfoValueDao.getInstance(
						additionalInfo.isEncrypted(),
						additionalInfo.shouldEncryptUsingStaticIV())
						.deleteByParentId(additionalInfo.getId());
				for (AdditionalInfoValue value : newValues)
				{
					value.setAdditionalInfoID(additionalInfo.getId());
				}
				// The value DAO is picked by the encryption flags and the static-IV flag, so
				// values are written with the same scheme used when they are read.
				AdditionalInfoValueDao.getInstance(
						additionalInfo.isEncrypted(),
						additionalInfo.shouldEncryptUsingStaticIV()).saveAll(
						newValues);
			}
			// Captions are rewritten after the row and its values; updateCaptions matches existing
			// caption rows rather than inserting new ones.
			AdditionalInfoDao.getInstance().updateCaptions(additionalInfo);
		}
	}

	/**
	 * Marks the completion entry of a follow-on, whose key is built from the follow-on number in
	 * value. It returns true only when both the info row update and its value update report
	 * success.
	 */
	public boolean updateFollowOnDoneStatus(String contextId,
			String clientId, String contextRootId, String sunClientId,
			int value, boolean done, boolean isDoneManually, long updateTime)
	{
		boolean success = false;
		String key = StrUtils.getString("BP_FOLLOW_ON_COMPLETED_", value);
		Queries.ProviderClientKeyQuery query = null;
		// A non-null sunClientId takes precedence. It is then queried with the type argument 9,
		// and clientId is ignored; otherwise clientId is used with 8.
		if (sunClientId != null)
		{
			query = new Queries.ProviderClientKeyQuery(sunClientId,
					9, "0", contextId,
					contextRootId, key);
		}
		else
		{
			query = new Queries.ProviderClientKeyQuery(clientId,
					8, "0", contextId, contextRootId,
					key);
		}
		// queryAdditionalInfo returns null when nothing matches, in which case success stays false
		// and nothing is written.
		AdditionalInfo doneInfo = queryAdditionalInfo(query.toSql());
		if (doneInfo != null)
		{
			doneInfo.setUpdateTime(updateTime);
			// A manual completion is recorded as a marker string in extra data, and an automatic
			// one as the empty string.
			doneInfo.setExtraData(isDoneManually ? "BP_FOLLOW_ON_COMPLETED_MANUALLY"
					: "");
			int nrAffectedRows = updateEntity(doneInfo);
			LoggingUtil.debug(TAG, ".updateFollowOnDoneStatus() update " + key
					+ " affected nr of rows " + nrAffectedRows);
			String strVal = done ? "true" : "false";
			// The done flag is kept as the text "true" or "false" in the first value. That value
			// is always written with the static-IV setting true, whatever the info's own flag
			// says.
			AdditionalInfoValue doneVal = doneInfo.getValues().get(0);
			boolean valueUpdated = AdditionalInfoValueDao.getInstance(
					doneInfo.isEncrypted(), true).updateEncryptedValue(
					doneVal.getId(), strVal);
			if (nrAffectedRows > 0 && valueUpdated)
			{
				success = true;
			}
		}
		return success;
	}

	/**
	 * A null key widens the lookup to every info of the context. Either way only the first result,
	 * in query order, is returned, or null when there is none.
	 */
	private AdditionalInfo findFirstByKeyAndContext(String clientId, String key)
	{
		List<AdditionalInfo> additionalInfos = null;
		if (key == null)
		{
			additionalInfos = AdditionalInfoDao.getInstance()
					.findAllByContext(clientId);
		}
		else
		{
			additionalInfos = AdditionalInfoDao.getInstance()
					.findAllByContextAndKey(clientId, key);
		}
		return !CollectionUtils.isNullOrEmpty(additionalInfos) ? CollectionUtils
				.first(additionalInfos) : null;
	}

	/**
	 * Only the first stored value of the first matching info is rewritten. The returned info holds
	 * just that value, and null means no match or a failed database write.
	 */
	public AdditionalInfo updateValue(String clientId, String key, String value)
	{
		AdditionalInfo dbAdditionalInfo = findFirstByKeyAndContext(clientId,
				key);
		if (dbAdditionalInfo != null)
		{
			AdditionalInfoValue dbValue = CollectionUtils
					.first(AdditionalInfoValueDao.getInstance(
							dbAdditionalInfo.isEncrypted(),
							dbAdditionalInfo.shouldEncryptUsingStaticIV())
							.findByParentId(dbAdditionalInfo.getId()));
			if (dbValue != null
					&& AdditionalInfoValueDao.getInstance(
							dbAdditionalInfo.isEncrypted(),
							dbAdditionalInfo.shouldEncryptUsingStaticIV())
							.updateEncryptedValue(dbValue.getId(), value))
			{
				// The in-memory value is changed only after the database update succeeded, so a
				// failed write leaves the object consistent with the stored row.
				dbValue.setValue(value);
				// Collections.singletonList is immutable, so callers cannot add to the values list
				// of the returned info.
				dbAdditionalInfo.setValues(Collections.singletonList(dbValue));
				return dbAdditionalInfo;
			}
		}
		return null;
	}

	/**
	 * Same flow as updateValue, but the value text and its format type are written in one call,
	 * and both are mirrored onto the returned value.
	 */
	public AdditionalInfo updateValueFormat(String clientId, String key,
			String newValue, AdditionalInfoFormatType formatType)
	{
		AdditionalInfo dbAdditionalInfo = findFirstByKeyAndContext(clientId,
				key);
		if (dbAdditionalInfo != null)
		{
			AdditionalInfoValue dbValue = CollectionUtils
					.first(AdditionalInfoValueDao.getInstance(
							dbAdditionalInfo.isEncrypted(),
							dbAdditionalInfo.shouldEncryptUsingStaticIV())
							.findByParentId(dbAdditionalInfo.getId()));
			if (dbValue != null
					&& AdditionalInfoValueDao.getInstance(
							dbAdditionalInfo.isEncrypted(),
							dbAdditionalInfo.shouldEncryptUsingStaticIV())
							.updateValueAndFormat(dbValue.getId(), newValue,
									formatType))
			{
				dbValue.setValue(newValue);
				dbValue.setFormatType(formatType);
				dbAdditionalInfo.setValues(Collections.singletonList(dbValue));
				return dbAdditionalInfo;
			}
		}
		return null;
	}

	/**
	 * Joined rows arrive one per info, caption and value combination. For example, an info with
	 * two captions and three values can span six rows. Rows are folded back into one object per
	 * distinct a_id.
	 */
	private List<AdditionalInfo> queryAdditionalInfos(String queryString) {
		// The condition is embedded in the ordered query. Because the LinkedHashMap keeps
		// first-seen order, that SQL order is the order of the returned list.
		String query = new Queries.OrderedCaptionValueQuery(queryString).toSql();
		LoggingUtil.debug(TAG, ".getAdditionalInfosByCondition() QUERY " + query);
		openDatabase();
		Cursor cursor = null;
		Map<Integer, AdditionalInfo> additionalInfos2Map = null;

		try {
			cursor = database.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				additionalInfos2Map = new LinkedHashMap<Integer, AdditionalInfo>();

				do {
					Integer additionalInfoID = readNullableInt(cursor, "a_id");
					// A row of an info already seen reuses that object, so only the caption and
					// value columns of later rows add anything.
					AdditionalInfo additionalInfo = additionalInfos2Map.get(additionalInfoID);
					if (additionalInfo == null) {
						additionalInfo = new AdditionalInfoMapper().fromCursor(cursor);
						additionalInfo.setId(additionalInfoID);
						additionalInfos2Map.put(additionalInfoID, additionalInfo);
					}

					Integer captionId = readNullableInt(cursor, "c_id");
					if (captionId != null) {
						Caption caption = new CaptionMapper().toCaption(cursor);
						caption.setId(captionId);
						// A caption id is added once, even though the join repeats it on every row
						// paired with another value. Its type decides the list: Normal goes to
						// captions, and any other type goes to placeholder captions.
						if (!additionalInfo.getCaptionsMap().containsKey(captionId) &&
								!additionalInfo.getPlaceholderCaptionsMap().containsKey(captionId)) {
							List<Caption> captions;
							if (caption.getType().equals(Caption.CAPTION_TYPE.Normal.toString())) {
								additionalInfo.getCaptionsMap().put(captionId, caption);
								captions = additionalInfo.getCaptions();
							} else {
								additionalInfo.getPlaceholderCaptionsMap().put(captionId, caption);
								captions = additionalInfo.getPlaceholderCaptions();
							}
							captions.add(caption);
						}
					}

					Integer valueID = readNullableInt(cursor, "v_id");
					if (valueID != null) {
						// The value map, keyed by v_id, keeps each value once although the join
						// repeats it for every caption row.
						if (!additionalInfo.getValuesMap().containsKey(valueID)) {
							AdditionalInfoValue value = new ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoMapper(
									additionalInfo.isEncrypted(), false).fromCursor(cursor);
							additionalInfo.getValuesMap().put(valueID, value);
							additionalInfo.getValues().add(value);
						}
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// An empty result yields a new empty list, never null, so callers can iterate without a
		// null check.
		return additionalInfos2Map != null && additionalInfos2Map.size() > 0
				? new ArrayList<AdditionalInfo>(additionalInfos2Map.values())
				: new ArrayList<AdditionalInfo>();
	}

	/**
	 * Builds at most one info from the joined rows and returns null when no row matches. Only the
	 * first row supplies the info's columns and id, and no caption columns are read here.
	 */
	private AdditionalInfo queryAdditionalInfo(String queryString)
	{
		String query = new Queries.AdditionalInfoValueQuery(queryString).toSql();
		LoggingUtil.debug(TAG, ".getAdditionalInfoByCondition() QUERY " + query);
		openDatabase();
		Cursor cursor = null;
		AdditionalInfo additionalInfo = null;
		try
		{
			cursor = database.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					if (additionalInfo == null)
					{
						additionalInfo = new AdditionalInfoMapper().fromCursor(cursor);
						additionalInfo.setId(readNullableInt(cursor, "a_id"));
					}

					// Values from every row are attached to the single info, whatever a_id the row
					// carries.
					Integer valueID = readNullableInt(cursor, "v_id");
					if (valueID != null)
					{
						if (!additionalInfo.getValuesMap().containsKey(valueID))
						{
							AdditionalInfoValue value = new ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoMapper(
									additionalInfo.isEncrypted(), false).fromCursor(cursor);
							additionalInfo.getValuesMap().put(valueID, value);
							// The list check comes on top of the map check; a value reaches the
							// list only when it is absent from both.
							if (!additionalInfo.getValues().contains(value))
							{
								additionalInfo.getValues().add(value);
							}
						}
					}
				} while (cursor.moveToNext());
			}
		} 
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return additionalInfo;
	}

	/**
	 * Queries follow-ons, grouped by the numeric last character of the
	 * additional info key.
	 * 
	 * @param queryString
	 *            The SQL condition string.
	 * @return A list with the follow-ons in query order.
	 */
	private synchronized List<FollowOn> queryFollowOns(String queryString) {
		// Keyed by the follow-on number, in first-seen order. Each FollowOn has its own map of
		// infos by a_id, so one info is never split across two follow-ons.
		Map<Integer, FollowOn> activeFollowOnsMap = new LinkedHashMap<Integer, FollowOn>();
		
		String query = new Queries.CaptionValueQuery(queryString).toSql();
		LoggingUtil.debug(TAG, ".getFollowOnsByCondition() QUERY " + queryString);
		openDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int additionalInfoID = cursor.getInt(cursor.getColumnIndexOrThrow("a_id"));
					String aiKey = cursor.getString(cursor.getColumnIndexOrThrow("key"));
					if (!StrUtils.isNullOrEmpty(aiKey) && aiKey.length() > 1) {
						// Only one trailing character is read, so a key ending in 12 is grouped
						// under follow-on 2.
						String numStr = aiKey.substring(aiKey.length() - 1);
						if (NumberUtils.isInt(numStr)) {
							int followOnId = Integer.parseInt(numStr);
							FollowOn followOn = activeFollowOnsMap.get(followOnId);
							if (followOn == null) {
								followOn = new FollowOn(followOnId);
								activeFollowOnsMap.put(followOnId, followOn);
							}
							AdditionalInfo additionalInfo = followOn.getAdditionalInfosMap().get(additionalInfoID);
							if (additionalInfo == null) {
								additionalInfo = new AdditionalInfoMapper().fromCursor(cursor);
								additionalInfo.setId(additionalInfoID);
								followOn.getAdditionalInfosMap().put(additionalInfoID, additionalInfo);
							}
							Integer captionId = readNullableInt(cursor, "c_id");
							if (captionId != null) {
								if (!additionalInfo.getCaptionsMap().containsKey(captionId) &&
										!additionalInfo.getPlaceholderCaptionsMap().containsKey(captionId)) {
									Caption caption = new CaptionMapper().toCaption(cursor);
									caption.setId(captionId); 
									List<Caption> captions;
									if (caption.getType().equals(Caption.CAPTION_TYPE.Normal.toString())) {
										additionalInfo.getCaptionsMap().put(captionId, caption);
										captions = additionalInfo.getCaptions();
									} else {
										additionalInfo.getPlaceholderCaptionsMap().put(captionId, caption);
										captions = additionalInfo.getPlaceholderCaptions();
									}
									captions.add(caption);
								}
							}
							Integer valueId = readNullableInt(cursor, "v_id");
							if (valueId != null) {
								if (!additionalInfo.getValuesMap().containsKey(valueId)) {
									AdditionalInfoValue value = new ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoMapper(
											additionalInfo.isEncrypted(), false).fromCursor(cursor);
									// Unlike the other two readers, this one sets the value id
									// from v_id explicitly after mapping.
									value.setId(valueId);
									additionalInfo.getValuesMap().put(valueId, value);
									List<AdditionalInfoValue> values = additionalInfo.getValues();
									values.add(value);
								}
							}
						}
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<FollowOn> activeFollowOns = new ArrayList<FollowOn>(activeFollowOnsMap.values());
		return activeFollowOns;
	}
	
	/**
	 * Runs inside its own transaction, because it passes businessCalls as true.
	 */
	public synchronized long insert(AdditionalInfo dbAdditionalInfo)
	{
		List<AdditionalInfo> dbAdditionalInfos = Collections
				.singletonList(dbAdditionalInfo);
		return insertAll(dbAdditionalInfos, true);
	}

	/**
	 * Returns -1 for a null or empty list; otherwise it returns the id of the last inserted info,
	 * so earlier ids are not reported. With businessCalls false no transaction is opened here and
	 * the database is not opened either, so the caller must have done both.
	 */
	public synchronized int insertAll(List<AdditionalInfo> entityList,
			boolean businessCalls)
	{
		if (CollectionUtils.isNullOrEmpty(entityList))
		{
			return -1;
		}
		int entityId = -1;
		if (businessCalls)
		{
			openDatabase();
			// If any insert throws, setTransactionSuccessful is skipped, and endTransaction in the
			// finally block rolls back every row written since beginTransaction.
			database.beginTransaction();
		}

		try
		{
			for (AdditionalInfo dbAdditionalInfo : entityList)
			{
				// The parent row is inserted first, because its new id is the foreign key given to
				// the value and caption rows that follow.
				entityId = (int) insertSingle(dbAdditionalInfo);
				saveValues(dbAdditionalInfo, entityId);
				saveCaptions(dbAdditionalInfo, entityId);
				LoggingUtil.debug(TAG,
						".insertAdditionalInfoAlongWithCaptionsAndValues() success for id "
								+ entityId);
			}
			if (businessCalls)
			{
				database.setTransactionSuccessful();
			}

		}
		finally
		{
			if (businessCalls)
			{
				database.endTransaction();
			}
		}
		return entityId;
	}

	/**
	 * Every value is given the new parent id before insertAll. The value DAO is chosen by the
	 * info's encryption and static-IV flags, as in update.
	 */
	private void saveValues(AdditionalInfo dbAdditionalInfo, long aId)
	{
		List<AdditionalInfoValue> dbValues = dbAdditionalInfo.getValues();
		for (AdditionalInfoValue value : dbValues)
		{
			value.setAdditionalInfoID(aId);
		}
		AdditionalInfoValueDao.getInstance(
				dbAdditionalInfo.isEncrypted(),
				dbAdditionalInfo.shouldEncryptUsingStaticIV()).insertAll(
				dbValues);
	}

	/**
	 * Normal and placeholder captions are stored as separate batches, each prepared with the
	 * parent id and its own type string. An empty or null list of either kind is skipped.
	 */
	private void saveCaptions(AdditionalInfo dbAdditionalInfo, long entityId)
	{
		List<Caption> dbCaptions = dbAdditionalInfo.getCaptions();
		List<Caption> dbPlaceHolderCaptions = dbAdditionalInfo
				.getPlaceholderCaptions();
		if (!CollectionUtils.isNullOrEmpty(dbCaptions))
		{
			CaptionUtils.prepareCaptions(entityId,
					Caption.CAPTION_TYPE.Normal.toString(), dbCaptions);
			CaptionDao.getInstance().insertAll(dbCaptions);
		}
		if (!CollectionUtils.isNullOrEmpty(dbPlaceHolderCaptions))
		{
			CaptionUtils.prepareCaptions(entityId,
					Caption.CAPTION_TYPE.Placeholder.toString(), dbPlaceHolderCaptions);
			CaptionDao.getInstance().insertAll(dbPlaceHolderCaptions);
		}
	}

	/**
	 * Each caption takes the id of the stored caption with the same parent id, language and type.
	 * updateEntity then overwrites that row instead of adding a new one.
	 */
	public void updateCaptions(AdditionalInfo dbAdditionalInfo)
	{
		List<Caption> dbCaptions = dbAdditionalInfo.getCaptions();
		List<Caption> dbPlaceHolderCaptions = dbAdditionalInfo
				.getPlaceholderCaptions();
		if (!CollectionUtils.isNullOrEmpty(dbCaptions))
		{
			CaptionUtils.prepareCaptions(dbAdditionalInfo.getId(),
					Caption.CAPTION_TYPE.Normal.toString(), dbCaptions);
			for (Caption c : dbCaptions)
			{
				Caption tmp = CaptionDao.getInstance().findCaption(
						dbAdditionalInfo.getId(), c.getLanguage(), c.getType());
				c.setId(tmp.getId());
				CaptionDao.getInstance().updateEntity(c);
			}
		}
		if (!CollectionUtils.isNullOrEmpty(dbPlaceHolderCaptions))
		{
			CaptionUtils.prepareCaptions(dbAdditionalInfo.getId(),
					Caption.CAPTION_TYPE.Placeholder.toString(), dbPlaceHolderCaptions);
			for (Caption c : dbPlaceHolderCaptions)
			{
				Caption tmp = CaptionDao.getInstance().findCaption(
						dbAdditionalInfo.getId(), c.getLanguage(), c.getType());
				c.setId(tmp.getId());
				CaptionDao.getInstance().updateEntity(c);
			}
		}
	}

	/**
	 * Returns the single info assembled by queryAdditionalInfo, or null when nothing matches.
	 */
	public AdditionalInfo findOneByKey(String key, int contextType,
			String clientId)
	{
		KeyCondition condition = new KeyCondition(key, contextType, clientId);
		return queryAdditionalInfo(condition.toSql());
	}

	public List<AdditionalInfo> findAllByKey(String key)
	{
		ContextIdTypeCondition condition = new ContextIdTypeCondition(key,
				8);
		return queryAdditionalInfos(condition.toSql());
	}

	/**
	 * findByKeyOrdered and findByOther build the same condition class and differ only in the
	 * second argument, 8 against 9.
	 */
	public List<AdditionalInfo> findByKeyOrdered(String key)
	{
		AdditionalInfoIndexAboveCondition condition = new AdditionalInfoIndexAboveCondition(
				key, 8, "0");
		return queryAdditionalInfos(condition.toSql());
	}

	public List<AdditionalInfo> findByOther(String key)
	{
		AdditionalInfoIndexAboveCondition condition = new AdditionalInfoIndexAboveCondition(
				key, 9, "0");
		return queryAdditionalInfos(condition.toSql());
	}

	public List<AdditionalInfo> findByKeyFilter(String key)
	{
		ContextPhotoCondition condition = new ContextPhotoCondition(key);
		return queryAdditionalInfos(condition.toSql());
	}

	public List<AdditionalInfo> findByLookup(String key)
	{
		ContextIdCondition condition = new ContextIdCondition(key);
		return queryAdditionalInfos(condition.toSql());
	}

	public List<AdditionalInfo> findByConditionAndSelector(String key,
			String clientId, String separator, ViewSelector context)
	{
		Queries.ViewSelectorKeyQuery query = new Queries.ViewSelectorKeyQuery(
				key, clientId, separator, context);
		return queryAdditionalInfos(query.toSql());
	}

	public List<AdditionalInfo> findByKeysList(String value,
			List<String> keysList)
	{
		Queries.ContextIdsPhotoQuery query = new Queries.ContextIdsPhotoQuery(
				value, keysList);
		return queryAdditionalInfos(query.toSql());
	}

	/**
	 * Combines clientId and clientBookmark with the fixed literals 3 and 1 and the PHOTO selector,
	 * and returns at most one info.
	 */
	public AdditionalInfo findByTypeAndValue(String clientBookmark,
			String clientId, String key)
	{
		FullContextKeyCondition condition = new FullContextKeyCondition(
				clientId, 3, clientBookmark,
				1, key, ViewSelector.PHOTO);
		return queryAdditionalInfo(condition.toSql());
	}

	public List<AdditionalInfo> findByKeyAndValue(String clientId, String key)
	{
		Queries.ContextRootPhotoNoLowQuery query = new Queries.ContextRootPhotoNoLowQuery(
				clientId, key);
		return queryAdditionalInfos(query.toSql());
	}

	/**
	 * findAllByKey never returns null, so an empty match reaches deleteAll with an empty list.
	 */
	public void deleteByKey(String key)
	{
		List<AdditionalInfo> deleteAddInfos = findAllByKey(key);
		if (deleteAddInfos != null)
		{
			AdditionalInfoDao.getInstance().deleteAll(deleteAddInfos);
		}
	}

	/**
	 * Differs from deleteByKey only in the lookup used: findByKeyNotCompleted passes 9 where
	 * findAllByKey passes 8.
	 */
	public void deleteAllOfKey(String key)
	{
		List<AdditionalInfo> deleteAddInfos = findByKeyNotCompleted(key);
		if (deleteAddInfos != null)
		{
			AdditionalInfoDao.getInstance().deleteAll(deleteAddInfos);
		}
	}

	/**
	 * Finds the infos by key, then overwrites their view selector in one statement by id list. It
	 * writes nothing when none match.
	 */
	public void setViewSelectorByKey(String key, int viewSelector)
	{
		List<AdditionalInfo> additionalInfos = findAllByKey(key);
		if (!CollectionUtils.isNullOrEmpty(additionalInfos))
		{
			setViewSelectorForInfos(additionalInfos, viewSelector);
		}
	}

	/**
	 * Writes the new context id directly with a column update and returns the affected row count;
	 * no info objects are loaded.
	 */
	public int updateContextIdByDefinition(String value,
			AdditionalInfoDefinition definition, String clientBookmark,
			int contextId)
	{
		ContextIdValues contextIdValues = new ContextIdValues(value);
		AdditionalInfoDefinitionCondition condition = new AdditionalInfoDefinitionCondition(
				definition, clientBookmark, contextId);
		int nrAffectedRows = updateValuesWhere(contextIdValues, condition);
		LoggingUtil.debug(TAG, ".updateContextIDByDefinition() nr affected rows: " + nrAffectedRows);
		return nrAffectedRows;
	}
	
	// **************** Follow-On's queries **************** 
	public synchronized List<FollowOn> findFollowOns(String clientId)
	{
		// Passes 9 to the index condition, where findFollowOnsAlt passes 8; both group the results
		// by follow-on number through queryFollowOns.
		return queryFollowOns(new AdditionalInfoIndexCondition(clientId, 9, "0").toSql());
	}

	public synchronized List<FollowOn> findFollowOnsAlt(String clientId)
	{
		return queryFollowOns(new AdditionalInfoIndexCondition(clientId, 8, "0").toSql());
	}
	
	public AdditionalInfo findCompletedFollowOn(String key, String clientId, String contextId,
													String sunClientId, int id)
	{
		// The lookup key is built the same way as in updateFollowOnDoneStatus, and the same
		// sunClientId-or-clientId choice applies.
		String completedVarName = StrUtils.getString("BP_FOLLOW_ON_COMPLETED_", id);
		Queries.ProviderClientKeyQuery query = null;
		if (sunClientId != null)
			query = new Queries.ProviderClientKeyQuery(sunClientId, 9, "0", key, contextId, completedVarName);
		else
			query = new Queries.ProviderClientKeyQuery(clientId, 8, "0", key, contextId, completedVarName);
		String queryString = query.toSql();
		List<AdditionalInfo> additionalInfos = queryAdditionalInfos(queryString);
		AdditionalInfo completedTask = null;
		if (additionalInfos != null && !additionalInfos.isEmpty())
			completedTask = additionalInfos.get(0);
		if (completedTask != null) {
			// The caption, placeholder and value lists are replaced by new lists copied from the
			// id-keyed maps, in map insertion order.
			completedTask.setCaptions(new ArrayList<Caption>(completedTask.getCaptionsMap().values()));
			completedTask.setPlaceholderCaptions(new ArrayList<Caption>(completedTask.getPlaceholderCaptionsMap().values()));
			completedTask.setValues(new ArrayList<AdditionalInfoValue>(completedTask.getValuesMap().values()));
		}
		return completedTask;
	}

	public List<AdditionalInfo> findByDefinitions(
			AdditionalInfosDefinitions additionalInfoDefinitions,
			String clientBookmark, int contextId)
	{
		MaskViewSelectorCondition condition = new MaskViewSelectorCondition(
				additionalInfoDefinitions, clientBookmark, contextId);
		return queryAdditionalInfos(condition.toSql());
	}

	/**
	 * Builds the same FullContextKeyCondition as findByParamsAlt from the same arguments.
	 */
	AdditionalInfo findByParamsWithSelector(String contextRootId,
			int contextRootType, String uiContextId, int uiContextTYPE,
			String key, ViewSelector context)
	{
		FullContextKeyCondition query = new FullContextKeyCondition(
				contextRootId, contextRootType, uiContextId, uiContextTYPE, key,
				context);
		String queryString = query.toSql();
		return queryAdditionalInfo(queryString);
	}
	
	AdditionalInfo findByParamsAlt(String contextRootId, int contextRootType, String uiContextId,
			int uiContextTYPE, String key, ViewSelector context)
	{
		FullContextKeyCondition query = new FullContextKeyCondition(contextRootId, contextRootType,
				uiContextId, uiContextTYPE, key, context);
		String queryString = query.toSql();
		return queryAdditionalInfo(queryString);
	}

	/**
	 * The importance filter replaces the key filter of the other full-context lookups; the first
	 * matching info, or null, is returned.
	 */
	public AdditionalInfo findByImportance(String contextRootId,
			int contextRootType, String uiContextId, ViewSelector context,
			AdditionalInfoImportance importance)
	{
		KeyedImportanceCondition query = new KeyedImportanceCondition(
				contextRootId, contextRootType, uiContextId, importance,
				context);
		String queryString = query.toSql();
		return queryAdditionalInfo(queryString);
	}

	/**
	 * A null result from findStored means there is no existing row, so the info is inserted as new.
	 * Otherwise the old id is taken over and the row is updated. The returned request tells the
	 * caller which of the two happened.
	 */
	public synchronized SaveRequest createOrUpdate(AdditionalInfo additionalInfo)
	{
		openDatabase();
		SaveMode mode = SaveMode.Create;
		// findStored also returns null when provider id, context id or key is empty, so such infos
		// are always inserted as new.
		AdditionalInfo oldInfo = AdditionalInfoDao.getInstance().findStored(additionalInfo);
		int id;
		if (oldInfo == null)
		{
			// The insert goes through AdditionalInfoWriter, not this DAO's insert, and its long
			// result is narrowed to the int id stored in the request.
			id = (int) AdditionalInfoWriter.newInstance().insert(additionalInfo);
		}
		else
		{
			id = oldInfo.getId();
			// The id must be set before update, which matches the row by _id.
			additionalInfo.setId(id);
			AdditionalInfoDao.getInstance().update(additionalInfo);
			mode = SaveMode.Update;
		}
		return new SaveRequest(id, mode);
	}

	/**
	 * When clientId is null, value is matched with 8. Otherwise clientId is matched with 9 and
	 * value is not used at all.
	 */
	public List<AdditionalInfo> findByContextId(String value, String clientId,
			int contextType)
	{
		KeySuffixCondition condition;
		if (clientId == null)
		{
			condition = new KeySuffixCondition(value,
					8, "0", contextType);
		}
		else
		{
			condition = new KeySuffixCondition(clientId,
					9, "0", contextType);
		}
		return queryAdditionalInfos(condition.toSql());
	}

	public synchronized List<AdditionalInfo> findByKeyNotCompleted(
	        String clientBookmark)
	{
	    // The database is opened here before the query; queryAdditionalInfos opens it again
	    // itself.
	    openDatabase();
	    ContextIdTypeCondition condition = new ContextIdTypeCondition(
	            clientBookmark, 9);
	    return queryAdditionalInfos(condition.toSql());
	}

    /**
     * Deletes by a view-selector mask in one statement and returns the deleted row count; child
     * rows are not touched here.
     */
    public int deleteByViewSelector(int viewSelector) {
        LoggingUtil.debug(tag, ".deleteByViewSelector() entered.");
        return deleteWhere(new ViewMaskSelection(viewSelector));
    }

    int deleteByContextRoot(String contextRootId, int contextRootType, ViewSelector viewSelector) {
        return deleteWhere(new ContextRootCondition(contextRootId, contextRootType, viewSelector));
    }

    /**
     * Deletion covers every info under the context root whose context id is in the given list and
     * whose view selector matches.
     */
    int deleteByContextIds(String contextRootId, int contextRootType, List<String> contactIds, int contextType, ViewSelector viewSelector) {
        return deleteWhere(new ContextIdsQuery(contextRootId, contextRootType, contactIds, contextType, viewSelector));
    }

    int deleteByContextIdsAndKeys(String contextRootId, int contextRootType, List<String> contactIds, int contextType, ViewSelector viewSelector, List<String> keys) {
        return deleteWhere(new ContextIdsKeyQuery(contextRootId, contextRootType, contactIds, contextType, viewSelector, keys));

    }

    /**
     * Loads the row first, so an unknown id returns false without writing. Otherwise it returns
     * true when at least one row was updated.
     */
    public boolean updateUpdateTime(int id, long updateTime) {

        AdditionalInfo additionalInfo = this.findById(id);
        boolean updated = false;
        if (null != additionalInfo) {
            additionalInfo.setUpdateTime(updateTime);
            if (updateEntity(additionalInfo) > 0) {

                updated = true;
            }
        }
        return updated;
    }

    public boolean updateExtraDataValue(int id, String newExtraValue) {
        // The update is by id, so success means exactly one row changed; zero rows, or more than
        // one, is reported as false.
        int affectedRows = updateValuesWhere(new ExtraValueValues(newExtraValue), new IdSelection(id));
        boolean success = (affectedRows == 1);
        LoggingUtil.debug(tag, ".updateExtraDataValue() result " + success);
        return (success);
    }

    // Overwrites the view selector of the given entries.
    int setViewSelectorForInfos(List<AdditionalInfo> list, int viewSelector) {
        return updateValuesWhere(new ViewSelectorValues(viewSelector), new IdInSelection(list));
    }

    // Looks up the stored entry matching the identifying columns of the given info.
    public AdditionalInfo findStored(AdditionalInfo additionalInfo) {

        // All three identifying fields must be non-empty, or no lookup is made and null is
        // returned.
        if (TextUtils.isEmpty(additionalInfo.getProviderID()) || TextUtils.isEmpty(additionalInfo.getContextID()) || TextUtils.isEmpty(additionalInfo.getKey())) {
            return null;
        }
        // With no context root, the match uses the key-only query; with a context root, that root
        // becomes part of the match.
        if (TextUtils.isEmpty(additionalInfo.getContextRootID())) {
            return queryFirst(new AdditionalInfoKeyQuery(additionalInfo));
        } else {
            return queryFirst(new ContextRootQuery(additionalInfo));

        }
    }

    /**
     * Both context-and-key lookups share one query: this one returns every match, and
     * findByContextAndKey only the first.
     */
    List<AdditionalInfo> findAllByContextAndKey(String contactId, String key) {
        return queryList(new ContextKeyQuery(contactId, key));
    }

    AdditionalInfo findByContextAndKey(String contactId, String key) {
        return queryFirst(new ContextKeyQuery(contactId, key));
    }

    /**
     * Returns 0 when the query yields no row, so callers cannot tell an empty set from a stored
     * maximum of 0. Only the first column of the first row is read.
     */
    public int getMaxIndex(String providerId, String contextRootId) {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery(new MaxIndexQuery(providerId, contextRootId));
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts matching rows in SQL without loading any info objects.
     */
    public int countPhotos(String photoID, String contactId) {
        return countRows(new ContextRootPhotoQuery(photoID, contactId));
    }

    /**
     * Returns every info of the context; findFirstByKeyAndContext uses it when no key is given.
     */
    List<AdditionalInfo> findAllByContext(String contextId) {
        return queryList(new ContextIdQuery(contextId));
    }
}
