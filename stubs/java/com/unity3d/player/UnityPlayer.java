/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine is not
 * rebuilt here: this is a plain FrameLayout that takes the lifecycle calls and input events that
 * UnityPlayerActivity hands it, and UnitySendMessage writes each message to the Android log (tag
 * "Unity"), which is how a run sees what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";

    public UnityPlayer(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String value) {
        Log.i(TAG, gameObject + "." + method + "(" + value + ")");
    }

    public void start() {
        Log.d(TAG, "start");
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void quit() {
        Log.d(TAG, "quit");
    }

    public void lowMemory() {
        Log.d(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }

    /** The game takes every event it is handed. */
    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }
}
