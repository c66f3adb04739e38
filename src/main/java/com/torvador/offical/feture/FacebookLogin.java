/*
 * Connects Facebook login to Unity through one static callback manager. init creates the manager
 * and registers a callback with the login manager that sends each outcome to Unity. The host
 * activity must call init before a login starts and must pass its activity results to
 * onActivityResult, which returns false before init and after onDestroy. onDestroy unregisters and
 * drops the manager, so a later init registers a new one.
 */
package com.torvador.offical.feture;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;

/**
 * Facebook login results for the Unity object "Firefly": FacebookLoginSuccess with the access
 * token, FacebookLoginCancel, or FacebookLoginError with the error's message.
 */
public class FacebookLogin {
    private static String TAG = "FacebookLogin";
    private static CallbackManager callbackManager;

    public static void init() {
        // The manager made here is the one that onActivityResult and onDestroy later use through
        // the static field.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "login success");
                // The token string is sent as it is; Unity's handler gets it as the message value.
                UnityPlayer.UnitySendMessage("Firefly", "FacebookLoginSuccess", loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login cancel");
                UnityPlayer.UnitySendMessage("Firefly", "FacebookLoginCancel", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "login error: " + error.getMessage());
                UnityPlayer.UnitySendMessage("Firefly", "FacebookLoginError", error.getMessage());
            }
        });
    }

    /**
     * True when the result belongs to Facebook; it has then been handled and goes no further.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check makes results that arrive before init, or after onDestroy, count as not
        // Facebook's.
        return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
            // Clearing the field makes a second onDestroy do nothing.
            callbackManager = null;
        }
    }
}
