/*
 * Background executor type bound to the nested ServerDataListProcessingResponse type of
 * BoServerDataListResponse; it adds no members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoServerDataListResponse;

public interface IBEServerDataListResponse extends IBackgroundExecutor<BoServerDataListResponse.ServerDataListProcessingResponse> {
}
