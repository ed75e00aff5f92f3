/*
 * Describes one labelled policy row: a value, an optional unit, and a format type that says how to
 * treat the value.
 */
package ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;

public class InsurancePolicyDetail {

    // fields

    private AdditionalInfoFormatType formatType;

    private String title;

    private String unit;

    private String value;

    // getters

    public AdditionalInfoFormatType getFormatType() {

        return formatType;
    }

    public String getTitle() {

        return title;
    }

    public String getUnit() {

        return unit;
    }

    public String getValue() {

        return value;
    }

    // boolean methods

    public boolean isValueTypeAmount() {

        // The three type checks compare the enum by identity. A null format type makes all of them
        // false, and so does any type other than AMOUNT, DATE or URL.
        return formatType == AdditionalInfoFormatType.AMOUNT;
    }

    public boolean isValueTypeDate() {

        return formatType == AdditionalInfoFormatType.DATE;
    }

    public boolean isValueTypeUrl() {

        return formatType == AdditionalInfoFormatType.URL;
    }

    // setters

    public void setFormatType(AdditionalInfoFormatType formatType) {

        this.formatType = formatType;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public void setUnit(String unit) {

        this.unit = unit;
    }

    public void setValue(String value) {

        this.value = value;
    }

}
