/*
 * Stand-in for the Freshchat SDK's StyleUtil (the chat service can't be had here). A text style
 * is a style resource set in the theme; its string form is the style's resource name.
 */
package com.freshchat.consumer.sdk.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freshchat.consumer.sdk.util.StringUtil;
import com.freshchat.consumer.sdk.util.ThemeUtil;

public class StyleUtil {

    /**
     * The name of the style the theme gives attr, or null when the theme has none.
     */
    public static String getTextStyle(Context context, int attr) {
        int styleId = ThemeUtil.getResourceId(context, attr);
        return styleId != 0 ? context.getResources().getResourceName(styleId) : null;
    }

    public static void applyTextStyleAttribute(Context context, TextView textView, int attr) {
        int styleId = ThemeUtil.getResourceId(context, attr);
        if (styleId != 0) {
            textView.setTextAppearance(context, styleId);
        }
    }

    /**
     * Applies a style named as getTextStyle returns it; null, empty or unknown names do nothing.
     */
    public static void applyTextStyle(Context context, TextView textView, String style) {
        if (StringUtil.isNotEmpty(style)) {
            int styleId = context.getResources().getIdentifier(style, null, null);
            if (styleId != 0) {
                textView.setTextAppearance(context, styleId);
            }
        }
    }

    /**
     * Sets the start and end margins in pixels, when the view's layout params have margins.
     */
    public static void setHorizontalMargins(Context context, View view, int start, int end) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMarginStart(start);
            margins.setMarginEnd(end);
            view.setLayoutParams(margins);
        }
    }
}
