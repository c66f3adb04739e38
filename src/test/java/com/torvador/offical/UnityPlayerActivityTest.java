/*
 * Robolectric tests of UnityPlayerActivity started through TestSupport, checked through global
 * state, shadows and the log. Lifecycle calls must reach the Unity player in order, and the back
 * key must move the task back. Permission results must start a photo activity or send a refusal to
 * Unity. Activity results go to Facebook first and otherwise to the payment handler. AppsFlyer
 * conversion data must be formatted and passed to Unity. Calls to Unity are read back from log
 * lines with the tag Unity.
 */
package com.torvador.offical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.internal.CallbackManagerImpl;
import com.torvador.offical.feture.OssService;
import com.torvador.offical.feture.PhotoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void startRunsTheLifecycleIntoUnity() {
        ActivityController<UnityPlayerActivity> controller = TestSupport.start();
        UnityPlayerActivity activity = controller.get();
        assertSame(activity, Global.ACTIVITY);
        assertSame(activity, Global.HOSTACTIVITY);
        // The Unity player view must be the first child of the content frame.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertNotNull(OssService.getInstance());
        assertEquals("com.torvador.offical", Global.getPackageName());
        assertTrue(activity.isMainProcess());
        // After destroy, Global.ACTIVITY and the package name must both be cleared.
        controller.pause().stop().destroy();
        assertNull(Global.ACTIVITY);
        assertNull(Global.getPackageName());
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only the lifecycle messages are kept, so other Unity log lines cannot upset the
            // order check.
            if (Arrays.asList("start", "resume", "pause", "stop", "quit").contains(item.msg))
                calls.add(item.msg);
        }
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "quit"), calls);
    }

    @Test
    public void backKeyMovesTheTaskBackAndOtherInputGoesToUnity() {
        UnityPlayerActivity activity = TestSupport.start().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // The log is cleared so that only the four events below count: the key down, the back key
        // up, the touch and the hover. Each must log one injectEvent.
        ShadowLog.clear();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        long now = SystemClock.uptimeMillis();
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
        int injected = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith("injectEvent"))
                injected++;
        assertEquals(4, injected);
    }

    @Test
    public void permissionResultsTakeThePhotoOrTellUnity() {
        UnityPlayerActivity activity = TestSupport.start().get();
        // A grant result of 0 is PERMISSION_GRANTED, so the upload request starts the image
        // chooser at once.
        activity.onRequestPermissionsResult(PhotoUtils.CHOOSE_PHOTO_PERMISSION_CODE_UPLOAD, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(PhotoUtils.CHOOSE_AND_UPLOAD_IMAGE_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // With both permissions held, a granted camera result must lead to a CROP_PHOTO request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(PhotoUtils.TAKE_PHOTO_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(PhotoUtils.CROP_PHOTO, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A result of -1 is PERMISSION_DENIED. A denied camera result, and an empty result for the
        // upload code, must each send one refusal and start nothing.
        activity.onRequestPermissionsResult(PhotoUtils.TAKE_PHOTO_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        activity.onRequestPermissionsResult(PhotoUtils.CHOOSE_PHOTO_PERMISSION_CODE_UPLOAD, new String[0], new int[0]);
        assertEquals(Arrays.asList("Firefly.RefuseCameraPermission()", "Firefly.RefusePhotoPermission()"), TestSupport.unity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void facebookClaimsOnlyItsOwnResults() {
        UnityPlayerActivity activity = TestSupport.start().get();
        // The callback manager claims Facebook's login request code. With RESULT_CANCELED it
        // reaches Unity as a cancel, and the payment handler logs nothing.
        shadowOf(activity).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Firefly.FacebookLoginCancel()"), TestSupport.unity());
        assertTrue(ShadowLog.getLogsForTag("IndiaPayment").isEmpty());
        // A request code that Facebook does not own falls through to the payment handler, which
        // logs once, and Unity gets nothing new.
        shadowOf(activity).callOnActivityResult(12345, Activity.RESULT_OK, new Intent());
        assertEquals(1, ShadowLog.getLogsForTag("IndiaPayment").size());
        assertEquals(1, TestSupport.unity().size());
    }

    @Test
    public void appsFlyerConversionDataReachesUnity() throws Exception {
        TestSupport.start();
        // The SDK does not expose the listener, so it is found by reflection up to three levels
        // deep.
        AppsFlyerConversionListener listener = find(AppsFlyerLib.getInstance(), 3);
        Map<String, Object> data = new HashMap<>();
        data.put("campaign", "spring");
        data.put("campaign_id", 7);
        data.put("media_source", "src");
        listener.onConversionDataSuccess(data);
        // The expected value joins with ## the AppsFlyer id, campaign, one field absent from the
        // map that prints as null, campaign_id and media_source.
        String expected = AppsFlyerLib.getInstance().getAppsFlyerUID(Global.HOSTACTIVITY) + "##spring##null##7##src";
        assertEquals(expected, Global.AppsFlyerData);
        assertEquals(Arrays.asList("Firefly.ReceivedAppsFlyerData(" + expected + ")"), TestSupport.unity());
    }

    /** The conversion listener that the activity handed to the AppsFlyer SDK, wherever it keeps it. */
    private static AppsFlyerConversionListener find(Object holder, int depth) throws IllegalAccessException {
        // The walk covers the class and its superclasses, because the field may be declared in a
        // parent.
        for (Class<?> type = holder.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Primitive and static fields are skipped, so only instance fields that hold
                // objects are searched.
                if (field.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(field.getModifiers()))
                    continue;
                field.setAccessible(true);
                Object value = field.get(holder);
                if (value instanceof AppsFlyerConversionListener)
                    return (AppsFlyerConversionListener) value;
                // The search goes deeper only into objects of AppsFlyer's own classes, so it stays
                // off JDK and Android objects, and depth bounds the recursion.
                if (value != null && depth > 0 && value.getClass().getName().startsWith("com.appsflyer")) {
                    AppsFlyerConversionListener found = find(value, depth - 1);
                    if (found != null)
                        return found;
                }
            }
        }
        // Null means no listener was reachable within the depth.
        return null;
    }
}
