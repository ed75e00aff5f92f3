package com.galvotro.gesundheitsappsdk.info;

import com.google.gson.Gson;

import java.util.List;

/**
 * One piece of SDK information: the key "category.key" and its value.
 */
public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * The list as a JSON array of {"key": …, "value": …} objects, in the list's order.
     */
    public static String toJson(List<KeyValue> keyValues) {
        return new Gson().toJson(keyValues);
    }
}
