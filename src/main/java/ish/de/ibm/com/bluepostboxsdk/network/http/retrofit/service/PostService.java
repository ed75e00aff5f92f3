package ish.de.ibm.com.bluepostboxsdk.network.http.retrofit.service;

import org.json.JSONObject;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP POST of a JSON body; returns the response body text.
 */
public final class PostService {
    private static final String TAG = PostService.class.getSimpleName();
    public static final PostService INSTANCE = new PostService();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();

    private PostService() {
    }

    /**
     * The response body, or null when the request fails or the server answers with an error status.
     */
    public String post(String url, JSONObject body) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            LoggingUtil.error(TAG, ".post() failed: " + e.getMessage());
            return null;
        }
    }
}
