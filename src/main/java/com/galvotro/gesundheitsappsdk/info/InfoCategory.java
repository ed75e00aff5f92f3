package com.galvotro.gesundheitsappsdk.info;

/**
 * Categories can be used to better organize {@link InfoProvider} and to avoid naming conflicts.
 */
public enum InfoCategory {

    VERSION("version"),
    REGISTRATION("registration"),
    SUBMISSION("submission");

    private final String key;

    InfoCategory(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }
}
