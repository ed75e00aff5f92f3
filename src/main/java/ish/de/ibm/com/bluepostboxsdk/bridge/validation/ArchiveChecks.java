package ish.de.ibm.com.bluepostboxsdk.bridge.validation;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;

import java.util.List;

/**
 * Class to check archive related values not being empty or null
 * <p/>
 */
public class ArchiveChecks extends ParameterChecks {

    /**
     * Check the given parameters value when not empty
     * <p/>
     *
     * @param messages
     *         list of messages to archive
     * @param generalInfoCallback
     *         to return the error
     * @return status of the check, true if all parameters valid
     */
    public static boolean checkArchiveListNotEmpty(BaseBluePostBoxCallback generalInfoCallback,
                                                   List<MessageToArchive> messages) {
        // Null and empty lists get the same error. The entries themselves are not checked.
        if (messages == null || messages.size() == 0) {
            // The callback is optional; false is returned either way.
            if (generalInfoCallback != null) generalInfoCallback.onFailure(BluePostBoxError
                                                                                   .nullOrEmptyParameterError());
            return false;
        }

        return true;
    }
}
