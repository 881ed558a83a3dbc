// Stand-in for the older screens' in-app billing helper (it wrapped the Play in-app billing service,
// which Play no longer offers): set-up succeeds, the inventory has no purchases and a purchase flow
// ends unpaid. Only test code may set IabHelper.paid.
package com.quavevex.medapps.auscultation.util;

public class Purchase {
    private final String sku, developerPayload, orderId, packageName, token;

    Purchase(String sku, String developerPayload, String orderId, String packageName, String token) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
        this.packageName = packageName;
        this.token = token;
    }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public String getToken() { return token; }
    public String getSignature() { return "signature:" + token; }
}
