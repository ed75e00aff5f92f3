package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * The result that a callback receives on success.
 */
public class Response<T> {
    private T body;

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
