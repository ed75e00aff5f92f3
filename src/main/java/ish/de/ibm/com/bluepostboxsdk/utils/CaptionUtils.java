/*
 * Walks a caption list in place, either decrypting each caption text with a session key or
 * stamping each caption with its owning additional-info id and a type. Both methods ignore a null
 * list.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import java.util.List;

public class CaptionUtils {

    public static void decryptCaptions(List<Caption> captions, byte[] sessionKey) {
        if (captions != null) {
            for (Caption caption : captions) {
                caption.setCaption(CryptoManager.getInstance().decryptToString(sessionKey, caption.getCaption()));
            }
        }
    }

    public static void prepareCaptions(long additionalInfoId, String type, List<Caption> captions) {
        if (captions != null) {
            for (Caption caption : captions) {
                // The long id is cast to int, so values outside the int range wrap instead of
                // failing.
                caption.setAdditionalInfoID((int) additionalInfoId);
                caption.setType(type);
            }
        }
    }
}
