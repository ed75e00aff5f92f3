/*
 * Receives a BPBData object through its single callback method.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common;

public interface BPBDataSyncCallback {

	public void onBPBDataReceived(BPBData bpbData);
}
