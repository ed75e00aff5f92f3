package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;

/**
 * A key/value pair sent in a key-value submission; a null format type is stored as STRING.
 */
public class KeyValue {
    private final String key;
    private final String value;
    private final AdditionalInfoFormatType formatType;

    public KeyValue(String key, String value, AdditionalInfoFormatType formatType) {
        this.key = key;
        this.value = value;
        this.formatType = formatType != null ? formatType : AdditionalInfoFormatType.STRING;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public AdditionalInfoFormatType getFormatType() {
        return formatType;
    }
}
