/*
 * Cordova plugin exposing two actions. initialize sets up the scanning SDK with a license key and
 * a storage folder under the app's external files directory, then logs in a fixed technical user.
 * startSdk stores the caller's callback, registers an ActionHandler bound to this plugin and
 * raises the start state. When creation finishes or is cancelled, the plugin pops the handler,
 * resets the framework's fragments and answers the stored callback with the page paths or an
 * error.
 */
package norbefen;

import de.valvono.DSInstanceManager;
import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.app.DSApplicationInterface;
import de.valvono.singleton.DSLogic;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NorbeFen extends CordovaPlugin implements ValvonoCallback {

    /**
     * Held from startSdk until a finish or cancel result is sent; a later startSdk replaces it.
     */
    private CallbackContext callbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("initialize")) {
            this.initialize(args, callbackContext);
            return true;
        } else if (action.equals("startSdk")) {
            this.startSdk(args, callbackContext);
            return true;
        }
        // Any other action returns false, which Cordova treats as an unrecognised action.
        return false;
    }

    private void initialize(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Both arguments have to be strings: another type makes the cast throw ClassCastException,
        // and a missing index throws JSONException.
        String licenseKey = (String) args.get(0);
        String storageKey = (String) args.get(1);

        DSApplicationInterface dsApplicationInterface = (DSApplicationInterface) DSInstanceManager.getDsManager();
        dsApplicationInterface.onCreate(cordova.getActivity());
        DSInstanceManager.getDsManager().setLicenseValvono(licenseKey);

        DSInstanceManager.getDsManager().setEncryptionEnabled(false);

        File externalFilesDir = cordova.getActivity().getExternalFilesDir(null);
        // The storage path is the external files directory plus the storage key, so the key
        // "scans" gives "<dir>/scans".
        DSInstanceManager.getDsManager().initialize(externalFilesDir.getAbsolutePath() + "/" + storageKey);

        DSInstanceManager.getDsUserService().login("technical_user", "TECHNICAL_USER_PASSWORD", false, "de", true);

        callbackContext.success("initalization was successful");

        // to test if we retrieve application context right
        cordova.getActivity().getApplicationContext();
    }

    private void startSdk(JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Registered before the start state is raised, so that state reaches this handler.
        DSActionManager.registerActionHandler(new ActionHandler(this));
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_START_MAIN_ACTIVITY);
    }

    @Override
    public void finishedDocumentCreation(JSONArray imagePaths) {
        // Removes the handler that startSdk registered.
        DSActionManager.popActionHandler();
        DSLogic.getInstance().resetFragments();

        if (callbackContext != null) {
            // Success carries the JSON text of the page path objects.
            callbackContext.success(imagePaths.toString());
        }
    }

    @Override
    public void canceledDocumentCreation() {
        DSActionManager.popActionHandler();
        DSLogic.getInstance().resetFragments();

        if (callbackContext != null) {
            callbackContext.error("Document creation was canceled!");
        }
    }
}
