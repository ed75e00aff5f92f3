// Stand-in for the capture SDK's default action handler (de.valvono): shows fragments in the current activity.
package de.valvono.actionhandler;

import de.valvono.app.DSBaseActivity;
import de.valvono.app.DSBaseFragment;
import de.valvono.singleton.DSLogic;

public class DSActionHandlerDefaultImpl {

    private static boolean addFragmentToBackStack = true;

    protected DSBaseFragment mCurrentFragment;

    public static void setAddFragmentToBackStack(boolean add) {
        addFragmentToBackStack = add;
    }

    /** The replacement has no screens of its own (lists, upgrade, lock screen): other states are ignored. */
    public DSBaseFragment executeActionForState(DSActionState actionState, DSBaseFragment baseFragment) {
        mCurrentFragment = baseFragment;
        return mCurrentFragment;
    }

    protected void showFragment(DSBaseFragment fragment, boolean animated) {
        DSBaseActivity activity = DSLogic.getInstance().getCurrentActivity();
        androidx.fragment.app.FragmentTransaction transaction =
                activity.getSupportFragmentManager().beginTransaction().replace(activity.getContentId(), fragment);
        if (addFragmentToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
        DSLogic.getInstance().setCurrentFragment(fragment);
    }
}
