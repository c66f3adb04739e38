package com.torvador.offical.util;

/**
 * The outcome of an IabHelper operation: a response code (0 is success; positive codes come from
 * Google Play, negative ones from the helper) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
