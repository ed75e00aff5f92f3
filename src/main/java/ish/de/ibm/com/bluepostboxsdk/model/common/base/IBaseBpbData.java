package ish.de.ibm.com.bluepostboxsdk.model.common.base;

/**
 * Accessors shared through BaseBPBData by BPBData and BPBDataDefinition; the view selector is a
 * plain int.
 */
public interface IBaseBpbData {

	/**
	 * @return the clientID
	 */
	public String getClientID();

	/**
	 * @return the providerID
	 */
	public String getProviderID();

	/**
	 * @return the viewSelector
	 */
	public int getViewSelector();

	/**
	 * @param clientID
	 *            the clientID to set
	 */
	public void setClientID(String clientID);

	/**
	 * @param providerID
	 *            the providerID to set
	 */
	public void setProviderID(String providerID);

	/**
	 * @param viewSelector
	 *            the viewSelector to set
	 */
	public void setViewSelector(int viewSelector);
}
