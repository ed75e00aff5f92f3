/*
 * Maps the framework's action states to screens for one document-capture session. Depending on the
 * state, it starts the main activity, shows a live scan or document fragment, or finishes the
 * current activity. The contract and document listing states finish the activity and report a
 * cancellation through the callback. Document completion only finishes the activity, because
 * DocumentFragment reports success itself. Any state not listed goes to the default
 * implementation.
 */
package norbefen;

import android.content.Intent;

import de.valvono.actionhandler.DSActionHandlerDefaultImpl;
import de.valvono.actionhandler.DSActionState;
import de.valvono.app.DSBaseActivity;
import de.valvono.app.DSBaseFragment;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;
import de.valvono.ui.ImageEditFragment;

public class ActionHandler extends DSActionHandlerDefaultImpl {

    /**
     * Receives the cancel notification; when null, the activity still finishes but nothing is
     * reported.
     */
    ValvonoCallback mValvonoCallback = null;

    public ActionHandler(ValvonoCallback valvonoCallback) {
        mValvonoCallback = valvonoCallback;
    }

    @Override
    public DSBaseFragment executeActionForState(DSActionState actionState, DSBaseFragment baseFragment) {
        // Stored before the switch; a case that shows nothing returns the incoming fragment.
        mCurrentFragment = baseFragment;

        switch (actionState) {
            case ACTION_STATE_START_MAIN_ACTIVITY:
                DSWorkflow.getInstance().startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case ACTION_STATE_CONTRACTS_LISTED:
            case ACTION_STATE_DOCUMENTS_LISTED:
                activityCompleted();
                if (mValvonoCallback != null) {
                    mValvonoCallback.canceledDocumentCreation();
                }
                break;
            case ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED:
                // Cancels any document still being created and creates a fresh one before the live
                // scan opens.
                createNewDocument();
                // falls through: after creating the document, show the live scan
            case ACTION_STATE_PAGE_ADDED:
            case ACTION_STATE_CONTRACT_SELECTED:
                // Clears the stored image-edit fragment whenever the live scan is about to be
                // shown.
                DSLogic.getInstance().setImageEditFragment((ImageEditFragment) null);
                showFragment(createLiveScanFragment(), false);
                break;
            case ACTION_STATE_DOCUMENT_CREATION_COMPLETED:
                activityCompleted();
                break;
            case ACTION_STATE_IMAGE_SAVED:
                showFragment(createDocumentFragment(), false);
                break;
            case ACTION_STATE_DOCUMENT_SELECTED:
                showFragment(createDocumentFragment(), false);
                break;
            case ACTION_STATE_IMAGE_SCANS_LISTED:
                showFragment(createDocumentFragment(), false);
                break;
            // Upgrade and lock-screen states do nothing here and are not passed on to the default
            // implementation.
            case ACTION_STATE_SHOW_APP_UPGRADE:
                break;
            case ACTION_STATE_SHOW_LOCK_SCREEN:
                break;
            default:
                super.executeActionForState(actionState, baseFragment);
                break;
        }
        return mCurrentFragment;
    }

    private DSBaseFragment createDocumentFragment() {
        DocumentFragment documentFragment = new DocumentFragment(mValvonoCallback);
        return documentFragment;
    }

    void createNewDocument() {
        // The old creation is cancelled before the new document's id becomes current, so only one
        // document is in progress at a time.
        DSDocumentProvider provider = new DSDocumentProviderBuilder().createProvider();
        provider.cancelCurrentDocumentCreation();
        // create new
        provider.setCurrentDocumentId(provider.createDocument().getId());
    }

    private void activityCompleted() {
        // Expects the framework to have a current activity set; a null here throws
        // NullPointerException on finish.
        DSBaseActivity activity = DSLogic.getInstance().getCurrentActivity();
        activity.finish();
    }

    private DSBaseFragment createLiveScanFragment() {
        DSBaseFragment liveScanFragment = new LiveScanFragment();
        return liveScanFragment;
    }
}
