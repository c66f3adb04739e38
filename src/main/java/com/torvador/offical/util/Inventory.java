package com.torvador.offical.util;

import java.util.ArrayList;
import java.util.List;

/** The in-app purchases Google Play lists as owned. */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    void add(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
