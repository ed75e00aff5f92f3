/*
 * Gathers diagnostic key/value pairs from pluggable providers through one shared manager.
 * initInstance must run before getInstance, which otherwise throws IllegalStateException.
 * Registered provider classes are instantiated reflectively, given the stored activity when they
 * are ActivityAware, and kept in a set; collectInformation then queries each one and returns the
 * pairs sorted by key.
 */
package com.galvotro.gesundheitsappsdk.info;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects information from all registered {@link InfoProvider} as key value pairs sorted by key.
 */
public class InfoManager {

    private static final String TAG = InfoManager.class.getSimpleName();

    private static final String INFORMATION_KEY = "%s.%s";

    private static final String INFORMATION_EXCEPTION = "<%s>";

    private static final String INFORMATION_EMPTY = "-";

    private static InfoManager INSTANCE;

    /**
     * Each call replaces the shared instance, so providers registered on an earlier instance are
     * dropped.
     */
    public static void initInstance(Activity activity) {
        INSTANCE = new InfoManager(activity);
    }

    public static InfoManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException(TAG + " needs to be initialized using initInstance");
        }
        return INSTANCE;
    }

    private Activity activity;

    private Set<InfoProvider> infoProviders = new HashSet<>();

    private InfoManager(Activity activity) {
        this.activity = activity;
    }

    public void registerInformationProviders(Class<? extends InfoProvider>... infoProviderClasses) {
        for (Class<? extends InfoProvider> infoProviderClass : infoProviderClasses) {
            registerInformationProvider(infoProviderClass);
        }
    }

    private void registerInformationProvider(Class<? extends InfoProvider> infoProviderClass) {
        InfoProvider infoProviders;
        try {
            // newInstance needs an accessible no-argument constructor; when instantiation fails
            // the class is logged and skipped, and the remaining classes still register.
            infoProviders = infoProviderClass.newInstance();
        } catch (InstantiationException | IllegalAccessException ignored) {
            Log.e(TAG, "provider " + infoProviderClass.getSimpleName() + " could not be registered");
            return;
        }
        if (infoProviders instanceof ActivityAware) {
            ((ActivityAware) infoProviders).injectActivity(activity);
        }
        // The this. prefix is needed because the local variable has the same name as the field.
        this.infoProviders.add(infoProviders);
    }

    public List<KeyValue> collectInformation() {
        List<KeyValue> information = new ArrayList<>();

        for (InfoProvider provider : infoProviders) {
            // A REGISTRATION provider with key clientId yields the key registration.clientId.
            String key = String.format(INFORMATION_KEY, provider.getCategory().getKey(), provider.getKey());
            String value;
            try {
                value = provider.provideInformation();
                // Null and empty values both show as -.
                if (value == null || "".equals(value)) {
                    value = INFORMATION_EMPTY;
                }
            } catch (Exception e) {
                // An exception from a provider becomes its message in angle brackets, so one
                // failing provider does not stop the rest; a null message gives <null>.
                value = String.format(INFORMATION_EXCEPTION, e.getMessage());
            }
            information.add(new KeyValue(key, value));
        }

        // Sorting is needed because the set's iteration order is unspecified.
        Collections.sort(information, (lhs, rhs) -> lhs.getKey().compareTo(rhs.getKey()));
        return information;
    }
}
