/*
 * Comparison applied to one value; two of the variants ignore letter case.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public enum QueryOperatorType
{
    EQUALS_IGNORE_CASE, 
    CONTAINS_IGNORE_CASE,
    GREATER_THAN,
    LOWER_THAN,
    EQUALS;
}
