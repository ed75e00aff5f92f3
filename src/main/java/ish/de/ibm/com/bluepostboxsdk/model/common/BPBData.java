/*
 * Filters incoming nodes, messages and additional infos down to those that match a view selector,
 * and carries the result as one BPBData object. Provider ID, client ID and the view selector field
 * come from BaseBPBData. The three lists start empty and can be swapped whole through the setters.
 * The static from method is the only place that filters, using each item's
 * belongsToCustomViewSelector check.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common;

import ish.de.ibm.com.bluepostboxsdk.model.common.base.BaseBPBData;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.List;

public class BPBData extends BaseBPBData{

	private List<AdditionalInfo> additionalInfos;
	private List<Message> messages;
	private List<Node> nodes;

	/**
	 * The lists start empty, so the getters do not return null unless a setter later stores null.
	 */
	public BPBData(String providerID, String clientID, int viewSelector) {
		super(providerID, clientID, viewSelector);
		nodes = new ArrayList<Node>();
		messages = new ArrayList<Message>();
		additionalInfos = new ArrayList<AdditionalInfo>();
	}

	/**
	 * For example, nodes [a, b] where only a matches, null messages and empty infos give nodes [a]
	 * and two empty lists. If all three results are empty, the method returns null instead of an
	 * empty object.
	 */
	public static BPBData from(int viewSelector, List<Node> nodes, List<AdditionalInfo> additionalInfos, List<Message> messages) {
		BPBData retVal = null;
		List<Node> nl = new ArrayList<Node>();
		List<Message> ml = new ArrayList<Message>();
		List<AdditionalInfo> al = new ArrayList<AdditionalInfo>();
		// A null or empty input list is skipped, so it adds nothing and throws nothing.
		if(!CollectionUtils.isNullOrEmpty(nodes)){
			for (Node node : nodes) {
				if (node.belongsToCustomViewSelector(viewSelector)) {
					nl.add(node);
				}
			}
		}
		if(!CollectionUtils.isNullOrEmpty(messages)){
			for (Message message : messages) {
				if (message.belongsToCustomViewSelector(viewSelector)) {
					ml.add(message);
				}
			}
		}
		if(!CollectionUtils.isNullOrEmpty(additionalInfos)){
			for (AdditionalInfo additionalInfo : additionalInfos) {
				if (additionalInfo.belongsToCustomViewSelector(viewSelector)) {
					al.add(additionalInfo);
				}
			}
		}
		if(!(CollectionUtils.isNullOrEmpty(nl) && CollectionUtils.isNullOrEmpty(ml) && CollectionUtils.isNullOrEmpty(al))){
			// The result always gets empty provider and client IDs and the EHEALTH value as its
			// view selector, whatever viewSelector was used for filtering.
			retVal = new BPBData("", "", ViewSelector.EHEALTH.getValue());
			retVal.setNodes(nl);
			retVal.setMessages(ml);
			retVal.setAdditionalInfos(al);
		}
		return retVal;
	}

	/**
	 * @return the additionalInfos
	 */
	public List<AdditionalInfo> getAdditionalInfos() {
		return additionalInfos;
	}

	/**
	 * @return the messages
	 */
	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * @return the nodes
	 */
	public List<Node> getNodes() {
		return nodes;
	}
	/**
	 * @param additionalInfos the additionalInfos to set
	 */
	public void setAdditionalInfos(List<AdditionalInfo> additionalInfos) {
		// The given list is stored as is, so later changes made by the caller show up here.
		this.additionalInfos = additionalInfos;
	}
	/**
	 * @param messages the messages to set
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
	/**
	 * @param nodes the nodes to set
	 */
	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

}
