/*
 * Drives a migration. A pushed message gives the structure upload something to carry, and a
 * registration callback is installed to observe the outcome of the migration request. After the
 * migration completes, the test waits until the submission migrator has no sync-structure request
 * left.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.bridge.MigrationBridge;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import org.junit.Test;

public class MigrationManagerTest extends BpbRig {
    @Test
    public void migratesTheRegistrationThenUploadsTheStructure() throws Exception {
        pushed("Ihr Bescheid"); // a message, which the structure upload carries
        Outcome<RegistrationStatus> migrated = new Outcome<>();
        BluePostBoxSDK.getInstance().setRegistrationCallback(migrated.callback(RegistrationCallback.class));
        try {
            MigrationBridge.getInstance().publishMigrationRequest();
            assertTrue(migrated.await("migration").isCompleted());
        } finally {
            // Clearing the callback in finally stops it from receiving further registration
            // updates, even when the await above fails.
            BluePostBoxSDK.getInstance().setRegistrationCallback(null);
        }
        assertTrue(SubmissionMigrator.getInstance().isMigrationComplete());
        await("the answered structure upload", () -> !SubmissionMigrator.getInstance().hasSyncStructureRequest());
    }
}
