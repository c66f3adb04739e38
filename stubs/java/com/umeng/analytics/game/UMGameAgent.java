/*
 * Stand-in for the Umeng game analytics module (com.umeng.analytics.game.UMGameAgent), which no
 * registry serves. It extends the served MobclickAgent, so its events go to the real Umeng SDK,
 * and init hands on to it, telling it that this is a game.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {
    public static void init(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_GAME);
    }
}
