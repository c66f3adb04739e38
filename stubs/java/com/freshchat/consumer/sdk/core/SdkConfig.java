/*
 * Stand-in for the Freshchat SDK's SdkConfig (the chat service can't be had here): settings kept
 * in the "freshchat" preferences.
 */
package com.freshchat.consumer.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkConfig {

    private static SdkConfig instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SdkConfig(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("freshchat", Context.MODE_PRIVATE);
    }

    public static synchronized SdkConfig getInstance(Context context) {
        // A new application (as each Robolectric test has) gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SdkConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Whether team members' names and pictures are shown: the "team_member_info_visible"
     * preference, true when unset.
     */
    public boolean isTeamMemberInfoVisible() {
        return preferences.getBoolean("team_member_info_visible", true);
    }
}
