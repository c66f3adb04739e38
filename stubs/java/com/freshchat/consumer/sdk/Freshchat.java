/*
 * Stand-in for the Freshchat SDK's Freshchat (the chat service can't be had here). It keeps the
 * config, a restore id made once init has run and the unread count in the "freshchat"
 * preferences ("restore_id", "unread_count"); a change to either is broadcast locally.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.util.StringUtil;

import java.util.UUID;

public class Freshchat {

    private static final String KEY_RESTORE_ID = "restore_id";
    private static final String KEY_UNREAD_COUNT = "unread_count";
    private static Freshchat instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FreshchatConfig config;

    // Kept in a field: preferences hold their listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    if (KEY_UNREAD_COUNT.equals(key)) {
                        broadcast("com.freshchat.consumer.sdk.MessageCountChanged");
                    } else if (KEY_RESTORE_ID.equals(key)) {
                        broadcast("com.freshchat.consumer.sdk.UserRestoreIdGenerated");
                    }
                }
            };

    private Freshchat(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("freshchat", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public static synchronized Freshchat getInstance(Context context) {
        // A new application (as each Robolectric test has) gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Freshchat(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A config without an app id and key leaves the SDK uninitialized.
     */
    public void init(FreshchatConfig config) {
        if (StringUtil.isNotEmpty(config.appId) && StringUtil.isNotEmpty(config.appKey)) {
            this.config = config;
            if (!preferences.contains(KEY_RESTORE_ID)) {
                preferences.edit().putString(KEY_RESTORE_ID, UUID.randomUUID().toString()).apply();
            }
        }
    }

    public FreshchatUser getUser() {
        return new FreshchatUser(preferences.getString(KEY_RESTORE_ID, null));
    }

    /**
     * Answers on the main thread, like a reply from the service would.
     */
    public void getUnreadCountAsync(final UnreadCountCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(config != null ? FreshchatCallbackStatus.SUCCESS
                                : FreshchatCallbackStatus.NOT_INITIALIZED,
                        preferences.getInt(KEY_UNREAD_COUNT, 0));
            }
        });
    }

    // Posted, so that receivers registered right after init still hear it.
    private void broadcast(final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
            }
        });
    }
}
