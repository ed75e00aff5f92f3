package ish.de.ibm.com.bluepostboxsdk.additionalinfo;

import android.database.Cursor;
import android.text.TextUtils;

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
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

/**
 * DAO for the "AdditionalInfo" table, built on GenericDao with an AdditionalInfoMapper.
 */
public class AdditionalInfoDao2 extends GenericDao<AdditionalInfo> {

    /**
     * The holder is initialized on the first getInstance call. Java class initialization then
     * creates INSTANCE exactly once, even across threads.
     */
    private static class SingletonHolder {
        private static final AdditionalInfoDao2 INSTANCE = new AdditionalInfoDao2();
    }

    public static AdditionalInfoDao2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Protected rather than private, so subclasses can construct it; other callers go through
     * getInstance.
     */
    protected AdditionalInfoDao2() {
        super(new AdditionalInfoMapper());
    }


    public int deleteByViewSelector(int viewSelector) {
        LoggingUtil.debug(tag, ".deleteByViewSelector() entered.");
        return deleteWhere(new ViewMaskSelection(viewSelector));
    }

    int deleteByContextRoot(String contextRootId, int contextRootType, ViewSelector viewSelector) {
        return deleteWhere(new ContextRootCondition(contextRootId, contextRootType, viewSelector));
    }

    int deleteByContextIds(String contextRootId, int contextRootType, List<String> contactIds, int contextType, ViewSelector viewSelector) {
        return deleteWhere(new ContextIdsQuery(contextRootId, contextRootType, contactIds, contextType, viewSelector));
    }

    int deleteByContextIdsAndKeys(String contextRootId, int contextRootType, List<String> contactIds, int contextType, ViewSelector viewSelector, List<String> keys) {
        return deleteWhere(new ContextIdsKeyQuery(contextRootId, contextRootType, contactIds, contextType, viewSelector, keys));

    }

    /**
     * Loads the whole entity and writes all of it back with the new time. Returns false when no
     * row has this id or the update changes no row.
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

    /**
     * Writes only the extraValue column. Returns true only when exactly one row changed.
     */
    public boolean updateExtraDataValue(int id, String newExtraValue) {
        int affectedRows = updateValuesWhere(new ExtraValueValues(newExtraValue), new IdSelection(id));
        boolean success = (affectedRows == 1);
        LoggingUtil.debug(tag, ".updateExtraDataValue() result " + success);
        return (success);
    }

    // Overwrites the view selector of the given entries.
    int setViewSelectorForInfos(List<AdditionalInfo> list, int viewSelector) {
        return updateValuesWhere(new ViewSelectorValues(viewSelector), new IdInSelection(list));
    }

    @Override
    protected String getMode() {
        return "AdditionalInfo";
    }

    // Looks up the stored entry matching the identifying columns of the given info.
    public AdditionalInfo findStored(AdditionalInfo additionalInfo) {

        // Returns null without querying when providerID, contextID or key is null or empty.
        if (TextUtils.isEmpty(additionalInfo.getProviderID()) || TextUtils.isEmpty(additionalInfo.getContextID()) || TextUtils.isEmpty(additionalInfo.getKey())) {
            return null;
        }
        // Without a context root the match ignores the root columns. With one, contextRootType and
        // contextRootID must match too.
        if (TextUtils.isEmpty(additionalInfo.getContextRootID())) {
            return queryFirst(new AdditionalInfoKeyQuery(additionalInfo));
        } else {
            return queryFirst(new ContextRootQuery(additionalInfo));

        }
    }

    List<AdditionalInfo> findAllByContextAndKey(String contactId, String key) {
        return queryList(new ContextKeyQuery(contactId, key));
    }

    /**
     * Only the first of possibly several matching rows is returned.
     */
    AdditionalInfo findByContextAndKey(String contactId, String key) {
        return queryFirst(new ContextKeyQuery(contactId, key));
    }

    /**
     * The first argument is compared with the contextID column and the second with contextRootID.
     * Returns 0 when the cursor is null or yields no row.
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
            // Closed in finally, so the cursor is released even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * photoID is matched against contextID and contactId against contextRootID.
     */
    public int countPhotos(String photoID, String contactId) {
        return countRows(new ContextRootPhotoQuery(photoID, contactId));
    }

    List<AdditionalInfo> findAllByContext(String contextId) {
        return queryList(new ContextIdQuery(contextId));
    }

}
