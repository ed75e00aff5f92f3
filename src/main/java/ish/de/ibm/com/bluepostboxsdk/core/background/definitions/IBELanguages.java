/*
 * Background executor type bound to a list of Language objects; it declares no members of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import java.util.List;

public interface IBELanguages extends IBackgroundExecutor<List<Language>> {
}
