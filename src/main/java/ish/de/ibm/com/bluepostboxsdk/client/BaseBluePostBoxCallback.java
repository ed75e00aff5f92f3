package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Base of the SDK's callbacks: a call ends either with a response body or with an error.
 */
public interface BaseBluePostBoxCallback<T> {
    void onSuccess(Response<T> response);

    void onFailure(BluePostBoxError error);
}
