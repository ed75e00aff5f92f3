/*
 * Data-access object for the AdditionalInfoValue table, built on GenericDao with an
 * AdditionalInfoMapper that shares its encryption flags. Callers get one of three shared instances
 * through getInstance, so an instance's flags stay fixed for its whole life. The update methods
 * wrap the new value in a ValueSelection or FormatTypeSelection carrying the same flags, so
 * updates transform the value the way inserts through the mapper do, except in updatePlainValue.
 */
package ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue;

import ish.de.ibm.com.bluepostboxsdk.d.additionalinfo.query.AdditionalInfoIdClause;
import ish.de.ibm.com.bluepostboxsdk.d.additionalinfo.query.AdditionalInfoValueByIdClause;
import ish.de.ibm.com.bluepostboxsdk.d.additionalinfo.query.QuotedAdditionalInfoIdClause;
import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.update.FormatTypeSelection;
import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.update.ValueSelection;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;

import java.util.List;

public class AdditionalInfoValueDao extends GenericDao<AdditionalInfoValue> {

    private boolean encrypted;
    private boolean encryptOnWrite;

    private AdditionalInfoValueDao(boolean encrypted, boolean encryptOnWrite) {
        super(new AdditionalInfoMapper(encrypted, encryptOnWrite));
        this.encrypted = encrypted;
        this.encryptOnWrite = encryptOnWrite;
    }

    /**
     * Holds the three shared instances; all three are created together the first time getInstance
     * touches Holder.
     */
    private static class Holder {
        private static final AdditionalInfoValueDao encryptedOnly = new AdditionalInfoValueDao(true, false);
        private static final AdditionalInfoValueDao encryptedWithWrite = new AdditionalInfoValueDao(true, true);
        private static final AdditionalInfoValueDao plain = new AdditionalInfoValueDao(false, false);
    }

    /**
     * encryptOnWrite only matters when encrypted is true; the arguments (false, true) return the
     * same plain instance as (false, false).
     */
    public static AdditionalInfoValueDao getInstance(boolean encrypted, boolean encryptOnWrite) {
        if (encrypted) {
            if (encryptOnWrite) {
                return Holder.encryptedWithWrite;
            } else {
                return Holder.encryptedOnly;
            }
        } else {
            // no encryption on read nor write
            return Holder.plain;
        }
    }

    public List<AdditionalInfoValue> findByParentId(final int parentId) {
        return queryList(new AdditionalInfoValueByIdClause(parentId));
    }

    /**
     * True only when exactly one row changed; zero or several matching rows give false.
     */
    public boolean updateValue(final int id, final String value) {
        return updateValuesWhere(new ValueSelection(value, encrypted, encryptOnWrite), new QuotedAdditionalInfoIdClause(id)) == 1;
    }

    public boolean updateValueAndFormat(final int id, final String value, final AdditionalInfoFormatType formatType) {
        return updateById(id, new FormatTypeSelection(value, encrypted, encryptOnWrite, formatType)) == 1;
    }

    public int deleteByParentId(final int parentId) {
        return deleteWhere(new AdditionalInfoIdClause(parentId));
    }

    @Override
    protected String getTableName() {
        return "AdditionalInfoValue";
    }

    public boolean updateEncryptedValue(final int id, final String value) {
        return updateById(id, new ValueSelection(value, encrypted, encryptOnWrite)) == 1;
    }

    /**
     * Ignores this instance's flags and stores the value as given; as with the other update
     * methods, true means exactly one row changed.
     */
    public boolean updatePlainValue(final int id, final String value) {
        return updateById(id, new ValueSelection(value, false, false)) == 1;
    }
}
