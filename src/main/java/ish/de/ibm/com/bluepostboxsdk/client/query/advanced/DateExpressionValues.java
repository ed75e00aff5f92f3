/*
 * Date value group that renders each date through DateUtils with the fixed pattern yyyy-MM-dd.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;

import java.util.Date;

public class DateExpressionValues extends AbstractExpressionValues<Date>
{
    public DateExpressionValues(QueryOperatorType operatorType, Date value)
    {
        super(operatorType, value);
    }

    @Override
    public AdditionalInfoExpressionValueType getValueType()
    {
        return AdditionalInfoExpressionValueType.DATE;
    }

    @Override
    String valueToString(Date value)
    {
        // The first value and every AND or OR value use the same pattern, so all entries share one
        // format.
        return DateUtils.dateToString(value, "yyyy-MM-dd");
    }
}
