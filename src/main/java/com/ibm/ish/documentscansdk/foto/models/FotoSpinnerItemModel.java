package com.ibm.ish.documentscansdk.foto.models;

import android.graphics.drawable.Drawable;

/**
 * One spinner entry: the long title of the drop-down, its icon and the short text shown when
 * closed.
 */
public class FotoSpinnerItemModel {

    private final String title;
    private final Drawable icon;
    private final String keys;

    public FotoSpinnerItemModel(String title, Drawable icon, String keys) {
        this.title = title;
        this.icon = icon;
        this.keys = keys;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getKeys() {
        return keys;
    }
}
