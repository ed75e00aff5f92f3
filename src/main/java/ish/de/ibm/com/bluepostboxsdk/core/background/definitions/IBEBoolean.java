/*
 * Background executor type bound to a Boolean result, adding no members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;

public interface IBEBoolean extends IBackgroundExecutor<Boolean> {
}
