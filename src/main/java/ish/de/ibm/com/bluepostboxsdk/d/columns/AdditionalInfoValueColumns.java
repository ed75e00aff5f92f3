/*
 * Describes the projection of the additional info value table's six columns, each aliased with the
 * "aiv_" prefix, for use through the inherited getColumnList. The optional constructor argument
 * qualifies the source columns with a table name.
 */
package ish.de.ibm.com.bluepostboxsdk.d.columns;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AdditionalInfoValueColumns extends ColumnProjection{
    public static String prefix = "aiv_";
    /**
     * Aliases are fixed at class initialization, so idColumn is "aiv__id" and valueColumn is
     * "aiv_value".
     */
    public static String idColumn = prefix+"_id";
    public static String additionalInfoIdColumn = prefix+"additionalInfoID";
    public static String valueColumn=prefix+"value";
    public static String formatTypeColumn =prefix+"formatType";
    public static String rowNumberColumn = prefix+"rowNumber";
    public static String unitColumn = prefix+"unit";
    public AdditionalInfoValueColumns() {
    }

    /**
     * With "v", getColumnList begins "v._id as aiv__id,v.additionalInfoID as
     * aiv_additionalInfoID".
     */
    public AdditionalInfoValueColumns(final String prefix) {
        super(prefix);
    }

    @Override
    public List<Pair<String, String>> getColumns() {
        final List<Pair<String, String>> columns= new ArrayList<Pair<String, String>>();
        columns.add(new Pair<String,String>("_id" ,AdditionalInfoValueColumns.idColumn));
        columns.add(new Pair<String,String>("additionalInfoID" ,AdditionalInfoValueColumns.additionalInfoIdColumn));
        columns.add(new Pair<String,String>("value" ,AdditionalInfoValueColumns.valueColumn));
        columns.add(new Pair<String,String>("formatType" ,AdditionalInfoValueColumns.formatTypeColumn));
        columns.add(new Pair<String,String>("rowNumber" ,AdditionalInfoValueColumns.rowNumberColumn));
        columns.add(new Pair<String,String>("unit" ,AdditionalInfoValueColumns.unitColumn));
        return columns;
    }
}
