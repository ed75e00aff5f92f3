// Stand-in for the capture SDK's entry point (de.valvono, not served by any registry): a small working
// replacement that keeps the app context, the licence state, the storage folder and the logged-in user.
package de.valvono;

import android.content.Context;
import android.util.Log;

import de.valvono.app.DSApplicationInterface;

import java.io.File;

public final class DSInstanceManager {

    private static final DSManager MANAGER = new DSManager();
    private static final DSUserService USER_SERVICE = new DSUserService();

    private DSInstanceManager() {
    }

    public static DSManager getDsManager() {
        return MANAGER;
    }

    public static DSUserService getDsUserService() {
        return USER_SERVICE;
    }

    public static final class DSManager implements DSApplicationInterface {
        private Context context;
        private boolean licenseValid;
        private File storageDir;
        /** Id of the document in creation, -1 when there is none. */
        private int currentDocumentId = -1;

        @Override
        public void onCreate(Context context) {
            this.context = context.getApplicationContext();
        }

        public Context getContext() {
            return context;
        }

        /**
         * The vendor signs its licence keys; this replacement holds no means to verify such a signature,
         * so it accepts no key and capture stays refused.
         */
        public void setLicenseValvono(String licenseKey) {
            licenseValid = false;
            Log.w("DSInstanceManager", "licence key can't be verified: capture is refused");
        }

        public boolean isLicenseValid() {
            return licenseValid;
        }

        /** The replacement writes plain files; the host turns encryption off. */
        public void setEncryptionEnabled(boolean encryptionEnabled) {
        }

        /** Creates the document store under storageDir. */
        public void initialize(String storageDir) {
            this.storageDir = new File(storageDir);
            this.storageDir.mkdirs();
            currentDocumentId = -1;
        }

        /** The logged-in user's document folder. */
        public File getDocumentsDir() {
            File dir = new File(storageDir, USER_SERVICE.user);
            dir.mkdirs();
            return dir;
        }

        public int getCurrentDocumentId() {
            return currentDocumentId;
        }

        public void setCurrentDocumentId(int currentDocumentId) {
            this.currentDocumentId = currentDocumentId;
        }
    }

    public static final class DSUserService {
        private String user;

        /** Opens the local session whose folder under the storage folder holds the documents; the flags are not used here. */
        public void login(String user, String password, boolean firstFlag, String language, boolean secondFlag) {
            this.user = user;
        }
    }
}
