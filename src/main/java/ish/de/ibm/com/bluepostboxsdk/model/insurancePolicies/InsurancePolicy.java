/*
 * Holds a policy's id, title, subtitle and detail rows, and records whether the title and subtitle
 * were ever assigned. Each flag turns true on any setter call, even one passing null, and nothing
 * resets it. A flag can therefore tell "never set" apart from "set to null".
 */
package ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies;

import java.util.List;

public class InsurancePolicy {

    // fields

    private String id;
    private List<InsurancePolicyDetail> paragraphList;
    private String subTitle;
    private String title;

    // flags

    private boolean isSubTitleSet;
    private boolean isTitleSet;

    // properties (getters & setters)

    public String getId() {
        return id;
    }

    public List<InsurancePolicyDetail> getParagraphList() {
        return paragraphList;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSubTitleSet() {
        return isSubTitleSet;
    }

    public boolean isTitleSet() {
        return isTitleSet;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParagraphList(List<InsurancePolicyDetail> paragraphList) {
        this.paragraphList = paragraphList;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;

        isSubTitleSet = true;
    }

    public void setTitle(String title) {
        this.title = title;

        isTitleSet = true;
    }
}
