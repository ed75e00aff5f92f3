// Stand-in for the capture SDK's review screen (de.valvono): the base that the host's review screen extends.
package de.valvono.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import de.teltanix.projects.customer.insiders.smartcapture.sdk.R;
import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.app.DSBaseFragment;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSToolbarHelper;
import de.valvono.viewmodel.DocumentInfoViewModel;

public class DocumentFragment extends DSBaseFragment {

    /** The add-page control of the review layout goes back to the live scan for the next page. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View addPage = view.findViewById(R.id.document_add_page);
        if (addPage != null) {
            addPage.setOnClickListener(v -> DSActionManager.createActionForState(DSActionState.ACTION_STATE_PAGE_ADDED));
        }
    }

    protected void setToolbarTitle() {
        DSToolbarHelper.getInstance().setCurrentToolbarTitle(DSAssetHelper.getString(R.string.document_title));
    }

    /** Deleting is the document list's task, which the replacement doesn't have; the host's screen asks first. */
    public void onDeleteDocument() {
        getDocumentInfoViewModel().documentFragmentModel.deleteDocument();
    }

    public DocumentInfoViewModel getDocumentInfoViewModel() {
        return new ViewModelProvider(requireActivity()).get(DocumentInfoViewModel.class);
    }

    /** The review screen is left by saving or deleting only. */
    @Override
    public boolean isAllowedToGoBack() {
        return false;
    }
}
