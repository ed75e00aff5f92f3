/*
 * Callback whose onSuccess Response body is a list of RegistrationStatus entries; errors reach
 * onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import java.util.List;

public interface RegistrationStatusCallback extends BaseBluePostBoxCallback<List<RegistrationStatus>> {
}
