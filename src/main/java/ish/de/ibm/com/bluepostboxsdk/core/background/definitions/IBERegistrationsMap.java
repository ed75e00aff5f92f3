/*
 * Background executor type bound to a map from Integer keys to Registration values; it adds no
 * members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import java.util.Map;

public interface IBERegistrationsMap extends IBackgroundExecutor<Map<Integer, Registration>> {
}
