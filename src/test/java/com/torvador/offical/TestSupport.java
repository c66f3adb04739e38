package com.torvador.offical;

import android.util.Log;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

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
}
