/*
 * Walks the user password through its whole lifecycle via the public API: set, change, locking
 * after the crypto manager is destroyed, unlocking by login, removal and reset. At each step it
 * checks that a wrong or empty password is refused with the matching error. Every asynchronous
 * call goes through answered, which waits until the outcome holds a body or an error, and refusals
 * are compared by their error message. The finally block resets any password left set, so that
 * other tests on the shared SDK do not find their keys locked.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import org.junit.Test;

/** J8: the user password through the public API, on the registered SDK whose keys it wraps. */
public class PasswordApiTest extends BpbRig {
    private static final BluePostBoxSDK SDK = BluePostBoxSDK.getInstance();

    /** Runs a password call and returns its outcome once it has answered. */
    private static Outcome<String> answered(PasswordCall call) throws Exception {
        Outcome<String> outcome = new Outcome<>();
        call.run(outcome.callback(PasswordCallback.class));
        // Waits on either field, so a refusal ends the wait just as a success does.
        await("the password call", () -> outcome.body != null || outcome.error != null);
        return outcome;
    }

    private interface PasswordCall {
        void run(PasswordCallback callback);
    }

    private static void assertRefused(BluePostBoxError expected, Outcome<String> outcome) {
        // Compared by message, not by code. A missing error becomes null, which fails against the
        // expected message.
        assertEquals(expected.getMessage(), outcome.error == null ? null : outcome.error.getMessage());
    }

    /** Whether the SDK asks for the password, as the app learns it through the callback. */
    private static boolean asksForPassword() {
        // Index 0 records whether a password is required; index 1 records that any answer came at
        // all.
        boolean[] required = new boolean[2];
        SDK.isPasswordRequired(new PasswordRequiredCallBack() {
            @Override
            public void passwordIsNotRequired() {
                required[1] = true;
            }

            @Override
            public void passwordIsRequired(BluePostBoxError error) {
                required[0] = required[1] = true;
            }
        });
        // The callback must have answered before isPasswordRequired returns, and its answer must
        // agree with the synchronous query.
        assertTrue(required[1]);
        assertEquals(required[0], SDK.isPasswordRequiredSynchronous());
        return required[0];
    }

    @Test
    public void setsChangesLocksUnlocksAndRemovesThePassword() throws Exception {
        register();
        assertFalse(SDK.isUserPasswordSet());
        assertTrue(SDK.isRemovePasswordAllowed());
        try {
            // An empty password is refused as an empty parameter.
            assertRefused(BluePostBoxError.nullOrEmptyParameterError(), answered(callback -> SDK.setUserPassword("", callback)));
            assertEquals("OK", answered(callback -> SDK.setUserPassword("alt-1234", callback)).body);
            assertTrue(SDK.isUserPasswordSet());
            // Setting a password while one exists is refused; an existing password has to be
            // changed instead.
            assertRefused(BluePostBoxError.securityUserPasswordAlreadySetError(), answered(callback -> SDK.setUserPassword("x", callback)));
            assertRefused(BluePostBoxError.securityPasswordMismatchError(),
                    answered(callback -> SDK.changeUserPassword("falsch", "neu-5678", callback)));
            assertEquals("OK", answered(callback -> SDK.changeUserPassword("alt-1234", "neu-5678", callback)).body);

            // the app starts again: its keys stay locked until the password is given
            CryptoManager.getInstance().destroy();
            assertTrue(asksForPassword());
            // After the destroy, the old password no longer unlocks the keys, and the SDK keeps
            // asking for a password.
            assertRefused(BluePostBoxError.securityPasswordMismatchError(), answered(callback -> SDK.setPasswordForLogin("alt-1234", callback)));
            assertTrue(asksForPassword());
            assertEquals("Login successful!", answered(callback -> SDK.setPasswordForLogin("neu-5678", callback)).body);
            assertFalse(asksForPassword());

            assertRefused(BluePostBoxError.securityPasswordMismatchError(), answered(callback -> SDK.removeUserPassword("alt-1234", callback)));
            assertEquals("User password removed successfully", answered(callback -> SDK.removeUserPassword("neu-5678", callback)).body);
            assertFalse(SDK.isUserPasswordSet());

            assertEquals("OK", answered(callback -> SDK.setUserPassword("dritt-9012", callback)).body);
            // Reset clears the password without needing it, unlike removeUserPassword.
            SDK.resetUserPassword();
            assertFalse(SDK.isUserPasswordSet());
            assertFalse(asksForPassword());
            // the keys under the password are the same: a new message is still opened
            pushed("Nach dem Passwort");
        } finally {
            // Reset only when a password is still set, so a passing run ends with nothing left to
            // undo.
            if (SDK.isUserPasswordSet()) {
                SDK.resetUserPassword();
            }
        }
    }
}
