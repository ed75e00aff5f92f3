// Stand-in for the capture SDK's base activity (de.valvono): registers itself as the current activity and
// sets up the toolbar that the subclass finds.
package de.valvono.app;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.valvono.singleton.DSLogic;

public class DSBaseActivity extends AppCompatActivity {

    protected int mContentId;
    protected Toolbar mToolbar;
    protected TextView mToolbarTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DSLogic.getInstance().setCurrentActivity(this);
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
