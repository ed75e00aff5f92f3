/*
 * Shows the document being captured, with its details in a child DocumentInfoFragment, and ends
 * the session by saving or deleting it. Saving collects each page's original, processed and
 * thumbnail image paths as JSON, saves the model, raises the completion state and passes the paths
 * to the callback. Back and delete both ask for confirmation; confirming deletes the document,
 * finishes the activity and reports a cancellation. The activity-scoped view model carries the
 * DocumentFragmentModel that the child reads, so onCreateView must create it before the child is
 * added.
 */
package norbefen;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import de.valvono.actionhandler.DSActionHandlerDefaultImpl;
import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.app.DSBaseActivity;
import de.valvono.domain.DSPage;
import de.valvono.singleton.DSLogic;
import de.valvono.ui.DocumentFragmentModel;
import de.valvono.utils.DSAlertHelper;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSToolbarHelper;
import de.valvono.viewmodel.DocumentInfoViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFragment extends de.valvono.ui.DocumentFragment {

    // The running session's callback, for the instance that the framework rebuilds with the
    // no-argument constructor when the activity is recreated.
    private static ValvonoCallback sessionCallback;

    /**
     * May be null; save and delete still run, but nothing is reported.
     */
    ValvonoCallback mValvonoCallback;
    private DocumentInfoViewModel mViewModel;

    public DocumentFragment() {
        // Used when the framework recreates the fragment; it reuses whichever callback was stored
        // last.
        this(sessionCallback);
    }

    public DocumentFragment(ValvonoCallback valvonoCallback) {
        mValvonoCallback = valvonoCallback;
        // Every construction overwrites the shared value, so a rebuilt instance gets the callback
        // of the most recently constructed fragment.
        sessionCallback = valvonoCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the child DocumentInfoFragment obtains this same view model
        // instance.
        mViewModel = new ViewModelProvider(getActivity()).get(DocumentInfoViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String package_name = getActivity().getPackageName();
        Resources resources = getActivity().getResources();

        // The layout and container ids are looked up by name through the app package's resources
        // rather than through compiled R constants.
        View viewDocument = inflater.inflate(resources.getIdentifier("ds_fragment_document", "layout", package_name), container, false);

        // A fresh model is created on every view creation, replacing any earlier one, and it has
        // to exist before the child fragment reads it.
        mViewModel.documentFragmentModel = new DocumentFragmentModel();
        mViewModel.documentFragmentModel.init();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransactionLayout = fragmentManager.beginTransaction();
        // The child fragment replaces whatever is in the container inside this fragment's layout.
        DocumentInfoFragment documentInfoFragment = new DocumentInfoFragment();
        fragmentTransactionLayout.replace(resources.getIdentifier("document_fragment_layout", "id", package_name), documentInfoFragment);
        fragmentTransactionLayout.commit();

        return viewDocument;
    }
    @Override
    protected void setToolbarTitle() {
        //clear toolbar title. the document_infos_elements_layout will do it instead
        DSToolbarHelper.getInstance().setCurrentToolbarTitle("");
    }

    @Override
    public void onResume() {
        super.onResume();
        DSLogic.getInstance().getCurrentActivity().toggleDrawerLayoutVisibility(false);
        setToolbarTitle();
    }


    @Override
    public void onBackPressed() {
        // Back never simply navigates away here; it always leads to the delete confirmation.
        onDeleteDocument();
    }
    @Override
    public void onDeleteDocument() {
        showDeleteDocumentAlert();
    }

    public void onSaveDocument() {

        // Paths are read before the model is saved and before the completion state finishes the
        // activity.
        JSONArray imagePaths = getImagePaths();
        getDocumentInfoViewModel().documentFragmentModel.saveDocument();

        // ActionHandler handles this state by finishing the activity; afterwards the callback
        // receives the collected paths.
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENT_CREATION_COMPLETED);
        if (mValvonoCallback != null) {
            mValvonoCallback.finishedDocumentCreation(imagePaths);
        }
    }

    /**
     * Builds one object per page of the current document with the keys original, processed and
     * thumbnail; two pages give a two-element array. A page whose put throws is logged and left
     * out, so the array can be shorter than the page count. No pages gives an empty array.
     */
    private JSONArray getImagePaths() {
        DocumentFragmentModel model = mViewModel.documentFragmentModel;
        int documentId = model.getCurrentDocument().getId();
        JSONArray pagesArray = new JSONArray();

        for (DSPage page : model.getDocumentProvider().pageListForDocumentWithId(documentId)) {
            try {
                JSONObject pageDict = new JSONObject();
                pageDict.put("original", page.getOriginalCapturedImagePath());
                pageDict.put("processed", page.getImagePath());
                pageDict.put("thumbnail", page.getThumbnailImagePath());
                pagesArray.put(pageDict);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return pagesArray;
    }

    private void showDeleteDocumentAlert() {
        String package_name = getActivity().getPackageName();
        Resources resources = getActivity().getResources();
        String message = DSAssetHelper.getString(resources.getIdentifier("document_alert_single_delete_message", "string", package_name));
        String confirm = DSAssetHelper.getString(resources.getIdentifier("action_yes", "string", package_name));
        String decline = DSAssetHelper.getString(resources.getIdentifier("action_no", "string", package_name));
        String title = DSAssetHelper.getString(resources.getIdentifier("document_alert_delete_title", "string", package_name));
        // Declining runs an empty listener, so the document is left as it is.
        DSAlertHelper.showAlert(title, message, null, null,
                decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the document, turns off adding fragments to the back stack,
                        // finishes the activity, then reports the cancellation.
                        mViewModel.documentFragmentModel.deleteDocument();
                        DSActionHandlerDefaultImpl.setAddFragmentToBackStack(false);
                        DSBaseActivity activity = DSLogic.getInstance().getCurrentActivity();
                        activity.finish();
                        if (mValvonoCallback != null) {
                            mValvonoCallback.canceledDocumentCreation();
                        }
                    }
                });
    }

}
