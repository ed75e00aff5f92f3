/*
 * Builds error responses as ResponseWrapper objects of type ERROR with a message string. The
 * constructors turn an ISHError, an exception or both into that message and keep the exception for
 * getException; toJson drops any "exception" key from the output.
 */
package com.galvotro.gesundheitsappsdk;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import org.json.JSONObject;

public class PluginError extends ResponseWrapper {
    private static final int UNKNOWN_ERROR_CODE = 0;
    protected Exception exception;

    public PluginError(ISHError e) {
        this(e.toString());
    }

    public PluginError(Exception e) {
        this(getUnknownErrorMessage(e));
        this.exception = e;
    }

    public PluginError(ISHError ishError, Exception e) {
        this(ishError.toString());
        this.exception = e;
    }

    public PluginError(ISHError ishError, BluePostBoxError e) {
        // The message has the form "<error code> - <error message> (<ISHError text>)".
        this(e.getErrorCode()+" - " + e.getMessage() + " ("+ishError.toString()+")");
        this.exception = e;
    }

    public PluginError(String message) {
        super(MessageType.ERROR, message);
    }

    /**
     * Prefixes the text with the unknown code 0 and appends the library error code when there is
     * one, for example "0: An unknown error occurred (<code>)".
     */
    private static String getUnknownErrorMessage(Exception e) {
        if(e instanceof BluePostBoxError) {
            BluePostBoxError bluePostBoxError = (BluePostBoxError) e;
            return UNKNOWN_ERROR_CODE + ": An unknown error occurred (" + bluePostBoxError.getErrorCode() + ")";
        } else {
            return UNKNOWN_ERROR_CODE + ": An unknown error occurred";
        }
    }

    Exception getException() {
        return exception;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        object.remove("exception");
        return object;
    }
}
