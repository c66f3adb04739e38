/*
 * Stand-in for the Freshchat SDK's FreshchatImageLoader (the chat service can't be had here): the
 * app's image loader, set with ImageLoaderUtil.setImageLoader.
 */
package com.freshchat.consumer.sdk;

import android.widget.ImageView;

public interface FreshchatImageLoader {

    void load(FreshchatImageLoaderRequest request, ImageView imageView);
}
