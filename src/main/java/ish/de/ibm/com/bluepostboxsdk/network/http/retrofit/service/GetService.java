package ish.de.ibm.com.bluepostboxsdk.network.http.retrofit.service;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP GET of a text resource (a provider's public key, a language file).
 */
public final class GetService {
    private static final String TAG = GetService.class.getSimpleName();
    public static final GetService INSTANCE = new GetService();

    private final OkHttpClient client = new OkHttpClient();

    private GetService() {
    }

    /**
     * The response body, or null when the request fails or the server answers with an error status.
     */
    public String get(String url) {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            LoggingUtil.error(TAG, ".get() failed: " + e.getMessage());
            return null;
        }
    }
}
