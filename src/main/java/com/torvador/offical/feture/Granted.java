/*
 * Checks and requests runtime permissions through the AndPermission library and reports outcomes
 * to Unity. Each request method runs only if Global.HOSTACTIVITY is set and the permission is not
 * already fully held. It then sends "OnGrantedSuccess", "OnGrantedAlwaysDenied" or
 * "OnGrantedDenied" to "Firefly" with a code naming the permission: 1 storage, 2 location, 3
 * contacts, 4 SMS, 5 phone state, 6 camera. When the permission is already held, no message is
 * sent, so callers check the matching has* method first. GUUID and GpsPos use the has* methods to
 * guard storage and location access.
 */
package com.torvador.offical.feture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.torvador.offical.Global;
import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class Granted {

    /**
     * From Android Q on, each permission is checked with ActivityCompat and all must be granted;
     * an empty list counts as granted. Below Q, the library's own check decides.
     */
    public static boolean checkHasPermissions(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return AndPermission.hasPermissions(activity,permissions);
        } else {
            for(String p : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * True only when every permission in the storage group is held; GUUID calls this before each
     * file access.
     */
    public static boolean hasExternalStorage() {
        return checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.STORAGE);
    }

    /**
     * Gates every location read in GpsPos, together with a fine-or-coarse check there.
     */
    public static boolean hasLocation() {
        return checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.LOCATION);
    }

    public static boolean hasContacts() {
        return checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.CONTACTS);
    }

    public static boolean hasSms() {
        return checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.SMS);
    }

    /**
     * A single permission rather than a group, so the varargs hold one entry.
     */
    public static boolean hasReadPhone() {
        return checkHasPermissions(Global.HOSTACTIVITY, Permission.READ_PHONE_STATE);
    }


    public static void externalStorage() {

        // The null check comes first, so a missing activity silently skips the request and no
        // Unity message is sent.
        if (Global.HOSTACTIVITY != null
            && !checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.STORAGE)) {
            // The request runs asynchronously; this method returns before the user answers, and
            // the outcome arrives only through the callbacks.
            AndPermission.with(Global.HOSTACTIVITY).runtime().permission(Permission.Group.STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "1");
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // An always-denied permission can no longer be asked for with the
                            // system dialog, so Unity gets a separate message and can send the
                            // user to gotoAppDetailsSetting().
                            if (AndPermission.hasAlwaysDeniedPermission(Global.HOSTACTIVITY, Permission.Group.STORAGE)) {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "1");
                            } else {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "1");
                            }
                        }
                    }).start();
        }
    }

    public static void location() {
        // Below M this sends a denied message but does not return, so the permission check below
        // still runs.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "2");
        }
        if (Global.HOSTACTIVITY != null
            && !checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.LOCATION)) {

            AndPermission.with(Global.HOSTACTIVITY).runtime().permission(Permission.Group.LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // GpsPos.init() runs before the success message, so the listener is
                            // registered by the time Unity hears of the grant, provided GPS is
                            // also enabled.
                            GpsPos.init();
                            UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "2");
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(Global.HOSTACTIVITY, Permission.Group.LOCATION)) {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "2");
                            } else {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "2");
                            }
                        }
                    }).start();
        }
    }

    /**
     * Same request pattern for contacts, reporting with code "3".
     */
    public static void contacts() {
        if (Global.HOSTACTIVITY != null
            && !checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.CONTACTS)) {
            AndPermission.with(Global.HOSTACTIVITY).runtime().permission(Permission.Group.CONTACTS)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "3");
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(Global.HOSTACTIVITY, Permission.Group.CONTACTS)) {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "3");
                            } else {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "3");
                            }
                        }
                    }).start();
        }
    }

    /**
     * Same request pattern for SMS, reporting with code "4".
     */
    public static void sms() {
        if (Global.HOSTACTIVITY != null
            && !checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.SMS)) {
            AndPermission.with(Global.HOSTACTIVITY).runtime()
                    .permission(Permission.Group.SMS).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "4");
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(Global.HOSTACTIVITY, Permission.Group.SMS)) {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "4");
                            } else {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "4");
                            }
                        }
                    }).start();
        }
    }

    /**
     * Same request pattern for the single phone-state permission, reporting with code "5".
     */
    public static void readPhone() {
        if (Global.HOSTACTIVITY != null
            && !checkHasPermissions(Global.HOSTACTIVITY, Permission.READ_PHONE_STATE)) {
            AndPermission.with(Global.HOSTACTIVITY).runtime()
                    .permission(Permission.READ_PHONE_STATE).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "5");
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(Global.HOSTACTIVITY, Permission.READ_PHONE_STATE)) {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "5");
                            } else {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "5");
                            }
                        }
                    }).start();
        }
    }


    /**
     * True only when every permission in the camera group is held.
     */
    public static boolean hasCamera() {
        return checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.CAMERA);
    }

    /**
     * Same request pattern for camera, reporting with code "6".
     */
    public static void getCamera() {
        if(Global.HOSTACTIVITY != null
            && !checkHasPermissions(Global.HOSTACTIVITY, Permission.Group.CAMERA)) {
                AndPermission.with(Global.HOSTACTIVITY).runtime()
                        .permission(Permission.Group.CAMERA)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                UnityPlayer.UnitySendMessage("Firefly","OnGrantedSuccess","6");
                            }
                        }).onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                if(AndPermission.hasAlwaysDeniedPermission(Global.HOSTACTIVITY, Permission.Group.CAMERA)){
                                    UnityPlayer.UnitySendMessage("Firefly","OnGrantedAlwaysDenied","6");
                                }else {
                                    UnityPlayer.UnitySendMessage("Firefly","OnGrantedDenied","6");
                                }
                            }
                        }).start();
        }
    }

    /**
     * Opens this app's system details page. Unlike the request methods, it does not check
     * HOSTACTIVITY for null first.
     */
    public static void gotoAppDetailsSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", Global.HOSTACTIVITY.getPackageName(), null));
        Global.HOSTACTIVITY.startActivity(intent);
    }
}
