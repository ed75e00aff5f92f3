/*
 * Groups SQL builders for AdditionalInfo as static nested classes. Most of them produce bare WHERE
 * conditions. Three SELECT builders take such a condition as a whereClause string and join the
 * AdditionalInfo rows it picks with their Caption and AdditionalInfoValue rows.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.AdditionalInfoIndexCondition;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

public class Queries {

    /**
     * Condition for the photo infos of many context ids under one context root. It requires
     * contextType 1, contextRootType 3, an importance other than LOW, and all PHOTO bits set in
     * viewSelector.
     */
    public static class ContextIdsPhotoQuery implements AdditionalInfoContract, SqlStatement {
        private String contextRowId;
        private List<String> contactIds;

        public ContextIdsPhotoQuery(String contextRowId, List<String> contactIds) {
            this.contextRowId = contextRowId;
            this.contactIds = contactIds;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(
                    "contextID", " IN (", StrUtils.getQuotedCSVFromValues(contactIds), ")",
                    " AND ", "contextType", "=", 1,
                    " AND ", "contextRootID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(contextRowId)),
                    " AND ", "contextRootType", "=", 3,
                    " AND ", "importance", "!=", AdditionalInfoImportance.LOW.getValue(),
                    " AND (", "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ") = ",
                    ViewSelector.PHOTO.getValue()
            );
        }
    }



    /**
     * Condition for the other infos of one context id and root that share the given view selector
     * bits. Rows whose key equals the given key are left out. viewSelector must not be null.
     */
    public static class ViewSelectorKeyQuery implements AdditionalInfoContract, SqlStatement {
        private String contextRowId;
        private String contactId;
        private String key;
        private ViewSelector viewSelector;

        public ViewSelectorKeyQuery(String contextRowId, String contactId, String key, ViewSelector viewSelector) {
            this.contextRowId = contextRowId;
            this.contactId = contactId;
            this.key = key;
            this.viewSelector = viewSelector;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(
                    "contextType", "=", 1,
                    " AND ", "contextID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(contactId)),
                    " AND ", "contextRootType", "=", 3,
                    " AND ", "contextRootID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(contextRowId)),
                    " AND ", "key", "!=", DatabaseUtils.sqlEscapeString(String.valueOf(key)),
                    " AND (", "viewSelector", " & ", viewSelector.getValue(), ") = ",
                    viewSelector.getValue());
        }
    }

    /**
     * Single-id form of ContextIdsPhotoQuery, with the same fixed types, importance test and PHOTO
     * filter.
     */
    public static class ContextRootPhotoNoLowQuery implements AdditionalInfoContract, SqlStatement {

        private String contextRowId;
        private String contactId;


        public ContextRootPhotoNoLowQuery(String contextRowId, String contactId) {
            this.contextRowId = contextRowId;
            this.contactId = contactId;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(
                    "contextID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(contactId)),
                    " AND ", "contextType", "=", 1,
                    " AND ", "contextRootID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(contextRowId)),
                    " AND ", "contextRootType", "=", 3,
                    " AND ", "importance", "!=", AdditionalInfoImportance.LOW.getValue(),
                    " AND (", "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ") = ",
                    ViewSelector.PHOTO.getValue());
        }
    }


    /**
     * Appends equality tests on providerID, key and clientID, joined with AND, to the condition
     * that AdditionalInfoIndexCondition builds from context id, type and root id.
     */
    public static class ProviderClientKeyQuery extends AdditionalInfoIndexCondition implements SqlStatement {
        private String providerId;
        private String clientId;
        private String key;

        public ProviderClientKeyQuery(String contextId, int contextType, String contextRootId, String providerId, String clientId, String key) {
            super(contextId, contextType, contextRootId);
            this.providerId = providerId;
            this.clientId = clientId;
            this.key = key;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(
                    super.toSql(),
                    " AND ", "providerID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(providerId)), " AND ",
                    "key", "=", DatabaseUtils.sqlEscapeString(String.valueOf(key)), " AND ",
                    "clientID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(clientId)));
        }
    }

    /**
     * whereClause is inserted as it stands, so it must be a complete SQL condition, such as one
     * built by the classes above. Each info repeats once per caption and value pair, so two
     * captions and three values give six rows. With no captions or values, the c and v columns are
     * NULL.
     */
    public static class CaptionValueQuery implements AdditionalInfoContract, SqlStatement {
        private String whereClause;

        public CaptionValueQuery(String whereClause) {
            this.whereClause = whereClause;
        }

        @Override
        public String toSql() {
            // The aliases a_id, c_id and v_id keep the three _id columns apart, since a.*, c.* and
            // v.* each bring a column named _id.
            return StrUtils.getString(
                    "SELECT ", "a.*,", "a.", "_id", " as a_id,",
                    "c.", "_id", " as c_id,", "c.*, ", "v.*, ", "v.", "_id", " as v_id ",
                    " FROM (SELECT * FROM ", "AdditionalInfo", " WHERE ", whereClause, " ) as a ",
                    " LEFT JOIN ", "Caption", " c ",
                    "ON a.", "_id", " = ", "c.", "additionalInfoID",
                    " LEFT JOIN ", "AdditionalInfoValue", " v ",
                    "ON a.", "_id", " = ", "v.", "additionalInfoID",
                    " ORDER BY ", "rowNumber");
        }
    }

    /**
     * Same joins as CaptionValueQuery, but rows are sorted by additionalInfoIndex and then by
     * rowNumber among equal indexes.
     */
    public static class OrderedCaptionValueQuery implements AdditionalInfoContract, SqlStatement {
        private String whereClause;

        public OrderedCaptionValueQuery(String whereClause) {
            this.whereClause = whereClause;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(
                    "SELECT a.*, c.*, v.*, ",
                    "a.", "_id", " AS a_id , ",
                    "c.", "_id", " AS c_id, ",
                    "v.", "_id", " AS v_id",
                    " FROM ",
                    " ( SELECT *",
                    " FROM ", "AdditionalInfo",
                    " WHERE ", whereClause,
                    " ) a ",
                    "LEFT JOIN ", "Caption", " c",
                    " ON a.", "_id", " = c.", "additionalInfoID",
                    " LEFT JOIN ", "AdditionalInfoValue", " v ",
                    " ON a.", "_id", "=v.", "additionalInfoID",
                    " ORDER BY ", "additionalInfoIndex", ",", "rowNumber");

        }
    }

    /**
     * Joins only the value rows: one result row per value, plus one NULL-padded row for an info
     * without values. There is no ORDER BY, so SQLite decides the row order.
     */
    public static class AdditionalInfoValueQuery implements AdditionalInfoContract, SqlStatement {
        private String whereClause;

        public AdditionalInfoValueQuery(String whereClause) {
            this.whereClause = whereClause;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(
                    " SELECT a.*,a.", "_id", " as a_id, ",
                    "v.*,v.", "_id", " as v_id ",
                    "FROM (SELECT * FROM ", "AdditionalInfo", " WHERE ", whereClause, ") as a ",
                    " LEFT JOIN ", "AdditionalInfoValue", " v ON a.", "_id", "=",
                    "v.", "additionalInfoID");
        }

    }
}
