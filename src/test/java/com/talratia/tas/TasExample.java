package com.talratia.tas;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The README's example of the TAS library wrapper, run under Robolectric for an app context:
 * {@code mvn -q test -Dtest=TasExample}. It initialises TAS as an app would and prints the result,
 * then hands TasInitializeWithCallbacks a callback of the wrong type.
 */
@RunWith(RobolectricTestRunner.class)
public class TasExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        TAS_CLIENT_INFO clientInfo = new TAS_CLIENT_INFO("meinesi", "client-key", "example", "velrera");
        int result = atas.TasInitialize(app, clientInfo, 0);
        System.out.println("TasInitialize: " + result + (result == -2 ? " (failed loading the necessary libraries)" : ""));
        try {
            System.out.println("TasInitializeWithCallbacks: " + atas.TasInitializeWithCallbacks(app, clientInfo, 0,
                    Collections.singletonMap(atas.TAS_EXCEPTION_CALLBACK_KEY, "not a callback")));
        } catch (ClassCastException e) {
            System.out.println("TasInitializeWithCallbacks with a String as exception callback throws to the caller: " + e);
        }
    }
}
