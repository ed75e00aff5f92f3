/*
 * A typed list of AdditionalInfoDefinition with no members of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

public class AdditionalInfosDefinitions extends BaseDefinitions<AdditionalInfoDefinition> {

}
