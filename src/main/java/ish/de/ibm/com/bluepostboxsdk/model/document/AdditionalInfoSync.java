/*
 * Pairs an AdditionalInfo with a Message so both can be passed around as one unit.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

public class AdditionalInfoSync {

    private AdditionalInfo additionalInfo;
    private Message message;

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public Message getMessage() {
        return message;
    }

    public void setAdditionalInfo(AdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
