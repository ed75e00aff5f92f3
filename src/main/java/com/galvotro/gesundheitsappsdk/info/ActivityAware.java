package com.galvotro.gesundheitsappsdk.info;

import android.app.Activity;

/**
 * Implemented by an {@link InfoProvider} that needs the activity; it is injected on registration.
 */
public interface ActivityAware {

    void injectActivity(Activity activity);
}
