// Stand-in for the capture SDK's base fragment (de.valvono).
package de.valvono.app;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.valvono.utils.DSLogUtils;

import org.slf4j.Logger;

public class DSBaseFragment extends Fragment {

    protected final Logger LOG = DSLogUtils.getLogger(getClass());

    /** The activity's back press: handled by the fragment's own onBackPressed. */
    public void onHardwareBackPressed() {
        onBackPressed();
    }

    public void onBackPressed() {
    }

    public boolean isAllowedToGoBack() {
        return true;
    }

    public void setupElementsForActionMode() {
    }

    public void resetElementsAfterActionMode() {
    }

    protected void hideMenuItem(MenuItem item) {
        item.setVisible(false);
    }

    protected void showMenuItem(MenuItem item) {
        item.setVisible(true);
    }
}
