/*
 * Background executor type bound to a map from String keys to Person values; it adds no members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import java.util.Map;

public interface IBEPersons extends IBackgroundExecutor<Map<String, Person>> {
}
