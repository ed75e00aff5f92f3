package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

/**
 * Typed list of MessageDefinition entries; no behaviour of its own.
 */
public class MessagesDefinitions extends BaseDefinitions<MessageDefinition> {

}
