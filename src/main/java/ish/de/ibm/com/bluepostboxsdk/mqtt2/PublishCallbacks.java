/*
 * Wraps PublishListener, through which a caller learns whether the publish with a given message ID
 * succeeded or failed.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

public class PublishCallbacks
{
    public interface PublishListener {
        public void onPublishSuccess(int messageId);

        public void onPublishFailure(int messageId);
    }
}
