/*
 * Exposes setting and changing the local password through a lazily created singleton. Each call
 * forwards to LocalPasswordManager and reports Completed once that call returns.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.LocalPasswordManager;

/**
 * Thin wrapper that delegates to LocalPasswordManager. It has no topic of its own.
 */
public class PasswordManager extends BaseRequest {

    private static PasswordManager instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static PasswordManager getInstance() {
        if (instance == null) {
            instance = new PasswordManager();
        }
        return instance;
    }

    /**
     * Exceptions from LocalPasswordManager propagate to the caller. A normal return always reports
     * Completed.
     */
    public SET_PASSWORD_STATUS changePassword(String oldP, String newP) {
        LocalPasswordManager.getOrCreateInstance().changePassword(oldP, newP);
        return SET_PASSWORD_STATUS.Completed;
    }

    @Override
    protected Topic getTopic() {
        return null;
    }

    public SET_PASSWORD_STATUS setUserPassword(String password) {
        LocalPasswordManager.getOrCreateInstance().setUserPassword(password);
        return SET_PASSWORD_STATUS.Completed;
    }
    /**
     * This class only ever returns Completed. Unknown and Pending are not produced here.
     */
    public enum SET_PASSWORD_STATUS {
        Unknown, Pending, Completed
    }
}
