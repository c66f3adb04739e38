/*
 * Forwards game analytics to Umeng: init configures the SDK, and each event call wraps one key and
 * value in a map before sending it. The host must call onPause and onResume from its own lifecycle
 * for session tracking.
 */
package com.torvador.offical.feture;

import android.content.Intent;
import android.util.Log;

import com.torvador.offical.Global;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class Umeng {
    private static String TAG="Umeng";
    public static void init()
    {
        // Passes null for the app key, channel and push secret.
        UMConfigure.init(Global.ACTIVITY, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMGameAgent.init(Global.ACTIVITY);
        Log.d(TAG,"Umeng init...");
        // SDK logging is turned off after init runs.
        UMConfigure.setLogEnabled(false);
    }

    //活动事件，使用对象
    public static void onEventObject(String event, String key, Integer value)
    {
        Log.d(TAG,"onEventObject evtId = "+ event + " evtKey = "+key + " evtValue = "+value);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Each event carries exactly one key/value pair; a null value is allowed in the HashMap.
        map.put(key, value);
        UMGameAgent.onEventObject(Global.ACTIVITY, event, map);
    }

    //活动事件，使用String类型的Map
    public static void onEventValue(String event, String key, String value, Integer dur)
    {
        Log.d(TAG,"onEventValue evtId = "+ event + " evtKey = "+key + " evtValue = "+value + " Dur = "+dur);
        HashMap<String,String> map = new HashMap<String,String>();
        map.put(key, value);
        UMGameAgent.onEventValue(Global.ACTIVITY, event, map, dur);
    }

    /**
     * Never consumes a result, so the host keeps checking other handlers.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return  false ;
    }

    public static void onPause(){
        MobclickAgent.onPause(Global.ACTIVITY);
    }

    public static void onResume(){
        MobclickAgent.onResume(Global.ACTIVITY);
    }

    public static void onDestroy(){

    }

}
