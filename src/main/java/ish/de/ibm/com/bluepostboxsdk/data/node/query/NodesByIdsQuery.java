/*
 * Builds a SELECT of Node rows by their integer _id column, placing the ids unquoted in an IN list
 * from StrUtils.getCommaSeparatedValues, so no escaping is involved.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class NodesByIdsQuery implements NodeContract, SqlStatement {

    private List<Integer> ids;

    public NodesByIdsQuery(List<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("SELECT * FROM ", "Node", " WHERE ", "_id", " IN (", StrUtils.getCommaSeparatedValues(ids), ")");
    }

}
