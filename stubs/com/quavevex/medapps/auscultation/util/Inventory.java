// Stand-in for the older screens' in-app billing helper (it wrapped the Play in-app billing service,
// which Play no longer offers): set-up succeeds, the inventory has no purchases and a purchase flow
// ends unpaid. Only test code may set IabHelper.paid.
package com.quavevex.medapps.auscultation.util;

import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    /** The purchase of that product, or null. */
    public Purchase getPurchase(String sku) {
        for (Purchase purchase : purchases)
            if (purchase.getSku().equals(sku))
                return purchase;
        return null;
    }
}
