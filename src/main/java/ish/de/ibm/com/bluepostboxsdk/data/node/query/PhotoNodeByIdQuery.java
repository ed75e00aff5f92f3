/*
 * Narrows the NodeByIdQuery lookup to rows of the given nodeType that have no root, meaning
 * rootNodeID is NULL or empty and rootNodeType is 0, and that also carry the PHOTO view-selector
 * bit.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class PhotoNodeByIdQuery extends NodeByIdQuery {

    private int nodeType;

    public PhotoNodeByIdQuery(String nodeId, int nodeType) {
        super(nodeId);
        this.nodeType = nodeType;
    }

    @Override
    public String toSql() {
        // The parentheses keep the null-or-empty test on rootNodeID from absorbing the surrounding
        // AND terms.
        return StrUtils.getString(super.toSql(),
                " AND ",
                "nodeType", "=", nodeType,
                " AND ", "(", "rootNodeID", " is null or ", "rootNodeID", " = '') ",
                " AND ", "rootNodeType", "=", 0,
                " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ")", " = ", ViewSelector.PHOTO.getValue());
    }

}
