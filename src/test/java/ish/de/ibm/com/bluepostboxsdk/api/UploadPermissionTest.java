package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.bridge.LateUploadBridge;
import ish.de.ibm.com.bluepostboxsdk.client.MigrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MigrationHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.LateUploadCallback;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStep;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;

import org.junit.Test;

/** The user's permission for the uploads that wait for it: late upload after registration, migrated content. */
public class UploadPermissionTest extends BpbRig {

    private static LateUploadStatus lateUploadStatus() throws Exception {
        Outcome<LateUploadStatus> status = new Outcome<>();
        BluePostBoxSDK.getInstance().photoAPI().getLateUploadStatus(status.callback(LateUploadCallback.class));
        return status.await("late upload status");
    }

    @Test
    public void startsTheLateUploadOncePermitted() throws Exception {
        register();
        assertFalse("permission asked for while none is awaited", BluePostBoxSDK.getInstance().photoAPI().approveLateUpload(false));
        Outcome<LateUploadStatus> changes = new Outcome<>();
        BluePostBoxSDK.getInstance().photoAPI().registerLateUploadCallBack(changes.callback(LateUploadCallback.class));
        try {
            // as after a submission sent while half registered, once the registration completes
            SharedPreferencesUtil.getInstance().setLateUploadStep(LateUploadStep.NotStarted);
            LateUploadBridge.getInstance().waitForLateUploadPermission();
            assertTrue(changes.await("waiting").isWaitingForUploadPermission());
            assertTrue(lateUploadStatus().isWaitingForUploadPermission());

            changes.body = null;
            assertTrue(BluePostBoxSDK.getInstance().photoAPI().approveLateUpload(false));
            await("the started late upload", () -> changes.body != null);
            assertTrue(changes.body.isInPending());
            assertTrue(lateUploadStatus().isUploadLaunched());
        } finally {
            BluePostBoxSDK.getInstance().photoAPI().registerLateUploadCallBack(null);
            SharedPreferencesUtil.getInstance().setLateUploadStep(LateUploadStep.NotInScope);
        }
    }

    @Test
    public void startsTheMigratedContentUploadOncePermitted() throws Exception {
        register();
        MigrationStep before = SharedPreferencesUtil.getInstance().getCurrentMigrationStatus();
        Outcome<MigrationStatus> status = new Outcome<>();
        BluePostBoxSDK.getInstance().getMigrationStatus(status.callback(MigrationCallback.class));
        assertEquals(before, status.await("migration status").getCurrentMigrationStep());
        Outcome<List<MigrationStatus>> history = new Outcome<>();
        BluePostBoxSDK.getInstance().getMigrationHistory(history.callback(MigrationHistoryCallback.class));
        assertNotNull(history.await("migration history"));

        Outcome<MigrationStatus> changes = new Outcome<>();
        BluePostBoxSDK.getInstance().registerMigrationCallBack(changes.callback(MigrationCallback.class));
        try {
            // as after the server took over the migrated structure
            SubmissionMigrator.getInstance().updateMigrationStatus(MigrationStep.WaitingForContentUploadPermission);
            BluePostBoxSDK.getInstance().approveMigratedContentUpload(false);
            assertEquals(MigrationStep.ContentUploadInPending, changes.await("content upload").getCurrentMigrationStep());
            assertTrue(changes.body.getUploadState().areAllSubmissionsSent());
        } finally {
            BluePostBoxSDK.getInstance().registerMigrationCallBack(null);
            SubmissionMigrator.getInstance().updateMigrationStatus(before);
        }
    }
}
