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
    private ActivityType currentActivityType;
    private ImageEditFragment imageEditFragment;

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

    public void setCurrentActivityType(ActivityType currentActivityType) {
        this.currentActivityType = currentActivityType;
    }

    public void setImageEditFragment(ImageEditFragment imageEditFragment) {
        this.imageEditFragment = imageEditFragment;
    }

    /** Ends the session's screens, so the next session starts at the live scan. */
    public void resetFragments() {
        currentFragment = null;
        imageEditFragment = null;
    }
}
