package com.torvador.offical;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the activity as Android would and reads what the Unity stand-in was sent. */
public class TestSupport {
    /** Android's part: the Facebook SDK's init provider, then create, start, resume. */
    public static ActivityController<UnityPlayerActivity> start() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.torvador.offical.FacebookInitProvider");
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** Each UnitySendMessage so far, as "Firefly.Method(value)". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.type == Log.INFO)
                messages.add(item.msg);
        }
        return messages;
    }

    /** Idles the main looper every 10 ms until done, failing after the given rounds. */
    public static void await(int rounds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++, Thread.sleep(10)) {
            if (i == rounds)
                throw new AssertionError("not done; Unity got " + unity());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Android's media provider, as far as the code asks it: image id's _data is <external storage>/<id>.jpg; there is no image 0. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            String id = a == null ? u.getLastPathSegment() : a[0];
            if (!id.equals("0"))
                c.newRow().add(Environment.getExternalStorageDirectory() + "/" + id + ".jpg");
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
