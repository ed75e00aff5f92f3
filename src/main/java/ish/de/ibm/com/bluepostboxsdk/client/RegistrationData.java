package ish.de.ibm.com.bluepostboxsdk.client;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The key/value pairs a user enters for a registration, in the order they were added.
 */
public class RegistrationData {
    private final List<Pair<String, String>> data = new ArrayList<>();

    public void addItem(String key, String value) {
        data.add(new Pair<>(key, value));
    }

    public List<Pair<String, String>> getData() {
        return data;
    }
}
