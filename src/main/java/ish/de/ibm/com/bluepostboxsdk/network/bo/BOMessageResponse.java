package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response holding a list of messages and the correlation ID. Gson fills both through the
 * SerializedName keys.
 */
public class BOMessageResponse extends BoBaseResponse {

    //region Variables

    @SerializedName("messageList")
    private List<String> messageList;

    @SerializedName("correlationID")
    private String correlationID;

    //endregion

    //region Getters

    /**
     * @return the messageList value of message
     */
    public List<String> getMessageList() {
        return messageList;
    }

    /**
     * @return correlationID value of message
     */
    public String getCorrelationID() {
        return correlationID;
    }

    //endregion
}
