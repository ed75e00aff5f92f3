/*
 * Float value group; each value is stored via String.valueOf, so 2.5f becomes "2.5".
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public class FloatExpressionValues extends AbstractExpressionValues<Float>
{
    public FloatExpressionValues(QueryOperatorType operatorType, Float value)
    {
        super(operatorType, value);
    }

    @Override
    public AdditionalInfoExpressionValueType getValueType()
    {
        return AdditionalInfoExpressionValueType.FLOAT;
    }

    @Override
    String valueToString(Float value)
    {
        // A null Float resolves to String.valueOf(Object) and is stored as the text "null".
        return String.valueOf(value);
    }

}
