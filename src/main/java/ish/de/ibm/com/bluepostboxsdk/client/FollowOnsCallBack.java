/*
 * Callback whose onSuccess Response body is a list of FollowOn objects; errors reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;
import java.util.List;

public interface FollowOnsCallBack extends BaseBluePostBoxCallback<List<FollowOn>> {
}
