// Stand-in for the capture SDK's session state (de.valvono): current activity and fragments.
package de.valvono.singleton;

import de.valvono.app.DSBaseActivity;
import de.valvono.app.DSBaseFragment;
import de.valvono.ui.ImageEditFragment;

public final class DSLogic {

    public enum ActivityType {
        MAIN_ACTIVITY
    }

    private static final DSLogic INSTANCE = new DSLogic();

    private DSBaseActivity currentActivity;
    private DSBaseFragment currentFragment;

    public static DSLogic getInstance() {
        return INSTANCE;
    }

    public DSBaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(DSBaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public DSBaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(DSBaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /** Nothing reads these two, so they keep nothing. */
    public void setCurrentActivityType(ActivityType currentActivityType) {
    }

    public void setImageEditFragment(ImageEditFragment imageEditFragment) {
    }

    /** Ends the session's screens, so the next session starts at the live scan. */
    public void resetFragments() {
        currentFragment = null;
    }
}
