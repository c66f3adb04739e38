/*
 * Runs the activity through a pause, stop, start and resume, then checks that the Freshchat user
 * has a restore id. It then checks that a change to the stored unread count is logged once with
 * the new count under the tag the test reads.
 */
package com.torvador.offical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.freshchat.consumer.sdk.Freshchat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FreshchatReceiversTest {

    @Test
    public void unreadCountChangeIsReadAndLogged() {
        ActivityController<UnityPlayerActivity> controller = TestSupport.start();
        UnityPlayerActivity activity = controller.pause().stop().start().resume().get();
        // Idling the main looper runs work posted during the lifecycle before the restore id is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Freshchat.getInstance(activity).getUser().getRestoreId());
        // Preference listeners are notified on the main thread, hence the idle below.
        activity.getSharedPreferences("freshchat", 0).edit().putInt("unread_count", 3).apply();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("未读消息数量:").size());
        assertEquals("3!", ShadowLog.getLogsForTag("未读消息数量:").get(0).msg);
    }
}
