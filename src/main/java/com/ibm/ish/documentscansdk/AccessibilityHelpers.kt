package com.ibm.ish.documentscansdk

import android.content.Context
import android.view.accessibility.AccessibilityManager

/**
 * Helper functions for dealing with screen readers.
 */
object AccessibilityHelpers {
    /**
     * Checks if a screen reader (e.g. TalkBack) is currently running and active.
     *
     * @param context Current Application Context
     * @return Boolean returning true when a screen reader is active, false otherwise.
     */
    fun isScreenReaderOn(context: Context): Boolean {
        // The as? cast gives null instead of throwing when no AccessibilityManager is returned,
        // and null counts as no screen reader.
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        // Touch exploration is required as well, so enabled accessibility services that are not
        // screen readers return false.
        return am != null && am.isEnabled && am.isTouchExplorationEnabled
    }
}
