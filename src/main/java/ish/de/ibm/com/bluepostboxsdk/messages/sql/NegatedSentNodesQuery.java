/*
 * Reuses the SentNodesQuery SQL but flips the submission-type join to !=, selecting sent photo
 * nodes of any other submission type.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;

public class NegatedSentNodesQuery extends SentNodesQuery{
    
    public NegatedSentNodesQuery(SubmissionType submissionType) {
        super(submissionType);
    }

    @Override
    String comparisonOperator() {
        return "!=";
    }

}
