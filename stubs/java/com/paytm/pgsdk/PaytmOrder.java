/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves. A payment service
 * is not rebuilt: the order only keeps the parameters it is made with.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    private final Map<String, String> requestParamMap;

    public PaytmOrder(HashMap<String, String> requestParamMap) {
        this.requestParamMap = new HashMap<>(requestParamMap);
    }

    public Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
