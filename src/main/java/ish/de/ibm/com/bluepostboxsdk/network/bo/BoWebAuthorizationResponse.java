package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer to a web authorization request; only its return code and message are read.
 */
public class BoWebAuthorizationResponse extends BoBaseResponse implements Serializable {

    @SerializedName("correlationID")
    private String correlationID;
}
