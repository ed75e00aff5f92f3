/*
 * Base for column projections: subclasses supply (source column, alias) pairs, and getColumnList
 * renders them as a comma-separated "column as alias" list, optionally qualified by a table
 * prefix.
 */
package ish.de.ibm.com.bluepostboxsdk.d.columns;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public abstract class ColumnProjection {
    private String prefix;
    /**
     * Initialized during base construction by calling the subclass getColumns, before any subclass
     * constructor body runs. The subclasses here read only their static alias fields, which
     * already exist at that point.
     */
    List<Pair<String,String>> columns=getColumns();

    public ColumnProjection() {

    }

    protected ColumnProjection(final String prefix) {
        this();
        if(!StrUtils.isNullOrEmpty(prefix)){
            // The dot is added here, so callers pass "t", not "t.". A null or empty prefix leaves
            // prefix null.
            this.prefix = prefix+".";
        }
    }

    abstract public List<Pair<String, String>> getColumns();
    public String getColumnList() {
        return buildColumnList(this.columns);
    }

    String buildColumnList(final List<Pair<String, String>> toBuild) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> column : toBuild) {
            // A comma goes before every entry except the first, so an empty list yields an empty
            // string.
            if(!StrUtils.isNullOrEmpty(sb.toString())){
                sb.append(',');
            }
            // columns are left unqualified when no table prefix was given
            if (prefix != null) {
                sb.append(prefix);
            }
            sb.append(column.first).append(" as ").append(column.second);
        }
        return sb.toString();
    }
}
