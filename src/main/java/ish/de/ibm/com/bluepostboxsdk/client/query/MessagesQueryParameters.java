/*
 * Builds a message query with fluent setters that each return this, so calls can be chained, and
 * exposes the result through the read-only IMessagesQueryParameters getters. Defaults are an empty
 * expression list, isArchived false, TimeInterval.None and sorting by DocumentType. hasOpenToDos,
 * isRead, the type filter and the provider IDs start null. No setter checks its argument, so
 * passing null overwrites a default.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.AdditionalInfoExpression;
import ish.de.ibm.com.bluepostboxsdk.client.query.advanced.IAdditionalInfoExpression;

import java.util.ArrayList;
import java.util.List;

public class MessagesQueryParameters extends BaseQueryParameters implements IMessagesQueryParameters
{
    /**
     * Starts empty and mutable, so addAdditionalInfoExpression works without a prior set call.
     */
    private List<IAdditionalInfoExpression> additionalInfoExpressions = new ArrayList<>();

    private Boolean hasOpenToDos;

    /**
     * Defaults to false rather than null, unlike isRead and hasOpenToDos; setArchived(null) turns
     * it back into null.
     */
    private Boolean isArchived = false;

    private Boolean isRead;

    private MessageTypeFilter messageTypeFilter;

    private List<String> providersIds;

    private TimeInterval timeInterval = TimeInterval.None;

    private SortTerm sortTerm = SortTerm.DocumentType;

    @Override
    public List<IAdditionalInfoExpression> getAdditionalInfoExpressions()
    {
        // Returns the live list, so changes made through it alter this query.
        return this.additionalInfoExpressions;
    }

    @Override
    public Boolean getHasOpenToDos()
    {
        return this.hasOpenToDos;
    }

    @Override
    public Boolean getIsArchived()
    {
        return this.isArchived;
    }

    @Override
    public Boolean getIsRead()
    {
        return this.isRead;
    }

    @Override
    public MessageTypeFilter getMessageTypes()
    {
        return this.messageTypeFilter;
    }

    @Override
    public List<String> getProvidersIds()
    {
        return this.providersIds;
    }

    @Override
    public SortTerm getSortTerm()
    {
        return this.sortTerm;
    }

    @Override
    public TimeInterval getTimeInterval()
    {
        return this.timeInterval;
    }

    public MessagesQueryParameters setAdditionalInfoExpressions(List<AdditionalInfoExpression> additionalInfoExpressions)
    {
       // Copies into a new ArrayList so later changes to the caller's list don't reach this query,
       // and drops any expressions added before. A null argument makes the ArrayList copy
       // constructor throw NullPointerException.
       this.additionalInfoExpressions = new ArrayList<>(additionalInfoExpressions);
        return this;
    }

    public MessagesQueryParameters addAdditionalInfoExpression(AdditionalInfoExpression additionalInfoExpression)
    {
        // Appends to whichever list is current, so expressions added after
        // setAdditionalInfoExpressions join the copied ones.
        this.additionalInfoExpressions.add(additionalInfoExpression);
        return this;
    }

    public MessagesQueryParameters setArchived(Boolean isArchived)
    {
        this.isArchived = isArchived;
        return this;
    }

    public MessagesQueryParameters setHasOpenToDos(Boolean hasOpenToDos)
    {
        this.hasOpenToDos = hasOpenToDos;
        return this;
    }

    public MessagesQueryParameters setIsRead(Boolean isRead)
    {
        this.isRead = isRead;
        return this;
    }

    public MessagesQueryParameters setMessageTypes(MessageTypeFilter messageTypeFilter)
    {
        this.messageTypeFilter = messageTypeFilter;
        return this;
    }

    public MessagesQueryParameters setProvidersIds(List<String> providersIds)
    {
        // Stores the caller's list reference, so later changes to that list show through
        // getProvidersIds.
        this.providersIds = providersIds;
        return this;
    }    

    public MessagesQueryParameters setSortTerm(SortTerm sortTerm)
    {
        this.sortTerm = sortTerm;
        return this;
    }

    public MessagesQueryParameters setTimeInterval(TimeInterval timeInterval)
    {
        this.timeInterval = timeInterval;
        return this;
    }    
}
