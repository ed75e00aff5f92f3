package com.galvotro.gesundheitsappsdk.invoices;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.IPhotoSDK;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Offers certain access methods to submission related data coming from posbox's photo sdk.
 */
public class SubmissionManager {

    /**
     * Eagerly created singleton. It fetches the photo API from the postbox SDK once, when the
     * class is loaded.
     */
    private static final SubmissionManager INSTANCE = new SubmissionManager();

    private IPhotoSDK photoSdk = BluePostBoxSDK.getInstance().photoAPI();

    public static SubmissionManager getInstance() {
        return INSTANCE;
    }

    public List<Submission> retrieveSentAndSendingInvoiceSubmissions() {
        return retrieveSynchronously(photoSdk.getSentAndSendingInvoiceSubmissionsList(null));
    }

    /**
     * Blocks the calling thread until the task finishes. A null body returns an empty list; a
     * failed task or an interrupt throws an IllegalStateException, so callers can tell an error
     * apart from having no submissions.
     */
    private <B> List<B> retrieveSynchronously(BluePostBoxTask<?> task) {
        try {
            // A failed task ends with its error in the response, not with an exception.
            BluePostBoxTaskResponse response = task.get();
            if (response.getError() != null) {
                throw new IllegalStateException(response.getError());
            }
            // Unchecked cast. The element type is whatever the task put into the body.
            List<B> body = (List<B>) response.getBody();
            return body == null ? Collections.<B> emptyList() : body;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
