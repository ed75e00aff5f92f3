/*
 * Narrows the node, parent and root lookup of NodeByIdAndParentRootQuery to rows whose
 * viewSelector contains every bit of the given selector, by appending one bitmask condition to the
 * inherited SQL.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class FilteredNodeByIdQuery extends NodeByIdAndParentRootQuery implements NodeContract {

    private ViewSelector selector;

    public FilteredNodeByIdQuery(String nodeId, int nodeType, String parentNodeId, int parentNodeType,
                                 String rootNodeId, int rootNodeType, ViewSelector selector) {
        super(nodeId, nodeType, parentNodeId, parentNodeType, rootNodeId, rootNodeType);
        this.selector = selector;
    }

    @Override
    public String toSql() {
        // With a selector value of 6, viewSelector 7 matches because 7 & 6 = 6, while 5 fails
        // because 5 & 6 = 4.
        return StrUtils.getString(super.toSql(),
                " AND ", "(", "viewSelector", " & ", selector.getValue(), ")", " = ", selector.getValue());
    }
}
