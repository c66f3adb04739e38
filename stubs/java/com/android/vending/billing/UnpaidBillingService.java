/*
 * Stand-in for the billing service the Play Store app serves (IInAppBillingService, version 3).
 * No payment can be made here, so it answers unpaid: billing is supported, nothing is owned, a buy
 * intent opens a purchase screen in the Play Store package that nothing ever completes, and
 * consumePurchase answers "item not owned" (8) for tokens it does not know. Only a test's own
 * addOwnedPurchase makes it answer otherwise: getPurchases then lists that purchase, getBuyIntent
 * answers "item already owned" (7) for its product, and consumePurchase removes it (0).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    private static final String INAPP = "inapp";
    private final Context context;
    private final List<String[]> owned = new ArrayList<>(); // {data json, signature, productId, purchaseToken}

    public UnpaidBillingService(Context context) {
        this.context = context;
    }

    /** For tests only: the service owns this purchase (its INAPP_PURCHASE_DATA json and signature). */
    public synchronized void addOwnedPurchase(String dataJson, String signature) {
        try {
            JSONObject data = new JSONObject(dataJson);
            owned.add(new String[]{dataJson, signature, data.optString("productId"), data.optString("purchaseToken")});
        } catch (JSONException e) {
            throw new IllegalArgumentException("not purchase data: " + dataJson, e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? 0 : 3;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        if (INAPP.equals(type)) {
            for (String[] purchase : owned) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
                items.add(purchase[2]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        bundle.putString("INAPP_CONTINUATION_TOKEN", null);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        for (String[] purchase : owned) {
            if (purchase[2].equals(sku)) {
                bundle.putInt("RESPONSE_CODE", 7);
                return bundle;
            }
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
            if (it.next()[3].equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }
}
