/*
 * Holds what one restore-archived-data reply produced: the restored main message and the restored
 * submission. Each stays null when the reply had none, and the callback forwards only the parts
 * that are set.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

public class RestoreArchivedDataResult {

    private Message message;
    private Submission submission;

    public Message getMessage() {
        return message;
    }

    public Submission getSubmission() {
        return submission;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setSubmission(Submission submission) {
        this.submission = submission;
    }

}
