/*
 * A typed list of AttachmentDefinition with no members of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

public class AttachmentsDefinitions extends BaseDefinitions<AttachmentDefinition> {

}
