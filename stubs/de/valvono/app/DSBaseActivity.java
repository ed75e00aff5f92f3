// Stand-in for the capture SDK's base activity (de.valvono): registers itself as the current activity and
// sets up the toolbar that the subclass finds.
package de.valvono.app;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.valvono.actionhandler.DSActionHandlerDefaultImpl;
import de.valvono.singleton.DSLogic;

public class DSBaseActivity extends AppCompatActivity {

    protected int mContentId;
    protected Toolbar mToolbar;
    protected TextView mToolbarTextView;

    /**
     * A new screen has its own back stack: its fragments go on it again, and going back makes the shown fragment
     * the current one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DSLogic.getInstance().setCurrentActivity(this);
        DSActionHandlerDefaultImpl.setAddFragmentToBackStack(true);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> DSLogic.getInstance().setCurrentFragment(
                (DSBaseFragment) getSupportFragmentManager().findFragmentById(mContentId)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        DSLogic.getInstance().setCurrentActivity(this);
    }

    public void setupToolbar() {
        if (mToolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** The replacement's layout has no drawer, so there is nothing to show or hide. */
    public void toggleDrawerLayoutVisibility(boolean visible) {
    }

    public int getContentId() {
        return mContentId;
    }

    public void setToolbarTitle(String title) {
        if (mToolbarTextView != null) {
            mToolbarTextView.setText(title);
        }
    }
}
