package ish.de.ibm.com.bluepostboxsdk.model.document;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;

import java.io.Serializable;

/**
 * A single value of a custom additional info along with its format type
 */

public class CustomAdditionalInfoValue implements Serializable {
    /**
     * Both fields stay null until set, since there is no constructor taking them.
     */
    private AdditionalInfoFormatType formatType;
    private String value;

    public AdditionalInfoFormatType getFormatType() {
        return formatType;
    }

    public String getValue() {
        return value;
    }

    public void setFormatType(AdditionalInfoFormatType formatType) {
        this.formatType = formatType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
