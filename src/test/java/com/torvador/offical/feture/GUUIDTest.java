/*
 * Checks the device id from GUUID. The id is 32 lowercase hex characters and stays the same across
 * calls. It is kept in two places: a hidden file at the external storage root and the app's shared
 * preferences. Either copy can restore the other, but the file is only read once the storage
 * permission group is granted.
 */
package com.torvador.offical.feture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.torvador.offical.TestSupport;
import com.yanzhenjie.permission.runtime.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class GUUIDTest {
    /**
     * Location of the external copy; the tests read, write and delete it directly.
     */
    static Path file() {
        return Environment.getExternalStorageDirectory().toPath().resolve(".fygid");
    }

    @Test
    public void sameIdEveryTimeKeptInTheExternalFile() throws Exception {
        Activity activity = TestSupport.start().get();
        shadowOf(activity.getApplication()).grantPermissions(Permission.Group.STORAGE);
        String id = GUUID.get();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, GUUID.get());
        assertEquals(id, Files.readString(file()));
    }

    @Test
    public void eachCopyRestoresTheOtherButTheFileNeedsStorage() throws Exception {
        Activity activity = TestSupport.start().get();
        String kept = "0123456789abcdef0123456789abcdef";
        Files.writeString(file(), kept);
        // Storage is not granted yet, so the file is not read and a new id is returned instead of
        // the kept one.
        assertNotEquals(kept, GUUID.get());
        // Clearing the preferences copy leaves the file as the only source, so once storage is
        // granted the file's value comes back.
        activity.getSharedPreferences("_567_", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(activity.getApplication()).grantPermissions(Permission.Group.STORAGE);
        assertEquals(kept, GUUID.get());
        // With the file gone, the preferences copy gives back the same id and the file is written
        // again.
        Files.delete(file());
        assertEquals(kept, GUUID.get());
        assertEquals(kept, Files.readString(file()));
    }
}
