/*
 * Holds three definition containers, for nodes, messages and additional infos, together with the
 * provider ID, client ID and view selector inherited from BaseBPBData. The constructor creates all
 * three containers empty, so callers can add entries through a getter and addNewDefinition without
 * a null check. Each setter replaces a whole container, and with it every definition it held.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common;

import ish.de.ibm.com.bluepostboxsdk.model.common.base.BaseBPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.MessagesDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodesDefinitions;

public class BPBDataDefinition extends BaseBPBData {

	private NodesDefinitions nodesDefinitions;
	private MessagesDefinitions messagesDefinitions;
	private AdditionalInfosDefinitions additionalInfosDefinitions;

	public BPBDataDefinition(String providerID, String clientID, int viewSelector) {
		super(providerID, clientID, viewSelector);
		nodesDefinitions = new NodesDefinitions();
		messagesDefinitions = new MessagesDefinitions();
		additionalInfosDefinitions = new AdditionalInfosDefinitions();
	}

	public AdditionalInfosDefinitions getAdditionalInfosDefinitions() {
		return additionalInfosDefinitions;
	}

	public MessagesDefinitions getMessagesDefinitions() {
		return messagesDefinitions;
	}

	public NodesDefinitions getNodesDefinitions() {
		return nodesDefinitions;
	}

	public void setAdditionalInfosDefinitions(AdditionalInfosDefinitions additionalInfosDefinitions) {
		this.additionalInfosDefinitions = additionalInfosDefinitions;
	}

	public void setMessagesDefinitions(MessagesDefinitions messagesDefinitions) {
		this.messagesDefinitions = messagesDefinitions;
	}

	public void setNodesDefinitions(NodesDefinitions nodesDefinitions) {
		this.nodesDefinitions = nodesDefinitions;
	}

}
