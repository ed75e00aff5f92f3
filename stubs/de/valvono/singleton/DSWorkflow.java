// Stand-in for the capture SDK's workflow (de.valvono): starts its screens and holds the licence gate of the
// live scan.
package de.valvono.singleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.teltanix.projects.customer.insiders.smartcapture.sdk.R;
import de.valvono.DSInstanceManager;
import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSToastHelper;

public final class DSWorkflow {

    private static final DSWorkflow INSTANCE = new DSWorkflow();

    public static DSWorkflow getInstance() {
        return INSTANCE;
    }

    public void startActivity(Class<? extends Activity> activityClass, int flags) {
        Context context = DSInstanceManager.getDsManager().getContext();
        context.startActivity(new Intent(context, activityClass).addFlags(flags));
    }

    /** Without a valid licence the scan is refused: the user is told, and the session ends as the document list. */
    public void showLiveScan() {
        if (!DSInstanceManager.getDsManager().isLicenseValid()) {
            DSToastHelper.showToast(DSAssetHelper.getString(R.string.ds_license_invalid), Toast.LENGTH_LONG);
            DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENTS_LISTED);
            return;
        }
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED);
    }
}
