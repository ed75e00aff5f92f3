package ish.de.ibm.com.bluepostboxsdk.client.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies.InsurancePolicy;

import java.util.Map;

/**
 * This callback is used to transfer a Map with insurance policies which have been received from the backend.
 */
public interface InsurancePolicyCallback extends BaseBluePostBoxCallback<Map<String, InsurancePolicy>> {
}
