/*
 * Declares the callback that receives a task response whose payload is a list of Language objects.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.Language;

import java.util.List;

public interface ILanguagesResponseReceived {
    void onLanguagesListReceived(BluePostBoxTaskResponse<List<Language>> taskResponse);
}
