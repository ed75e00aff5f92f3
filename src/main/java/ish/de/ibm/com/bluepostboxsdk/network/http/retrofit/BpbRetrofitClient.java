package ish.de.ibm.com.bluepostboxsdk.network.http.retrofit;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the REST calls (token, auth code, subReady) on the SDK's base
 * request URL, with JSON bodies through Gson.
 */
public final class BpbRetrofitClient {
    public static final BpbRetrofitClient INSTANCE = new BpbRetrofitClient();

    private BpbRetrofitClient() {
    }

    public <T> T getClient(Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BpbConfig.getBaseRequestUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
