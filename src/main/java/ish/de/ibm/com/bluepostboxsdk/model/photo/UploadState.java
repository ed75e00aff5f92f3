/*
 * Tracks the send status of an upload, starting at NotSent, together with an optional error
 * recorded next to it.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

public class UploadState {
    private SentStatus sentStatus = SentStatus.NotSent;
    private BluePostBoxError error;

    public BluePostBoxError getError()
    {
        return error;
    }

    public SentStatus getSentStatus()
    {
        return sentStatus;
    }

    public void setError(BluePostBoxError error)
    {
        this.error = error;
    }

    public void setSentStatus(SentStatus sentStatus)
    {
        this.sentStatus = sentStatus;
    }

    public boolean areAllSubmissionsSent()
    {
        // True only for Sent; any other SentStatus, including the initial NotSent, gives false.
        return sentStatus == SentStatus.Sent;
    }
}
