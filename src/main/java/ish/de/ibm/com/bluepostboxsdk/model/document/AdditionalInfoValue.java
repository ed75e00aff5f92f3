/*
 * Holds one value of an AdditionalInfo, with its format type, unit and row number, as mapped to
 * JSON through Gson names.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;

import java.io.Serializable;

public class AdditionalInfoValue extends BaseIdentity implements Serializable {

    @Expose(deserialize = false, serialize = false)
    private long additionalInfoID;
    @SerializedName("formatType")
    private AdditionalInfoFormatType formatType;
    /**
     * Defaults to 0 when the JSON has no row number.
     */
    @SerializedName("rowNumber")
    private int rowNumber;
    @SerializedName("unit")
    private String unit;
    /**
     * The raw value as text; AdditionalInfo.hasValue compares against this with String.equals.
     */
    @SerializedName("value")
    private String value;

    public long getAdditionalInfoID() {
        return additionalInfoID;
    }

    public AdditionalInfoFormatType getFormatType() {
        return formatType;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public void setAdditionalInfoID(long additionalInfoID) {
        this.additionalInfoID = additionalInfoID;
    }

    public void setFormatType(AdditionalInfoFormatType formatType) {
        this.formatType = formatType;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
