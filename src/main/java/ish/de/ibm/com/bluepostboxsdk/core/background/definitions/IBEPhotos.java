/*
 * Background executor type bound to a list of Photo objects; it declares no members of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import java.util.List;

public interface IBEPhotos extends IBackgroundExecutor<List<Photo>> {
}
