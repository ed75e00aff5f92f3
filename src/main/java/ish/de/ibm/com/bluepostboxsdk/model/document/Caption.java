/*
 * Holds one caption parsed from JSON: its text, its language and whether it is the default. It
 * also keeps two local fields, the owning additional info ID and a type. Gson skips both of these
 * in either direction when it is built to honour @Expose.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;

import java.io.Serializable;

public class Caption extends BaseIdentity implements Serializable {

    @Expose(deserialize = false, serialize = false)
    private int additionalInfoID;
    @SerializedName("caption")
    private String caption;
    @SerializedName("default")
    private boolean isDefault;
    @SerializedName("language")
    private String language;
    @Expose(deserialize = false, serialize = false)
    private String type;

    public int getAdditionalInfoID() {
        return additionalInfoID;
    }

    public String getCaption() {
        return caption;
    }

    public String getLanguage() {
        return language;
    }

    public String getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setAdditionalInfoID(int additionalInfoID) {
        this.additionalInfoID = additionalInfoID;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets whether this caption is the default one.
     *
     * @param isDefault is default
     */
    public void setisDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public enum CAPTION_TYPE {
        Normal,
        Placeholder
    }
}
