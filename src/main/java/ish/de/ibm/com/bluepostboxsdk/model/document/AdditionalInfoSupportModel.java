/*
 * Builds an AdditionalInfo and its values from a CustomAdditionalInfo, copying key, values,
 * importance, flags and index, then taking the context, provider and client from a Message.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class AdditionalInfoSupportModel {

    /**
     * The result always gets context type 8 and the BPB view selector, so isInBpbMessageContext
     * and belongsToMessage(message.getMessageID()) hold for it; no root ID is set.
     */
    public static AdditionalInfo convertFromCustomAdditionalInfo(CustomAdditionalInfo customAdditionalInfo, Message message) {
        AdditionalInfo additionalInfo = new AdditionalInfo();
        additionalInfo.setKey(customAdditionalInfo.getKey());
        for (CustomAdditionalInfoValue value : customAdditionalInfo.getValues()) {
            additionalInfo.getValues().add(convertFromCustomAdditionalInfoValue(value));
        }
        additionalInfo.setImportance(customAdditionalInfo.getImportance());
        additionalInfo.setEditable(customAdditionalInfo.isEditable());
        // The encrypted flag comes from shouldBeStoredEncrypted rather than a plain getter.
        additionalInfo.setEncrypted(customAdditionalInfo.shouldBeStoredEncrypted());
        additionalInfo.setIndex(customAdditionalInfo.getIndex());

        additionalInfo.setContextID(message.getMessageID());
        additionalInfo.setContextType(8);
        additionalInfo.setProviderID(message.getProviderID());
        additionalInfo.setClientID(message.getClientID());
        additionalInfo.setViewSelector(ViewSelector.BPB.getValue());
        return additionalInfo;
    }

    /**
     * Copies only value and format type, leaving unit and row number at their defaults.
     */
    public static AdditionalInfoValue convertFromCustomAdditionalInfoValue(CustomAdditionalInfoValue value){
        AdditionalInfoValue additionalInfoValue = new AdditionalInfoValue();
        additionalInfoValue.setValue(value.getValue());
        additionalInfoValue.setFormatType(value.getFormatType());
        return additionalInfoValue;
    }
}
