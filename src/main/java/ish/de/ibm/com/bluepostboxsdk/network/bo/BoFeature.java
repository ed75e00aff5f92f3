/*
 * Read-only Gson-mapped record of one feature, holding an int code, an int status and the change
 * date as an unparsed string, with no setters.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoFeature implements Serializable {

    @SerializedName("changedDate")
    private String changedDate;

    @SerializedName("featureCode")
    private int featureCode;

    @SerializedName("status")
    private int status;

    public String getChangedDate() {
        return changedDate;
    }

    public int getFeatureCode() {
        return featureCode;
    }

    public int getStatus() {
        return status;
    }

}
