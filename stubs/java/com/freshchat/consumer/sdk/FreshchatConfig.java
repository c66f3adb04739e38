/*
 * Stand-in for the Freshchat SDK's FreshchatConfig (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk;

/**
 * Only appId and appKey are read here, by Freshchat.init; unlike in Freshchat, the three flags
 * change nothing.
 */
public class FreshchatConfig {

    final String appId;
    final String appKey;
    boolean cameraCaptureEnabled;
    boolean gallerySelectionEnabled;
    boolean responseExpectationEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setCameraCaptureEnabled(boolean enabled) {
        this.cameraCaptureEnabled = enabled;
    }

    public void setGallerySelectionEnabled(boolean enabled) {
        this.gallerySelectionEnabled = enabled;
    }

    public void setResponseExpectationEnabled(boolean enabled) {
        this.responseExpectationEnabled = enabled;
    }
}
