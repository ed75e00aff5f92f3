/*
 * Boolean value group whose first entry always uses EQUALS_IGNORE_CASE; true is stored as "true".
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public class BooleanExpressionValues extends AbstractExpressionValues<Boolean>
{
    public BooleanExpressionValues(Boolean value)
    {
        super(QueryOperatorType.EQUALS_IGNORE_CASE, value);
    }

    @Override
    public AdditionalInfoExpressionValueType getValueType()
    {
        return AdditionalInfoExpressionValueType.BOOLEAN;
    }

    @Override
    String valueToString(Boolean value)
    {
        // A null Boolean resolves to String.valueOf(Object) and becomes the text "null".
        return String.valueOf(value);
    }
}
