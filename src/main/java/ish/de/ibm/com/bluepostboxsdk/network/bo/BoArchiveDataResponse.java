package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Archive data response.
 */
public class BoArchiveDataResponse extends BoBaseResponse implements Serializable {

    // region Variables

    @SerializedName("archivedDate")
    private String archivedDate;

    /**
     * archivedDate is kept as the raw string from the response and is not parsed.
     */
    @SerializedName("correlationID")
    private String correlationID;

    //endregion

    //region Getters

    /**
     * @return archivedDate the value of archivedDate value of message
     */
    public String getArchivedDate() {
        return archivedDate;
    }

    /**
     * getter for the corelationID
     *
     * @return the correct correlationID
     */
    public String getCorrelationID() {
        return correlationID;
    }


    //endregion
}
