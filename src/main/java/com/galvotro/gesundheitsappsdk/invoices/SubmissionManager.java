package com.galvotro.gesundheitsappsdk.invoices;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.IPhotoSDK;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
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
     * Blocks the calling thread until the task finishes. A null body, a failed task and an
     * interrupt all return an empty list, so callers cannot tell an error apart from having no
     * submissions.
     */
    private <B> List<B> retrieveSynchronously(BluePostBoxTask<?> task) {
        try {
            // Unchecked cast. The element type is whatever the task put into the body.
            List<B> body = (List<B>) task.get().getBody();
            return body == null ? Collections.<B> emptyList() : body;
        } catch (ExecutionException | InterruptedException e) {
            return Collections.<B> emptyList();
        }
    }
}
