/*
 * Holds one pair that Gson writes as the JSON fields "key" and "value"; the class has setters
 * only, so both values are set before the object is serialized.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One "key"/"value" entry of a registration or verification request.
 */
public class BoKeyValuePair implements Serializable {

    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
