/*
 * Describes the projection of the additional info table's sixteen columns, each renamed to an
 * alias that starts with "ai_". getColumns pairs each source column name with its alias. The
 * inherited getColumnList turns those pairs into a "column as alias" list, optionally qualified
 * with a table name given to the constructor. The static alias fields expose the same names for
 * reading the projected columns back.
 */
package ish.de.ibm.com.bluepostboxsdk.d.columns;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AdditionalInfoColumns extends ColumnProjection {
    /**
     * Each alias below is computed once from prefix at class initialization, so idColumn is
     * "ai__id" with two underscores. Assigning prefix later does not change the aliases.
     */
    public static String prefix="ai_";
    public static String idColumn = prefix+"_id";
    public static String receivedDataIdColumn = prefix+"receivedDataID";
    public static String keyColumn = prefix+"key";
    public static String providerIdColumn = prefix+"providerID";
    public static String clientIdColumn = prefix+"clientID";
    public static String contextIdColumn= prefix+"contextID";
    public static String contextTypeColumn = prefix+"contextType";
    public static String contextRootIdColumn = prefix+"contextRootID";
    public static String contextRootTypeColumn = prefix+"contextRootType";
    public static String additionalInfoIndexColumn = prefix+"additionalInfoIndex";
    public static String importanceColumn = prefix+"importance";
    public static String extraValueColumn = prefix+"extraValue";
    public static String updateTimeColumn = prefix+"updateTime";
    public static String encryptedColumn = prefix+"encrypted";
    public static String editableColumn=prefix+"editable";
    public static String viewSelectorColumn=prefix+"viewSelector";
    /**
     * These constants hold the same strings as the matching alias fields but are final, so they
     * cannot be reassigned.
     */
    public static final String CONTEXT_ROOT_ID = contextRootIdColumn;
    public static final String CONTEXT_ID = contextIdColumn;
    public static final String PROVIDER_ID = providerIdColumn;

    /**
     * Without a table qualifier the source column names are emitted unqualified.
     */
    public AdditionalInfoColumns() {
    }

    /**
     * This prefix is a table name for qualifying source columns, not the "ai_" alias prefix. With
     * "t" the list starts "t._id as ai__id,t.key as ai_key".
     */
    public AdditionalInfoColumns(final String prefix) {
        super(prefix);
    }

    @Override
    public List<Pair<String, String>> getColumns() {
        // A new list is built on each call. ColumnProjection calls this once during construction
        // and keeps the result.
        final List<Pair<String, String>> columns = new ArrayList<Pair<String, String>>();
        columns.add(new Pair<String,String>("_id" ,AdditionalInfoColumns.idColumn));
        columns.add(new Pair<String,String>("key" ,AdditionalInfoColumns.keyColumn));
        columns.add(new Pair<String,String>("receivedDataID" ,AdditionalInfoColumns.receivedDataIdColumn));
        columns.add(new Pair<String,String>("providerID" ,AdditionalInfoColumns.providerIdColumn));
        columns.add(new Pair<String,String>("clientID" ,AdditionalInfoColumns.clientIdColumn));
        columns.add(new Pair<String,String>("contextID" ,AdditionalInfoColumns.contextIdColumn));
        columns.add(new Pair<String,String>("contextType" ,AdditionalInfoColumns.contextTypeColumn));
        columns.add(new Pair<String,String>("contextRootID" ,AdditionalInfoColumns.contextRootIdColumn));
        columns.add(new Pair<String,String>("contextRootType" ,AdditionalInfoColumns.contextRootTypeColumn));
        columns.add(new Pair<String,String>("additionalInfoIndex" ,AdditionalInfoColumns.additionalInfoIndexColumn));
        columns.add(new Pair<String,String>("importance" ,AdditionalInfoColumns.importanceColumn));
        columns.add(new Pair<String,String>("extraValue" ,AdditionalInfoColumns.extraValueColumn));
        columns.add(new Pair<String,String>("updateTime" ,AdditionalInfoColumns.updateTimeColumn));
        columns.add(new Pair<String,String>("encrypted" ,AdditionalInfoColumns.encryptedColumn));
        columns.add(new Pair<String,String>("editable" ,AdditionalInfoColumns.editableColumn));
        columns.add(new Pair<String,String>("viewSelector" ,AdditionalInfoColumns.viewSelectorColumn));
        return columns;
    }
}
