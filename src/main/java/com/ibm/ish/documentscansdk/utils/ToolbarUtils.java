/*
 * Wires a toolbar's navigation button and the action bar's home-as-up display for screens that are
 * left either by back navigation or by closing. The toolbar and the action bar are each configured
 * only when non-null, so either may be passed as null.
 */
package com.ibm.ish.documentscansdk.utils;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.animations.TransitionUtils;

public class ToolbarUtils {

    /**
     * The click first goes through onBackPressed, so any back handling of the activity applies,
     * and then plays the slide-down transition. The action bar keeps its default up indicator.
     */
    public static void setToolbarBackAction(final Activity activity, final Toolbar toolbar, final ActionBar actionbar) {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                    TransitionUtils.slideDown(activity);
                }
            });
            toolbar.setTitleTextAppearance(activity, R.style.ToolBarStyle);
        }

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setElevation(activity.getResources().getDimension(R.dimen.general_elevation));
        }
    }

    /**
     * Unlike the back variant, the click finishes the activity directly without going through
     * onBackPressed. The up indicator is replaced by a clear icon.
     */
    public static void setToolbarCloseAction(final Activity activity, final Toolbar toolbar, final ActionBar actionbar) {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                    TransitionUtils.slideDown(activity);
                }
            });
            toolbar.setTitleTextAppearance(activity, R.style.ToolBarStyle);
        }

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
            actionbar.setElevation(activity.getResources().getDimension(R.dimen.general_elevation));
        }
    }
}
