/*
 * Carries a background task's outcome: a body from the executor or an error from a caught
 * exception, both null until set.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.task;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

public class BluePostBoxTaskResponse<T> {
    private T body = null;
    private BluePostBoxError error = null;

    public T getBody() {
        return body;
    }

    public BluePostBoxError getError() {
        return error;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setError(BluePostBoxError error) {
        this.error = error;
    }
}
