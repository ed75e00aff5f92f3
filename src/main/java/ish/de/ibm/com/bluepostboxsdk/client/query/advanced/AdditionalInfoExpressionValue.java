/*
 * Triple of how a value joins the ones before it (AND or OR), the comparison operator and the
 * value already converted to a string. There are no setters, so all three stay as constructed.
 * AbstractExpressionValues creates one per appended value.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public class AdditionalInfoExpressionValue implements IAdditionalInfoExpressionValue
{
    private QueryLogicalOperatorType logicalOperatorType;

    private QueryOperatorType operatorType;

    /**
     * Holds the string produced by the group's valueToString, for example "2.5" for a Float.
     */
    private String value;

    public AdditionalInfoExpressionValue(QueryLogicalOperatorType logicalOperatorType, QueryOperatorType operatorType, String value)
    {
        this.logicalOperatorType = logicalOperatorType;
        this.operatorType = operatorType;
        this.value = value;
    }

    @Override
    public QueryLogicalOperatorType getLogicalOperatorType()
    {
        return this.logicalOperatorType;
    }

    @Override
    public QueryOperatorType getOperatorType()
    {
        return this.operatorType;
    }

    @Override
    public String getValue()
    {
        return this.value;
    }
}
