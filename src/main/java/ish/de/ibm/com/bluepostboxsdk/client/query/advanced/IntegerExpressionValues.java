/*
 * Integer value group; String.valueOf turns 42 into "42", -7 into "-7" and a null Integer into the
 * text "null".
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public class IntegerExpressionValues extends AbstractExpressionValues<Integer>
{
    public IntegerExpressionValues(QueryOperatorType operatorType, Integer value)
    {
        super(operatorType, value);
    }

    @Override
    public AdditionalInfoExpressionValueType getValueType()
    {
        return AdditionalInfoExpressionValueType.INTEGER;
    }

    @Override
    String valueToString(Integer value)
    {
        return String.valueOf(value);
    }
}
