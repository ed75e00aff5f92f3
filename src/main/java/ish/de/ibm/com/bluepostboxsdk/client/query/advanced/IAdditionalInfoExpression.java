/*
 * Read side of one key plus its typed group of expression values.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query.advanced;

public interface IAdditionalInfoExpression
{
    public IAdditionalInfoExpressionValues getExpressionValues();
    
    public String getKey();
}
