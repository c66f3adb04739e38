/*
 * Starts or cancels the device vibrator through the global activity, doing nothing when there is
 * no activity.
 */
package com.torvador.offical.feture;

import android.content.Context;

import com.torvador.offical.Global;

public class Vibrator {
    public static void startVibrator(int milliseconds){
        if(Global.ACTIVITY!=null) {
            android.os.Vibrator vibrator = (android.os.Vibrator)Global.ACTIVITY.getSystemService(Context.VIBRATOR_SERVICE);
            // The int duration is widened to long for the vibrate call.
            vibrator.vibrate(milliseconds);
        }
    }
    public static void stopVibrator(){
        if(Global.ACTIVITY!=null){
            android.os.Vibrator vibrator = (android.os.Vibrator)Global.ACTIVITY.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();
        }
    }
}
