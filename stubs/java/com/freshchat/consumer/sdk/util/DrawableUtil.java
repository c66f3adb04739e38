/*
 * Stand-in for the Freshchat SDK's DrawableUtil (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class DrawableUtil {

    /**
     * A plain grey circle, for team members with no picture or themed icon.
     */
    public static Drawable getDefaultAvatar(Context context) {
        ShapeDrawable avatar = new ShapeDrawable(new OvalShape());
        avatar.getPaint().setColor(Color.LTGRAY);
        return avatar;
    }
}
