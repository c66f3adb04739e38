/*
 * Wraps an in-app billing helper kept in static state that the listeners share. init creates the
 * helper, and once setup succeeds it queries the inventory and consumes every owned purchase, so
 * purchases left unconsumed earlier are finished again. pay starts a purchase flow whose result
 * must be routed back through onActivityResult. The purchase listener forwards the receipt to
 * Unity and then consumes it. Every listener returns early when PAYMENT is null, which is the case
 * before init, without an activity, or after a failed setup.
 */
package com.torvador.offical.feture.pay;

import android.content.Intent;
import android.util.Log;

import com.torvador.offical.Global;
import com.torvador.offical.util.IabHelper;
import com.torvador.offical.util.IabResult;
import com.torvador.offical.util.Inventory;
import com.torvador.offical.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class GooglePayment {
    private static String TAG = "GooglePayment";
    /**
     * Stays null until init runs with an activity. It is reset to null on setup failure, which
     * makes pay and onActivityResult no-ops.
     */
    private static IabHelper PAYMENT = null; //谷歌支付

    public static void init() {
        //防止重复初始化,防止资源泄露
        if (PAYMENT != null || Global.ACTIVITY == null)
            return;
        //初始化支付器
        PAYMENT = new IabHelper(Global.ACTIVITY);
        PAYMENT.enableDebugLogging(true);
        // Setup runs asynchronously, and the inventory query is chained inside this callback so it
        // starts only after a successful setup.
        PAYMENT.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) { //初始化失败
                    // Clearing the field lets a later init try again, since init's guard only
                    // skips when PAYMENT is non-null.
                    PAYMENT = null;
                    Log.d(TAG, "Google play init fail." + result.getMessage() + "," + result.getResponse());
                } else { //初始化成功
                    Log.d(TAG, "Google play init success.");
                    try {
                        PAYMENT.queryInventoryAsync(QUERY); //查询掉单
                    } catch (IabHelper.IabAsyncInProgressException ex) {
                        Log.d(TAG, "queryInventoryAsync fail: " + ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Gets the owned purchases found after setup and passes all of them to consumeAsync in one
     * batch; CONSUMES reports each outcome.
     */
    private static IabHelper.QueryInventoryFinishedListener QUERY = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (PAYMENT == null)
                return;
            //查询失败
            if (result.isFailure()) {
                Log.d(TAG, "query fail: " + result.getResponse() + "," + result.getMessage());
                return;
            }
            //查询成功
            List<Purchase> purchases = inventory.getAllPurchases();
            // A null list ends here with nothing consumed, while an empty list still goes on to
            // consumeAsync.
            if (purchases == null)
                return;
            try {
                //补发所有商品
                PAYMENT.consumeAsync(purchases, CONSUMES);

            } catch (IabHelper.IabAsyncInProgressException ex) {
                Log.d(TAG, "onQueryInventoryFinished consumeAsync fail: " + ex.getMessage());
            }
        }
    };
    /**
     * Handles the result of a flow started by pay. On success the original JSON and the signature
     * are joined with "|" and sent to the Unity object "Firefly" through PaymentSuccess for server
     * checking. On failure the message goes to PaymentError and nothing is consumed.
     */
    private static IabHelper.OnIabPurchaseFinishedListener PURCHASE = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (PAYMENT == null)
                return;
            //订单失败
            if (result.isFailure()) {
                Log.d(TAG, "onIabPurchaseFinished fail." + result);
                UnityPlayer.UnitySendMessage("Firefly", "PaymentError", result.getMessage());
                return;
            }
            //订单成功(发送给服务器验证)
            UnityPlayer.UnitySendMessage("Firefly", "PaymentSuccess", purchase.getOriginalJson() + "|" + purchase.getSignature());
            //补发单子
            try {
                // The purchase is consumed only after it has been reported. If this call is
                // skipped, the inventory query at the next init picks the purchase up again.
                PAYMENT.consumeAsync(purchase, CONSUME);
            } catch (IabHelper.IabAsyncInProgressException ex) {
                Log.d(TAG, "onIabPurchaseFinished consumeAsync fail: " + ex.getMessage());
            }
        }
    };
    /**
     * Receives a single purchase's consume result. Both branches only log, so a failed consume
     * leaves the purchase owned until the next inventory query.
     */
    private static IabHelper.OnConsumeFinishedListener CONSUME = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purch, IabResult result) {
            if (PAYMENT == null)
                return;
            //补发成功
            if (result.isSuccess()) {
                Log.d(TAG, "onConsumeFinished success: " + purch.getOriginalJson());
                return;
            } else {
                Log.d(TAG, "onConsumeFinished fail: " + result.getResponse() + "," + result.getMessage() + "," + purch.getOriginalJson());
            }
        }
    };
    /**
     * Results are paired with purchases by index, and the loop runs over the results list. Any
     * exception, such as a shorter purchases list, stops the loop and is logged.
     */
    private static IabHelper.OnConsumeMultiFinishedListener CONSUMES = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            if (PAYMENT == null)
                return;
            IabResult result;
            Purchase purchase;
            try {
                for (int i = 0; i < results.size(); i++) {
                    result = results.get(i);
                    purchase = purchases.get(i);
                    //补单成功
                    if (result.isSuccess()) {
                        Log.d(TAG, "onConsumeMultiFinished success: " + purchase.getOriginalJson());
                        continue;
                    } else {
                        Log.d(TAG, "onConsumeMultiFinished fail: " + result.getResponse() + "," + result.getMessage() + "," + purchase.getOriginalJson());
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "onConsumeMultiFinished fail: " + ex.getMessage());
            }
        }

    };

    //游戏回调
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when the helper recognises and handles the request code; otherwise the
        // caller can pass the result on to other handlers.
        if (PAYMENT != null)
            return PAYMENT.handleActivityResult(requestCode, resultCode, data);    //支付回调
        else
            return false;
    }

    //支付操作
    public static void pay(String productId, String randomCode) {
        // Purchase requests made before a successful init, or without an activity, are dropped
        // without any message to Unity.
        if (PAYMENT == null || Global.ACTIVITY == null)
            return;
        try {
            Log.d(TAG, "payment: " + productId + "," + randomCode);
            // 10059 is the request code that handleActivityResult later matches. randomCode is
            // passed to the helper as the flow's extra data.
            PAYMENT.launchPurchaseFlow(Global.ACTIVITY, productId, 10059, PURCHASE, randomCode);
        } catch (IabHelper.IabAsyncInProgressException ex) {
            Log.d(TAG, "launchPurchaseFlow fail: " + ex.getMessage());
        }
    }
}
