/*
 * Stand-in for the ShareInstall install-attribution SDK (com.sh.sdk.shareinstall.ShareInstall),
 * which no registry serves. There is no attribution service here: the parameters come from the
 * link that woke the app (its "channel" and "installParams" query values), are kept in this app's
 * preferences, and are what the install parameters answer; first install and registration are
 * kept there too.
 */
package com.sh.sdk.shareinstall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.sh.sdk.shareinstall.listener.AppGetInstallListener;
import com.sh.sdk.shareinstall.listener.AppGetWakeUpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInstall {
    private static final ShareInstall INSTANCE = new ShareInstall();
    private SharedPreferences preferences;
    private boolean firstInstall;
    private AppGetWakeUpListener wakeUpListener;

    public static ShareInstall getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("shareinstall", Context.MODE_PRIVATE);
        firstInstall = !preferences.getBoolean("installed", false);
        preferences.edit().putBoolean("installed", true).apply();
    }

    public void getInstallParams(AppGetInstallListener listener) {
        listener.onGetInstallFinish(toJson(preferences.getString("channel", ""), preferences.getString("installParams", "")));
    }

    public void getWakeUpParams(Intent intent, AppGetWakeUpListener listener) {
        wakeUpListener = listener;
        Uri link = intent == null ? null : intent.getData();
        if (link == null || link.isOpaque())
            return;
        String channel = link.getQueryParameter("channel");
        String installParams = link.getQueryParameter("installParams");
        preferences.edit().putString("channel", channel).putString("installParams", installParams).apply();
        wakeUpListener.onGetWakeUpFinish(toJson(channel, installParams));
    }

    public void reportRegister() {
        preferences.edit().putBoolean("registered", true).apply();
        Log.d("ShareInstall", "register reported");
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    public void clearAppGetWakeUpListener() {
        wakeUpListener = null;
    }

    private static String toJson(String channel, String installParams) {
        try {
            return new JSONObject().put("channel", channel == null ? "" : channel)
                    .put("installParams", installParams == null ? "" : installParams).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
