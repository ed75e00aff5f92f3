/*
 * Read-only view of a message query: paging from the base interface, plus filters, a sort order
 * and a time window. MessagesQueryParameters implements it with chainable setters.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.IAdditionalInfoExpression;

import java.util.List;

/**
 * This interface provides getters for all [supported] message query properties.
 */
public interface IMessagesQueryParameters extends IBaseQueryParameters
{
    /**
     * Each expression pairs a key with a typed group of values joined by AND or OR.
     */
    public List<IAdditionalInfoExpression> getAdditionalInfoExpressions();

    /**
     * Boxed Boolean, so null is a third state besides true and false.
     */
    public Boolean getHasOpenToDos();

    public Boolean getIsArchived();

    public Boolean getIsRead();

    public MessageTypeFilter getMessageTypes();

    public List<String> getProvidersIds();
    
    public SortTerm getSortTerm();

    public TimeInterval getTimeInterval();
}
