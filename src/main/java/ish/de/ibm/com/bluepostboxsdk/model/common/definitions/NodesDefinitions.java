/*
 * A typed list of NodeDefinition with no members of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

public class NodesDefinitions extends BaseDefinitions<NodeDefinition> {

}
