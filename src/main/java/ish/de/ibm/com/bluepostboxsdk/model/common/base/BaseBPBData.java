/*
 * Stores a provider ID, a client ID and a view selector int, all set at construction and
 * changeable later through the setters.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.base;

public class BaseBPBData implements IBaseBpbData {

	private String clientID;
	private String providerID;
	private int viewSelector;

	/**
	 * Parameters come in the order providerID, then clientID. Swapping them would silently mix the
	 * two IDs.
	 */
	public BaseBPBData(String providerID, String clientID, int viewSelector) {
		this.providerID = providerID;
		this.clientID = clientID;
		this.viewSelector = viewSelector;
	}

	@Override
	public String getClientID() {
		return clientID;
	}

	@Override
	public String getProviderID() {
		return providerID;
	}

	@Override
	public int getViewSelector() {
		return viewSelector;
	}

	@Override
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	@Override
	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}

	@Override
	public void setViewSelector(int viewSelector) {
		this.viewSelector = viewSelector;
	}
}
