/*
 * Holds an address type with provider and client IDs, mapped to JSON through Gson names, plus a
 * local received-data link.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;

import java.io.Serializable;

public class Address extends BaseIdentity implements Serializable {

    @SerializedName("addressType")
    private int addressType;
    @SerializedName("clientID")
    private String clientID;
    @SerializedName("providerID")
    private String providerID;
	@Expose(deserialize = false, serialize = false)
	private int receivedDataID;

    public int getAddressType() {
        return addressType;
    }

    public String getClientID() {
        return clientID;
    }

    public String getProviderID() {
        return providerID;
    }

	public int getReceivedDataID() {
		return receivedDataID;
	}
    
    public void setAddressType(int addressType) {
		this.addressType = addressType;
	}
    
    public void setClientID(String clientID) {
		this.clientID = clientID;
	}
    
    public void setProviderID(String providerID) {
		this.providerID = providerID;
	}
    
    public void setReceivedDataID(int receivedDataID) {
		this.receivedDataID = receivedDataID;
	}
    
}
