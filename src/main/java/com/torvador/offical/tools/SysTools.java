/*
 * Decides whether the screen has a notch by trying several vendor-specific checks through
 * reflection or system features, then the standard display-cutout API. Any positive check returns
 * 50, otherwise 0. On Android 9 and above it first lets the window extend into short-edge cutouts.
 */
package com.torvador.offical.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 获取系统信息
 */
public class SysTools {

    /**
     * These are feature flags for the reflective isFeatureSupport call in hasNotchAtVivo.
     */
    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海屏
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /**
     * 是否存在刘海
     *
     * @return 0 不存在，50 存在
     */
    public static int hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // This changes the window layout before any check runs, so it takes effect even when
            // the result is 0.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        if (hasXiaoMi(activity)) {
            return 50;
        }
        if (hasNotchAtHuawei(activity)) {
            return 50;
        }
        if (hasNotchAtOPPO(activity)) {
            return 50;
        }

        if (hasNotchAtVivo(activity)) {
            return 50;
        }
        // The insets are only available once the decor view is attached. Before that,
        // getRootWindowInsets returns null and this check gives false.
        if (SysTools.hasNotchAtDisplayCutout(activity)) {
            return 50;
        }
        return 0;
    }

    //Android 9.0及以上通过DisplayCutout判断是否存在刘海
    private static boolean hasNotchAtDisplayCutout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return false;
        }
        boolean ret = false;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null)
                ret = windowInsets.getDisplayCutout() != null;
        }
        return ret;
    }

    //是否为小米刘海屏
    private static boolean hasXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // SystemProperties is a hidden class, so it is reached by reflection. The property
            // must equal 1 to count as a notch, and a missing property defaults to 0.
            ret = (int) get.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            //无法读取时视为无刘海
        }
        return ret;
    }

    //是否为华为刘海屏
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so invoke ignores the class object passed as the receiver.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            //非华为设备视为无刘海
        }
        return ret;
    }

    //是否为ViVo刘海屏
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (Throwable e) {
            //非ViVo设备视为无刘海
        }
        return ret;

    }

    //是否为OPPO刘海屏
    private static boolean hasNotchAtOPPO(Context context) {
        // The package manager is asked for a vendor feature string. Without reflection, an absent
        // feature simply returns false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
