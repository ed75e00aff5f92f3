/*
 * Pairs a key with one group of typed expression values. The five constructors differ only in the
 * group class they accept. This limits callers to the Boolean, Date, Float, Integer and String
 * groups, while each group is stored under the common interface. The stored group's getValueType
 * tells readers which kind it is.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public class AdditionalInfoExpression implements IAdditionalInfoExpression
{
    private String key;

    private IAdditionalInfoExpressionValues expressionValues;

    public AdditionalInfoExpression(String key, BooleanExpressionValues expressionValues)
    {
        this.key = key;
        this.expressionValues = expressionValues;
    }

    public AdditionalInfoExpression(String key, DateExpressionValues expressionValues)
    {
        this.key = key;
        this.expressionValues = expressionValues;
    }

    public AdditionalInfoExpression(String key, FloatExpressionValues expressionValues)
    {
        this.key = key;
        this.expressionValues = expressionValues;
    }

    public AdditionalInfoExpression(String key, IntegerExpressionValues expressionValues)
    {
        this.key = key;
        this.expressionValues = expressionValues;
    }

    public AdditionalInfoExpression(String key, StringExpressionValues expressionValues)
    {
        this.key = key;
        this.expressionValues = expressionValues;
    }

    /**
     * Returns the same group object passed in, so values appended to it later with AND or OR still
     * show here.
     */
    @Override
    public IAdditionalInfoExpressionValues getExpressionValues()
    {
        return this.expressionValues;
    }

    @Override
    public String getKey()
    {
        return this.key;
    }
}
