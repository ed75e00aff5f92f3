/*
 * String value group; values pass through unchanged, so a null string stays null instead of
 * becoming "null" as in the numeric groups.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public class StringExpressionValues extends AbstractExpressionValues<String>
{
    public StringExpressionValues(QueryOperatorType operatorType, String value)
    {
        super(operatorType, value);
    }

    @Override
    public AdditionalInfoExpressionValueType getValueType()
    {
        return AdditionalInfoExpressionValueType.STRING;
    }

    @Override
    String valueToString(String value)
    {
        return value;
    }
}
