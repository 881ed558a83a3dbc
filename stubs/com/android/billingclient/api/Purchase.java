// Stand-in for Google Play Billing (a billing service, not rebuilt): it connects with OK and answers
// unpaid, so a purchase flow ends without a purchase. Only test code may set PlayStore.paid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String orderId, productId, packageName, purchaseToken;
    boolean acknowledged;

    Purchase(String orderId, String productId, String packageName, String purchaseToken) {
        this.orderId = orderId;
        this.productId = productId;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() { return orderId; }
    public List<String> getProducts() { return Collections.singletonList(productId); }
    public ArrayList<String> getSkus() { return new ArrayList<>(getProducts()); }
    public String getPackageName() { return packageName; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getSignature() { return "signature:" + purchaseToken; }
    public boolean isAcknowledged() { return acknowledged; }
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
}
