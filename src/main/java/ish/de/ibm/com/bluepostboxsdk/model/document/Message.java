package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.utils.DeletableBy;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelectorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message for all types of dynamic iSH documents, e.g. mail, submission, submission
 * item, folder, photo ,...
 */
public class Message extends BaseIdentity implements Serializable {
    // Annotation @Expose(serialize = false): Tells to Gson library to exclude this field
    // when generating a JSON from this object.

    // Annotation @Expose(deserialize = false): Tells to Gson library to exclude this field
    // when generating a object from the received JSON

    /**
     * Indicates whether the message is stored in the archive.
     */
    @Expose(serialize = false)
    @SerializedName(value = "archived")
    private boolean isArchived;
    /**
     * Archived date of the message.
     */
    @SerializedName(value = "archivedDate")
    private String archivedDate;
    /**
     * ID of the context. The function depends on the context type.
     */
    @SerializedName(value = "contextID")
    private String contextID;
    /**
     * ID of the context root.
     */
    @SerializedName(value = "contextRootID")
    private String contextRootID;
    /**
     * ContextRootType of the mail.
     */
    @SerializedName(value = "contextRootType")
    private int contextRootType;
    /**
     * The context of the mail.
     */
    @SerializedName(value = "contextType")
    private int contextType;
    /**
     * Flag for deletion rights.
     */
    @SerializedName(value = "deletableBy")
    private DeletableBy deletableBy = DeletableBy.NULL;
    /**
     * Used for deleted objects of type Message.
     */
    private int deletedViewSelector;
    /**
     * "messageID" of the mail.
     */
    @SerializedName(value = "messageID")
    private String messageID;
    /**
     * Data of the expiry date.
     */
    @SerializedName(value = "expiryDate")
    private String expiryDate;
    /**
     * Drives getIconUrl, getIconUrlForTablet and isMessageWithProblem. When null or empty, both
     * URL getters return null and the message never counts as a problem message.
     */
    @SerializedName(value = "iconType")
    private String iconType;
    /**
     * Importance of the mail.
     */
    @Expose(serialize = false)
    @SerializedName(value = "importance")
    private int importance;
    /**
     * Flag for manual download.
     */
    @SerializedName(value = "manualDownload")
    private boolean isManualDownload;
    /**
     * Read from JSON but left out when this object is written, by the same Expose rule as archived
     * and importance.
     */
    @Expose(serialize = false)
    @SerializedName(value = "unreadMarkLogic")
    private int unreadMarkLogic;
    /**
     * Long description of the mail.
     */
    @SerializedName(value = "longDescription")
    private String longDescription;
    /**
     * Reading date of the mail.
     */
    @SerializedName(value = "readDate")
    private String readDate;
    /**
     * Flag for read status.
     */
    @SerializedName(value = "read")
    private boolean isRead;
    /**
     * Short description of the mail.
     */
    @SerializedName(value = "shortDescription")
    private String shortDescription;
    /**
     * Subject of the mail.
     */
    @SerializedName(value = "subject")
    private String subject;
    /**
     * Type of the mail.
     * <p/>
     * Indicates the type of the document.
     */
    @SerializedName(value = "messageType")
    private int messageType;
    /**
     * The view selector indicates the current view the object is assigned to.
     */
    @SerializedName(value = "viewSelector")
    private int viewSelector = ViewSelector.NULL.getValue();
    /**
     * Flag for the encryption status of the mail.
     */
    @SerializedName(value = "encrypted")
    private boolean encrypted = true;
    /**
     * @see #isNewMessage()
     */
    @Expose(serialize = false, deserialize = false)
    private boolean isNewMessage = true;
    /**
     * @see #getProviderID()
     */
    @Expose(serialize = false, deserialize = false)
    private String providerID;
    /**
     * The ID of the client the object was sent from.
     */
    @Expose(serialize = false, deserialize = false)
    private String clientID;
    /**
     * Local-only, like all fields below marked serialize and deserialize false. It is not part of
     * equals or hashCode.
     */
    @Expose(serialize = false, deserialize = false)
    private int receivedDataID;
    /**
     * Null means not yet determined, so callers must tell null apart from false. The same holds
     * for hasOpenToDos and hasFastForward.
     */
    @Expose(serialize = false, deserialize = false)
    private Boolean hasToDos = null;
    @Expose(serialize = false, deserialize = false)
    private Boolean hasOpenToDos = null;
    @Expose(serialize = false, deserialize = false)
    private Boolean hasFastForward = null;
    /**
     * Not derived from iconType. It holds only what setValidIconUrl stored, independent of
     * getIconUrl.
     */
    @Expose(serialize = false, deserialize = false)
    private String validIconUrl;
    /**
     * Date where the message was sent by the client.
     */
    @Expose(serialize = false, deserialize = false)
    private long sentDate;
    /**
     * Date where the message is received on the server.
     */
    @Expose(serialize = false, deserialize = false)
    private long receivedDate;

    /**
     * Used for the archive mechanism.
     */
    @Expose(serialize = false, deserialize = false)
    private boolean isRestoringFromArchive;
    /**
     * Flag for removal.
     */
    @Expose(serialize = false, deserialize = false)
    private boolean isDeleted;

    /**
     * Received attachments of the Message.
     */
    @Expose(serialize = false, deserialize = false)
    private Map<Integer, Attachment> attachmentsMap = new HashMap<>();
    /**
     * Received additionalInfos which were sent by the Message.
     */
    @Expose(serialize = false, deserialize = false)
    private Map<Integer, AdditionalInfo> additionalInfoMap = new HashMap<>();
    /**
     * The serialized attachment list. It is separate from the local-only attachmentsMap, and this
     * class does not keep the two in step.
     */
    @SerializedName(value = "attachments")
    private List<Attachment> attachments = new ArrayList<>();

    /**
     * Checks whether the current {@link Message} has the same given parameter as its {@code viewSelector} field.
     *
     * @param viewSelectorConstant constant that has to be compared with the message's {@code viewSelector} field
     * @return true when the two {@code viewSelectors} are equal, otherwise false
     */
    public boolean belongsToCustomViewSelector(int viewSelectorConstant) {
        return viewSelector == viewSelectorConstant;
    }

    /**
     * Checks whether the current {@link Message} belongs to the given {@code folderID}.
     *
     * @param folderID ID of the folder
     * @return true in case the two IDs are equal, otherwise false
     */
    public boolean belongsToFolder(String folderID) {
        // The context test runs first, so contextRootID is touched only for folder messages. For
        // those it must be non-null, or equals throws.
        return isInSubmissionFolderContext() && getContextRootID().equals(folderID);
    }

    /**
     * Checks whether the current {@link Message} belongs to the restructured submission document with the
     * given {@code restructuredDocRootID}.
     *
     * @param restructuredDocRootID restructured submission document ID
     * @return true in case the two IDs are equal, otherwise false
     */
    public boolean belongsToRestructuredSubmissionDocument(String restructuredDocRootID) {
        // Short-circuits on the restructured context. Within it, a null contextRootID makes equals
        // throw.
        return isInRestructuredDocumentContext() && getContextRootID().equals(restructuredDocRootID);
    }

    /**
     * Checks whether the current {@link Message} is the restructured submission document with the
     * given {@code restructuredDocRootID} and submissionID.
     *
     * @param restructuredDocRootID restructured submission document ID
     * @param submissionID          submission ID
     * @return true in case the two IDs are equal, otherwise false
     */
    public boolean belongsToRestructuredSubmissionDocument(String restructuredDocRootID, String submissionID) {
        // The root check runs first, so contextID is dereferenced only once the root matches. From
        // then on it must be non-null.
        return belongsToRestructuredSubmissionDocument(restructuredDocRootID) && getContextID().equals(submissionID);
    }

    /**
     * Checks whether the current {@link Message} belongs to the given submission {@code submissionID}.
     *
     * @param submissionID ID of the submission
     * @return true in case the two IDs are the same, otherwise false
     */
    public boolean belongsToSubmission(String submissionID) {
        // The argument is the receiver, so a null contextID just yields false. A null submissionID
        // throws once the context test passes.
        return isInSubmissionContext() && submissionID.equals(getContextID());
    }

    /**
     * Checks whether the current {@link Message} belongs to the given parent {@code messageID}.
     *
     * @param messageID parent message ID
     * @return true when the two {@code messageIDs} are equal, otherwise false
     */
    public boolean belongsToSubmissionContent(String messageID) {
        // Item and folder contexts are tried before the restructured check. The restructured check
        // already compares contextRootID with messageID, so for that branch the final comparison
        // repeats it.
        return (isInSubmissionItemContext() || isInSubmissionFolderContext() || belongsToRestructuredSubmissionDocument(messageID)) && messageID.equals(getContextRootID());
    }

    /**
     * Checks whether the current {@link Message} belongs to the given {@code submissionItemID}.
     *
     * @param submissionItemID ID of the submission item
     * @return true when the two {@code messageIDs} are equal, otherwise false
     */
    public boolean belongsToSubmissionItem(String submissionItemID) {
        // Only contextType 1 counts; contextRootType is not looked at.
        return isInSubmissionItemContext() && submissionItemID.equals(getContextID());
    }

    /**
     * Checks whether the current {@link Message} belongs to the given submission letter {@code submissionID}.
     *
     * @param submissionID ID of the submission
     * @return true in case the two IDs are the same, otherwise false
     */
    public boolean belongsToSubmissionLetter(String submissionID) {
        return isInLetterSubmissionContext() && submissionID.equals(getContextID());
    }

    /**
     * Checks whether the current {@link Message} belongs to one of the given ids.
     *
     * @param id the id of a submission or a submission folder
     * @return true if belongs to submission or submission folder
     */
    public boolean belongsToSubmissionOrSubmissionContent(String id) {
        // The direct submission check runs first. A null id throws whichever branch is reached.
        return belongsToSubmission(id) || belongsToSubmissionContent(id);
    }

    /**
     * Checks whether the current {@link Message} belongs to one of the given parentMessageIDs.
     *
     * @param message that belongs to a submission or submission item
     * @return true if belongs to submission or item
     */
    public boolean belongsToSubmissionOrSubmissionItem(String message) {
        // In either context, a match on contextID or on contextRootID is enough.
        return (isInSubmissionContext() || isInSubmissionItemContext()) && (message.equals(getContextID()) || message.equals(getContextRootID()));
    }

    /**
     * Two messages are equal when their ids match or when both carry the same non-null messageID.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // getClass rather than instanceof, so a subclass instance never equals a plain Message.
        if (o == null || getClass() != o.getClass())
            return false;

        Message message = (Message) o;

        // && binds tighter than ||. A matching id alone is enough, and a null messageID falls back
        // to the id test only.
        return this.getId() == message.getId() || messageID != null && messageID.equals(message.getMessageID());
    }

    /**
     * Get all received additionalInfo that were sent by the Message.
     */
    public Map<Integer, AdditionalInfo> getAdditionalInfoMap() {
        // Returns the live map, not a copy. Changes by the caller change this message.
        return additionalInfoMap;
    }

    /**
     * @see #archivedDate
     */
    public String getArchivedDate() {
        return archivedDate;
    }

    /**
     * Get all received attachments that were sent by the Message.
     */
    public Map<Integer, Attachment> getAttachmentTableMap() {
        // Live map, as with getAdditionalInfoMap.
        return attachmentsMap;
    }

    public List<Attachment> getAttachments() {
        // Live list. Callers that add to it change what is serialized.
        return attachments;
    }

    /**
     * @see #clientID
     */
    public String getClientID() {
        return clientID;
    }

    /**
     * @see #contextID
     */
    public String getContextID() {
        return contextID;
    }

    /**
     * @see #contextRootID
     */
    public String getContextRootID() {
        return contextRootID;
    }

    /**
     * @see #contextRootType
     */
    public int getContextRootType() {
        return contextRootType;
    }

    /**
     * @see #contextType
     */
    public int getContextType() {
        return contextType;
    }

    /**
     * @see #deletableBy
     */
    public DeletableBy getDeletableBy() {
        return deletableBy;
    }

    public int getDeletedViewSelector() {
        return deletedViewSelector;
    }

    /**
     * @see #expiryDate
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * @see #hasFastForward
     */
    public Boolean getHasFastForward() {
        return hasFastForward;
    }

    /**
     * @see #hasOpenToDos
     */
    public Boolean getHasOpenToDos() {
        return hasOpenToDos;
    }

    /**
     * @see #hasToDos
     */
    public Boolean getHasToDos() {
        return hasToDos;
    }

    /**
     * @see #iconType
     */
    public String getIconType() {
        return iconType;
    }

    /**
     * Builds the path from the device's density bucket. For iconType "12" the parts run base,
     * "resources/images/", "IT_12", "_", bucket, ".png". The base URL therefore has to end with a
     * slash.
     */
    public String getIconUrl() {
        if (StrUtils.isNullOrEmpty(iconType))
            return null;
        return StrUtils.getString(BpbConfig.getStaticResourcesBaseUrl(),
                "resources/images/",
                "IT_",
                iconType,
                "_",
                DeviceUtils.DENSITY_BUCKET,
                ".png");
    }

    /**
     * Used to get the iconUrl for a tablet depending on the {@code density} field passed as parameter.
     *
     * @param density the density of the display for which the icon url is searched for
     * @return the icon url depending on the passed density
     */
    public String getIconUrlForTablet(String density) {
        // Same path as getIconUrl, but the density comes from the caller. With "hdpi" the file
        // part is "IT_<iconType>_hdpi.png".
        if (StrUtils.isNullOrEmpty(iconType))
            return null;
        return StrUtils.getString(BpbConfig.getStaticResourcesBaseUrl(),
                "resources/images/",
                "IT_",
                iconType,
                "_",
                density,
                ".png");
    }

    public int getImportance() {
        return importance;
    }

    /**
     * @see #isArchived
     */
    public Boolean getIsArchived() {
        // Boxes the primitive, so this never returns null. The boxed setters (setIsArchived,
        // setIsManualDownload, setIsRead) unbox, and passing null throws NullPointerException.
        return isArchived;
    }

    /**
     * @see #isDeleted
     */
    public boolean getIsDeleted() {
        return this.isDeleted;
    }

    /**
     * @see #isManualDownload
     */
    public Boolean getIsManualDownload() {
        return isManualDownload;
    }

    /**
     * @see #isRead
     */
    public Boolean getIsRead() {
        return isRead;
    }

    /**
     * @see #isRestoringFromArchive
     */
    public boolean getIsRestoringFromArchive() {
        return isRestoringFromArchive;
    }

    /**
     * @see #longDescription
     */
    public String getLongDescription() {
        return longDescription;
    }

    /**
     * @see #messageID
     */
    public String getMessageID() {
        return messageID;
    }

    /**
     * @see #messageType
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * @see #providerID
     */
    public String getProviderID() {
        return providerID;
    }

    /**
     * @see #readDate
     */
    public String getReadDate() {
        return readDate;
    }

    public int getReceivedDataID() {
        return receivedDataID;
    }

    public long getReceivedDate() {
        return receivedDate;
    }

    public long getSentDate() {
        return sentDate;
    }

    /**
     * @see #shortDescription
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * @see #subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @see #unreadMarkLogic
     */
    public int getUnreadMarkLogic() {
        return unreadMarkLogic;
    }

    public String getValidIconUrl() {
        return validIconUrl;
    }

    /**
     * @see #viewSelector
     */
    public int getViewSelector() {
        return viewSelector;
    }

    /**
     * The same for every message of this class, since equals may match on either the id or the
     * messageID.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    /**
     * @see #encrypted
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Checks if the current {@link Message} has a bpb view selector.
     *
     * @return {@code true} if in bpb context, otherwise {@code false}
     */
    public boolean isInBpbContext() {
        return ViewSelectorUtils.isBpbViewSelector(viewSelector);
    }

    /**
     * Checks if the current {@link Message} belongs to a letter submission.
     *
     * @return {@code true / false}
     */
    public boolean isInLetterSubmissionContext() {
        // contextType 2 or 5 with contextRootType 0. A root type of 0 is what separates a letter
        // from a folder, which also uses contextType 5 but with root type 3.
        return ViewSelectorUtils.isPhotoViewSelector(viewSelector) &&
                (contextType == 2 || contextType == 5) &&
                contextRootType == 0;
    }

    /**
     * Checks if the current {@link Message} belongs to the Photo section.
     *
     * @return true if in photo context, otherwise false
     * @see #viewSelector
     */
    public boolean isInPhotoContext() {
        return ViewSelectorUtils.isPhotoViewSelector(viewSelector);
    }

    /**
     * Checks if the current {@link Message} belongs to the restructured document section.
     *
     * @return true if in restructured document context, otherwise false
     */
    public boolean isInRestructuredDocumentContext() {
        // Needs both contextType 6 and contextRootType 3. Other messages with root type 3 still
        // fail on the contextType test.
        return ViewSelectorUtils.isPhotoViewSelector(viewSelector) &&
                contextType == 6 &&
                contextRootType == 3;
    }

    /**
     * Checks if the current {@link Message} belongs to a submission.
     *
     * @return true if in submission context, otherwise false
     */
    public boolean isInSubmissionAnyContext() {
        // Either test is enough, so folder (5/3) and restructured (6/3) messages count as well as
        // contextType 3.
        return isInPhotoContext() && (contextType == 3 || contextRootType == 3);
    }

    /**
     * Checks if the current {@link Message} belongs to the Submission section.
     *
     * @return true if in submission context, otherwise false
     */
    public boolean isInSubmissionContext() {
        return ViewSelectorUtils.isPhotoViewSelector(viewSelector) &&
                contextType == 3;
    }

    /**
     * Checks if the current {@link Message} belongs to a submission folder or sub folder.
     *
     * @return true if in folder context, otherwise false
     */
    public boolean isInSubmissionFolderContext() {
        return ViewSelectorUtils.isPhotoViewSelector(viewSelector) &&
                contextType == 5 && contextRootType == 3;
    }

    /**
     * Checks if the current {@link Message} belongs to a submission item.
     *
     * @return true if in a submission item context, otherwise false
     * @see #viewSelector
     */
    public boolean isInSubmissionItemContext() {
        // contextType 1 alone decides; any contextRootType passes.
        return ViewSelectorUtils.isPhotoViewSelector(viewSelector) &&
                contextType == 1;
    }

    /**
     * Checks if the current {@link Message} belongs to a photo item.
     *
     * @return true if in a photo item context, otherwise false
     */
    public boolean isInSubmissionPhotoItemContext() {
        // Needs both contextType 4 and messageType 9 inside the photo view selector.
        return ViewSelectorUtils.isPhotoViewSelector(viewSelector) &&
                (contextType == 4) &&
                messageType == 9;
    }

    /**
     * Check whether the message is a message with a problem or not.
     *
     * @return {@code true} if {@link Message} is a message with a problem, {@code false} else.
     */
    public boolean isMessageWithProblem() {
        // Only the exact strings "45" and "12" match. The null or empty guard keeps equals from
        // being called on null.
        return !StrUtils.isNullOrEmpty(this.iconType) && (this.iconType.equals("45") || this.iconType.equals("12"));
    }

    /**
     * Indicates whether the instance was just created during the current runtime.
     *
     * @return {@code true} if the {@link Message} instance was just created during this session otherwise {@code false}
     */
    public boolean isNewMessage() {
        // Starts true and is never read from or written to JSON, so only setIsNewMessage changes
        // it.
        return isNewMessage;
    }

    /**
     * Message: if Status of Message is unread an it belongs to an Submission Context.
     *
     * @return if Message touches all filter parameters.
     */
    public boolean isUnreadInSubmissionContext() {
        // The same filter as isInSubmissionAnyContext, limited to unread messages.
        return !this.isRead && isInPhotoContext() && (this.contextType == 3 || this.contextRootType == 3);
    }

    /**
     * Message: if Status of Message is unread an it belongs to a Letter Submission Context.
     *
     * @return if Message touches all filter parameters.
     */
    public boolean isUnreadInSubmissionLetterContext() {
        // Looser than isInLetterSubmissionContext: any root type passes for contextType 2 or 5,
        // and root type 5 passes on its own. So folder messages (5/3) also match.
        return !isRead && ViewSelectorUtils.isPhotoViewSelector(viewSelector) &&
                (contextType == 2 ||
                        contextType == 5 ||
                        contextRootType == 5);
    }

    /**
     * @see #additionalInfoMap
     * @param additionalInfoMap all additionalInfos assigned to the Message.
     */
    public void setAdditionalInfoMap(Map<Integer, AdditionalInfo> additionalInfoMap) {
        // Stores the given map as is. A null makes getAdditionalInfoMap return null.
        this.additionalInfoMap = additionalInfoMap;
    }

    /**
     * @see #archivedDate
     */
    public void setArchivedDate(String archivedDate) {
        this.archivedDate = archivedDate;
    }

    public void setAttachments(List<Attachment> attachments) {
        // Stores the given list as is, with no copy and no null check.
        this.attachments = attachments;
    }

    /**
     * @see #clientID
     */
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * @see #contextID
     */
    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    /**
     * @see #contextRootID
     */
    public void setContextRootID(String contextRootID) {
        this.contextRootID = contextRootID;
    }

    /**
     * @see #contextRootType
     */
    public void setContextRootType(int contextRootType) {
        this.contextRootType = contextRootType;
    }

    /**
     * @see #contextType
     */
    public void setContextType(int contextType) {
        this.contextType = contextType;
    }

    /**
     * @see #deletableBy
     */
    public void setDeletableBy(DeletableBy deletableBy) {
        this.deletableBy = deletableBy;
    }

    public void setDeletedViewSelector(int deletedViewSelector) {
        this.deletedViewSelector = deletedViewSelector;
    }

    /**
     * @see #encrypted
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * @see #expiryDate
     */
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * @see #hasFastForward
     */
    public void setHasFastForward(Boolean hasFastForward) {
        this.hasFastForward = hasFastForward;
    }

    /**
     * @see #hasOpenToDos
     */
    public void setHasOpenToDos(Boolean hasOpenToDos) {
        this.hasOpenToDos = hasOpenToDos;
    }

    /**
     * @see #hasToDos
     */
    public void setHasToDos(Boolean hasToDos) {
        this.hasToDos = hasToDos;
    }

    /**
     * @see #iconType
     */
    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    /**
     * @see #importance
     */
    public void setImportance(int importance) {
        this.importance = importance;
    }

    /**
     * @see #isArchived
     */
    public void setIsArchived(Boolean isArchived) {
        this.isArchived = isArchived;
    }

    /**
     * @see #isDeleted
     */
    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * @see #isManualDownload
     */
    public void setIsManualDownload(Boolean isManualDownload) {
        this.isManualDownload = isManualDownload;
    }

    /**
     * @see #isNewMessage
     */
    public void setIsNewMessage(boolean isNewMessage) {
        // Only way to clear the flag, which otherwise stays true from creation.
        this.isNewMessage = isNewMessage;
    }

    /**
     * @see #isRead
     */
    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * @see #longDescription
     */
    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * @see #messageID
     */
    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    /**
     * @see #messageType
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * @see #providerID
     */
    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    /**
     * @see #readDate
     */
    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public void setReceivedDataID(int receivedDataID) {
        this.receivedDataID = receivedDataID;
    }

    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }

    /**
     * Marks the message as being restored from the archive.
     *
     * @param isRestoringFromArchive true for restoring
     */
    public void setRestoringFromArchive(boolean isRestoringFromArchive) {
        this.isRestoringFromArchive = isRestoringFromArchive;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    /**
     * @see #shortDescription
     */
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * @see #subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @see #unreadMarkLogic
     */
    public void setUnreadMarkLogic(int unreadMarkLogic) {
        this.unreadMarkLogic = unreadMarkLogic;
    }

    /**
     * Sets the icon url to use for this message.
     *
     * @param validIconUrl the url to the icon
     */
    public void setValidIconUrl(String validIconUrl) {
        this.validIconUrl = validIconUrl;
    }

    /**
     * @see #viewSelector
     */
    public void setViewSelector(int viewSelector) {
        this.viewSelector = viewSelector;
    }

}
