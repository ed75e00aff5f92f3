// Stand-in for the capture SDK's application hook (de.valvono): the host hands over its context.
package de.valvono.app;

import android.content.Context;

public interface DSApplicationInterface {
    void onCreate(Context context);
}
