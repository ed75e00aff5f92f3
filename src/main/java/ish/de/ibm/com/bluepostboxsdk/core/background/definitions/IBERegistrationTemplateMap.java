/*
 * Background executor type bound to a map from Integer keys to RegistrationTemplate values; it
 * adds no members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;
import java.util.Map;

public interface IBERegistrationTemplateMap extends IBackgroundExecutor<Map<Integer, RegistrationTemplate>> {
}
