/*
 * Robolectric tests for PgeTools package lookups, SysTools notch detection and SimTools emulator
 * detection. Each test sets up device state through Robolectric shadows before calling the tool.
 * The package test installs two user packages and one system package. It then checks that
 * checkPackage needs an exact name, that checkPackageNew matches "c." against c.d but not "sys"
 * against the system package, and that the listing leaves out the system package.
 */
package com.torvador.offical.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.torvador.offical.TestSupport;
import com.torvador.offical.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Fills in the ApplicationInfo as well, because its flags (FLAG_SYSTEM) decide whether a
     * package counts as a system package.
     */
    private static PackageInfo installed(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        return info;
    }

    @Test
    public void packagesAreFoundAndListedWithoutSystemOnes() {
        UnityPlayerActivity activity = TestSupport.start().get();
        shadowOf(activity.getPackageManager()).installPackage(installed("a.b", 0));
        shadowOf(activity.getPackageManager()).installPackage(installed("c.d", 0));
        shadowOf(activity.getPackageManager()).installPackage(installed("sys.pkg", ApplicationInfo.FLAG_SYSTEM));
        assertTrue(PgeTools.checkPackage("a.b"));
        // "a.bc" fails although "a.b" is installed, and the empty name fails too, so this lookup
        // needs an exact name.
        assertFalse(PgeTools.checkPackage("a.bc"));
        assertFalse(PgeTools.checkPackage(""));
        assertTrue(PgeTools.checkPackageNew("c."));
        assertFalse(PgeTools.checkPackageNew("sys"));
        String list = PgeTools.getInstallPackageInfo();
        // The list itself is the failure message, so a failing run shows what was listed. Each
        // entry is expected to end with "|".
        assertTrue(list, list.contains("a.b|") && list.contains("c.d|") && !list.contains("sys.pkg"));
    }

    @Test
    public void notchScreenIsFiftyOnlyWhenTheDeviceHasOne() {
        UnityPlayerActivity activity = TestSupport.start().get();
        // The default Robolectric device has no such feature, so the answer is 0.
        assertEquals(0, SysTools.hasNotchScreen(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(50, SysTools.hasNotchScreen(activity));
    }

    @Test
    public void simulatorIsToldFromTheBuild() {
        assertFalse(SimTools.isSimulator());
        // An emulator image's fingerprint, set through ShadowBuild, turns the answer to true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:user/release-keys");
        assertTrue(SimTools.isSimulator());
    }
}
