package ish.de.ibm.com.bluepostboxsdk.client.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;

import java.util.List;

/**
 * This callback is used to transfer a list of registered users.
 */
public interface RegisteredUsersCallback extends BaseBluePostBoxCallback<List<String>> {
}
