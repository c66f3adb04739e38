/*
 * Drives ApkTools.installApk through the unknown-sources permission flow on a Robolectric
 * activity. With install permission denied, it checks that the app opens the settings screen for
 * its own package, and that a cancelled result asks again with request code 10000567. With
 * permission granted, an OK result under that code should start the installer and finish the
 * activity, then exit with status 0. A temporary SecurityManager catches that exit so the test can
 * go on.
 */
package com.torvador.offical.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.torvador.offical.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ApkToolsTest {

    @Test
    public void installerStartsOnceUnknownSourcesAreAllowed() {
        Activity activity = TestSupport.start().get();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        ApkTools.installApk(Environment.getExternalStorageDirectory() + "/update/game.apk");
        // Reading the request consumes it, so the next call returns only the request made after
        // the cancel.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        assertEquals("package:com.torvador.offical", asked.intent.getDataString());
        shadowOf(activity).callOnActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        // The OK result further down is sent under this same code, so the install step depends on
        // this value.
        assertEquals(10000567, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // A one-element array lets the anonymous manager record the status. If the exit is never
        // reached it stays -1 and the assert fails.
        int[] exit = {-1};
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Permits every other check, so only the exit is intercepted and the restore in
            // finally is not refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing stops the JVM from shutting down the test run. Anything the code does
                // after the exit call never runs, so the finish and the install intent must come
                // before it.
                exit[0] = status;
                throw new SecurityException();
            }
        });
        try {
            shadowOf(activity).callOnActivityResult(10000567, Activity.RESULT_OK, null);
        } catch (SecurityException expected) {
        } finally {
            // Restores the previous manager so later tests in the same JVM can exit normally.
            System.setSecurityManager(system);
        }
        assertEquals(0, exit[0]);
        assertTrue(activity.isFinishing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The external storage path plus "/update/game.apk" is served by the file provider under
        // its "external" root, which gives this content URI.
        assertEquals("content://com.torvador.offical.fileprovider/external/update/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
