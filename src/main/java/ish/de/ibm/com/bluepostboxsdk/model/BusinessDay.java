/*
 * Holds the start and end timestamps of a business day as unparsed strings, under the JSON keys
 * startTS and endTS.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

public class BusinessDay {
	@SerializedName("endTS")
	private String endTS;
	
	@SerializedName("startTS")
	private String startTS;
	
	public String getEndTS() {
		return endTS;
	}

	public String getStartTS() {
		return startTS;
	}
	
	public void setEndTS(String pEndTS) {
		endTS = pEndTS;
	}
	
	public void setStartTS(String pStartTS) {
		startTS = pStartTS;
	}
}
