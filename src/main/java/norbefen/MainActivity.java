/*
 * Hosts the capture screens: it sets up the layout and toolbar and registers itself as the main
 * activity on each resume. When no fragment is current, it opens the live scan. Back presses go to
 * the current fragment before the back stack is popped.
 */
package norbefen;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.valvono.app.DSBaseActivity;
import de.valvono.app.DSBaseFragment;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;

public class MainActivity extends DSBaseActivity {

    public static final int PERMISSION_REQUEST_CODE_LOGIN_BASE_FRAGMENT = 6;

    // 1. //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 1.1.
        String package_name = getApplication().getPackageName();
        final Resources resources = getApplication().getResources();

        // 1.2.
        mContentId = resources.getIdentifier("content_frame", "id", package_name);

        // 1.3.
        super.onCreate(savedInstanceState);

        // 1.4.
        setContentView(resources.getIdentifier("activity_main", "layout", package_name));
        mToolbar = (Toolbar) findViewById(resources.getIdentifier("toolbar", "id", package_name));
        mToolbarTextView = (TextView) findViewById(resources.getIdentifier("toolbar_title", "id", package_name));
        setupToolbar();
    }

    // 2. //
    @Override
    protected void onResume() {
        // 2.1.
        DSLogic.getInstance().setCurrentActivityType(DSLogic.ActivityType.MAIN_ACTIVITY);

        super.onResume();

        // 2.2.
        setupToolbar();
        // 2.3.
        if (DSLogic.getInstance().getCurrentFragment() == null) {
            // Reached on first entry or whenever the framework has no current fragment.
            DSWorkflow.getInstance().showLiveScan();
        }
    }

    // 3. //
    @Override
    public void onBackPressed() {
        DSBaseFragment currentFragment = DSLogic.getInstance().getCurrentFragment();
        if (currentFragment != null) {
            // The fragment reacts first and may start a cancellation. The stack is popped only if
            // the fragment allows it and more than one entry remains, so the last screen is never
            // popped.
            currentFragment.onHardwareBackPressed();
            if (currentFragment.isAllowedToGoBack()) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                }
            }
        } else {
            super.onBackPressed();
        }
    }
}
