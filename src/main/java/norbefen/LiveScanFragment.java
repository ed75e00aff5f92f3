/*
 * Live-scan screen that ends the capture session on hardware back when the document still has no
 * pages. It does this by raising the documents-listed state, which ActionHandler handles as a
 * cancellation.
 */
package norbefen;

import androidx.fragment.app.FragmentManager;

import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.singleton.DSLogic;
import de.valvono.ui.DocumentFragmentModel;

public class LiveScanFragment extends de.valvono.ui.LiveScanFragment {

    @Override
    public void onHardwareBackPressed() {
        super.onHardwareBackPressed();
        if (shouldCancel()) {
            DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENTS_LISTED);
        }
    }

    private boolean shouldCancel() {
        // A newly initialised model is asked for its page count; only zero pages returns true.
        boolean shouldCancel = false;
        DocumentFragmentModel model = new DocumentFragmentModel();
        model.init();
        if (model.numberOfPages() == 0) {
            shouldCancel = true;
        }
        return shouldCancel;
    }

    private void goBack() {
        FragmentManager fragmentManager = DSLogic.getInstance().getCurrentActivity().getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        }
    }
    @Override
    public boolean isAllowedToGoBack() {
        // Lets MainActivity pop the back stack after this fragment has handled back.
        return true;
    }
}
