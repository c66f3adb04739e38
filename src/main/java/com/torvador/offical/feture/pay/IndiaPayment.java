/*
 * Starts a Paytm transaction from values the caller has already prepared, choosing the production
 * or staging service with a flag. The transaction manager is started with a fixed request code,
 * and onActivityResult matches that code to log the returned extras and show them in a toast. The
 * transaction callback turns any response or cancel bundle into JSON but only logs it, and no
 * outcome is sent anywhere else.
 */
package com.torvador.offical.feture.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvador.offical.Global;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;

import java.util.HashMap;
import java.util.Map;

public class IndiaPayment {

    public static String TAG = "IndiaPayment";
    /**
     * Used both by startTransaction and by the check in onActivityResult, so one value ties the
     * two together. The activity still has to forward its results here.
     */
    public static int requestCode = 20200811;

    /**
     * Every value, including the transaction token and the checksum, arrives precomputed from the
     * caller. This method only copies them under the key names the payment SDK reads, and channel
     * appears only in the log.
     */
    public static void pay(int channel, boolean isOnline, String MID, String orderId, String CUST_ID, String token, String EMAIL, String amt, String cheksunmhash, String callbackurl, String CHANNEL_ID, String INDUSTRY_TYPE_ID, String WEBSITE) {
        Log.d(TAG, "Channel: " + channel + ",txnToken: " + token + ",callbackurl: " + callbackurl + ",cheksunmhash: " + cheksunmhash);

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("MID", MID);
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("CUST_ID", CUST_ID);
        paramMap.put("TXN_TOKEN", token);
        paramMap.put("EMAIL", EMAIL);
        paramMap.put("TXN_AMOUNT", amt);
        paramMap.put("CHECKSUMHASH", cheksunmhash);
        paramMap.put("CALLBACK_URL", callbackurl);
        paramMap.put("CHANNEL_ID", CHANNEL_ID);
        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        paramMap.put("WEBSITE", WEBSITE);

        // isOnline true selects the production service; false selects the staging service.
        PaytmPGService Service = null;
        if (isOnline) {
            Service = PaytmPGService.getProductionService();
        } else {
            Service = PaytmPGService.getStagingService(null);
        }
        PaytmOrder Order = new PaytmOrder(paramMap);
        // The order is registered with the chosen service, and the same order object then drives
        // the transaction manager.
        Service.initialize(Order, null);

        // Each callback only logs its event. The response and cancel handlers also copy every
        // bundle key into a map and render it with HTML escaping turned off, so characters such as
        // < and & stay literal in the log.
        TransactionManager transactionManager = new TransactionManager(Order, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Log.e(TAG, "onTransactionResponse: ");
                Map<String, Object> map = new HashMap<String, Object>();
                for (String key : bundle.keySet()) {
                    Log.e(TAG, "key=" + bundle.get(key));
                    map.put(key, bundle.get(key));
                }
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String result = gson.toJson(map);
                Log.e(TAG, "onTransactionResponse.Gson gson.data:" + result);
            }

            @Override
            public void networkNotAvailable() {
                // If network is not
                // available, then this
                // method gets called.
                Log.e(TAG, "onTransactionResponse - networkNotAvailable ");

            }

            @Override
            public void onErrorProceed(String message) {
                Log.e(TAG, "onTransactionResponse - onErrorProceed:" + message);
            }

            @Override
            public void clientAuthenticationFailed(String message) {
                Log.e(TAG, "onTransactionResponse - clientAuthenticationFailed:" + message);
            }

            @Override
            public void someUIErrorOccurred(String message) {
                Log.e(TAG, "onTransactionResponse - someUIErrorOccurred:" + message);
            }

            @Override
            public void onErrorLoadingWebPage(int errorCode, String errorMessage, String failingUrl) {
                Log.e(TAG, "onTransactionResponse - someUIErrorOccurred: i=" + errorCode + "s=" + errorMessage + "s1=" + failingUrl);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Log.e(TAG, "onTransactionResponse - onBackPressedCancelTransaction:");
            }

            @Override
            public void onTransactionCancel(String errorMessage, Bundle bundle) {
                Log.e(TAG, "onTransactionResponse - onTransactionCancel:s=" + errorMessage);
                Map<String, Object> map = new HashMap<String, Object>();
                for (String key : bundle.keySet()) {
                    Log.e(TAG, "key=" + bundle.get(key));
                    map.put(key, bundle.get(key));
                }
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String result = gson.toJson(map);
                Log.e(TAG, "onTransactionResponse.Gson gson.data:" + result);
            }
        });

        // Runs on the shared activity with requestCode, so the outcome comes back through that
        // activity's onActivityResult.
        transactionManager.startTransaction(Global.ACTIVITY, requestCode);
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult:IndiaPayment.onActivityResult:reqCode=" + requestCode + ",resultCode=" + resultCode);
        // Results with another request code, or with no data intent, are ignored. A missing extra
        // is concatenated as the text "null".
        if (requestCode == IndiaPayment.requestCode && data != null) {
            String result = "nativeSdkForMerchantMessage:" + data.getStringExtra("nativeSdkForMerchantMessage") + "response:" + data.getStringExtra("response");
            Log.e(TAG, "onTransactionResponse.onActivityResult.result:" + result);
            Log.e(TAG, "onTransactionResponse.onActivityResult.Intent data:" + data.toString());
            Toast.makeText(Global.ACTIVITY, data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"), Toast.LENGTH_SHORT).show();
        }
    }
}
