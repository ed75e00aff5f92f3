/*
 * Read-only view of one stored value: its joining operator, its comparison operator and its string
 * form.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

/**
 * Single instance of additional info
 * 
 */
public interface IAdditionalInfoExpressionValue
{
    public QueryLogicalOperatorType getLogicalOperatorType();

    public QueryOperatorType getOperatorType();

    public String getValue();
}
