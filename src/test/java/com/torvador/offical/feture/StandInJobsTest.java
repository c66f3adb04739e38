/*
 * Covers four smaller Unity-facing helpers. Vibrator wraps the system vibrator, and Umeng logs
 * events that are read back from its local ua.db. IndiaPayment starts a payment and toasts its
 * result, and ShareInstallSv handles install and wake-up parameters. Each test starts the Unity
 * player activity before calling its helper.
 */
package com.torvador.offical.feture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torvador.offical.Global;
import com.torvador.offical.TestSupport;
import com.torvador.offical.UnityPlayerActivity;
import com.torvador.offical.feture.pay.IndiaPayment;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest {

    @Test
    public void vibratorStartsAndStops() {
        UnityPlayerActivity activity = TestSupport.start().get();
        android.os.Vibrator vibrator = (android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        Vibrator.startVibrator(300);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Vibrator.stopVibrator();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void umengInitsAndStoresTheEvents() throws Exception {
        TestSupport.start();
        // Starting the activity has already initialised Umeng.
        assertTrue(UMConfigure.getInitStatus());
        Umeng.onPause();
        Umeng.onEventObject("level", "stage", 3);
        Umeng.onEventValue("buy", "item", "gem", 12);
        Umeng.onResume();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Global.ACTIVITY.getDatabasePath("ua.db").getPath(), null, 0);
        // Events are written asynchronously, so this waits until the value event appears in the
        // __et table.
        TestSupport.await(500, () -> stored(db).contains("\"__ct__\":12"));
        String events = stored(db);
        // onEventObject stores the event name as id and stage=3; onEventValue stores item=gem,
        // with the value 12 as __ct__.
        assertTrue(events, events.contains("\"id\":\"level\"") && events.contains("\"stage\":3"));
        assertTrue(events, events.contains("\"item\":\"gem\"") && events.contains("\"__ct__\":12"));
    }

    /**
     * Concatenates the __s column of all rows in __et, so one contains check covers every event.
     */
    private static String stored(SQLiteDatabase db) {
        String events = "";
        try (Cursor rows = db.rawQuery("select __s from __et", null)) {
            while (rows.moveToNext())
                events += rows.getString(0);
        }
        return events;
    }

    @Test
    public void indiaPaymentStartsAnUnpaidOrderAndToastsItsResult() {
        UnityPlayerActivity activity = TestSupport.start().get();
        // The order never completes payment; the last log line under IndiaPayment.TAG carries its
        // order id with TXN_FAILURE.
        IndiaPayment.pay(1, false, "mid", "order-9", "cust", "tok", "a@b.c", "10.00", "hash", "https://cb", "WAP", "Retail", "WEBSTAGING");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(IndiaPayment.TAG);
        String logged = logs.get(logs.size() - 1).msg;
        assertTrue(logged, logged.contains("\"ORDERID\":\"order-9\"") && logged.contains("\"STATUS\":\"TXN_FAILURE\""));
        // The toast joins the merchant message and the response: "failed " plus "{}".
        Intent result = new Intent().putExtra("nativeSdkForMerchantMessage", "failed ").putExtra("response", "{}");
        shadowOf(activity).callOnActivityResult(IndiaPayment.requestCode, Activity.RESULT_OK, result);
        assertEquals("failed {}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareInstallGivesWakeUpParamsAsInstallParams() {
        TestSupport.start();
        ShareInstallSv.init();
        assertTrue(ShareInstallSv.isFirstInstall());
        ShareInstallSv.callShareInstallParams();
        // Before any wake-up there are no install parameters.
        assertEquals("", ShareInstallSv.getShareInstallParams());
        // installParams is URL-decoded from room%3D7 to room=7 and becomes the install parameters.
        ShareInstallSv.getWakeUpParams(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?channel=ads&installParams=room%3D7")));
        assertEquals("room=7", ShareInstallSv.getShareInstallParams());
        ShareInstallSv.reportRegister();
        // On this second init the install is no longer first, yet the stored parameters are still
        // returned.
        ShareInstallSv.init();
        assertFalse(ShareInstallSv.isFirstInstall());
        ShareInstallSv.callShareInstallParams();
        assertEquals("room=7", ShareInstallSv.getShareInstallParams());
    }
}
