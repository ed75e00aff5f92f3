package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.utils.DeletableBy;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelectorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node linked to a parent, a root and a reference node, each by an ID plus an int type. Most
 * fields are read from and written to JSON under the names shown.
 */
public class Node extends BaseIdentity implements Serializable {
    @SerializedName(value = "changeDate")
    private String changeDate;
    @SerializedName(value = "clientID")
    private String clientID;
    @SerializedName(value = "deletableBy")
    private DeletableBy deletableBy;
    @SerializedName(value = "deleted")
    private boolean deleted;
    @SerializedName(value = "deletedViewSelector")
    private int deletedViewSelector;
    @SerializedName(value = "index")
    private int index;
    @SerializedName(value = "nodeID")
    private String nodeID;
    @SerializedName(value = "nodeType")
    private int nodeType;
    @SerializedName(value = "parentNodeID")
    private String parentNodeID;
    @SerializedName(value = "parentNodeType")
    private int parentNodeType;
    @SerializedName(value = "providerID")
    private String providerID;
    /**
     * Local-only and filled through addDetail.
     */
    @Expose(serialize = false, deserialize = false)
    private List<NodeDetail> nodeDetails = new ArrayList<>();
    /**
     * Local-only; not in JSON in either direction.
     */
    @Expose(serialize = false, deserialize = false)
    private int receivedDataID;
    @SerializedName(value = "referenceNodeID")
    private String referenceNodeID;
    @SerializedName(value = "referenceNodeType")
    private int referenceNodeType;
    @SerializedName(value = "rootNodeID")
    private String rootNodeID;
    @SerializedName(value = "rootNodeType")
    private int rootNodeType;
    @SerializedName(value = "viewSelector")
    private int viewSelector;

    /**
     * Starts deletableBy at DeletableBy.NULL rather than null, as Message does.
     */
    public Node() {
        this.deletableBy = DeletableBy.NULL;
    }

    /**
     * Adds a node detail.
     *
     * @param nodeDetail node data
     */
    public void addDetail(NodeDetail nodeDetail) {
        // Goes through the getter. After setNodeDetails(null) this throws NullPointerException.
        getNodeDetails().add(nodeDetail);
    }

    /**
     * Checks if the current {@link Node} belongs to the given viewSelector.
     *
     * @param nodeViewSelector target viewSelector
     * @return true in case the two values are the same, otherwise false
     */
    public boolean belongsToCustomViewSelector(int nodeViewSelector) {
        return viewSelector == nodeViewSelector;
    }

    /**
     * Checks if the current {@link Node} belongs to the given {@code submissionItemID}.
     *
     * @param submissionItemID ID of the submission item
     * @return true in case the current's parentNodeID is the same as the {@code submissionItemID}, otherwise false
     */
    public boolean belongsToSubmissionItem(String submissionItemID) {
        // The type test runs first, so parentNodeID is dereferenced only for submission item
        // nodes. For those it must be non-null.
        return isSubmissionItemNode() && parentNodeID.equals(submissionItemID);
    }

    public String getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(String changeDate) {
        this.changeDate = changeDate;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public DeletableBy getDeletableBy() {
        return deletableBy;
    }

    public void setDeletableBy(DeletableBy deletableBy) {
        this.deletableBy = deletableBy;
    }

    public int getDeletedViewSelector() {
        return deletedViewSelector;
    }

    public void setDeletedViewSelector(int deletedViewSelector) {
        this.deletedViewSelector = deletedViewSelector;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Live list. addDetail and outside callers both change it in place.
     */
    public List<NodeDetail> getNodeDetails() {
        return nodeDetails;
    }

    public void setNodeDetails(List<NodeDetail> nodeDetails) {
        this.nodeDetails = nodeDetails;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public String getParentNodeID() {
        return parentNodeID;
    }

    public void setParentNodeID(String parentNodeID) {
        this.parentNodeID = parentNodeID;
    }

    public int getParentNodeType() {
        return parentNodeType;
    }

    public void setParentNodeType(int parentNodeType) {
        this.parentNodeType = parentNodeType;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public int getReceivedDataID() {
        return receivedDataID;
    }

    public void setReceivedDataID(int receivedDataID) {
        this.receivedDataID = receivedDataID;
    }

    public String getReferenceNodeID() {
        return referenceNodeID;
    }

    public void setReferenceNodeID(String referenceNodeID) {
        this.referenceNodeID = referenceNodeID;
    }

    public int getReferenceNodeType() {
        return referenceNodeType;
    }

    public void setReferenceNodeType(int referenceNodeType) {
        this.referenceNodeType = referenceNodeType;
    }

    public String getRootNodeID() {
        return rootNodeID;
    }

    public void setRootNodeID(String rootNodeID) {
        this.rootNodeID = rootNodeID;
    }

    public int getRootNodeType() {
        return rootNodeType;
    }

    public void setRootNodeType(int rootNodeType) {
        this.rootNodeType = rootNodeType;
    }

    public int getViewSelector() {
        return viewSelector;
    }

    public void setViewSelector(int viewSelector) {
        this.viewSelector = viewSelector;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Checks whether the current node is a letter node.
     *
     * @return {@code true} when current node is a letter node, otherwise {@code false}
     */
    public boolean isLetterNode() {
        // Type 2 or 5 with parentNodeType 0, the node counterpart of
        // Message.isInLetterSubmissionContext.
        return (nodeType == 2 || nodeType == 5) &&
                ViewSelectorUtils.isPhotoViewSelector(viewSelector) && parentNodeType == 0;
    }

    /**
     * Checks whether the current node is root node.
     *
     * @return {@code true} in case when current node is root node, otherwise {@code false}
     */
    public boolean isRoot() {
        // All four must hold. A non-empty root or parent ID makes a node non-root even when both
        // types are 0.
        return rootNodeType == 0 &&
                parentNodeType == 0 &&
                StrUtils.isNullOrEmpty(rootNodeID) && StrUtils.isNullOrEmpty(parentNodeID);
    }

    /**
     * Checks whether the current node belongs to a submission item.
     *
     * @return {@code true} in case when current node belongs to submission item, otherwise {@code false}
     */
    public boolean isSubmissionItemNode() {
        // Type 1 in the photo view selector, matching Message.isInSubmissionItemContext.
        return nodeType == 1 && ViewSelectorUtils.isPhotoViewSelector(viewSelector);
    }

    /**
     * Checks whether the current node belongs to a submission.
     *
     * @return {@code true} in case when current node belongs to submission, otherwise {@code false}
     */
    public boolean isSubmissionNode() {
        // Type 3 in the photo view selector, matching Message.isInSubmissionContext.
        return nodeType == 3 && ViewSelectorUtils.isPhotoViewSelector(viewSelector);
    }
}
