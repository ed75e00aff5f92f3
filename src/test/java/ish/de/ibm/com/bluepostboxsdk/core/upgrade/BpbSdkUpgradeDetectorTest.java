/*
 * Checks that the detector reports an upgrade to its listener once and not on a first install.
 * With no stored version code, detection only stores the current code; after a lower code is
 * stored, the first detection reports "old>new" and rewrites the stored code, so the second
 * detection finds nothing to report.
 */
package ish.de.ibm.com.bluepostboxsdk.core.upgrade;

import static org.junit.Assert.assertEquals;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;
import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BpbSdkUpgradeDetectorTest {
    @Test
    public void reportsAnUpgradeOnceAndNotAFirstInstall() {
        BpbConfig.init(RuntimeEnvironment.getApplication(), new BluePostBoxParameters());
        List<String> upgrades = new ArrayList<>();
        BpbSdkUpgradeDetector detector = new BpbSdkUpgradeDetector((oldVersion, newVersion) -> upgrades.add(oldVersion + ">" + newVersion));

        detector.detectBpbSdkUpgrade();
        assertEquals(0, upgrades.size());
        assertEquals(111700, SharedPreferencesUtil.getInstance().getVersionCode());

        SharedPreferencesUtil.getInstance().setVersionCode(110900);
        detector.detectBpbSdkUpgrade();
        detector.detectBpbSdkUpgrade();
        assertEquals("[110900>111700]", upgrades.toString());
    }
}
