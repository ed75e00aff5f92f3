/*
 * Background executor type bound to a list of Integer values, adding no members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import java.util.List;

public interface IBEIntegers extends IBackgroundExecutor<List<Integer>> {
}
