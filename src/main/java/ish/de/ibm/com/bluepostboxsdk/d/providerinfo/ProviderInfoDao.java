/*
 * Stores and looks up provider info records, keyed by provider ID and template language, together
 * with their registrations. saveProviderInfo compares checksums to decide between a full rewrite
 * and a refresh of the update time alone. Each lookup turns a query object into SQL and reads the
 * first row through queryProviderInfo. getDaoInstance returns an instance separate from the one
 * ProviderInfoTable.getInstance returns.
 */
package ish.de.ibm.com.bluepostboxsdk.d.providerinfo;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderMapper;
import ish.de.ibm.com.bluepostboxsdk.d.query.ProviderInfoByIdQuery;
import ish.de.ibm.com.bluepostboxsdk.d.query.ProviderQuery;
import ish.de.ibm.com.bluepostboxsdk.d.query.ProviderTemplateCondition;
import ish.de.ibm.com.bluepostboxsdk.d.query.ProviderTemplateQuery;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationStore;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class ProviderInfoDao extends ProviderInfoTable {

    private static class InstanceHolder {
        private static final ProviderInfoDao INSTANCE = new ProviderInfoDao();
    }

    public static ProviderInfoDao getDaoInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Deletes, inserts and registration work share one transaction. If an exception escapes before
     * setTransactionSuccessful, endTransaction rolls back the delete and the insert, which leaves
     * the old row in place.
     */
    private void saveWithRegistrations(ProviderInfo newProvider) {
        openDatabase();
        database.beginTransaction();
        try {
            ProviderTemplateCondition condition = new ProviderTemplateCondition(
                    newProvider.getProviderID(), newProvider.getTemplateLanguage());
            deleteWhere(condition);
            long providerInfoId = insertSingle(newProvider);
            // Registrations are linked only when the insert yields a positive row ID. Each one
            // gets that ID as its providerInfoID before the batch insert.
            if (providerInfoId > 0) {
                List<Registration> supportedRegistrations = newProvider.getSupportedRegistrations();
                if (!CollectionUtils.isNullOrEmpty(supportedRegistrations)) {
                    for (Registration registration : supportedRegistrations) {
                        registration.setProviderInfoID(providerInfoId);
                    }
                    RegistrationStore.getInstance().insertAll(supportedRegistrations);
                }
            }
            database.setTransactionSuccessful();
            LoggingUtil.debug(tag, ".addProviderInfoAndER() success for provider " + newProvider.getFullName());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A rewrite happens when nothing is stored yet, or when the incoming checksum is non-empty and
     * differs: a stored "a" against an incoming "b" triggers one. A null or empty incoming
     * checksum only refreshes the stored update time. After a rewrite the row is read back to get
     * its ID, and 0 is returned if it is not found.
     */
    public synchronized long saveProviderInfo(ProviderInfo newProvider) {
        ProviderInfo existing = findByProviderIdAndLanguage(newProvider.getProviderID(), newProvider.getTemplateLanguage());
        if (existing == null || (!StrUtils.isNullOrEmpty(newProvider.getChecksum()) && !newProvider.getChecksum().equals(existing.getChecksum()))) {
            saveWithRegistrations(newProvider);
            ProviderInfo saved = findByProviderIdAndLanguage(newProvider.getProviderID(), newProvider.getTemplateLanguage());
            return saved != null ? saved.getId() : 0;
        } else {
            newProvider.setId(existing.getId());
            updateLastUpdateTime(newProvider.getId(), newProvider.getLastUpdateTime());
        }
        return existing.getId();
    }

    public ProviderInfo findByRowId(int id) {
        String sql = new ProviderInfoByIdQuery(id).toSql();
        return queryProviderInfo(sql);
    }

    public ProviderInfo findByProviderId(String providerId) {
        String sql = new ProviderQuery(providerId).toSql();
        return queryProviderInfo(sql);
    }

    /**
     * Being synchronized on the instance, this method is serialized with saveProviderInfo, while
     * findByRowId and findByProviderId are not.
     */
    public synchronized ProviderInfo findByProviderIdAndLanguage(String providerId, String templateLanguage) {
        String sql = new ProviderTemplateQuery(providerId, templateLanguage).toSql();
        return queryProviderInfo(sql);
    }

    /**
     * Only the first row is used, and null is returned when nothing matches. The mapper's _id is
     * replaced by the pi_id column, and ProviderMapper reads provider fields from the same row, so
     * the SQL must return both sets of columns. The cursor is closed even when mapping throws.
     */
    ProviderInfo queryProviderInfo(String sql) {
        openDatabase();
        ProviderInfo result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = new ProviderInfoMapper().fromCursor(cursor);
                result.setId(cursor.getInt(cursor.getColumnIndexOrThrow("pi_id")));
                result.fillProviderData(new ProviderMapper().readFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
