/*
 * Moves the content of the old photo database, reached through the inherited database handle, into
 * the SDK's node, additional-info, message and attachment stores, and deletes source rows once
 * their data has been written. startMigration drives a run from a persisted MigrationStep: from
 * NotStarted it records counters and moves to MigrationStarted; it then migrates registration
 * data, submissions (with their photo groups, photos, barcodes, key-value groups, metainfo and
 * messages), info messages and letters; it finally parks in WaitingForMigrationRequest and
 * publishes a migration request. The row migrators share one error rule through
 * handleMigrationError: a password-required error is rethrown and aborts the run, and any other
 * error deletes the failing source row and makes the result false. Submissions, info messages and
 * letters each run inside their own transaction, opened and closed through the base class helpers.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;

import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderTable;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.data.rsakey.RsaKeyDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.InfoType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionMigrationSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MigrationManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.utils.AttachmentUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LanguageUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MigrationUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.PhotoUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Migrates the submissions, messages and registration data of the old photo database into the SDK storage.
 * The source database is opened before the migration starts.
 */
public class SubmissionMigrator extends PhotoDatabaseBase {

    /**
     * Tag passed to every LoggingUtil call in this class; it evaluates to the simple class name.
     */
    private static final String logTag = SubmissionMigrator.class.getSimpleName();

    /**
     * Private so that the only instance is the one held by Holder and returned by getInstance.
     */
    private SubmissionMigrator() {
    }

    /**
     * Holder is initialized on the first call, so JVM class initialization builds the instance
     * lazily and exactly once.
     */
    public synchronized static SubmissionMigrator getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SubmissionMigrator INSTANCE = new SubmissionMigrator();
    }

    /**
     * Returns the submission already stored in the new database for an old row's correlation ID,
     * or null when the ID is null or empty or no root node matches. The root node only supplies
     * the node ID; the full Submission is then loaded through SubmissionRepository.
     * migrateSubmissions uses a non-null result to reuse that submission instead of inserting a
     * second node, so old rows sharing a correlation ID are attached to one submission.
     */
    private Submission findSubmissionByCorrelationId(String correlationId) {
        if (StrUtils.isNullOrEmpty(correlationId))
            return null;

        Node nodeKey = SubmissionDatabase.getInstance().getRootNodeByID(correlationId);

        if (nodeKey != null) {
            return new SubmissionRepository().getSubmissionDetails(nodeKey.getNodeID());
        }
        return null;
    }

    /**
     * Raises the persisted submissions-to-be-uploaded counter by one when at least one item has
     * the submission as its parent node. A submission without items leaves the counter unchanged.
     * Example: counter 2 and a submission with three items gives 3, because the count is per
     * submission, not per item.
     */
    private void countSubmissionForUpload(Submission submission) {
        if (SubmissionDatabase.getInstance().countItemsByParentNodeID(submission.getSubmissionID()) > 0) {
            int submissionsToBeUploadedCount = SharedPreferencesUtil.getInstance().getSubmissionsToBeUploadedCount();
            SharedPreferencesUtil.getInstance().setSubmissionsToBeUploadedCount(submissionsToBeUploadedCount + 1);
        }
    }

    // Password errors are rethrown; on any other error the failed row is deleted
    private void handleMigrationError(Exception error, int rowId, String tableName) throws Exception {
        // The password-required error reaches the caller unchanged, so the calling loop stops
        // there and the error travels up through migrateSubmissions to startMigration.
        if (BluePostBoxError.isPasswordRequiredError(error)) {
            throw error;
        }
        // Deletes the failing row by its _id from the given table of the source database, so later
        // queries no longer return it; the data it held is not migrated.
        deleteRows(database, rowId, tableName);
    }

    /**
     * Migrates the key values of an old submission as custom additional infos attached directly to
     * the submission node, with a null item ID. For oldSubmissionId 7 the concatenated query reads
     * SELECT kvg.*, kvg._id as kvg_id, kv.*, kv._id as kv_id FROM (SELECT * FROM KeyValueGroup
     * WHERE submissionID=7) kvg INNER JOIN KeyValue kv ON kv.keyValueGroupID=kvg._id. This yields
     * one row per key value, together with its group's id. The first failure stops the loop and
     * returns false.
     */
    private boolean migrateKeyValueGroups(int oldSubmissionId, Submission submission) throws Exception {
        String query =
                StrUtils.getString("SELECT kvg.*, kvg.", "_id", " as kvg_id, kv.*, kv.", "_id", " as kv_id ",
                        " FROM (SELECT * FROM ",
                        "KeyValueGroup", "  WHERE ", "submissionID", "=", oldSubmissionId, ") kvg INNER JOIN ",
                        "KeyValue", " kv ON kv.", "keyValueGroupID", "=", "kvg.", "_id");
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {

            do {
                // kvg_id is read before the try so that the catch can delete the whole group when
                // one of its key values fails.
                int keyValueGroupId = cursor.getInt(cursor.getColumnIndexOrThrow("kvg_id"));

                try {
                    String keyValueType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    String keyValueKey = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                    String keyValueValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));

                    // Key values with a null or empty value are skipped; nothing is stored and the
                    // source rows are left in place.
                    if (!StrUtils.isNullOrEmpty(keyValueValue)) {
                        Map<String, String> data = new HashMap<>();
                        // The value is decrypted before saving, and each map holds exactly one
                        // key, so a group with three filled key values produces three infos.
                        data.put(keyValueKey, CryptoManager.getInstance().decryptPayload(keyValueValue));

                        // The type string is turned into an int by NumberUtils.getIntFromString
                        // and becomes the info's type.
                        CustomAdditionalInfo customAdditionalInfo = new CustomAdditionalInfo(NumberUtils.getIntFromString(keyValueType), data, true);
                        SubmissionDatabase.getInstance().saveAdditionalInfo(submission.getSubmissionID(), null, customAdditionalInfo);
                    }
                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processKeyValueGroups exception occurred during migration: " + e.getMessage());
                    // The cursor is closed before handleMigrationError because that call may
                    // rethrow, and the method returns right after it in the other case.
                    cursor.close();
                    handleMigrationError(e, keyValueGroupId, "KeyValueGroup");
                    return false;
                }
            } while (cursor.moveToNext());

            cursor.close();
        }

        return true;
    }

    /**
     * Copies the MetaInfo rows of one old submission into AdditionalInfo records of the new
     * submission and attributes them to the registration of the first stored provider. The value
     * and the caption go to CaptionDatabase keyed by the new info id, so they are written only
     * when the insert returned a positive id. After a failed row the loop continues, so the result
     * is false if any row failed, but all other rows are still processed.
     */
    private boolean migrateSubmissionMetainfo(int oldRowId, String submissionID) throws Exception {
        String selection = StrUtils.getString("submissionID", "=", oldRowId);
        Cursor cursor = database.query("MetaInfo", null, selection, null,
                null, null, null);

        boolean success = true;

        if (cursor != null && cursor.moveToFirst()) {
            // The registration is looked up only when at least one MetaInfo row exists. Without a
            // registration for the first provider, nothing is migrated, every row stays in the
            // source table and the method returns false.
            RegistrationStatus defaultRegistration = RegistrationStatusDao.getInstance().findByProviderId(ProviderTable.getInstance().findFirst().getProviderID());

            if (defaultRegistration == null) {
                LoggingUtil.debug(logTag, ".processSubmissionMetainfo exception occurred during the migration of MetaInfo because defaultRegistration is null");
                cursor.close();
                return false;
            }

            do {
                // _id is read outside the try so that the catch can delete exactly this row.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String reference;

                try {

                    int type = cursor.getInt(cursor.getColumnIndexOrThrow("referenceType"));
                    reference = cursor.getString(cursor.getColumnIndexOrThrow("reference"));
                    int sequence = cursor.getInt(cursor.getColumnIndexOrThrow("sequenceNo"));
                    int formatType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    int importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    String caption = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                    // Only the stored integer 1 reads as hidden; 0 and every other value read as
                    // visible.
                    boolean hidden = (cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1);

                    // Only metainfo with reference type 1 or 4 is migrated into a new AdditionalInfo;
                    // any other metainfo belongs to restructured data and is not migrated
                    if (type == 1 || type == 4) {
                        // The integer importance is mapped through
                        // AdditionalInfoImportance.valueOf(int). The value is not passed here; it
                        // is stored separately under the new id.
                        AdditionalInfo info = SubmissionMigrationSupportModel.createAdditionalInfoFromMetainfo(defaultRegistration.getProviderId(),
                                defaultRegistration.getClientId(), reference, type, submissionID, AdditionalInfoImportance.valueOf(importance),
                                key, sequence, hidden, true);
                        int infoId = (int) AdditionalInfoDao.getInstance().insert(info);

                        if (infoId > 0) {
                            CaptionDatabase.getInstance().saveAdditionalInfo(value, AdditionalInfoFormatType.valueOf(formatType), infoId);
                            CaptionDatabase.getInstance().saveCaption(caption, infoId);
                        }
                    } else {
                        // For rows of any other reference type, the id is only logged; nothing is
                        // written or deleted for them here.
                        LoggingUtil.debug(logTag, ".processSubmissionMetainfo Found metainfo related to restructured data, deleting it; id: " + id);
                    }

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processSubmissionMetainfo exception occurred during migration: " + e.getMessage());
                    // The cursor is closed only for a password error, which handleMigrationError
                    // rethrows. For any other error the row is deleted and the loop goes on with
                    // the cursor still open.
                    if (BluePostBoxError.isPasswordRequiredError(e)) cursor.close();
                    handleMigrationError(e, id, "MetaInfo");
                    success = false;
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        return success;
    }

    private boolean migrateSubmissionItems(int oldSubmissionId, String status, Submission submission) throws Exception {
        // Photo groups are migrated first, and because of && the barcodes are migrated only when
        // migratePhotoGroups returned true. Both receive the status string from the Submission
        // row, possibly already changed to Sending, converted to SentStatus.
        return migratePhotoGroups(SentStatus.valueOf(status), oldSubmissionId, submission.getSubmissionID()) && migrateBarcodes(SentStatus.valueOf(status), oldSubmissionId, submission.getSubmissionID());
    }

    /**
     * Migrates the KeyValue rows of one old key-value group as string additional infos under the
     * new item node itemId. Each row with a value gets its own AdditionalInfo record and, when the
     * insert returned a positive id, its value in CaptionDatabase; rows without a value are
     * deleted from the source instead. Processing continues after a failed row, and the result
     * reports whether every row succeeded.
     */
    private boolean migrateKeyValues(int oldKeyValueGroupId, String itemId, String submissionID) throws Exception {
        String selection = StrUtils.getString("keyValueGroupID", "=", oldKeyValueGroupId);
        Cursor cursor = database.query("KeyValue", null, selection, null,
                null, null, null);
        boolean success = true;

        if (cursor != null && cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                try {
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));

                    if (StrUtils.isNullOrEmpty(value)) {
                        LoggingUtil.debug(logTag, ".processKeyValues found a key-value no value for key " + key + "; deleting it");
                        deleteRows(database, id, "KeyValue");
                    } else {
                        AdditionalInfo additionalInfo = SubmissionMigrationSupportModel.createAdditionalInfoWithoutValues(itemId, submissionID, key, AdditionalInfoImportance.NORMAL, true);
                        // The inserted id is kept on the model so that the value below can be
                        // keyed by it. The info record stays even when the id is not positive; in
                        // that case no value is saved.
                        additionalInfo.setId((int) AdditionalInfoDao.getInstance().insert(additionalInfo));

                        // Only the two timestamp keys are rewritten: the decrypted value is parsed
                        // with the minute pattern yyyy-MM-dd'T'HH:mmZ, formatted in the device
                        // locale with the seconds pattern yyyy-MM-dd'T'HH:mm:ssZZZZZ, and
                        // encrypted again with encryptUtf8. All other values are saved exactly as
                        // read from the source row.
                        if (key.equals("startTS") || key.equals("endTS")) {
                            value = DateUtils.formatStringDate(CryptoManager.getInstance().decryptPayload(value), "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ssZZZZZ", LanguageUtils.getDeviceLocale());
                            value = CryptoManager.getInstance().encryptUtf8(value);
                        }

                        if (additionalInfo.getId() > 0) {
                            CaptionDatabase.getInstance().saveAdditionalInfo(value, AdditionalInfoFormatType.STRING, additionalInfo.getId());
                        }
                    }

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processKeyValues exception occurred during migration: " + e.getMessage());
                    if (BluePostBoxError.isPasswordRequiredError(e)) cursor.close();
                    handleMigrationError(e, id, "KeyValue");
                    success = false;
                }
            } while (cursor.moveToNext());

            cursor.close();
        }
        return success;
    }

    /**
     * Turns each PhotoGroup row of an old submission, in creationIndex order, into an item node
     * with the given status and an info-type record marking it as a photo item, then migrates the
     * group's photos under that item. The creationIndex is passed as a string, so index 3 becomes
     * "3". The boolean returned by migratePhotoGroupPhotos is not used; an exception that escapes
     * it, such as a rethrown password-required error, reaches the catch here.
     */
    private boolean migratePhotoGroups(SentStatus status, int oldSubmissionId, String submissionID) throws Exception {
        String selection = StrUtils.getString("submissionID", "=", oldSubmissionId);
        Cursor cursor = database.query("PhotoGroup", null, selection, null, null, null, "creationIndex");
        boolean success = true;

        if (cursor != null && cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                try {
                    String itemID = cursor.getString(cursor.getColumnIndexOrThrow("itemID"));
                    int creationIndex = cursor.getInt(cursor.getColumnIndexOrThrow("creationIndex"));

                    Node item = SubmissionMigrationSupportModel.createItemModel(status, itemID, Integer.toString(creationIndex), submissionID);
                    // The id returned by saveNode is stored on the model, while the info record
                    // and the photos are linked to the item through getNodeID().
                    item.setId(NodeDatabase.getInstance().saveNode(item));

                    AdditionalInfo infoTypeItem = SubmissionSupportModel.createInfoTypeForItem(item.getNodeID(), submissionID, InfoType.Photo.getIntValue());
                    AdditionalInfoDao.getInstance().insert(infoTypeItem);

                    // The old group _id selects the photos, and the new item's node ID becomes
                    // their parent.
                    migratePhotoGroupPhotos(status, id, item.getNodeID(), submissionID);

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processSubmissionPhotoGroups exception occurred during migration: " + e.getMessage());
                    if (BluePostBoxError.isPasswordRequiredError(e)) cursor.close();
                    handleMigrationError(e, id, "PhotoGroup");
                    success = false;
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        return success;
    }

    /**
     * Migrates the photos of one old photo group, ordered by creationIndex with _id breaking ties.
     * Each photo gets a node under the item and a message that points at the photo node. A photo
     * with a content path also gets a PNG binarized-stream attachment on that message, filled from
     * the file, and a thumbnail. For a submission whose status is Sent, the photo's byte size is
     * added to the persisted amount of data to be uploaded.
     */
    private boolean migratePhotoGroupPhotos(SentStatus status, int oldPhotoGroupId, String itemID, String submissionID) throws Exception {
        String selection = StrUtils.getString("photoGroupID", "=", oldPhotoGroupId);
        String sort = StrUtils.getString("creationIndex", ",", "_id");

        Cursor cursor = database.query("Photo", null, selection, null,
                null, null, sort);

        boolean success = true;

        if (cursor != null && cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                try {
                    String partID = cursor.getString(cursor.getColumnIndexOrThrow("partID"));
                    String thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailPath"));
                    String contentPath = cursor.getString(cursor.getColumnIndexOrThrow("contentPath"));
                    int creationIndex = cursor.getInt(cursor.getColumnIndexOrThrow("creationIndex"));

                    Node photo = SubmissionMigrationSupportModel.createPhotoModel(status, partID, creationIndex, itemID, submissionID);
                    photo.setId(NodeDatabase.getInstance().saveNode(photo));

                    Message message = SubmissionSupportModel.createNewMessageModel(submissionID, photo.getNodeID());
                    // The returned message id is what links the attachment built next to this
                    // message.
                    int messageId = (int) MessageRepository.getInstance().insertMessage(message);
                    message.setId(messageId);

                    // The attachment model is built before the content check, but it is inserted
                    // only when there is a content path.
                    Attachment attachment = SubmissionSupportModel.createNewPhotoAttachmentModel(Attachment.AttachmentType.BINARIZED_STREAM, Attachment.ContentType.PNG);
                    attachment.setMessageID(messageId);

                    // Inside a do-while loop, continue jumps to the moveToNext() condition, so the
                    // loop goes on with the next photo and the attachment model is never inserted.
                    if (contentPath == null) // Photos without content keep only their node and message
                        continue;

                    int attachmentId = (int) AttachmentTable.getInstance().insert(attachment);
                    attachment.setId(attachmentId);
                    byte[] photoContent = FileUtils.getContentFromFile(contentPath);
                    // photoSize is the length in bytes of the content file as read from disk.
                    int photoSize = photoContent.length;

                    AttachmentUtils.migrateAttachmentContent(attachment, photoContent);

                    // Without a stored thumbnail path, a thumbnail is generated from the photo
                    // file, which is read a second time and first encrypted with encryptBytes;
                    // otherwise the existing thumbnail file is migrated as read.
                    if (StrUtils.isNullOrEmpty(thumbnailPath)) {
                        PhotoUtils.createThumbnailFromPhotoContentUsingStaticIV(attachment, CryptoManager.getInstance().encryptBytes(FileUtils.getContentFromFile(contentPath)));
                    } else {
                        PhotoUtils.migrateThumbnailContent(attachment, FileUtils.getContentFromFile(thumbnailPath));
                    }

                    // Only Sent counts; a submission changed to Sending or still NotSent adds
                    // nothing. Example: a stored amount of 1000 and a photo of 250 bytes give
                    // 1250, and migrateSubmissions later adds its 10 percent margin to the total.
                    if (status.equals(SentStatus.Sent)) {
                        long dataAmountOfSubmissionsToBeUploaded = SharedPreferencesUtil.getInstance().getDataAmountToBeUploadedAfterMigration();
                        long newDataAmountOfSubmissionsToBeUploaded = dataAmountOfSubmissionsToBeUploaded + photoSize;

                        SharedPreferencesUtil.getInstance().setDataAmountToBeUploadedAfterMigration(newDataAmountOfSubmissionsToBeUploaded);
                        LoggingUtil.debug(logTag, ".increaseAmountToBeUploadedIfNeeded found photo to be uploaded for submission with submissionID: " + submissionID + "; size: " + photoSize);
                    }

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processPhotoGroupPhotos exception occurred during migration: " + e.getMessage());
                    if (BluePostBoxError.isPasswordRequiredError(e)) cursor.close();
                    handleMigrationError(e, id, "Photo");
                    success = false;
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        return success;
    }

    /**
     * Turns each Barcode row of an old submission, in creationIndex order, into an item node with
     * a barcode info-type record. When both codes are present, it also adds two low-importance
     * string infos keyed eA and eP. An unsent barcode missing either code is deleted from the
     * source and gets no item; a barcode of any other status that is missing a code still gets its
     * item and type record, but no code infos. The first failing row closes the cursor and ends
     * the method with false.
     */
    private boolean migrateBarcodes(SentStatus status, int oldSubmissionId, String submissionID) throws Exception {
        String selection = StrUtils.getString("submissionID", "=", oldSubmissionId);
        Cursor cursor = database.query("Barcode", null, selection, null,
                null, null, "creationIndex");

        if (cursor != null && cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                try {
                    String itemID = cursor.getString(cursor.getColumnIndexOrThrow("itemID"));
                    String eaCode = cursor.getString(cursor.getColumnIndexOrThrow("eaCode"));
                    String epCode = cursor.getString(cursor.getColumnIndexOrThrow("epCode"));
                    int creationIndex = cursor.getInt(cursor.getColumnIndexOrThrow("creationIndex"));

                    if (status.equals(SentStatus.NotSent) && (StrUtils.isNullOrEmpty(eaCode) || StrUtils.isNullOrEmpty(epCode))) {
                        deleteRows(database, id, "Barcode");
                        LoggingUtil.debug(logTag, "Found an incomplete barcode during migration; deleting it");
                    } else {
                        Node item = SubmissionMigrationSupportModel.createItemModel(status, itemID, Integer.toString(creationIndex), submissionID);
                        item.setId(NodeDatabase.getInstance().saveNode(item));

                        AdditionalInfo infoTypeItem = SubmissionSupportModel.createInfoTypeForItem(item.getNodeID(), submissionID, InfoType.Barcode.getIntValue());
                        AdditionalInfoDao.getInstance().insert(infoTypeItem);

                        if (!StrUtils.isNullOrEmpty(eaCode) && !StrUtils.isNullOrEmpty(epCode)) {
                            AdditionalInfo eaCodeInfo = SubmissionMigrationSupportModel.createAdditionalInfoWithoutValues(item.getNodeID(), submissionID, "eA", AdditionalInfoImportance.LOW, true);
                            eaCodeInfo.setId((int) AdditionalInfoDao.getInstance().insert(eaCodeInfo));

                            // Each code value is stored only when its own info insert returned a
                            // positive id; the two are handled independently, so one can be saved
                            // without the other.
                            if (eaCodeInfo.getId() > 0) {
                                CaptionDatabase.getInstance().saveAdditionalInfo(eaCode, AdditionalInfoFormatType.STRING, eaCodeInfo.getId());
                            }

                            AdditionalInfo epCodeInfo = SubmissionMigrationSupportModel.createAdditionalInfoWithoutValues(item.getNodeID(), submissionID, "eP", AdditionalInfoImportance.LOW, true);
                            epCodeInfo.setId((int) AdditionalInfoDao.getInstance().insert(epCodeInfo));

                            if (epCodeInfo.getId() > 0) {
                                CaptionDatabase.getInstance().saveAdditionalInfo(epCode, AdditionalInfoFormatType.STRING, epCodeInfo.getId());
                            }
                        }

                    }

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processSubmissionBarcodes exception occurred during migration: " + e.getMessage());
                    cursor.close();
                    handleMigrationError(e, id, "Barcode");
                    return false;
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        return true;
    }

    /**
     * Migrates the old messages whose address equals the migrated submission's ID, which is passed
     * as a bound argument rather than concatenated into the query. The model that is built depends
     * on addressType and contextIdentifierType. Dummy messages and restructure-related messages
     * are deleted without migration, and combinations matching no branch are skipped and left in
     * the source. The result is false if any row threw a non-password error.
     */
    private boolean migrateSubmissionMessages(String submissionID) throws Exception {
        String selection = StrUtils.getString("address", "=?");
        Cursor cursor = database.query("Message", null, selection, new String[]{String.valueOf(submissionID)},
                null, null, null);
        boolean success = true;

        if (cursor != null && cursor.moveToFirst()) {
            // The first provider's registration is read once per call, only when matching messages
            // exist, and supplies the provider and client IDs for every message created.
            RegistrationStatus defaultRegistration = RegistrationStatusDao.getInstance().findByProviderId(ProviderTable.getInstance().findFirst().getProviderID());

            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                try {
                    int oldMessageID = cursor.getInt(cursor.getColumnIndexOrThrow("messageID"));
                    String sentTS = cursor.getString(cursor.getColumnIndexOrThrow("sentTS"));
                    String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
                    String shortMessage = cursor.getString(cursor.getColumnIndexOrThrow("shortMessage"));
                    String detailedMessage = cursor.getString(cursor.getColumnIndexOrThrow("detailedMessage"));
                    boolean highImportance = (cursor.getInt(cursor.getColumnIndexOrThrow("highImportance")) == 1);
                    int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    boolean isRead = (cursor.getInt(cursor.getColumnIndexOrThrow("isRead")) == 1);
                    int addressType = cursor.getInt(cursor.getColumnIndexOrThrow("addressType"));
                    String contextId = cursor.getString(cursor.getColumnIndexOrThrow("contextIdentifier"));
                    int contextType = cursor.getInt(cursor.getColumnIndexOrThrow("contextIdentifierType"));

                    // An old message ID of 0 together with type -1 marks a dummy message. It is
                    // deleted, and continue moves the do-while loop on to the next row.
                    if (oldMessageID == 0 && messageType == -1) {
                        LoggingUtil.debug(logTag, ".processSubmissionMessages found a dummy message will not be migrated");
                        deleteRows(database, id, "Message");
                        continue;
                    } else if (addressType == 1 && (contextType == 5 || contextType == 6)) {
                        LoggingUtil.debug(logTag, ".processSubmissionMessages found message related to restructure data, deleting it; id: " + id);
                        deleteRows(database, id, "Message");
                        continue;
                    }

                    Message newMessage;
                    int insertedNewMessage;

                    // For addressType 1 with context type 4 or 1, the model keeps the old context
                    // identifier and type and adds the submission ID paired with 3; both branches
                    // build the same model.
                    if ((addressType == 1 && contextType == 4)) {
                        newMessage = SubmissionMigrationSupportModel.createMessageModel(sentTS, String.valueOf(oldMessageID), shortMessage, highImportance, messageType, isRead, contextId, contextType, submissionID, 3,
                                ViewSelector.PHOTO, defaultRegistration.getProviderId(), defaultRegistration.getClientId());
                        insertedNewMessage = (int) MessageRepository.getInstance().insertMessage(newMessage);
                    } else if (addressType == 1 && contextType == 1) {
                        newMessage = SubmissionMigrationSupportModel.createMessageModel(sentTS, String.valueOf(oldMessageID), shortMessage, highImportance, messageType, isRead, contextId, contextType, submissionID, 3,
                                ViewSelector.PHOTO, defaultRegistration.getProviderId(), defaultRegistration.getClientId());
                        insertedNewMessage = (int) MessageRepository.getInstance().insertMessage(newMessage);
                    } else if (addressType == 1 && contextType == 0 || addressType == 0) {
                        newMessage = SubmissionMigrationSupportModel.createMessageModel(sentTS, String.valueOf(oldMessageID), shortMessage, highImportance, messageType, isRead, submissionID, 3, "", 0,
                                ViewSelector.PHOTO, defaultRegistration.getProviderId(), defaultRegistration.getClientId());
                        insertedNewMessage = (int) MessageRepository.getInstance().insertMessage(newMessage);
                    } else
                        continue;

                    // When the insert returns 0 or less, the source row is kept, no subject or
                    // detailed text is written, and success is left unchanged.
                    if (insertedNewMessage > 0) {
                        MessageRepository.getInstance().updateSubjectAndDescription(insertedNewMessage, subject, detailedMessage);
                        deleteRows(database, id, "Message");
                    }

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processSubmissionMessages exception occurred during migration: " + e.getMessage());
                    if (BluePostBoxError.isPasswordRequiredError(e)) cursor.close();
                    handleMigrationError(e, id, "Message");
                    success = false;
                }
            } while (cursor.moveToNext());

            cursor.close();
        }

        return success;
    }

    /**
     * Used for key-value-pair submissions. Each KeyValueGroup row becomes an item node with the
     * fixed creation index "1" and an info-type record whose type is the group's own type column;
     * the group's key values are then migrated under that item. The boolean returned by
     * migrateKeyValues is not used, so a group counts as failed only when an exception reaches
     * this catch.
     */
    private boolean migrateKeyValueGroupItems(SentStatus status, int oldSubmissionId, String submissionID) throws Exception {
        String selection = StrUtils.getString("submissionID", "=", oldSubmissionId);
        Cursor cursor = database.query("KeyValueGroup", null, selection, null,
                null, null, null);
        boolean success = true;

        if (cursor != null && cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                try {
                    String manualItemID = cursor.getString(cursor.getColumnIndexOrThrow("itemID"));
                    int formatType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

                    Node item = SubmissionMigrationSupportModel.createItemModel(status, manualItemID, "1", submissionID);
                    item.setId(NodeDatabase.getInstance().saveNode(item));

                    AdditionalInfo infoTypeItem = SubmissionSupportModel.createInfoTypeForItem(item.getNodeID(), submissionID, formatType);
                    AdditionalInfoDao.getInstance().insert(infoTypeItem);

                    migrateKeyValues(id, item.getNodeID(), submissionID);

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processKeyValueGroups exception occurred during migration: " + e.getMessage());
                    if (BluePostBoxError.isPasswordRequiredError(e)) cursor.close();
                    handleMigrationError(e, id, "KeyValueGroup");
                    success = false;
                }
            } while (cursor.moveToNext());

            cursor.close();
        }
        return success;
    }

    /**
     * Stores the number of submissions expected to be migrated, counting one extra when there is
     * message context, and the current time in milliseconds as the migration time. Example: 4
     * submissions with message context store 5. startMigration calls this only while the step is
     * NotStarted.
     */
    private void updateMigrationCounters() {
        int submissionsCount = countSubmissions();

        if (hasMessageContext())
            submissionsCount += 1;

        SharedPreferencesUtil.getInstance().setSubmissionsToBeMigratedCount(submissionsCount);
        SharedPreferencesUtil.getInstance().setMigrationTime(System.currentTimeMillis());
    }

    /**
     * Migrates every row of the old Submission table, each in its own transaction. Corrupted rows
     * are counted and deleted; the others are mapped to a new or reused submission node, followed
     * by its items, key values, metainfo and messages. The source row is deleted only when every
     * step reported success, and commitMigration runs in both cases. Any exception closes the
     * cursor, goes to handleMigrationError and ends the method with false; if all rows are
     * processed, the data amount gets a 10 percent margin and the result is true.
     */
    private boolean migrateSubmissions() throws Exception {
        Cursor cursor = database.query("Submission", null, "", null, null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                try {
                    // Every exit from this iteration, including continue and return, runs
                    // rollbackTransactions in the finally block, also after commitMigration has
                    // been called.
                    beginTransactions();

                    String correlationID = cursor.getString(cursor.getColumnIndexOrThrow("correlationID"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));

                    // The condition is parsed as hasFolder(id) or (status NotSent and
                    // isOrphanSubmission(id)): a row with a folder is dropped whatever its status,
                    // and an orphan is dropped only when it is NotSent. The dropped row counts as
                    // corrupted, and its deletion is committed before the loop moves on.
                    if (hasFolder(id) || status.equals(SentStatus.NotSent.toString()) && isOrphanSubmission(id)) {
                        MigrationUtils.increaseCorruptedSubmissionsCount();

                        deleteRows(database, id, "Submission");
                        commitMigration();
                        continue;
                    }

                    long submissionTime = cursor.getLong(cursor.getColumnIndexOrThrow("submissionTime"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    int infoType = cursor.getInt(cursor.getColumnIndexOrThrow("infoType"));

                    // A Sent submission that still has unsent items is migrated as Sending. The
                    // changed status is used for the new submission node and for all its items, so
                    // its photos are not added to the upload data amount.
                    if (status.equals(SentStatus.Sent.toString()) && hasUnsentItems(id)) {
                        status = SentStatus.Sending.toString();
                        LoggingUtil.debug(logTag, ".processSubmissions submission was not completely transferred, marking it as Sending");
                    }

                    boolean success = true;

                    Submission submission = findSubmissionByCorrelationId(correlationID);

                    if (submission == null) { // Reuse an already migrated submission with the same correlation ID, otherwise create it
                        // For a new node, the type string, the info type, the submission time and
                        // the possibly changed status all come from the source row.
                        Node node = SubmissionMigrationSupportModel.createSubmissionModel(correlationID, SubmissionType.valueOf(type), infoType, submissionTime, SentStatus.valueOf(status));
                        node.setId(NodeDatabase.getInstance().insertNode(node));
                        submission = SubmissionSupportModel.getSubmissionFromNode(node);
                    }

                    // The first matching type decides. A submission of none of the three types
                    // gets no items, only its metainfo and messages.
                    if (submission.isInvoice()) {
                        success &= migrateSubmissionItems(id, status, submission);
                    } else if (submission.isInvoiceWithKeyValues()) {
                        // Because of &&, key-value groups are migrated only after all items
                        // succeeded, but the type is switched to Invoice and the node updated in
                        // both cases.
                        success &= migrateSubmissionItems(id, status, submission) && migrateKeyValueGroups(id, submission);

                        submission.setType(SubmissionType.Invoice); // The type is changed after the key values are migrated
                        NodeDatabase.getInstance().updateNode(SubmissionSupportModel.getSubmissionNodeFromSubmission(submission));
                    } else if (submission.isKeyValuePair()) {
                        success &= migrateKeyValueGroupItems(SentStatus.valueOf(status), id, submission.getSubmissionID());
                    }

                    // &= evaluates its right side even when success is already false, so metainfo
                    // and messages are migrated after a failed item step too.
                    success &= migrateSubmissionMetainfo(id, submission.getSubmissionID());
                    success &= migrateSubmissionMessages(submission.getSubmissionID());

                    // Only a fully successful submission leaves the source table; otherwise its
                    // row remains there.
                    if (success)
                        deleteRows(database, id, "Submission");

                    commitMigration();
                    // Counted after the commit, for partially migrated submissions as well.
                    countSubmissionForUpload(submission);

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processSubmissions exception occurred during migration: " + e.getMessage());
                    cursor.close();
                    // For a password-required error this call rethrows, which skips the corrupted
                    // count and the return below; otherwise the Submission row is deleted and
                    // counted as corrupted.
                    handleMigrationError(e, id, "Submission");

                    if (!BluePostBoxError.isPasswordRequiredError(e))
                        MigrationUtils.increaseCorruptedSubmissionsCount();

                    // Returning ends the whole loop, so later submissions stay in the source table
                    // and the upload margin below is not applied.
                    return false;

                } finally {
                    rollbackTransactions();
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        // Add a 10% margin to the amount of data to be uploaded
        long dataAmountOfSubmissionsToBeUploaded = SharedPreferencesUtil.getInstance().getDataAmountToBeUploadedAfterMigration();
        // Example: 1005 bytes become (long) 1105.5, that is 1105, because the cast truncates. A
        // zero amount is left unchanged.
        if (dataAmountOfSubmissionsToBeUploaded > 0) {
            SharedPreferencesUtil.getInstance().setDataAmountToBeUploadedAfterMigration((long) (dataAmountOfSubmissionsToBeUploaded + dataAmountOfSubmissionsToBeUploaded * 0.1));
        }

        return true;
    }

    /**
     * Migrates general info messages, those with address type 0, no address, context type 0 and no
     * context identifier, each in its own transaction. The concatenated selection reads
     * (addressType=0 AND (address is null or address= '')) AND (contextIdentifierType=0 AND
     * (contextIdentifier is null or contextIdentifier='')). Failed rows are handled and the loop
     * continues; the result is false if any row failed.
     */
    private boolean migrateInfoMessages() throws Exception {
        String selection = StrUtils.getString("(", "addressType", "=", "0", " AND (", "address", " is null or ",
                "address", "= ''))", " AND (", "contextIdentifierType", "=", "0", " AND (",
                "contextIdentifier", " is null or ", "contextIdentifier", "=''))");
        Cursor cursor = database.query("Message", null, selection, null,
                null, null, null);
        boolean success = true;

        if (cursor != null && cursor.moveToFirst()) {
            RegistrationStatus defaultRegistration = RegistrationStatusDao.getInstance().findByProviderId(ProviderTable.getInstance().findFirst().getProviderID());

            do {
                // The transaction opens before the row is read and is committed with
                // commitTransactions; the finally block runs rollbackTransactions for every row.
                beginTransactions();
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                try {
                    String sentTS = cursor.getString(cursor.getColumnIndexOrThrow("sentTS"));
                    String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
                    String shortMessage = cursor.getString(cursor.getColumnIndexOrThrow("shortMessage"));
                    String detailedMessage = cursor.getString(cursor.getColumnIndexOrThrow("detailedMessage"));
                    boolean highImportance = (cursor.getInt(cursor.getColumnIndexOrThrow("highImportance")) == 1);
                    int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    boolean isRead = (cursor.getInt(cursor.getColumnIndexOrThrow("isRead")) == 1);

                    // Unlike submission messages and letters, these use ViewSelector.BPB, an empty
                    // message ID, and empty identifier slots with 0.
                    Message newMessage = SubmissionMigrationSupportModel.createMessageModel(sentTS, "", shortMessage, highImportance, messageType, isRead, "", 0, "", 0,
                            ViewSelector.BPB, defaultRegistration.getProviderId(), defaultRegistration.getClientId());
                    int insertedId = (int) MessageRepository.getInstance().insertMessage(newMessage);

                    // The source row is deleted only after a positive insert id, and after its
                    // subject and detailed text have been written.
                    if (insertedId > 0) {
                        MessageRepository.getInstance().updateSubjectAndDescription(insertedId, subject, detailedMessage);
                        deleteRows(database, id, "Message");
                    }

                    commitTransactions();

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processInfoMessages exception occurred during migration: " + e.getMessage());
                    if (BluePostBoxError.isPasswordRequiredError(e)) cursor.close();
                    handleMigrationError(e, id, "Message");
                    success = false;

                } finally {
                    rollbackTransactions();
                }
            } while (cursor.moveToNext());

            cursor.close();
        }

        return success;
    }

    /**
     * Migrates letters, which are messages with address type 0 and context type 2, under folder
     * nodes keyed by their context identifier, each message in its own transaction. Sorting by
     * contextIdentifier and then sentTS keeps the letters of each identifier together. When no
     * folder is found, the first letter in that order creates one with its own sentTS. Message IDs
     * are prefixed, so old ID 42 becomes migrated_42, and each message points at its folder node
     * with identifier type 5.
     */
    private boolean migrateLetters() throws Exception {
        String selection = StrUtils.getString("addressType", "=0 AND ", "contextIdentifierType", "=2");

        String order = StrUtils.getString("contextIdentifier", ",", "sentTS");

        Cursor cursor = database.query("Message", null, selection, null,
                null, null, order);

        boolean success = true;

        if (cursor != null && cursor.moveToFirst()) {
            RegistrationStatus defaultRegistration = RegistrationStatusDao.getInstance().findByProviderId(ProviderTable.getInstance().findFirst().getProviderID());

            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                try {
                    beginTransactions();
                    String sentTS = cursor.getString(cursor.getColumnIndexOrThrow("sentTS"));
                    String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
                    String shortMessage = cursor.getString(cursor.getColumnIndexOrThrow("shortMessage"));
                    String detailedMessage = cursor.getString(cursor.getColumnIndexOrThrow("detailedMessage"));
                    boolean highImportance = (cursor.getInt(cursor.getColumnIndexOrThrow("highImportance")) == 1);
                    int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    boolean isRead = (cursor.getInt(cursor.getColumnIndexOrThrow("isRead")) == 1);
                    int messageID = cursor.getInt(cursor.getColumnIndexOrThrow("messageID"));
                    String contextIdentifier = cursor.getString(cursor.getColumnIndexOrThrow("contextIdentifier"));

                    // A folder found for this identifier, whether it existed before the migration
                    // or was created for an earlier letter, is reused instead of inserting
                    // another.
                    Node node = NodeDatabase.getInstance().getFolderNode(contextIdentifier);

                    if (node == null) {
                        node = SubmissionMigrationSupportModel.createSubmissionLetterModel(contextIdentifier, sentTS);
                        node.setId(NodeDatabase.getInstance().insertNode(node));
                    }

                    Message newMessage = SubmissionMigrationSupportModel.createMessageModel(sentTS, String.valueOf("migrated_" + messageID), shortMessage, highImportance, messageType, isRead, node.getNodeID(), 5, "", 0,
                            ViewSelector.PHOTO, defaultRegistration.getProviderId(), defaultRegistration.getClientId());

                    int insertedId = (int) MessageRepository.getInstance().insertMessage(newMessage);

                    if (insertedId > 0) {
                        MessageRepository.getInstance().updateSubjectAndDescription(insertedId, subject, detailedMessage);
                        deleteRows(database, id, "Message");
                    }

                    commitTransactions();

                } catch (Exception e) {
                    LoggingUtil.error(logTag, ".processLetters exception occurred during migration: " + e.getMessage());
                    if (BluePostBoxError.isPasswordRequiredError(e)) cursor.close();
                    handleMigrationError(e, id, "Message");
                    success = false;

                } finally {
                    rollbackTransactions();
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        return success;
    }

    private boolean migrateRegistrationData() throws Exception {
        try {
            List<RegistrationStatus> registrationStatuses = RegistrationStatusDao.getInstance().findAllSorted();
            // The statuses are written back as read. Success means that neither the read nor the
            // update threw.
            RegistrationStatusDao.getInstance().updateAll(registrationStatuses);

            return true;
        } catch (Exception e) {
            LoggingUtil.error(logTag, ".migrateRegistrationData exception occurred when migrating the registration data; message: " + e.getMessage());
            // Password errors abort the run. Any other error returns false, so startMigration
            // keeps the registration-data-migration-required flag set.
            if (BluePostBoxError.isPasswordRequiredError(e)) {
                throw e;
            }

            return false;
        }
    }

    /**
     * True when the persisted step is WaitingForMigrationRequest; in that step startMigration
     * skips the local migration and only publishes the migration request again.
     */
    public boolean isWaitingForMigrationRequest() {
        return SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().equals(MigrationStep.WaitingForMigrationRequest);
    }

    /**
     * These step checks read the persisted value on each call, so they reflect changes made
     * through updateMigrationStatus earlier in the same run.
     */
    private boolean isMigrationStarted() {
        return SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().equals(MigrationStep.MigrationStarted);
    }

    private boolean isMigrationNotStarted() {
        return SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().equals(MigrationStep.NotStarted);
    }

    private boolean isMigrationNotInScope() {
        return SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().equals(MigrationStep.NotInScope);
    }

    /**
     * Persists the new step together with the current time in milliseconds and logs it; every step
     * change made in this class goes through here.
     */
    public void updateMigrationStatus(MigrationStep newStatus) {
        SharedPreferencesUtil.getInstance().setCurrentMigrationStatus(newStatus);
        SharedPreferencesUtil.getInstance().setCurrentMigrationStatusTime(System.currentTimeMillis());

        LoggingUtil.debug(logTag, ".updateCurrentMigrationStatus() new step:" + newStatus.toString());
    }

    /**
     * Runs or resumes the local migration according to the persisted step. It returns at once when
     * the migration is out of scope or the step's enum ordinal comes after
     * WaitingForMigrationRequest. From NotStarted it records counters, history and
     * MigrationStarted, then continues into the MigrationStarted block in the same call, because
     * the checks are separate ifs. A call that finds MigrationStarted, for example after an
     * interrupted run, resumes there without recounting. Unless an exception is thrown, the step
     * ends at WaitingForMigrationRequest and the request is published.
     */
    public void startMigration() throws Exception {
        LoggingUtil.debug(logTag, ".startMigration() entered");
        if (isMigrationNotInScope() || SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().ordinal() > MigrationStep.WaitingForMigrationRequest.ordinal()) {
            LoggingUtil.debug(logTag, ".startMigration() method call not needed");
            return;
        }

        // The source database is opened only after the guard, so a migration that is finished or
        // out of scope never touches it.
        openDatabase();

        try {
            if (isMigrationNotStarted()){
                updateMigrationCounters();
                MigrationUtils.insertMigrationHistory(MigrationStep.MigrationStarted);
                updateMigrationStatus(MigrationStep.MigrationStarted);
                MigrationUtils.notifyMigrationStatusChange();
            }

            if (isMigrationStarted()) {
                // The registration of the first stored provider is copied into the history and is
                // used for the key check below.
                RegistrationStatus registrationStatus = RegistrationStatusDao.getInstance().findByProviderId(ProviderTable.getInstance().findFirst().getProviderID());

                HistoryRepository.getInstance().insertRegistrationStatus(registrationStatus);

                // Without a public key for this provider and client, the stored RSA keys of the
                // provider are updated to carry the client ID.
                if (KeyManager.getInstance().getPublicKey(registrationStatus.getProviderId(), registrationStatus.getClientId(), null) == null) {
                    LoggingUtil.debug(logTag, "App is migrated from a non-SDK PhotoApp, updating the keys by adding the clientID!");
                    RsaKeyDao.getInstance().updateClientIdByProviderId(registrationStatus.getProviderId(), registrationStatus.getClientId());
                }

                // The flag is cleared only when migrateRegistrationData succeeds, so a failed
                // attempt is tried again by the next call that reaches this block.
                if (SharedPreferencesUtil.getInstance().isRegistrationDataMigrationRequired() && migrateRegistrationData()) {
                    SharedPreferencesUtil.getInstance().removeRegistrationDataMigrationRequired();
                }

                // Submissions are migrated before messages, and their failure does not stop the
                // message migration. Info messages come before letters, and because of && the
                // letters are skipped if the info messages failed.
                boolean submissionsMigrated = migrateSubmissions();
                boolean messagesMigrated = migrateInfoMessages() && migrateLetters();

                // The base is the expected count stored by updateMigrationCounters when the step
                // left NotStarted, read back from preferences.
                int migratedSubmissionsCount = SharedPreferencesUtil.getInstance().getSubmissionsToBeMigratedCount();

                if (hasMessageContext() && messagesMigrated) {
                    // With message context one more submission is counted
                    migratedSubmissionsCount++;
                }

                MigrationUtils.increaseMigratedSubmissionsCount(migratedSubmissionsCount);

                // Only a run with both results true marks LocalMigrationComplete, calls
                // DatabaseHelper.deleteDatabase and removes the named preferences file; otherwise
                // both are kept.
                if (submissionsMigrated && messagesMigrated) {
                    updateMigrationStatus(MigrationStep.LocalMigrationComplete);
                    MigrationUtils.insertMigrationHistory(MigrationStep.LocalMigrationComplete);
                    MigrationUtils.notifyMigrationStatusChange();

                    DatabaseHelper.getInstance().deleteDatabase(BpbConfig.getContext());

                    String sharedPrefName = "com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager";
                    MigrationUtils.deleteSpecificFileFromSharedPref(sharedPrefName);
                }

                // Set on success and on failure alike, so LocalMigrationComplete stays persisted
                // only until this line, apart from its history entry. A later call in this step
                // skips the local migration.
                updateMigrationStatus(MigrationStep.WaitingForMigrationRequest);
            }

            if (isWaitingForMigrationRequest()) {
                // Also reached directly when the guard admitted a WaitingForMigrationRequest step;
                // publishing is then all that the call does.
                MigrationManager.getInstance().publishMigrationRequest();
            }

        } catch (Exception e) {
            // The stack trace is printed and the same exception is rethrown, so the caller still
            // receives it unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Ends the migration: it persists MigrationComplete with its time, removes the stored
     * correlation ID of the migration request, and sends the status-change notification.
     */
    public void markMigrationComplete() {
        LoggingUtil.debug(logTag, ".markMigrationAsComplete entered");
        SubmissionMigrator.getInstance().updateMigrationStatus(MigrationStep.MigrationComplete);
        SharedPreferencesUtil.getInstance().removeMigrationRequestCorrelationID();
        MigrationUtils.notifyMigrationStatusChange();
    }

    public boolean isContentUploadPending() {
        return SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().equals(MigrationStep.ContentUploadInPending);
    }

    public boolean isContentUploadOnWifiPending() {
        return SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().equals(MigrationStep.ContentUploadOnWifiInPending);
    }

    /**
     * True when the persisted step is ContentUploadInPending or ContentUploadOnWifiInPending.
     */
    public boolean isContentUploadInProgress() {
        return isContentUploadPending() || isContentUploadOnWifiPending();
    }

    public boolean isWaitingForMigrationRequestResponse() {
        return SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().equals(MigrationStep.WaitingForMigrationRequestResponse);
    }

    public boolean isMigrationComplete() {
        return SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().equals(MigrationStep.MigrationComplete);
    }

    public boolean hasSyncStructureRequest() {
        // A sync-structure request counts as present while a non-empty correlation ID is stored
        // for it.
        return !StrUtils.isNullOrEmpty(SharedPreferencesUtil.getInstance().getSyncStructureRequestCorrelationId());
    }
}
