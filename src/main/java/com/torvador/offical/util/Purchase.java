package com.torvador.offical.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play reports it: its data json (orderId, packageName, productId,
 * purchaseTime, purchaseState, developerPayload, purchaseToken) and signature, kept as given for the
 * server to verify.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    final String sku;
    final String token;

    Purchase(String originalJson, String signature) throws JSONException {
        JSONObject data = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = data.optString("productId");
        this.token = data.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
