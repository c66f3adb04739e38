/*
 * Exercises Granted's permission requests through the AndPermission bridge activity under
 * Robolectric. Each request starts a bridge. The test answers it by granting some permissions and
 * returning a result. Granted then reports success, denial or permanent denial to Unity, with a
 * numeric code per group. It also checks that the has* queries need the whole group, and that
 * requests for groups already held start nothing and send nothing.
 */
package com.torvador.offical.feture;

import static android.os.Looper.getMainLooper;
import static com.yanzhenjie.permission.runtime.Permission.Group.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.torvador.offical.TestSupport;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.runtime.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GrantedTest {

    /**
     * Bridges are started and answered asynchronously, so conditions are polled through
     * TestSupport.await with a bound of 500.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        TestSupport.await(500, done);
    }

    // the bridge asks Android, the user grants these, the result comes back
    static void answer(Activity activity, String... grant) throws InterruptedException {
        // One-element array so the lambda can hand back the intent it accepted.
        Intent[] started = {null};
        // skips the permission-controller intent that Robolectric records for an earlier bridge
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null && started[0].hasExtra("KEY_TYPE"));
        // Building and creating the bridge from the captured intent makes it issue the platform
        // permission request read on the next line.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, started[0]).create().get();
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(grant);
        // Every result entry is 0, which is PERMISSION_GRANTED. The refusal test still gets
        // denials, so the outcome follows what was granted to the application just above.
        bridge.onRequestPermissionsResult(1, asked, new int[asked.length]);
    }

    @Test
    public void storageRequestSucceedsOnceGranted() throws Exception {
        Activity activity = TestSupport.start().get();
        Granted.externalStorage();
        answer(activity, STORAGE);
        await(() -> TestSupport.unity().contains("Firefly.OnGrantedSuccess(1)"));
    }

    @Test
    public void checksNeedTheWholeGroupAndGrantedOnesAreNotAskedAgain() throws Exception {
        Activity activity = TestSupport.start().get();
        // Only the first permission of the storage and location groups is granted, and a partial
        // group counts as not granted.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE[0], LOCATION[0]);
        assertFalse(Granted.hasExternalStorage() || Granted.hasLocation() || Granted.hasContacts()
                || Granted.hasSms() || Granted.hasReadPhone() || Granted.hasCamera());
        // Read-phone is checked as a group of just READ_PHONE_STATE.
        for (String[] group : new String[][] {STORAGE, LOCATION, CONTACTS, SMS, CAMERA, {Permission.READ_PHONE_STATE}})
            shadowOf(activity.getApplication()).grantPermissions(group);
        assertTrue(Granted.hasExternalStorage() && Granted.hasLocation() && Granted.hasContacts()
                && Granted.hasSms() && Granted.hasReadPhone() && Granted.hasCamera());
        Granted.externalStorage();
        Granted.contacts();
        Granted.sms();
        Granted.readPhone();
        Granted.getCamera();
        // Gives any asynchronous request time to start before checking that none did.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing reaches Unity either, so a group already held produces no success message.
        assertEquals("[]", TestSupport.unity().toString());
    }

    @Test
    public void refusalIsAlwaysDeniedUnlessARationaleMayBeShown() throws Exception {
        Activity activity = TestSupport.start().get();
        Granted.contacts();
        // No permissions granted and no rationale to show: contacts is reported as always denied,
        // code 3.
        answer(activity);
        await(() -> TestSupport.unity().contains("Firefly.OnGrantedAlwaysDenied(3)"));
        // Allowing a rationale for READ_PHONE_STATE turns the same refusal into a plain denial,
        // code 5.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Permission.READ_PHONE_STATE, true);
        Granted.readPhone();
        answer(activity);
        await(() -> TestSupport.unity().contains("Firefly.OnGrantedDenied(5)"));
        // Opens this app's details page in system settings.
        Granted.gotoAppDetailsSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.torvador.offical", settings.getDataString());
    }
}
