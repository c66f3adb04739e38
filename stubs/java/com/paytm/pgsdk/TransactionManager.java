/*
 * Stand-in for the Paytm payment SDK's transaction manager (com.paytm.pgsdk.TransactionManager).
 * No payment can be made here, so every transaction answers unpaid: the callback gets the order's
 * own values with a failed status.
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;

public class TransactionManager {
    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void startTransaction(Activity activity, int requestCode) {
        Bundle response = new Bundle();
        response.putString("MID", order.getRequestParamMap().get("MID"));
        response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "not paid");
        callback.onTransactionResponse(response);
    }
}
