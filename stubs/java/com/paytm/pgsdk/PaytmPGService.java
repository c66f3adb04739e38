/*
 * Stand-in for the Paytm payment SDK's service (com.paytm.pgsdk.PaytmPGService): it only knows
 * whether it is production or staging and which order it was initialized with.
 */
package com.paytm.pgsdk;

import android.util.Log;

public class PaytmPGService {
    private final boolean production;
    private PaytmOrder order;

    private PaytmPGService(boolean production) {
        this.production = production;
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService(true);
    }

    public static PaytmPGService getStagingService(String stagingUrl) {
        return new PaytmPGService(false);
    }

    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
        Log.d("PaytmPGService", (production ? "production" : "staging") + " order " + order.getRequestParamMap().get("ORDER_ID"));
    }
}
