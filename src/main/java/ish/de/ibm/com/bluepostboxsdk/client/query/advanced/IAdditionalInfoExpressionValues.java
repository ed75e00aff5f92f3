package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

import java.util.List;

/**
 * 
 * Grouping of additional infos of same type.
 * 
 *
 */
public interface IAdditionalInfoExpressionValues
{
    public AdditionalInfoExpressionValueType getValueType();

    /**
     * In AbstractExpressionValues this is the live list, starting with the constructor's value.
     */
    public List<IAdditionalInfoExpressionValue> getValues();
}
