/*
 * Checks that uploads held back until the user permits them go out once approved: a sent
 * submission flagged for late upload, and a photo submission taken over from a legacy database.
 * Each test registers, brings the SDK into its waiting state and subscribes to status changes
 * through an Outcome callback. It then approves inside assertJoinedAndStored and waits for
 * completion there, because that helper only sees log lines printed while its callable runs. Each
 * finally block unsubscribes and resets the stored step so later tests do not start mid-upload.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.bridge.LateUploadBridge;
import ish.de.ibm.com.bluepostboxsdk.client.MigrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MigrationHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.LateUploadCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SendSubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigratorTest;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The user's permission for the uploads that wait for it: late upload after registration, migrated content. */
public class UploadPermissionTest extends BpbRig {

    /**
     * Turns the asynchronous status query into a blocking call: the Outcome hands out a
     * LateUploadCallback, and await returns the status that callback receives, with the label
     * naming what is awaited.
     */
    private static LateUploadStatus lateUploadStatus() throws Exception {
        Outcome<LateUploadStatus> status = new Outcome<>();
        BluePostBoxSDK.getInstance().photoAPI().getLateUploadStatus(status.callback(LateUploadCallback.class));
        return status.await("late upload status");
    }

    /** A camera photo of more than one segment: a small JPEG with trailing data. */
    private static byte[] photo() throws Exception {
        // The 8x8 image is encoded as JPEG and 1,500,000 zero bytes are appended, so the returned
        // length is the JPEG's size plus 1,500,000; that length is what the stored-bytes check
        // looks for.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        photo.write(new byte[1_500_000]);
        return photo.toByteArray();
    }

    /**
     * Runs the upload and checks from the backend replacement's log that it joined the segment group of that id, of
     * more than one segment, and stored the photo's bytes.
     */
    private static void assertJoinedAndStored(String group, int photoBytes, Callable<?> upload) throws Exception {
        // Only output written while printed is open is captured, which is why the upload runs
        // inside the try block before the log is searched.
        Printed printed = new Printed();
        try (printed) {
            upload.call();
        }
        // The group id goes into the pattern unquoted, so it must hold no regex metacharacters; a
        // log line such as "segment group legacy-1 complete (3 segments)" yields 3, which passes
        // the greater-than-one check.
        Matcher joined = Pattern.compile("segment group " + group + " complete \\((\\d+) segments\\)").matcher(printed.toString());
        // The whole captured log is the failure message, so a failed join shows what the backend
        // replacement printed.
        assertTrue(printed.toString(), joined.find() && Integer.parseInt(joined.group(1)) > 1);
        // The leading space keeps a longer number from matching: for 1500123 bytes, a line with
        // 11500123 does not contain " 1500123 attachment bytes".
        assertTrue(printed.toString().contains(" " + photoBytes + " attachment bytes"));
    }

    @Test
    public void lateUploadsASentSubmissionInSegmentsOncePermitted() throws Exception {
        register();
        assertFalse("permission asked for while none is awaited", BluePostBoxSDK.getInstance().photoAPI().approveLateUpload(false));
        byte[] photo = photo();
        // The new submission's id later names the expected segment group, "lu_" followed by that
        // id.
        String id = SubmissionDatabase.getInstance().addPhoto(-1, -1, photo, Attachment.AttachmentType.COLOR_STREAM,
                Attachment.ContentType.JPEG).getSubmissionID();
        Outcome<String> sent = new Outcome<>();
        BluePostBoxSDK.getInstance().photoAPI().sendSubmission(new SubmissionRepository().getUploadSubmission(id).getId(), false,
                sent.callback(SendSubmissionCallback.class));
        sent.await("send");
        // Polls the repository until the submission is marked sent, since the late upload below
        // starts from a sent submission.
        await("the sent submission", () -> new SubmissionRepository().getUploadSubmission(id).isSent());
        // as when sent while half registered, once the registration completes
        Submission lateUpload = new SubmissionRepository().getUploadSubmission(id);
        // Flagging the stored submission and writing its node back is what gives the bridge a
        // submission awaiting late upload.
        lateUpload.setLateUploadRequired(true);
        NodeDatabase.getInstance().updateNode(SubmissionSupportModel.getSubmissionNodeFromSubmission(lateUpload));
        Outcome<LateUploadStatus> changes = new Outcome<>();
        // changes receives each status the SDK pushes; its body holds the latest one, which the
        // completion wait below polls.
        BluePostBoxSDK.getInstance().photoAPI().registerLateUploadCallBack(changes.callback(LateUploadCallback.class));
        try {
            // The step is reset to NotStarted so that waitForLateUploadPermission starts the flow
            // and reports that it awaits permission.
            SharedPreferencesUtil.getInstance().setLateUploadStep(LateUploadStep.NotStarted);
            LateUploadBridge.getInstance().waitForLateUploadPermission();
            assertTrue(changes.await("waiting").isWaitingForUploadPermission());
            assertTrue(lateUploadStatus().isWaitingForUploadPermission());

            assertJoinedAndStored("lu_" + id, photo.length, () -> {
                // Now that permission is awaited, approval is accepted and returns true, unlike
                // the refused call before anything was pending.
                assertTrue(BluePostBoxSDK.getInstance().photoAPI().approveLateUpload(false));
                await("the completed late upload", () -> changes.body.isComplete());
                return null;
            });
            assertTrue(lateUploadStatus().isComplete());
        } finally {
            BluePostBoxSDK.getInstance().photoAPI().registerLateUploadCallBack(null);
            SharedPreferencesUtil.getInstance().setLateUploadStep(LateUploadStep.NotInScope);
        }
    }

    @Test
    public void uploadsTheMigratedPhotosOncePermitted() throws Exception {
        register();
        // The current migration step is kept so the finally block can restore it.
        MigrationStep before = SharedPreferencesUtil.getInstance().getCurrentMigrationStatus();
        Outcome<MigrationStatus> status = new Outcome<>();
        BluePostBoxSDK.getInstance().getMigrationStatus(status.callback(MigrationCallback.class));
        assertEquals(before, status.await("migration status").getCurrentMigrationStep());
        Outcome<List<MigrationStatus>> history = new Outcome<>();
        BluePostBoxSDK.getInstance().getMigrationHistory(history.callback(MigrationHistoryCallback.class));
        assertNotNull(history.await("migration history"));

        // the old photo app's database, with a sent submission of one photo, which it kept encrypted with the app key
        byte[] photo = photo();
        File content = File.createTempFile("legacy", ".jpg");
        // The temp file holds the encrypted photo, while the check below compares against the
        // unencrypted photo's length.
        Files.write(content.toPath(), CryptoManager.getInstance().encryptBytesWithSigningKey(photo, CryptoManager.getInstance().getLocalIV()));
        // The legacy database is opened read-write so its rows can be replaced, and
        // try-with-resources closes it before migration starts.
        try (SQLiteDatabase legacy = SQLiteDatabase.openDatabase(SubmissionMigratorTest.legacyDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            for (String table : new String[]{"Message", "MetaInfo", "Submission"}) {
                legacy.delete(table, null, null);
            }
            // The submission's id string "legacy-1" is the segment group id the upload is expected
            // to use.
            legacy.execSQL("INSERT INTO Submission VALUES (?, ?, ?, ?, ?, ?)", new Object[]{1, "legacy-1", "Sent", 1700000000000L, "Invoice", 0});
            // The photo group row points at submission 1, and the photo row at group 1 with the
            // encrypted temp file's path given twice.
            legacy.execSQL("INSERT INTO PhotoGroup VALUES (?, ?, ?, ?)", new Object[]{1, 1, "legacy-item", 0});
            legacy.execSQL("INSERT INTO Photo VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{1, 1, "legacy-part", content.getPath(), content.getPath(), 0, "Sent"});
        }
        Outcome<MigrationStatus> changes = new Outcome<>();
        BluePostBoxSDK.getInstance().registerMigrationCallBack(changes.callback(MigrationCallback.class));
        try {
            // Resetting the step to NotStarted lets startMigration run again even if an earlier
            // migration finished.
            SubmissionMigrator.getInstance().updateMigrationStatus(MigrationStep.NotStarted);
            SubmissionMigrator.getInstance().startMigration();
            // Approval is only attempted once no structure sync request is pending and the stored
            // step has reached WaitingForContentUploadPermission.
            await("the server's take-over of the migrated structure", () -> !SubmissionMigrator.getInstance().hasSyncStructureRequest()
                    && SharedPreferencesUtil.getInstance().getCurrentMigrationStatus() == MigrationStep.WaitingForContentUploadPermission);

            assertJoinedAndStored("legacy-1", photo.length, () -> {
                BluePostBoxSDK.getInstance().approveMigratedContentUpload(false);
                await("the migrated content uploaded", () -> SubmissionMigrator.getInstance().isMigrationComplete());
                return null;
            });
            // The last status pushed to the migration callback must report every migrated
            // submission as sent.
            assertTrue(changes.body.getUploadState().areAllSubmissionsSent());
        } finally {
            BluePostBoxSDK.getInstance().registerMigrationCallBack(null);
            // The data amount is zeroed and the saved step restored so later tests see the state
            // from before this one.
            SharedPreferencesUtil.getInstance().setDataAmountToBeUploadedAfterMigration(0);
            SubmissionMigrator.getInstance().updateMigrationStatus(before);
        }
    }
}
