/*
 * Subclasses fix the value type and its string conversion. AND and OR append to the same list and
 * return this for chaining.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed list of expression values; each value is stored in its string form.
 * The first value is always joined with AND.
 */
abstract class AbstractExpressionValues<T> implements IAdditionalInfoExpressionValues
{
    private List<IAdditionalInfoExpressionValue> values = new ArrayList<>();

    AbstractExpressionValues(QueryOperatorType operatorType, T value)
    {
        // valueToString runs here, inside the superclass constructor, before any subclass field is
        // initialised, so overrides must not read subclass state.
        this.values.add(new AdditionalInfoExpressionValue(QueryLogicalOperatorType.AND, operatorType, valueToString(value)));
    }

    /**
     * Example: new IntegerExpressionValues(GREATER_THAN, 3).OR(EQUALS, 0) holds (AND,
     * GREATER_THAN, "3") and then (OR, EQUALS, "0").
     */
    public AbstractExpressionValues AND(QueryOperatorType operatorType, T value)
    {
        this.values.add(new AdditionalInfoExpressionValue(QueryLogicalOperatorType.AND, operatorType, valueToString(value)));
        return this;
    }

    public AbstractExpressionValues OR(QueryOperatorType operatorType, T value)
    {
        this.values.add(new AdditionalInfoExpressionValue(QueryLogicalOperatorType.OR, operatorType, valueToString(value)));
        return this;
    }

    @Override
    public List<IAdditionalInfoExpressionValue> getValues()
    {
        return this.values;
    }
    
    abstract String valueToString(T value);
}
