/*
 * Process-wide static slots shared across the app: the current and host activities, ids,
 * attribution data and a notch height; getPackageName returns null while ACTIVITY is unset.
 */
package com.torvador.offical;

import android.app.Activity;

public class Global {

    public static Activity ACTIVITY = null;
    public static Activity HOSTACTIVITY = null;

    public static String ADSID="";
    public static String PUSHID="";
    public static String AppsFlyerData="";
    public static int HEIGHT = 0;

    public static String getPackageName() {
        if (ACTIVITY != null) {
            return ACTIVITY.getApplicationInfo().packageName;
        }
        return null;
    }
}
