/*
 * Installs an APK from a file path, handling the unknown-sources permission on Android 8.0+ and
 * content URIs on 7.0+. When the permission is missing, the path is saved and the settings screen
 * opened, and onActivityResult retries the install when that screen returns with the matching
 * code. Launching the installer then finishes the app's activities and exits the process.
 */
package com.torvador.offical.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.torvador.offical.Global;

import java.io.File;

public class ApkTools {
    private static int CODE = 10000567;
    /**
     * Holds the path that waits for the permission screen. It is set only when the permission is
     * missing and is never cleared, so any later result carrying CODE retries the same path.
     */
    private static String _INSTALL_PATH;

    //apk安装回调
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Coming back from settings always retries installApk, which
        // opens settings again if the permission is still denied.
        if (Global.ACTIVITY != null && requestCode == CODE && !TextUtils.isEmpty(_INSTALL_PATH)) {
            installApk(_INSTALL_PATH);
            return true;
        }
        return false;
    }

    //apk安装
    public static void installApk(String path) {
        if (Global.ACTIVITY == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //版本8.0及以上
            PackageManager _manager = Global.ACTIVITY.getPackageManager();
            //已允许安装未知来源应用则直接安装,否则跳转到授权设置界面
            if (_manager.canRequestPackageInstalls()) {
                _installApk(Global.ACTIVITY, path);
            } else {
                _INSTALL_PATH = path;
                // The settings screen is opened for this package with startActivityForResult, so
                // its return reaches onActivityResult with CODE.
                Uri pack_uri = Uri.parse("package:" + Global.getPackageName());
                Intent install_intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, pack_uri);
                Global.ACTIVITY.startActivityForResult(install_intent, CODE);
            }
        } else {
            _installApk(Global.ACTIVITY, path);
        }
    }

    private static void _installApk(Context context, String path) {
        if (Global.ACTIVITY == null)
            return;
        //资源定位符
        Uri uri;
        //文件管理
        File file;
        //内容意图对象
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //在新任务中启动
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //实例化文件
        file = new File(path);
        //文件安装流程
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //版本7.0及以上
            //资源定位转换
            uri = FileProvider.getUriForFile(context, Global.getPackageName() + ".fileprovider", file);
            //临时授权
            Global.ACTIVITY.grantUriPermission(Global.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From 7.0 on, the file is shared through a FileProvider with authority
            // "<package>.fileprovider", which must match the provider declared by the app, and the
            // installer is granted read access to it.
            Global.ACTIVITY.grantUriPermission(Global.getPackageName(), uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            //意图标志设置
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            //意图数据设置
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            //意图数据设置
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        //调用安装
        context.startActivity(intent);

        // After the installer intent is sent, every activity with this affinity is finished and
        // the process exits. The caller never gets control back once the installer is launched.
        Global.ACTIVITY.finishAffinity();
        System.exit(0);
    }
}
