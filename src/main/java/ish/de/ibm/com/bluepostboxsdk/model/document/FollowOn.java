/*
 * Groups AdditionalInfo objects under a follow-on number, in a map whose Integer keys the class
 * does not interpret itself.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import java.util.HashMap;
import java.util.Map;

public class FollowOn{
	private int followOnNumber;
	private Map<Integer, AdditionalInfo> additionalInfosMap;

    public FollowOn(int followOnNumber) {
        this.followOnNumber = followOnNumber;
        // A new instance starts with an empty, non-null map that callers can fill at once. This
        // holds until setAdditionalInfosMap swaps in the caller's map by reference.
        additionalInfosMap=new HashMap<Integer, AdditionalInfo>();
    }
    public Map<Integer, AdditionalInfo> getAdditionalInfosMap() {
        return additionalInfosMap;
    }
    public int getFollowOnNumber() {
        return followOnNumber;
    }
    public void setAdditionalInfosMap(
            Map<Integer, AdditionalInfo> additionalInfosMap) {
        this.additionalInfosMap = additionalInfosMap;
    }
    public void setFollowOnNumber(int followOnNumber) {
        this.followOnNumber = followOnNumber;
    }

}
