/*
 * Wraps Activity.overridePendingTransition to choose the slide-up or slide-down animation pair;
 * call it right after starting or finishing an activity.
 */
package com.ibm.ish.documentscansdk.animations;

import android.app.Activity;

import com.ibm.ish.documentscansdk.R;

public class TransitionUtils {

    public static void slideUp(final Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
    }

    public static void slideDown(final Activity activity) {
        activity.overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
    }
}
