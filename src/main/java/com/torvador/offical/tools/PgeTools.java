/*
 * Answers questions about installed packages through the activity's package manager. It checks
 * whether one exact package name exists, whether a non-system package starts with a prefix, and
 * lists the non-system package names. Each method returns false or "" when no activity is set, and
 * the checks also do so for empty input.
 */
package com.torvador.offical.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torvador.offical.Global;

import java.util.List;

public class PgeTools {
    //检查包是否安装
    public static boolean checkPackage(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        if (Global.ACTIVITY == null)
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled with their data
            // kept. An unknown name throws NameNotFoundException, which maps to false.
            return Global.ACTIVITY.getPackageManager().getApplicationInfo(path, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    //检查包是否安装(局部关键字)
    public static boolean checkPackageNew(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        if (Global.ACTIVITY == null)
            return false;
        List<PackageInfo> packageInfos = Global.ACTIVITY.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (packageInfos == null || packageInfos.isEmpty())
            return false;
        PackageInfo packageInfo = null;
        for (int index = 0; index < packageInfos.size(); index++) {


            packageInfo = packageInfos.get(index) ;
            if(packageInfo == null)
                continue;
            // System apps are skipped, so a prefix that matches only preinstalled system packages
            // gives false.
            if(((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
                continue;
            // This is a plain prefix match: "com.example" matches both "com.example.app" and
            // "com.examplex".
            if(packageInfo.packageName.startsWith(path))
                return true;
        }
        return false;
    }

    //获取安装包信息
    public static String getInstallPackageInfo() {
        String  temp = "";
        if(Global.ACTIVITY == null)
            return temp;
        List<PackageInfo> packageInfos = Global.ACTIVITY.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (packageInfos == null || packageInfos.isEmpty())
            return temp;
        PackageInfo packageInfo = null;
        for (int index = 0; index < packageInfos.size(); index++) {
            packageInfo = packageInfos.get(index) ;
            if(packageInfo == null)
                continue;
            if(((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
                continue;
            // Each name is followed by "|". For example, packages "a.b" and "c.d" give "a.b|c.d|"
            // with a trailing separator.
            temp = temp + packageInfo.packageName + "|";
        }
        return temp;
    }
}
