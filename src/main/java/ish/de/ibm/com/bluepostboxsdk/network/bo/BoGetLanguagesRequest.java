/*
 * Adds no fields, so only the base request parameters are sent.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

public class BoGetLanguagesRequest extends BoBaseRequestParams {
}
