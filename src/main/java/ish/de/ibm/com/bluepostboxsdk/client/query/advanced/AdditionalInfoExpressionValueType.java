/*
 * Tags which of the five expression value groups a list of values came from.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public enum AdditionalInfoExpressionValueType
{
    STRING, BOOLEAN, DATE, INTEGER, FLOAT;
}
