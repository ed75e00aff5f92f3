package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.validation.CommonChecks;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.BasicChecks;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.RegistrationChecks;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEString;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PasswordManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.LocalPasswordManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SecuritySettingsRepositoryHelper;

/**
 * Singleton entry point for setting, changing, removing and unlocking the user password. The
 * asynchronous methods report through PasswordCallback.
 */
public class PasswordBridge extends BridgeBase  {

    private static final String LOG_TAG = PasswordBridge.class.getSimpleName();

    public static synchronized PasswordBridge getInstance() {
        return PasswordBridge.InstanceHolder.INSTANCE;
    }

    /**
     * Changes the user password. The method is asynchronous and publishes the response on the given callback
     *
     * @param oldPassword the old Password
     * @param newPassword the new Password
     * @param callback receives the result
     * @return the started task, or null if the input or the SDK state is not valid
     */

    public BluePostBoxTask changeUserPassword(final String oldPassword, final String newPassword,
               final PasswordCallback callback) {
        // When validation or the initialization check fails, no task is started and null is
        // returned.
        if (!CommonChecks.checkNotEmpty(callback, new String[]{oldPassword, newPassword})) {
            return null;
        }

        if (!checkInitializationAsync(callback)) {
            return null;
        }
        BluePostBoxTask task = new BluePostBoxTask("action_change_user_password",
                new IBEString() {
                    public String runChangePassword() {
                        PasswordManager passwordManager = PasswordManager.getInstance();
                        PasswordManager.SET_PASSWORD_STATUS status = passwordManager.changePassword(oldPassword, newPassword);
                        return status.toString();
                    }

                    @Override
                    public Object executeInBackground() throws Exception {
                        return runChangePassword();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<String> data) {
                        if (callback == null) {
                            return; // nothing to do with an empty callback
                        }

                        if (data != null && data.getError() != null) {
                            callback.onFailure(data.getError());
                            return;
                        }

                        // The body is the status name produced by toString in the background step,
                        // and valueOf turns it back into the enum. This round trip holds only
                        // while SET_PASSWORD_STATUS keeps the default toString.
                        if (PasswordManager.SET_PASSWORD_STATUS.valueOf(data.getBody()).equals(PasswordManager.SET_PASSWORD_STATUS.Completed)) {
                            Response<String> output = new Response<>();
                            output.setBody("OK");
                            callback.onSuccess(output);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Checks if the password is required
     * @param passwordCallBack result can be passed to this callback
     */

    public void checkPasswordRequired(final PasswordRequiredCallBack passwordCallBack) {

        // Whether a password is required is detected by getSecurityToken throwing. A normal return
        // means it is not required.
        try {
            AppDataBridge.getInstance().getSecurityToken();
            passwordCallBack.passwordIsNotRequired();
        } catch (BluePostBoxError error) {
            // Only securityPasswordRequiredError maps to passwordIsRequired; any other
            // BluePostBoxError maps to passwordIsNotRequired, as in isPasswordRequired. The
            // match depends on BluePostBoxError.equals.
            if (error.equals(BluePostBoxError.securityPasswordRequiredError())) {
                passwordCallBack.passwordIsRequired(error);
            } else {
                passwordCallBack.passwordIsNotRequired();
            }
        }
    }

    /**
     * Registers user password for secure repository access. The method is asynchronous and publishes the success
     * result on the given callback
     *
     *  @param newPassword the userPassword which was set on the user device
     */
    public void setUserPassword(final String newPassword, final PasswordCallback callback) {
        if (!BasicChecks.checkNotEmpty(callback, new String[]{newPassword})) {
            return;
        }
        if (!checkInitializationAsync(callback)) return;
        // Unlike changing or removing, setting a password is also refused when an upgrade is
        // required.
        if (checkUpgradeRequired(callback)) {
            return;
        }
        BluePostBoxTask task = new BluePostBoxTask("action_set_user_password",
                new IBEString() {
                    public String runSetUserPassword() throws Exception {
                        PasswordManager passwordManager = PasswordManager.getInstance();
                        PasswordManager.SET_PASSWORD_STATUS status = passwordManager.setUserPassword(newPassword);
                        return status.toString();
                    }

                    @Override
                    public Object executeInBackground() throws Exception {
                        return runSetUserPassword();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<String> data) {
                        if (callback == null) {
                            return; // nothing to do with an empty callback
                        }

                        if (data != null && data.getError() != null) {
                            callback.onFailure(data.getError());
                            return;
                        }

                        if (PasswordManager.SET_PASSWORD_STATUS.valueOf(data.getBody()).equals(PasswordManager.SET_PASSWORD_STATUS.Completed)) {
                            Response<String> output = new Response<>();
                            output.setBody("OK");
                            callback.onSuccess(output);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the previously set security password. The method is asynchronous and publishes the response on the given callback
     * Removing the password will not work if the user has already added one or more providers.
     * See canRemovePassword method in PasswordBridge class.
     *
     * @param password the current user password
     */
    public void removeUserPassword( final String password, final PasswordCallback callback) {
        if (!BasicChecks.checkNotEmpty(callback, new String[]{password})){
            return;
        }
        if (!checkInitializationAsync(callback)) return;

        BluePostBoxTask task = new BluePostBoxTask("action_change_user_password",
                new IBackgroundExecutor() {
                    @Override
                    public Object executeInBackground() throws Exception {

                        // Removal is refused while any provider exists. The error thrown here is
                        // expected to come back as the response error and reach onFailure.
                        if (ProviderRepository.getRepository().hasProviders()) {
                            throw BluePostBoxError.removePasswordNotAllowed();
                        }
                        LocalPasswordManager.getOrCreateInstance().unlock(password);
                        return null;
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse data) {
                        if (callback == null) {
                            return; // nothing to do with an empty callback
                        }

                        if (data != null && data.getError() != null) {
                            callback.onFailure(data.getError());
                            return;
                        }

                        Response<String> output = new Response<>();
                        output.setBody("User password removed successfully");
                        callback.onSuccess(output);
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }



    /**
     * Check if the password was previously set
     *
     * @return TRUE if password already exists
     */
    public boolean isPasswordSet() throws BluePostBoxError {
        checkSDKInitialization();
        return CryptoManager.getInstance().isInitialized();
    }

    /**
     * Deletes the userPassword from device
     */
    public void clearPasswordHash() throws BluePostBoxError {
        checkSDKInitialization();
        CryptoManager.getInstance().clear();
        // The crypto state is always cleared first. The stored hash is deleted only when
        // registration has neither completed nor recorded any status.
        boolean isSafeToDeletePasswordHash = !RegistrationStatusDao.getInstance().hasCompleted() && !RegistrationStatusDao.getInstance().hasAnyStatus();
        if (isSafeToDeletePasswordHash) {
            SecuritySettingsRepositoryHelper.deletePasswordHash();
        }
    }

    /**
     * Unlocks with the user password and performs migration if needed.
     *
     * @param securityPassword The password set by the user in the application
     */
    public void login(String securityPassword, PasswordCallback callback) {
        if (!RegistrationChecks.checkNotEmpty(callback, new String[]{securityPassword})){
            return;
        }

        if (!checkInitializationAsync(callback)) {
            return;
        }

        try {
            // Unlocking runs on the caller's thread, not in a task. onSuccess fires right after
            // it, before unprocessed messages, migration start and manager refresh.
            CryptoManager.getInstance().importKey(securityPassword);
            if (callback != null) {
                Response<String> response = new Response<>();
                response.setBody("Login successful!");
                callback.onSuccess(response);
            }
            UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
            // startMigration returns early when the stored step is past waiting or a migration
            // task is registered, so repeated logins start at most one migration task.
            MigrationBridge.getInstance().startMigration();

            SdkSetupBridge.getInstance().refreshManagers();
        } catch (BluePostBoxError e) {
            LoggingUtil.error(LOG_TAG, "Exception: " + e.getMessage());
            if (callback != null) {
                callback.onFailure(e);
            }
        }

    }


    /**
     * Check if the password can be removed. The removal of password should
     * have no effect if the user has already added one or more providers.
     * @return TRUE if password can be removed, otherwise FALSE
     */
    public boolean canRemovePassword() {
        // Matches the provider check in removeUserPassword, so the result turns false as soon as a
        // provider is added.
        return  !ProviderRepository.getRepository().hasProviders();
    }

    /**
     * It checks if the security password is required
     * @return True if the security password is required
     */
    public boolean isPasswordRequired() {
        // Uses the same detection as checkPasswordRequired; any error other than
        // securityPasswordRequiredError yields false.
        try {
            AppDataBridge.getInstance().getSecurityToken();

        } catch (BluePostBoxError error) {
            if (error.equals(BluePostBoxError.securityPasswordRequiredError())) {
                return true;
            }
        }
        return false;
    }

    private static class InstanceHolder {
        private static final PasswordBridge INSTANCE = new PasswordBridge();
    }

}
