package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Local model of one submission, with its folders, counters, upload status and provider status
 * message.
 */
public class Submission
{
    // ===========================================================
    // Objects of Submission
    // ===========================================================
    private byte[] sessionKey;
    private int folderCount;
    private int id;
    private int itemsCount;
    private int messagesCount;
    private int segmentsCount;
    private int segmentsCountAlias;
    private int itemsProblemsCount;
    private int infoType;
    private int uploadedSegmentsCount;
    private long timestamp;
    private long migrationUploadTimestamp;
    private String submissionID;

    private SubmissionType type;
    private SentStatus sentStatus;

    private boolean hasUnreadMessages;
    private boolean isMigrated;
    private boolean restructured;
    private boolean isLateUploadRequired;
    
    private List<Folder> folders;
    private StatusMessage statusMessage;
    private UploadState uploadState;

    private boolean restoring;
    
    /**
     * Sorts newest first, e.g. timestamps 2000 and 1000 order as 2000 then 1000.
     */
    public static final Comparator<Submission> TIME_STAMP_COMPARATOR = new Comparator<Submission>()
    {
        @Override
        public int compare(final Submission p1, final Submission p2)
        {
            return compareByTimestampDescending(p1, p2);
        }

        // compare(item1, item2) and compare(item2, item1) should probably normally be
        // consistent. item1 is bigger date -> negative result
        private int compareByTimestampDescending(Submission o, Submission n)
        {
            // Arguments are swapped on purpose to get the descending order; Long.compareTo avoids
            // the overflow that subtracting timestamps could cause.
            return Long.valueOf(n.getTimestamp()).compareTo(o.getTimestamp());
        }
    };

    public Submission()
    {
        super();
        // Status and folders start non-null so isCorrupt, isFailed and isRestoringContent work on
        // a fresh instance.
        this.sentStatus = SentStatus.NotSent;
        this.folders = new ArrayList<Folder>();
        // setStatus mirrors every status change into this object.
        this.uploadState = new UploadState();
    }// end of public Submission()
    // Objects of Submission ends
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // ===========================================================
    // Private methods
    // ===========================================================
    private void computeSegmentsCountAlias()
    {
        // The alias is always one more than the count when set this way, e.g. 4 segments give an
        // alias of 5.
        this.segmentsCountAlias = this.segmentsCount + 1;
    }// end of private void computeSegmentsCountAlias()
    // Private methods end
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public boolean checkForConfirmationMessageFromTheProvider()
    {
        // No status message means no provider confirmation.
        if (statusMessage != null)
        {
            // a mixed status message counts as confirmed even without message content
            return statusMessage.getMessage() != null || statusMessage.isMix();
        }
        else
        {
            return false;
        }
    }// end of public boolean checkForConfirmationMessageFromTheProvider()

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null || getClass() != other.getClass())
        {
            return false;
        }

        Submission that = (Submission) other;

        // Either a matching id or a matching submissionID makes two submissions equal, so two
        // instances that both keep the default id 0 are equal.
        if (this.getId() == that.getId())
        {
            return true;
        }
        else if (this.submissionID != null && this.submissionID.equals(that.getSubmissionID()))
        {
            return true;
        }

        return false;
    }// end of @Override public boolean equals()

    @Override
    public int hashCode()
    {
        // Equal instances may share only the id or only the submissionID, so one common hash
        // is the only value that agrees with equals for all of them.
        return Submission.class.hashCode();
    }// end of @Override public int hashCode()

    public int getFolderCount()
    {
        return folderCount;
    }// end of public int getFolderCount()

    public List<Folder> getFolders()
    {
        return folders;
    }// end of public List<Folder> getFolders()

    public int getId()
    {
        return id;
    }// end of public int getId()

    public int getInfoType()
    {
        return infoType;
    }// end of public int getInfoType()

    public int getItemsCount()
    {
        return itemsCount;
    }// end of public int getItemsCount()

    public int getItemsProblemsCount()
    {
        return itemsProblemsCount;
    }// end of public int getItemsProblemsCount()

    public int getMessagesCount()
    {
        return messagesCount;
    }// end of public int getMessagesCount()

    public long getMigrationUploadTimestamp()
    {
        return migrationUploadTimestamp;
    }// end of public long getMigrationUploadTimestamp()

    public int getSegmentsCount()
    {
        return segmentsCount;
    }// end of public int getSegmentsCount()

    public int getSegmentsCountAlias()
    {
        return segmentsCountAlias;
    }// end of public int getSegmentsCountAlias()

    public byte[] getSessionKey()
    {
        return sessionKey;
    }// end of public byte[] getSessionKey()
    
    public SentStatus getStatus()
    {
        return sentStatus;
    }// end of public SentStatus getStatus()
    
    public StatusMessage getStatusMessage()
    {
        return statusMessage;
    }// end of public StatusMessage getStatusMessage()
    
    public String getSubmissionID()
    {
        return submissionID;
    }// end of public String getSubmissionID()
    
    public long getTimestamp()
    {
        return timestamp;
    }// end of public long getTimestamp()    
    
    public SubmissionType getType()
    {
        return type;
    }// end of public SubmissionType getType()
    
    public UploadState getUploadState()
    {
        return uploadState;
    }// end of public UploadState getUploadState()
    
    public int getUploadedSegmentsCount()
    {
        return uploadedSegmentsCount;
    }// end of public int getUploadedSegmentsCount()
    
    /**
     * Unlike checkForConfirmationMessageFromTheProvider, a Mix message without content counts as
     * false here.
     */
    public boolean hasStatusMessageContent()
    {
        if (statusMessage != null)
        {
            return statusMessage.getMessage() != null;
        }
        else
        {
            return false;
        }
    }// end of public boolean hasStatusMessageContent()
    
    public boolean hasUnreadMessages()
    {
        return hasUnreadMessages;
    }// end of public boolean hasUnreadMessages()
    
    /**
     * Each type check returns false while no type is set.
     */
    public boolean isArchived()
    {
        return type != null && type.equals(SubmissionType.ArchivedInvoice);
    }// end of public boolean isArchived()

    /**
     * Requires a non-null status; unlike isSent and isSending, null is not guarded here.
     */
    public boolean isCorrupt()
    {
        return sentStatus.equals(SentStatus.Corrupt);
    }// end of public boolean isCorrupt()

    public boolean isFailed()
    {
        return sentStatus.equals(SentStatus.Failed);
    }// end of public boolean isFailed()

    public boolean isInvoice()
    {
        return type != null && type.equals(SubmissionType.Invoice);
    }// end of public boolean isInvoice()
    
    public boolean isInvoiceWithKeyValues()
    {
        return type != null && type.equals(SubmissionType.InvoiceWithKeyValues);
    }// end of public boolean isInvoiceWithKeyValues()
    
    public boolean isKeyValuePair()
    {
        return type != null && type.equals(SubmissionType.KeyValuePair);
    }// end of public boolean isKeyValuePair()
    
    public boolean isLateUploadRequired()
    {
        return isLateUploadRequired;
    }// end of public boolean isLateUploadRequired()
    
    public boolean isLetter()
    {
        return type != null && type.equals(SubmissionType.Letter);
    }// end of public boolean isLetter()
    
    public boolean isMigrated()
    {
        return isMigrated;
    }// end of public boolean isMigrated()
    
    /**
     * A null status counts as none of NotSent, Sending or Sent.
     */
    public boolean isNotSent()
    {
        return sentStatus != null && sentStatus.equals(SentStatus.NotSent);
    }// end of public boolean isNotSent()
    
    public boolean isRestoring()
    {
        return restoring;
    }// end of public boolean isRestoring()
    
    /**
     * Walks folders, then documents, then photos, and stops at the first attachment that is
     * restoring. Null photo lists and null attachments are skipped, and an empty folder list gives
     * false. The folder list must not be null.
     */
    public boolean isRestoringContent()
    {
        for (Folder folder : folders)
        {
            for (SupportingDocument doc : folder.getSupportingDocuments())
            {
                if (doc.getPhotos() != null)
                {
                    for (Photo photo : doc.getPhotos())
                    {
                        if (photo.getAttachment() != null && photo.getAttachment().isRestoring())
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }// end of public boolean isRestoringContent()
    
    public boolean isRestructured()
    {
        return restructured;
    }// end of public boolean isRestructured()
    
    public boolean isSending()
    {
        return sentStatus != null && sentStatus.equals(SentStatus.Sending);
    }// end of public boolean isSending()
    
    public boolean isSent()
    {
        return sentStatus != null && sentStatus.equals(SentStatus.Sent);
    }// end of public boolean isSent()
    
    /**
     * Same result as statusMessage.isMix, with a null check.
     */
    public boolean isStatusMessageMixed()
    {
        if (statusMessage != null)
        {
            return statusMessage.getMessageType() == StatusMessage.StatusMessageType.Mix;
        }
        else
        {
            return false;
        }
    }// end of public boolean isStatusMessageMixed()
    
    public boolean isUnknown()
    {
        return type != null && type.equals(SubmissionType.Unknown);
    }// end of public boolean isUnknown()
    
    /**
     * Any status other than Sent, including null, Failed and Corrupt, qualifies once the reupload
     * time has passed since the timestamp. A timestamp of 0 is always due.
     */
    public boolean mustBeReuploaded()
    {
        return ((!isSent()) && ((this.getTimestamp() + Constants.SUBMISSION_REUPLOAD_TIME) <= System.currentTimeMillis()));
    }// end of public boolean mustBeReuploaded()
    
    /**
     * Ignores the sent status and measures from the migration upload timestamp instead.
     */
    public boolean mustMigratedSubmissionBeReuploaded()
    {
        return (isMigrated() && ((this.getMigrationUploadTimestamp() + Constants.SUBMISSION_REUPLOAD_TIME) <= System.currentTimeMillis()));
    }// end of public boolean mustMigratedSubmissionBeReuploaded()

    public void setFolderCount(int folderCount)
    {
        this.folderCount = folderCount;
    }// end of public void setFolderCount(int folderCount)
    
    /**
     * Stores the caller's list as is, so later changes to that list show here.
     */
    public void setFolders(List<Folder> folders)
    {
        this.folders = folders;
    }// end of public void setFolders(List<Folder> folders)
    
    public void setHasUnreadMessages(boolean hasUnreadMessages)
    {
        this.hasUnreadMessages = hasUnreadMessages;
    }// end of public void setHasUnreadMessages(boolean hasUnreadMessages)
    
    public void setId(int id)
    {
        this.id = id;
    }// end of public void setId(int id)
    
    public void setInfoType(int infoType)
    {
        this.infoType = infoType;
    }// end of public void setInfoType(int infoType)
    
    public void setIsMigrated(boolean isMigrated)
    {
        this.isMigrated = isMigrated;
    }// end of public void setIsMigrated(boolean isMigrated)
    
    public void setItemsCount(int itemsCount)
    {
        this.itemsCount = itemsCount;
    }// end of public void setItemsCount(int itemsCount)
    
    public void setItemsProblemsCount(int itemsProblemsCount)
    {
        this.itemsProblemsCount = itemsProblemsCount;
    }// end of public void setItemsProblemsCount(int itemsProblemsCount)

    public void setLateUploadRequired(boolean isLateUploadRequired)
    {
        this.isLateUploadRequired = isLateUploadRequired;
    }// end of public void setLateUploadRequired(boolean isLateUploadRequired)
    
    public void setMessagesCount(int messagesCount)
    {
        this.messagesCount = messagesCount;
    }// end of public void setMessagesCount(int messagesCount)
    
    public void setMigrationUploadTimestamp(long uploadTimestamp)
    {
        this.migrationUploadTimestamp = uploadTimestamp;
    }// end of public void setMigrationUploadTimestamp(long migrationUploadTimestamp)
    
    public void setRestoring(boolean restoring)
    {
        this.restoring = restoring;
    }// end of public void setRestoring(boolean restoring)
    
    public void setRestructured(boolean restructured)
    {
        this.restructured = restructured;
    }// end of public void setRestructured(boolean restructured)
    
    /**
     * Recomputes the alias, so call setSegmentsCountAlias afterwards to keep a different alias.
     */
    public void setSegmentsCount(int segmentsCount)
    {
        this.segmentsCount = segmentsCount;
        computeSegmentsCountAlias();
    }// end of public void setSegmentsCount(int segmentsCount)
    
    public void setSegmentsCountAlias(int segmentsCountAlias)
    {
        this.segmentsCountAlias = segmentsCountAlias;
    }// end of setSegmentsCountAlias(int segmentsCountAlias)
    
    /**
     * Stores the given array itself; changes to it by the caller show here.
     */
    public void setSessionKey(byte[] sessionKey)
    {
        this.sessionKey = sessionKey;
    }// end of public void setSessionKey(byte[] sessionKey)
    
    /**
     * Changing the status only through this setter keeps the field and the upload state in step.
     */
    public void setStatus(SentStatus sentStatus)
    {
        this.sentStatus = sentStatus;

        if (uploadState != null)
        {
            uploadState.setSentStatus(sentStatus);
        }
    }// end of public void setStatus(SentStatus sentStatus)
    
    public void setStatusMessage(StatusMessage statusMessage)
    {
        this.statusMessage = statusMessage;
    }// end of public void setStatusMessage(StatusMessage statusMessage)
    
    public void setSubmissionID(String submissionID)
    {
        this.submissionID = submissionID;
    }// end of public void setSubmissionID(String submissionID)
    
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }// end of public void setTimestamp(long timestamp)
    
    public void setType(SubmissionType type)
    {
        this.type = type;
    }// end of public void setType(SubmissionType type)
    
    public void setUploadedSegmentsCount(int uploadedSegmentsCount)
    {
        this.uploadedSegmentsCount = uploadedSegmentsCount;
    }// end of public void setUploadedSegmentsCount(int uploadedSegmentsCount)
    

}// end of public class Submission
