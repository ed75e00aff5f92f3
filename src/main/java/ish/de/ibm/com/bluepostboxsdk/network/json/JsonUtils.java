/*
 * Copies every key of an Android Bundle into a new JSONObject.
 */
package ish.de.ibm.com.bluepostboxsdk.network.json;

import android.os.Bundle;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        // The bundle must not be null, since keySet is called on it directly.
        Set<String> keys = bundle.keySet();

        //we have to iterate over the set and build the json manually
        for (String key : keys) {
            try {
                // A value that JSONObject.put rejects is logged and skipped instead of stopping
                // the loop, and a null value also leaves its key out, so the result can hold fewer
                // keys than the bundle.
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
                LoggingUtil.error(TAG, "Exception occured when converting bundle to json " + e.getMessage());
            }
        }

        return json;
    }

}
