/*
 * Reports every sent and sending invoice submission from SubmissionManager as one string, one
 * entry per submission, each showing id, timestamp, sent status and any upload error.
 * provideInformation joins the entries built by createSubmissionOutput, which delegates the status
 * part to the upload-state helpers.
 */
package com.galvotro.gesundheitsappsdk.info.submission;

import com.galvotro.gesundheitsappsdk.info.InfoCategory;
import com.galvotro.gesundheitsappsdk.info.InfoProvider;
import com.galvotro.gesundheitsappsdk.invoices.SubmissionManager;

import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.UploadState;

/**
 * Provides an overview of all sent and sending invoice submissions with their id, timestamp
 * and upload state.
 */
public class SubmissionCorrelation implements InfoProvider {

    private static final String ENTRY_SEPARATOR = "; \n";

    private static final String SUBMISSION_OUTPUT = "%s (%s): %s";

    private static final String ERROR_OUTPUT = " - %s: %s";

    @Override
    public InfoCategory getCategory() {
        return InfoCategory.SUBMISSION;
    }

    @Override
    public String provideInformation() {
        StringBuilder builder = new StringBuilder();

        for (Submission submission : SubmissionManager.getInstance().retrieveSentAndSendingInvoiceSubmissions()) {
            // The separator goes only between entries; every entry is non-empty because the format
            // always adds literal characters.
            if (builder.length() > 0) {
                builder.append(ENTRY_SEPARATOR);
            }
            builder.append(createSubmissionOutput(submission));
        }

        // No submissions give an empty string, which InfoManager shows as -.
        return builder.toString();
    }

    private String createSubmissionOutput(Submission submission) {
        return String.format(SUBMISSION_OUTPUT, submission.getSubmissionID(), submission.getTimestamp(),
                createUploadStateOutput(submission.getUploadState()));
    }

    private String createUploadStateOutput(UploadState uploadState) {
        // Without an upload state the status part is empty, so the entry ends right after the
        // colon and space.
        if (uploadState == null) {
            return "";
        }
        return uploadState.getSentStatus().name() + createErrorMessageOutput(uploadState);
    }

    private String createErrorMessageOutput(UploadState uploadState) {
        if (uploadState == null || uploadState.getError() == null) {
            return "";
        }
        // Appends text such as " - code: message" after the sent status name.
        return String.format(ERROR_OUTPUT, uploadState.getError().getErrorCode(), uploadState.getError().getMessage());
    }

    @Override
    public String getKey() {
        return "correlation";
    }
}
