/*
 * Keeps one device identifier string in two stores, a private SharedPreferences entry and a hidden
 * file at the root of external storage. get() tries preferences, then the file, then a value
 * derived from the Android ID, and finally a random UUID. Each value it finds or creates is
 * written back to whichever store lacks it. Global.ACTIVITY must be set before get() is called.
 * The file is read or written only when Granted reports the storage group as held.
 */
package com.torvador.offical.feture;

import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.torvador.offical.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import static android.content.Context.MODE_PRIVATE;

public class GUUID {
    private static String TAG="GUUID";

    /**
     * Preferences win over the file: when preferences hold a value, the file is not read, only
     * recreated if absent, so deleting the file alone leaves the identifier unchanged.
     */
    public static String get() {
        String uuidString = null;
        SharedPreferences sp = Global.ACTIVITY.getSharedPreferences("_567_", MODE_PRIVATE);
        uuidString = sp.getString("__765__", null);

        if (uuidString != null) {
            File file = new File(filename());
            if (!file.exists()) {
                saveExternal(uuidString);
            }
        } else {
            // The file is consulted only when preferences are empty, for example after app data
            // was cleared, which restores the earlier identifier.
            if (Granted.hasExternalStorage()) {
                try {
                    File file = new File(filename());
                    if (file.exists()) {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            // One read of at most 256 bytes; the content is used as-is, with no
                            // trimming or format check, so any text in the file becomes the
                            // identifier.
                            byte[] next = new byte[256];
                            int totalRead = fis.read(next, 0, next.length);
                            // An empty file yields -1, leaving uuidString null so the Android ID
                            // step runs.
                            if (totalRead > 0) {
                                uuidString = new String(next, 0, totalRead, "utf8");
                                savePrefes(uuidString);
                            }
                        } finally {
                            if (fis != null) {
                                fis.close();
                            }
                        }
                    }
                } catch(Exception ex) {
                    Log.w(TAG, ex.toString());
                }
            }
        }
        if (uuidString == null) {
            try {
                final String androidId = Settings.Secure.getString(Global.ACTIVITY.getContentResolver(), Settings.Secure.ANDROID_ID);
                // One fixed Android ID value is excluded and falls through to the random UUID. A
                // null Android ID makes getBytes throw, which the catch logs before the random
                // path runs.
                if (!"9774d56d682e549c".equals(androidId)) {
                    // A name-based UUID from the Android ID bytes is stable for the same ID, and
                    // removing the four hyphens leaves 32 hex characters.
                    uuidString = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString().replace("-", "");
                    savePrefes(uuidString);
                    saveExternal(uuidString);
                }
            } catch(Exception ex) {
                Log.w(TAG, ex.toString());
            }
        }

        if (uuidString == null) {
            // A random UUID, 36 characters minus 4 hyphens, gives the same 32-character form.
            uuidString = UUID.randomUUID().toString().replace("-", "");
            savePrefes(uuidString);
            saveExternal(uuidString);
        }

        return uuidString;
    }

    private static void savePrefes(String uuidString) {
        SharedPreferences sp = Global.ACTIVITY.getSharedPreferences("_567_", MODE_PRIVATE);
        // commit() writes synchronously, so the value is stored before get() returns.
        sp.edit().putString("__765__", uuidString).commit();
    }

    private static void saveExternal(String uuidString) {
        // Without the storage permission, or with a null value, nothing is written and nothing is
        // logged.
        if (Granted.hasExternalStorage() && uuidString != null) {
            FileOutputStream fos = null;
            try {
                // Opening the stream truncates any existing file, so the old content is replaced,
                // not appended to.
                fos = new FileOutputStream(filename());
                byte[] buf = uuidString.getBytes("utf8");
                fos.write(buf, 0, buf.length);
                fos.flush();
            } catch(Exception ex) {
                Log.w(TAG, ex.toString());
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch(Exception ex) {
                    Log.w(TAG, ex.toString());
                }
            }
        }
    }

    private static String filename() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".fygid";
    }
}
