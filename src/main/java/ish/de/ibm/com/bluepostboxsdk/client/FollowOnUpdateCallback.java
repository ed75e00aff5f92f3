package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;

/**
 * callback used to retrieve an updated FollowOn object
 */
public interface FollowOnUpdateCallback extends BaseBluePostBoxCallback<FollowOn> {
}
