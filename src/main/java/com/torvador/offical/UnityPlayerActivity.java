/*
 * Hosts a UnityPlayer view inside a RePlugin plugin activity and forwards lifecycle, input and
 * result callbacks to it and to helper modules. onCreate publishes the activity to Global, builds
 * the player and starts event logging. Each onStart then runs InitResource, which sets up
 * Facebook, AppsFlyer, Freshchat and an OSS client and registers two local broadcast receivers
 * that onStop removes again. AppsFlyer conversion data is packed into one string, stored in
 * Global.AppsFlyerData and sent to the Unity object Firefly. Permission and activity results are
 * routed to photo, payment, upload and login helpers, and Unity is told when a photo permission is
 * refused.
 */
package com.torvador.offical;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.CannedAccessControlList;
import com.alibaba.sdk.android.oss.model.CreateBucketRequest;
import com.alibaba.sdk.android.oss.model.CreateBucketResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.torvador.offical.feture.FacebookLogin;
import com.torvador.offical.feture.GpsPos;
import com.torvador.offical.feture.OssService;
import com.torvador.offical.feture.PhotoUtils;
import com.torvador.offical.feture.QiniuUpload;
import com.torvador.offical.feture.Umeng;
import com.torvador.offical.feture.pay.GooglePayment;
import com.torvador.offical.feture.pay.IndiaPayment;
import com.torvador.offical.tools.ApkTools;
import com.torvador.offical.tools.SysTools;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.a.PluginActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

public class UnityPlayerActivity
        extends PluginActivity {
    /**
     * Built in onCreate; the lifecycle and input overrides below all dereference it, and onDestroy
     * calls quit on it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Developer key handed to AppsFlyerLib.init in initAppsFlyer.
     */
    private final static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // HOSTACTIVITY starts as this activity and is replaced below only when RePlugin's host is
        // initialized and its host context is an Activity; otherwise every later use of
        // HOSTACTIVITY gets this activity.
        Global.ACTIVITY = this;
        Global.HOSTACTIVITY = this;
        if (RePlugin.isHostInitialized()) {
            Context context = RePlugin.getHostContext();
            if (context != null && context instanceof Activity) {
                Global.HOSTACTIVITY = (Activity) context;
            }
        }

        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MultiDex.install(this);
        // The UnityPlayer becomes the whole content view and takes focus so that key events reach
        // it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        //facebook
        AppEventsLogger.activateApp(this);
        // Static logger reachable from other classes; onDestroy sets it back to null, so callers
        // must expect null after the activity is gone.
        logger = AppEventsLogger.newLogger(this);

        Umeng.init();
        // Stores the value SysTools.hasNotchScreen returns for this activity in Global.HEIGHT.
        Global.HEIGHT = SysTools.hasNotchScreen(this);
    }

    //facebook
    public static AppEventsLogger logger;
    /**
     * Registers a conversion listener, initializes AppsFlyer with the host's application context
     * and starts tracking; because InitResource calls it, this runs again on every onStart.
     */
    private void initAppsFlyer(){
        Log.d("LOG_TAG", "AppsFlyer Init;");
        // The getConversionDataListener is needed to receive Install Conversion Data
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Logs each received attribute before building the summary string.
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                Log.d("LOG_TAG", "AppsFlyer onConversionDataSuccess: ");
                String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(Global.HOSTACTIVITY);
                Log.d("LOG_TAG", "appsFlyerId : " + appsFlyerId);
                // Joins the AppsFlyer id and four fields with "##", writing the literal text null
                // for any absent key; for example id abc with only campaign summer gives
                // abc##summer##null##null##null.
                String data = appsFlyerId + "##" + (conversionData.get("campaign") != null ? conversionData.get("campaign").toString() : "null")
                        + "##" + (conversionData.get("af_channel") != null ? conversionData.get("af_channel").toString() : "null")
                        + "##" + (conversionData.get("campaign_id") != null ? conversionData.get("campaign_id").toString() : "null")
                        + "##" + (conversionData.get("media_source") != null ? conversionData.get("media_source").toString() : "null");
                // Kept in Global so it can be read later, in addition to being pushed to Unity
                // below.
                Global.AppsFlyerData = data;
                Log.d("LOG_TAG", "data =" + data);
                // Delivers the packed string to the ReceivedAppsFlyerData method of the Unity
                // object named Firefly.
                UnityPlayer.UnitySendMessage("Firefly", "ReceivedAppsFlyerData", data);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // Reads and logs the id before init; the listener above reads it again when conversion
        // data arrives.
        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(Global.HOSTACTIVITY.getApplicationContext());
        Log.d("LOG_TAG", "appsFlyerId : " + appsFlyerId);
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, Global.HOSTACTIVITY.getApplicationContext());
        // start receives this activity, while init above was given the host's application context.
        AppsFlyerLib.getInstance().start(this);
    }

    /**
     * Called at the start of every onStart, before super.onStart, so each SDK setup, the receiver
     * registration and the bucket creation run again every time the activity becomes visible.
     */
    private void InitResource(){
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookLogin.init();
        initAppsFlyer();
        // Camera capture, gallery selection and response expectation are switched on in the config
        // before Freshchat is initialized with it.
        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        freshchatConfig.setResponseExpectationEnabled(true);
        Freshchat.getInstance(Global.HOSTACTIVITY.getApplicationContext()).init(freshchatConfig);
        // Pairs with the two unregister calls in onStop; without them a second onStart would
        // register the same receivers again.
        registerBroadcastReceiver();

        credentialProvider = new OSSCustomSignerCredentialProvider() {
            public String signContent(String content) {
                // Fixed signature string
                return "1";
            }
        };
        // A new client is built on each call, and OssService wraps it together with the same
        // bucket name that createBucketRequest uses.
        oss = new OSSClient(getApplicationContext(), "https://oss-ap-south-1.aliyuncs.com", credentialProvider);
        ossService = new OssService(oss, "com-mpp-kyc");
        // The shared request object gets a private ACL and its region here; the same object is
        // reconfigured and sent again on each onStart.
        createBucketRequest.setBucketACL(CannedAccessControlList.Private);
        createBucketRequest.setLocationConstraint("oss-ap-south-1");
        // Creation runs asynchronously and its result is only logged; onFailure logs whichever of
        // the client or service exception is non-null.
        oss.asyncCreateBucket(createBucketRequest, new OSSCompletedCallback<CreateBucketRequest, CreateBucketResult>() {
            @Override
            public void onSuccess(CreateBucketRequest request, CreateBucketResult result) {
                Log.e("locationConstraint", request.getLocationConstraint());
            }

            @Override
            public void onFailure(CreateBucketRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                    Log.e("clientException，", "本地异常");
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });


    }


    private String AccessKeyId = "YOUR_ACCESS_KEY_ID";
    String stsServer = "STS应用服务器地址，例如http://abc.com"; // 您的签名服务器
    ClientConfiguration conf = new ClientConfiguration();
    OSSCredentialProvider credentialProvider;
    OSS oss;
    OssService ossService;
    PutObjectRequest put;
    /**
     * Single request for the bucket name OssService is given; InitResource completes and submits
     * it.
     */
    CreateBucketRequest createBucketRequest = new CreateBucketRequest("com-mpp-kyc");
    /**
     * Both receivers listen on the LocalBroadcastManager of the host's application context, so
     * they only receive broadcasts sent within that app process, from onStart until onStop.
     */
    private void registerBroadcastReceiver() {
        IntentFilter unreadCountChangeFilter = new IntentFilter("com.freshchat.consumer.sdk.MessageCountChanged");
        IntentFilter userRestoreIdChangeFilter = new IntentFilter("com.freshchat.consumer.sdk.UserRestoreIdGenerated");
        getLocalBroadcastManager().registerReceiver(restoreIdReceiver, userRestoreIdChangeFilter);
        getLocalBroadcastManager().registerReceiver(unreadCountChangeReceiver, unreadCountChangeFilter);
    }

    /**
     * Each call fetches the manager for the host's application context, so registration in
     * registerBroadcastReceiver and removal in onStop go through the same manager.
     */
    public LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(Global.HOSTACTIVITY.getApplicationContext());
    }

    /**
     * Fired when Freshchat broadcasts a generated restore id; it reads the current user's restore
     * id from Freshchat.
     */
    BroadcastReceiver restoreIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Freshchat.getInstance(Global.HOSTACTIVITY.getApplicationContext()).getUser().getRestoreId();
        }
    };

    /**
     * On a message-count change it asks Freshchat for the unread count asynchronously and only
     * logs the result.
     */
    BroadcastReceiver unreadCountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Freshchat.getInstance(Global.HOSTACTIVITY.getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(FreshchatCallbackStatus status, int unreadCount) {
                    Log.e("未读消息数量:", unreadCount + "!");
                }
            });
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it instead of the intent that
        // first launched the activity.
        setIntent(intent);
    }
    /**
     * Finds this process by pid in the running-process list and compares its name with the package
     * name; the default process carries the package name, so a match means the main process.
     */
    public boolean isMainProcess() {
        final int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        // Reached only when the current pid is not in the list.
        return false;
    }

    @Override protected void onDestroy ()
    {
        // Helper modules are torn down before the player quits and before the base class runs.
        FacebookLogin.onDestroy();
        GpsPos.onDestroy();
        mUnityPlayer.quit();
        super.onDestroy();
        // Only ACTIVITY is cleared, so HOSTACTIVITY stays set and Global.getPackageName returns
        // null from here on.
        Global.ACTIVITY = null;
        logger = null;
    }

    @Override protected void onPause()
    {
        // Pause and resume reach both the player and Umeng, always after the base class has run.
        super.onPause();
        mUnityPlayer.pause();
        Umeng.onPause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        Umeng.onResume();
    }

    @Override protected void onStart()
    {
        // Runs before super.onStart, so the receivers are already registered when the activity
        // starts.
        InitResource();
        super.onStart();
        mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        // The player stops after the framework's onStop, and the receivers are removed last.
        super.onStop();
        mUnityPlayer.stop();
        // The next onStart registers them again.
        getLocalBroadcastManager().unregisterReceiver(restoreIdReceiver);
        getLocalBroadcastManager().unregisterReceiver(unreadCountChangeReceiver);
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded to the player; other trim levels reach just
        // the base class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The player gets the new configuration after the base class has applied it.
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Multiple-key events go straight to UnityPlayer
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every key-up, the back key included, goes to the player without calling the base class.
        return mUnityPlayer.injectEvent(event);
    }

    // The back key moves the task to the background instead of closing it
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With false, the task is moved back only when this activity is the root of its task.
            this.moveTaskToBack(false);
            return true;
        }
        // All other key-downs go to the player.
        return mUnityPlayer.injectEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onTouchEvent(MotionEvent event)     {return mUnityPlayer.injectEvent(event);}

    /**
     * Generic motion events such as joystick or mouse input also go straight to the player.
     */
    @Override public boolean onGenericMotionEvent(MotionEvent event)     {return mUnityPlayer.injectEvent(event);}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch treats the request as granted only if at least one result exists and the
        // first equals PERMISSION_GRANTED. An empty result array counts as a refusal, and
        // Unity is told.
        if (requestCode == PhotoUtils.TAKE_PHOTO_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, so the pending photo capture continues.
                PhotoUtils.resultToTackPhoto();
            }else{
                UnityPlayer.UnitySendMessage("Firefly", "RefuseCameraPermission", "");
            }
        }else if(requestCode == PhotoUtils.CHOOSE_PHOTO_PERMISSION_CODE_UPLOAD){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Opens the image picker with the choose-and-upload request code; its result comes
                // back through onActivityResult.
                PhotoUtils.selectImage(PhotoUtils.CHOOSE_AND_UPLOAD_IMAGE_CODE);
            }else{
                UnityPlayer.UnitySendMessage("Firefly", "RefusePhotoPermission", "");
            }

        }
        // The base class is called for every request code once the branches above have run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook, ApkTools, Google Play and Qiniu get the first claim; if one returns true the
        // result goes no further.
        if (FacebookLogin.onActivityResult(requestCode, resultCode, data))
            return;

        if (ApkTools.onActivityResult(requestCode, resultCode, data))
            return;

        if (GooglePayment.onActivityResult(requestCode, resultCode, data))
            return;

        if (QiniuUpload.onActivityResult(requestCode, resultCode, data))
            return;

        // Reached only when none of the four handlers claimed the result; PhotoUtils and
        // IndiaPayment then both receive it, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        PhotoUtils.onActivityResult(requestCode, resultCode, data);
        IndiaPayment.onActivityResult(requestCode, resultCode, data);
    }

}
