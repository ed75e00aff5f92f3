/*
 * Shows the current document's details inside DocumentFragment, appends the page count to the
 * pages header and handles the toolbar's confirm and home buttons. It reads the
 * DocumentFragmentModel that the parent put into the shared activity-scoped view model. Saving and
 * deletion are delegated to the parent. The confirm button is hidden when the document is
 * read-only.
 */
package norbefen;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import de.valvono.utils.DSToolbarHelper;
import de.valvono.viewmodel.DocumentInfoViewModel;

public class DocumentInfoFragment extends de.valvono.ui.DocumentInfoFragment {

    private DocumentInfoViewModel mViewModel;
    private TextView mTextViewHeaderPages;
    private Menu menu;
    /**
     * Set in onCreate and used by every later method for looking up resources by name.
     */
    String package_name;
    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0.) Get constants
        package_name = getActivity().getPackageName();
        resources = getActivity().getResources();

        // 1.) Get parent viewmodel
        mViewModel = new ViewModelProvider(getActivity()).get(DocumentInfoViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 1.) Create fragment view
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 2.) Get pages label
        mTextViewHeaderPages = view.findViewById(resources.getIdentifier("document_infos_pages_label", "id", package_name));

        // 3.) Append page count
        appendPageCountToHeaderPages();

        return view;
    }

    private void appendPageCountToHeaderPages() {
        // Appends the model's page count to the existing label text, so a label "Pages" with 3
        // pages becomes "Pages (3)". This runs once per view creation, so the label is not updated
        // later.
        int remaining = mViewModel.documentFragmentModel.numberOfPages();
        mTextViewHeaderPages.append(" (" + remaining + ")");
    }

    @Override
    public boolean isAllowedToGoBack() {
        // Returning false stops MainActivity from popping the back stack while this is the current
        // fragment.
        return false;
    }

    @Override
    public void setupElementsForActionMode() {
        //do nothing
    }

    @Override
    public void resetElementsAfterActionMode() {
        //do nothing
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == resources.getIdentifier("navbar_document_confirm", "id", package_name)) {
            // Both branches assume the parent is this package's DocumentFragment; any other parent
            // makes the cast throw.
            DocumentFragment parentFragment = (DocumentFragment) this.getParentFragment();
            parentFragment.onSaveDocument();
            return true;
        } else if (itemId == android.R.id.home) {
            // The home button goes through the same delete confirmation as back.
            DocumentFragment parentFragment = (DocumentFragment) this.getParentFragment();
            parentFragment.onDeleteDocument();
            return true;
        } else {
            LOG.debug("default");
            return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Kept so that setupConfirmButton can find the confirm item, which exists only after
        // onCreateOptionsMenu has inflated the menu.
        this.menu = menu;
        setupConfirmButton();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before this fragment's menu is inflated.
        menu.clear();
        inflater.inflate(resources.getIdentifier("ds_document_menu", "menu", package_name), menu);
    }
    private void setupConfirmButton() {
        MenuItem confirmMenuItem = menu.findItem(resources.getIdentifier("navbar_document_confirm", "id", package_name));
        DSToolbarHelper.getInstance().setTintColorForMenuItem(confirmMenuItem);

        // With no model yet, the button's visibility is left unchanged.
        if (mViewModel.documentFragmentModel != null) {
            if (mViewModel.documentFragmentModel.documentIsReadOnly()) {
                hideMenuItem(confirmMenuItem);
            } else {
                showMenuItem(confirmMenuItem);
            }
        }
    }
}
