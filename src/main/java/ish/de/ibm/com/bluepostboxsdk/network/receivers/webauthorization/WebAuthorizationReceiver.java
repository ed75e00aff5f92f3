/*
 * Handles web-authorization responses on the topic returned by getResponseTopic.
 * processIncomingMessage wraps each incoming string in a BluePostBoxTask and starts it on
 * AsyncTask's thread pool. The task's background step calls processWebAuthorizationMessage, which
 * deserializes the JSON, runs the blacklist check and accepts the response only when its return
 * code is OK. onReceiveResult then hands the task result to the WebAuthorizationBridge singleton.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.webauthorization;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.WebAuthorizationBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEWebAuthorizationResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoWebAuthorizationResponse;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Handles web-authorization responses arriving on the response topic. Each message is parsed on a
 * background task, and its result or error is passed to the bridge.
 */
public class WebAuthorizationReceiver extends AbstractReceiver {

    private static final String TAG = WebAuthorizationReceiver.class.getSimpleName();

    /**
     * Runs inside executeInBackground, so it is never on the thread that delivered the message. A
     * non-OK return code throws a server error built from the response's own return message and
     * code, so no response object is returned in that case.
     */
    private BoWebAuthorizationResponse processWebAuthorizationMessage(String richMessage) {
        BoWebAuthorizationResponse response = deserializeJsonMessage(richMessage, BoWebAuthorizationResponse.class);
        checkBlackList(response);
        if (isReturnCodeOk(response.getReturnCode())) {
            LoggingUtil.debug(TAG, ".processWebAuthorizationResponse() success");
            return response;
        } else {
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        }
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getWebAuthorizationTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String message, long timeStamp) {

        // A new task is created for each message, capturing the raw string through the final
        // parameter; the first argument is an empty string.
        final BluePostBoxTask<BoWebAuthorizationResponse> IBEWebAuthorizationResponse = new BluePostBoxTask<>("",
                new IBEWebAuthorizationResponse() {
                    public BoWebAuthorizationResponse processResponse() throws Exception {
                        return processWebAuthorizationMessage(message);
                    }

                    @Override
                    public Object executeInBackground() throws Exception {
                        // Any exception from parsing or the return-code check propagates out of
                        // this method to the task.
                        return processResponse();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<BoWebAuthorizationResponse> bluePostBoxTaskResponse) {
                        // A result with a body or an error is forwarded, so a refusal reaches the
                        // bridge listener too.
                        if (bluePostBoxTaskResponse.getBody() != null || bluePostBoxTaskResponse.getError() != null) {
                            WebAuthorizationBridge.getInstance().onWebAuthorizationResponseReceived(bluePostBoxTaskResponse);
                        }
                    }
                });
        // THREAD_POOL_EXECUTOR runs tasks in parallel, so two messages that arrive close together
        // may reach the bridge in either order.
        IBEWebAuthorizationResponse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return false;
    }


}
