/*
 * Wraps the ShareInstall SDK: init hands it the application context, and callShareInstallParams
 * and getWakeUpParams queue SDK calls on the UI thread. Both callbacks store the JSON's
 * installParams string in m_InstallParams, which getShareInstallParams returns, so whichever
 * callback ran last wins. onDestroy clears the wake-up listener.
 */
package com.torvador.offical.feture;

import android.content.Intent;
import android.util.Log;

import com.torvador.offical.Global;
import com.sh.sdk.shareinstall.ShareInstall;
import com.sh.sdk.shareinstall.listener.AppGetInstallListener;
import com.sh.sdk.shareinstall.listener.AppGetWakeUpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInstallSv {
    private static String TAG = "ShareInstallSv";
    /**
     * Stays "" until a callback runs; optString also gives "" when the key is missing.
     */
    private static String m_InstallParams = "";
    public static void init()
    {
        //初始化
        ShareInstall.getInstance().init(Global.ACTIVITY.getApplicationContext());
    }

    //获取InstallParams值
    public static String getShareInstallParams()
    {
        return m_InstallParams;
    }

    //获取安装参数
    public static void callShareInstallParams()
    {
        // The SDK call is posted to the UI thread and its answer arrives later, so
        // getShareInstallParams called right after this still returns the previous value.
        Global.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareInstall.getInstance().getInstallParams(new AppGetInstallListener() {
                    @Override
                    public void onGetInstallFinish(String data) {
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            m_InstallParams = jsonObject.optString("installParams");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }


    /**
     * Held in a field so the same listener can be given to the SDK and later cleared by onDestroy;
     * the channel is only logged.
     */
    private static AppGetWakeUpListener wakeUpListener = new AppGetWakeUpListener() {
        @Override
        public void onGetWakeUpFinish(String data) {
            Log.i(TAG, "info = " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String channels = jsonObject.optString("channel");
                Log.i(TAG, "channel = "+channels);
                m_InstallParams = jsonObject.optString("installParams");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取唤醒参数
     */
    public static void getWakeUpParams(final Intent intent) {
        Global.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareInstall.getInstance().getWakeUpParams(intent, wakeUpListener);
            }
        });
    }

    public static void reportRegister()
    {
        ShareInstall.getInstance().reportRegister();
    }

    public static boolean isFirstInstall()
    {
        return ShareInstall.getInstance().isFirstInstall();
    }

    /**
     * Clears the wake-up listener registered with the SDK.
     */
    public static void onDestroy(){
        ShareInstall.getInstance().clearAppGetWakeUpListener();
    }

}
