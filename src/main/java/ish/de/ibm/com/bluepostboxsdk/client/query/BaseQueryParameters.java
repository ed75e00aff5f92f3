package ish.de.ibm.com.bluepostboxsdk.client.query;

/**
 * Paging of a query: page pageIndex (zero-based) of pageSize items. A pageSize of -1, the
 * default, means no paging.
 */
public class BaseQueryParameters implements IBaseQueryParameters
{
    private int pageIndex = 0;

    private int pageSize = -1;

    @Override
    public int getPageIndex()
    {
        return this.pageIndex;
    }

    @Override
    public int getPageSize()
    {
        return this.pageSize;
    }

    public BaseQueryParameters setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
        return this;
    }

    public BaseQueryParameters setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
        return this;
    }
}
