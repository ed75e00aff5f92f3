package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Archive data request.
 */
public class BoArchiveDataRequest extends BoBaseRequestParams {

    // region Variables

    @SerializedName("correlationID")
    private String correlationID;

    /**
     * A primitive int, so it is sent as 0 when setPushType is never called.
     */
    @SerializedName("pushType")
    private int pushType;

    /**
     * The field is named archiveData but serialized as "archiveList". It is created up front, so
     * addArchiveData never hits null and an empty request sends [].
     */
    @SerializedName("archiveList")
    private List<BoArchiveData> archiveData = new ArrayList<>();

    //endregion

    //region public methods

    /**
     * This method will add the singular request into the list of archive requests.
     * @param currentArchiveData value of currentArchiveData
     */
    public void addArchiveData (BoArchiveData currentArchiveData) {
        archiveData.add(currentArchiveData);
    }

    //endregion

    //region Getters

    /**
     * @return archiveData the value of archiveData value of message
     */
    public List<BoArchiveData> getArchiveData() {
        // Returns the live list, so changes made through it alter the request.
        return archiveData;
    }

    /**
     * @return correlationID the value of correlationID value of message
     */
    public String getCorrelationID() {
        return correlationID;
    }

    //endregion

    //region Setters

    /**
     * @param correlationID the value of correlationID value of message
     */
    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    /**
     * @param pushType the value of pushType value of message
     */
    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    //endregion
}
