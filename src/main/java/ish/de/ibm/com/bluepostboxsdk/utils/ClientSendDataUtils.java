/*
 * Encrypts outgoing document data in place with a session key through
 * CryptoManager.encryptBytesWithKey. It covers additional-info values, units and captions,
 * attachment content, title and content type, and message subject, long description and icon type.
 * Each method returns the same object or list it was given, already mutated. AdditionalInfoUtils
 * reverses the additional-info part once the encrypted flag set here is present.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ClientSendDataUtils {

    public static final String TAG = ClientSendDataUtils.class.getSimpleName();

    /**
     * Values come from the list when it is non-empty; otherwise a new list is built from the
     * values map. Because that list is stored back at the end, the map entries become the record's
     * values list.
     */
    public static AdditionalInfo encryptAdditionalInfo(byte[] sessionKey, AdditionalInfo additionalInfo) {

        List<AdditionalInfoValue> additionalInfoValueList;

        if (!CollectionUtils.isNullOrEmpty(additionalInfo.getValues())) {
            additionalInfoValueList = additionalInfo.getValues();
        } else {
            additionalInfoValueList = new ArrayList<>(additionalInfo.getValuesMap().values());
        }

        for (AdditionalInfoValue info : additionalInfoValueList) {

            // A null value is logged and left unencrypted along with its unit, and the loop
            // continues.
            if (info.getValue() == null) {
                LoggingUtil.error(TAG, ".encryptAdditionalInfoFields value of the additional info was null; key of the additional info: " + additionalInfo.getKey() + ";skipping it at the encryption");

            } else {
                // getBytes() without an argument encodes with the platform default charset.
                String encryptedValue = CryptoManager.getInstance().encryptBytesWithKey(sessionKey, info.getValue().getBytes());
                info.setValue(encryptedValue);

                // An empty or null unit stays as it is.
                if (!StrUtils.isNullOrEmpty(info.getUnit())) {
                    String encryptedUnit = CryptoManager.getInstance().encryptBytesWithKey(sessionKey, info.getUnit().getBytes());
                    info.setUnit(encryptedUnit);
                }
            }
        }

        // Empty captions are kept unchanged; placeholder captions are not handled in this method.
        if (!CollectionUtils.isNullOrEmpty(additionalInfo.getCaptions())) {
            for (Caption caption : additionalInfo.getCaptions()) {
                if (StrUtils.isNullOrEmpty(caption.getCaption())) {
                    continue;
                }
                String enc = CryptoManager.getInstance().encryptBytesWithKey(sessionKey, caption.getCaption().getBytes());
                caption.setCaption(enc);
            }
        }

        additionalInfo.setValues(additionalInfoValueList);
        // Setting this flag is what makes AdditionalInfoUtils.decryptAdditionalInfoFieldsIfNeeded
        // decrypt the record later.
        additionalInfo.setEncrypted(true);

        return additionalInfo;
    }

    /**
     * A null or empty list is returned unchanged; otherwise each record is encrypted in place by
     * encryptAdditionalInfo.
     */
    public static List<AdditionalInfo> encryptAdditionalInfosFields(byte[] sessionKey, List<AdditionalInfo> additionalInfoList) {

        if (additionalInfoList != null && additionalInfoList.size() > 0) {
            for (AdditionalInfo additionalInfo : additionalInfoList) {
                ClientSendDataUtils.encryptAdditionalInfo(sessionKey, additionalInfo);
            }
        }

        return additionalInfoList;
    }

    /**
     * Null entries are skipped. Content, title and content type are replaced by their encrypted
     * strings, with text encoded as UTF-8 first.
     */
    public static List<Attachment> encryptAttachmentFields(byte[] sessionKey, List<Attachment> attachmentList) {

        if (!CollectionUtils.isNullOrEmpty(attachmentList)) {
            for (Attachment attachment : attachmentList) {

                if(attachment == null){
                    continue;
                }
                attachment.setContent(CryptoManager.getInstance().encryptBytesWithKey(sessionKey, attachment.getContentAsByte()));
                attachment.setTitle(CryptoManager.getInstance().encryptBytesWithKey(sessionKey, attachment.getTitle().getBytes(Charset.forName("UTF-8"))));
                attachment.setContentType(CryptoManager.getInstance().encryptBytesWithKey(sessionKey, attachment.getContentType().getBytes(Charset.forName("UTF-8"))));
                // The expiry date is set to null on every attachment that is processed.
                attachment.setExpiryDate(null);
            }
        }

        return attachmentList;
    }

    /**
     * A null message is returned as null. Otherwise the subject is always encrypted, while the
     * long description and icon type are encrypted only when non-empty, so empty ones keep their
     * value.
     */
    public static Message encryptMessageFields(byte[] sessionKey, Message message) {

        if (message != null) {
            message.setSubject(CryptoManager.getInstance().encryptBytesWithKey(sessionKey, message.getSubject().getBytes(Charset.forName("UTF-8"))));

            if (!StrUtils.isNullOrEmpty(message.getLongDescription())) {
                message.setLongDescription(CryptoManager.getInstance().encryptBytesWithKey(sessionKey, message.getLongDescription().getBytes(Charset.forName("UTF-8"))));
            }

            if (!StrUtils.isNullOrEmpty(message.getIconType())) {
                message.setIconType(CryptoManager.getInstance().encryptBytesWithKey(sessionKey, message.getIconType().getBytes(Charset.forName("UTF-8"))));
            }
        }

        return message;
    }
}
