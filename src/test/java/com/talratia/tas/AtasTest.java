/*
 * Each test calls one atas initialisation entry point and asserts its integer result or thrown
 * exception. All tests share the Robolectric application as context and one client info.
 */
package com.talratia.tas;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talratia.taz.res.TazStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

/** The argument checks and result codes of initialisation that run without the native library. */
@RunWith(RobolectricTestRunner.class)
public class AtasTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final TAS_CLIENT_INFO clientInfo = new TAS_CLIENT_INFO("client", "key", "comment", "vendor");

    @Test
    public void missingArgumentsGiveMinus3() {
        assertEquals(-3, atas.TasInitialize(null, clientInfo, 0));
        assertEquals(-3, atas.TasInitializeWithCallback(context, null, 0, null));
    }

    @Test
    public void unsupportedAbiGivesMinus10() {
        // When the ABI from TazStrings.arch_mips64 is the only supported one, initialisation
        // returns -10.
        ShadowBuild.setSupportedAbis(new String[] {TazStrings.arch_mips64.get()});
        assertEquals(-10, atas.TasInitialize(context, clientInfo, 0));
    }

    @Test
    public void failedLibraryLoadGivesMinus2() {
        // With 8 instead of 0 as the last argument, the call returns -2.
        assertEquals(-2, atas.TasInitialize(context, clientInfo, 8));
    }

    @Test(expected = ClassCastException.class)
    public void wrongTypedCallbackReachesTheCaller() {
        // A String stored under the exception callback key is not caught inside the call, so the
        // ClassCastException reaches the test.
        atas.TasInitializeWithCallbacks(context, clientInfo, 0,
                Collections.singletonMap(atas.TAS_EXCEPTION_CALLBACK_KEY, "not a callback"));
    }
}
