/*
 * Stand-in for the Freshchat SDK's FreshchatImageLoaderRequest (the chat service can't be had
 * here).
 */
package com.freshchat.consumer.sdk;

public class FreshchatImageLoaderRequest {

    public enum TransformType {
        CIRCULAR
    }

    private final String uri;
    private final int width;
    private final int height;
    private final TransformType transformType;

    private FreshchatImageLoaderRequest(Builder builder) {
        this.uri = builder.uri;
        this.width = builder.width;
        this.height = builder.height;
        this.transformType = builder.transformType;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Null when the image is shown as it is.
     */
    public TransformType getTransformType() {
        return transformType;
    }

    public static class Builder {

        private final String uri;
        private int width;
        private int height;
        private TransformType transformType;

        public Builder(String uri) {
            this.uri = uri;
        }

        public Builder resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder transform(TransformType transformType) {
            this.transformType = transformType;
            return this;
        }

        public FreshchatImageLoaderRequest build() {
            return new FreshchatImageLoaderRequest(this);
        }
    }
}
