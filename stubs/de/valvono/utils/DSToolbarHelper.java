// Stand-in for the capture SDK's toolbar helper (de.valvono): the current activity's toolbar title and icons.
package de.valvono.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import de.valvono.singleton.DSLogic;

public final class DSToolbarHelper {

    private static final DSToolbarHelper INSTANCE = new DSToolbarHelper();

    public static DSToolbarHelper getInstance() {
        return INSTANCE;
    }

    public void setCurrentToolbarTitle(String title) {
        DSLogic.getInstance().getCurrentActivity().setToolbarTitle(title);
    }

    /** Toolbar icons are white on the toolbar's dark background. */
    public void setTintColorForMenuItem(MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon.mutate().setTint(Color.WHITE);
        }
    }
}
