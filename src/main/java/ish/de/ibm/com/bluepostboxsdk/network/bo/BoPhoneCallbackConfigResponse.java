/*
 * Gson-mapped reply listing business days and subject strings; the Java field businessDay reads
 * the JSON key businessDays, and both lists stay null when their keys are absent.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.BusinessDay;

import java.util.List;

public class BoPhoneCallbackConfigResponse extends BoBaseResponse {

    @SerializedName("businessDays")
    protected List<BusinessDay> businessDay;

    @SerializedName("subjectList")
    protected List<String> subjectList;

    public List<BusinessDay> getBusinessDay() {
        return businessDay;
    }

    public List<String> getSubjectList() {
        return subjectList;
    }

}
