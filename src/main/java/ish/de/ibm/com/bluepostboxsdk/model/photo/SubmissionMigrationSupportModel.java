/*
 * Static factories that turn migrated values, mostly strings, into AdditionalInfo, Message and
 * Node models, building on the node helpers inherited from SubmissionSupportModel. Node ids and
 * indexes are either taken as given or derived from NodeDatabase counts. They are derived when the
 * entry is new, when its id is the placeholder "TEMP", or when it is still sending. The derived
 * values therefore depend on what NodeDatabase holds at the time of the call. The methods share no
 * state, and each returns a new model object.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.MigrationUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class SubmissionMigrationSupportModel extends SubmissionSupportModel
{

    /**
     * Builds a photo-view AdditionalInfo for one metainfo entry from the given provider, client,
     * context, key and index, with the context root type fixed at 3.
     */
    public static AdditionalInfo createAdditionalInfoFromMetainfo(String providerId, String clientId, String contextId, int contextType, String contextRootId, AdditionalInfoImportance defaultImportance, String key, int metaInfoIndex, boolean lowImportance, boolean isEncrypted)
    {
        AdditionalInfo additionalInfo = new AdditionalInfo();

        additionalInfo.setProviderID(providerId);
        additionalInfo.setClientID(clientId);

        additionalInfo.setContextRootID(contextRootId);
        additionalInfo.setContextRootType(3);

        additionalInfo.setContextID(contextId);
        additionalInfo.setContextType(contextType);

        // The importance set here is only provisional; the branch below always sets the final
        // value.
        additionalInfo.setImportance(defaultImportance);
        additionalInfo.setKey(key);
        additionalInfo.setIndex(metaInfoIndex);
        additionalInfo.setViewSelector(ViewSelector.PHOTO.getValue());
        additionalInfo.setEncrypted(isEncrypted);

        // lowImportance forces LOW. Otherwise DEFAULT is raised to NORMAL, so DEFAULT with
        // lowImportance false becomes NORMAL, and any other importance is kept as passed.
        if ((defaultImportance == AdditionalInfoImportance.DEFAULT) && !lowImportance)
        {
            additionalInfo.setImportance(AdditionalInfoImportance.NORMAL);
        }
        else if (lowImportance)
        {
            additionalInfo.setImportance(AdditionalInfoImportance.LOW);
        }
        else
        {
            additionalInfo.setImportance(defaultImportance);
        }
        return additionalInfo;
    }// end of public static AdditionalInfo createAdditionalInfoFromMetainfo()

    /**
     * Builds a non-editable photo-view AdditionalInfo with context type 1 and root type 3.
     * Captions and placeholder captions are cleared, so only the key, encryption flag and
     * importance carry data. Provider and client ids are not set.
     */
    public static AdditionalInfo createAdditionalInfoWithoutValues(String contextId, String contextRootId, String key, AdditionalInfoImportance importance, boolean encryption)
    {
        AdditionalInfo additionalInfo = new AdditionalInfo();
        additionalInfo.setContextType(1);
        additionalInfo.setContextID(contextId);
        additionalInfo.setContextRootType(3);
        additionalInfo.setContextRootID(contextRootId);
        additionalInfo.setEditable(false);
        additionalInfo.setViewSelector(ViewSelector.PHOTO.getValue());
        additionalInfo.setKey(key);
        additionalInfo.setEncrypted(encryption);
        additionalInfo.setCaptions(null);
        additionalInfo.setPlaceholderCaptions(null);
        additionalInfo.setImportance(importance);

        return additionalInfo;
    }// end of public static AdditionalInfo createAdditionalInfoWithoutValues()

    /**
     * Builds a supporting-document node under contextRootId and assigns its id and index.
     */
    public static Node createItemModel(SentStatus status, String nodeId, String nodeIndex, String contextRootId)
    {
        Node item = createSupportingDocumentNode(contextRootId);

        int index;
        // The null check comes first, so nodeId.equals("TEMP") never runs on null. A null status
        // is reached only when nodeId is non-empty and not "TEMP".
        if ((StrUtils.isNullOrEmpty(nodeId)) || nodeId.equals("TEMP") || status.equals(SentStatus.Sending))
        {
            index = NodeDatabase.getInstance().countItemsByParentNodeID(contextRootId);
            item.setNodeID(String.format("%04d", index));
            // The index runs one ahead of the count that forms the id. With 7 items stored under
            // the parent, the id is "0007" and the index is 8.
            index = index + 1;
        }
        else
        {
            item.setNodeID(nodeId);
            // The caller's id is kept, and the index is parsed from the nodeIndex string.
            index = NumberUtils.getIntFromString(nodeIndex);
        }

        item.setIndex(index);

        return item;
    }// end of public static Node createItemModel()

    /**
     * Builds a Message from migrated string and flag values, filling its context, view selector
     * and importance. viewSelector must be non-null, because its value is read.
     */
    public static Message createMessageModel(String sentDate, String messageId, String shortDescription, boolean importance, int messageType, boolean isRead, String contextId, int contextType, String contextRootId, int contextRootType, ViewSelector viewSelector, String providerId, String clientId)
    {
        Message message = new Message();

        message.setIsRead(isRead);

        if (isRead)
        {
            // Only a message already marked read gets a read date, and that date is the time of
            // migration.
            message.setReadDate(DateUtils.getNowDateAsString());
        }

        message.setSentDate(NumberUtils.getLongFromString(sentDate));
        if (!StrUtils.isNullOrEmpty(messageId))
        {
            message.setMessageID(messageId);
        }
        else
        {
            // A missing id is replaced by "migrated_" plus a generated identifier, so every
            // migrated message gets an id.
            message.setMessageID(StrUtils.getString("migrated_", BluePostBoxSdkUtils.generateUniqueIdentifier()));
        }

        // Provider and client ids are set only when non-empty, so otherwise the Message keeps its
        // own defaults.
        if (!StrUtils.isNullOrEmpty(providerId))
        {
            message.setProviderID(providerId);
        }

        if (!StrUtils.isNullOrEmpty(clientId))
        {
            message.setClientID(clientId);
        }

        message.setViewSelector(viewSelector.getValue());
        message.setShortDescription(shortDescription);

        // Maps the flag to the numeric scale: true stores 1, false stores 2.
        message.setImportance(!importance ? 2 : 1);
        message.setMessageType(messageType);
        // The icon type is derived from the message type through MigrationUtils and stored as a
        // string.
        int migratedMsgType = MigrationUtils.getMigratedIconType(messageType);
        message.setIconType(String.valueOf(migratedMsgType));

        message.setContextID(contextId);
        message.setContextType(contextType);
        message.setContextRootID(contextRootId);
        message.setContextRootType(contextRootType);

        return message;
    }// end of public static Message createMessageModel()

    /**
     * Builds a photo node and gives it an id and index on the same rule as createItemModel.
     */
    public static Node createPhotoModel(SentStatus status, String nodeId, int nodeIndex, String contextId, String contextRootId)
    {
        Node photo = createPhotoNode(contextId, contextRootId);

        if (StrUtils.isNullOrEmpty(nodeId) || nodeId.equals("TEMP") || status.equals(SentStatus.Sending))
        {
            // The id counts photos under the whole root, while the index is the next free one
            // within contextId. With 12 photos under the root, the id is "0012".
            photo.setNodeID(String.format("%04d", NodeDatabase.getInstance().countPhotosByRootNodeID(contextRootId)));
            photo.setIndex(NodeDatabase.getInstance().getNextNodeIndexByContext(contextRootId, contextId));
        }
        else
        {
            photo.setNodeID(nodeId);
            photo.setIndex(nodeIndex);
        }

        return photo;
    }// end of public static Node createPhotoModel()

    /**
     * Builds a submission node of kind 5 with no type. It carries a timestamp detail only when the
     * string is non-empty, and it always carries the migrated detail.
     */
    public static Node createSubmissionLetterModel(String nodeID, String timestamp)
    {
        Node submissionLetter = createSubmissionNode(null, 0, 5);
        submissionLetter.setNodeID(nodeID);
        if (!StrUtils.isNullOrEmpty(timestamp))
        {
            final long timestampL = NumberUtils.getLongFromString(timestamp);
            submissionLetter.addDetail(NodeDetail.createTimestampDetail(timestampL));
        }
        submissionLetter.addDetail(NodeDetail.createMigratedDetail(true));
        return submissionLetter;
    }

    public static Node createSubmissionModel(String nodeId, SubmissionType type, int infoType, long timestamp, SentStatus status)
    {
        Node submission = createSubmissionNode(type, infoType, 3);
        // A new id is generated for a NotSent submission without an id, and for any Sending
        // submission. For example, Sending with id "abc" still gets a fresh id. Every other case
        // keeps nodeId as passed, even when it is empty.
        String nodeID = ((status != null && status.equals(SentStatus.NotSent) && StrUtils.isNullOrEmpty(nodeId)) || status == SentStatus.Sending) ? BluePostBoxSdkUtils.generateUniqueIdentifier() : nodeId;
        submission.setNodeID(nodeID);

        if (status != null)
        {
            submission.addDetail(NodeDetail.createSentStatusDetail(status.toString()));
        }
        // A timestamp of 0 or less adds no timestamp detail.
        if (timestamp > 0)
        {
            submission.addDetail(NodeDetail.createTimestampDetail(timestamp));
        }
        // Every status except NotSent and Sending, a null status included, marks the submission as
        // migrated. For example, Sent with timestamp 0 gets the status and migrated details but no
        // timestamp detail.
        if ((status != SentStatus.NotSent) && (status != SentStatus.Sending))
        {
            submission.addDetail(NodeDetail.createMigratedDetail(true));
        }

        return submission;
    }

}// end of public class SubmissionMigrationSupportModel
