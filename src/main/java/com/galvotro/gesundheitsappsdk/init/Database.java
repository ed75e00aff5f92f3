/*
 * Names the two known databases; getPath appends .db, giving e.g. BluePostBoxDB.db, which callers
 * resolve through Context.getDatabasePath.
 */
package com.galvotro.gesundheitsappsdk.init;

public enum Database {

    BLUEPOSTBOX("BluePostBoxDB"),
    PHOTO("PhotoSdkDB");

    private static final String DATABASE_PATH = "%s.db";

    private final String name;

    Database(String name) {
        this.name = name;
    }

    public String getPath() {
        return String.format(DATABASE_PATH, name);
    }
}
