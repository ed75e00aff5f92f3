/*
 * Declares a hook taking the encMessage string and its long msgTimestamp.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

public interface IIncomingMessageReceiver {
    void processIncomingMessage(String encMessage, long msgTimestamp);
}
