/*
 * Pairs an optional Message with a type tag that says whether the status is original, aggregated
 * or mixed, and gives the status a time. When a message is present, its sent date is the time. The
 * timestamp stored here is only a fallback for a status that has no message.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

public class StatusMessage
{

    /**
     * Stays 0 until setMessageTimestamp is called, and is read only while message is null.
     */
    private long messageTimestamp;
    private Message message;
    private StatusMessageType messageType;

    public StatusMessage(Message m, StatusMessageType messageType)
    {
        this.messageType = messageType;
        this.message = m;
    }

    public Message getMessage()
    {
        return message;
    }

    /**
     * If a message exists, any value set through setMessageTimestamp is ignored here.
     */
    public long getMessageTimestamp()
    {
        if (message != null)
        {
            return message.getSentDate();
        }
        else
        {
            return messageTimestamp;
        }
    }

    public StatusMessageType getMessageType()
    {
        return messageType;
    }

    public boolean isAggregated()
    {
        return this.messageType == StatusMessageType.Aggregated;
    }

    public boolean isMix()
    {
        return this.messageType == StatusMessageType.Mix;
    }

    public boolean isOriginal()
    {
        return this.messageType == StatusMessageType.Original;
    }

    public void setMessageTimestamp(long messageTimestamp)
    {
        this.messageTimestamp = messageTimestamp;
    }

    // ===========================================================
    // Model Values
    // ===========================================================
    public enum StatusMessageType
    {
        Original, Aggregated, Mix
    }
}
