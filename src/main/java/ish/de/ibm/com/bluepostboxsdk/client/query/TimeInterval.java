package ish.de.ibm.com.bluepostboxsdk.client.query;

/**
 * How far back a message query reaches by sent date; None means no limit.
 */
public enum TimeInterval
{
    None,
    LAST30DAYS,
    LAST3MONTHS,
    LAST6MONTHS
}
