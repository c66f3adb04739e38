/*
 * Stand-in for the Freshchat SDK's ImageLoaderUtil (the chat service can't be had here): holds the
 * image loader the app sets.
 */
package com.freshchat.consumer.sdk.util;

import android.content.Context;

import com.freshchat.consumer.sdk.FreshchatImageLoader;

public class ImageLoaderUtil {

    private static FreshchatImageLoader imageLoader;

    public static void setImageLoader(FreshchatImageLoader loader) {
        imageLoader = loader;
    }

    /**
     * Null until the app sets a loader.
     */
    public static FreshchatImageLoader getImageLoader(Context context) {
        return imageLoader;
    }
}
