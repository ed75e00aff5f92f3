/*
 * Background executor type bound to a map from String keys to InsurancePolicy values; it adds no
 * members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies.InsurancePolicy;
import java.util.Map;

public interface IBEInsurancePoliciesMap extends IBackgroundExecutor<Map<String, InsurancePolicy>> {
}
