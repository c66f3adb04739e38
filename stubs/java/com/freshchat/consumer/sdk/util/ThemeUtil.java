/*
 * Stand-in for the Freshchat SDK's ThemeUtil (the chat service can't be had here): theme
 * attributes resolved from the context's theme, 0 or null where the theme lacks them.
 */
package com.freshchat.consumer.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ThemeUtil {

    /**
     * The resource the theme gives attr, or 0. With resolveRefs, references are followed to the
     * last one; without, the attribute's own reference is returned.
     */
    public static int getAttrResourceId(Context context, int attr, boolean resolveRefs) {
        TypedValue value = new TypedValue();
        if (attr == 0 || !context.getTheme().resolveAttribute(attr, value, resolveRefs)) {
            return 0;
        }
        return value.type == TypedValue.TYPE_REFERENCE ? value.data : value.resourceId;
    }

    public static int getResourceId(Context context, int attr) {
        return getAttrResourceId(context, attr, true);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return drawableId != 0 ? ContextCompat.getDrawable(context, drawableId) : null;
    }
}
