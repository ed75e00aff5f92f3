/*
 * The upload states a submission can be in, from not sent to corrupt.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

public enum SentStatus
{
    NotSent,
    Sending,
    Sent,
    Failed,
    Corrupt,
    ;
}
