// Stand-in for the capture SDK's toast helper (de.valvono): shows the toast on the main thread from any thread.
package de.valvono.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.valvono.DSInstanceManager;

public final class DSToastHelper {
    private DSToastHelper() {
    }

    public static void showToast(String text, int duration) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(DSInstanceManager.getDsManager().getContext(), text, duration).show());
    }
}
