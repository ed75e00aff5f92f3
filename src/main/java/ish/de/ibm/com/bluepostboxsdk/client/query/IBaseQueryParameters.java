/*
 * Declares the two paging values, page index and page size, that the message query parameters
 * interface builds on.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

public interface IBaseQueryParameters
{
  public int getPageIndex();

  public int getPageSize();
}
