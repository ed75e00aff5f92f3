/*
 * How a value joins the ones before it in its group.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public enum QueryLogicalOperatorType
{
	OR, AND
}
