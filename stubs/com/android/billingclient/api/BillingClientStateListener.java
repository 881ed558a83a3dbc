// Stand-in for Google Play Billing (a billing service, not rebuilt): it connects with OK and answers
// unpaid, so a purchase flow ends without a purchase. Only test code may set PlayStore.paid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
