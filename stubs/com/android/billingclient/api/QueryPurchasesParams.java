// Stand-in for Google Play Billing (a billing service, not rebuilt): it connects with OK and answers
// unpaid, so a purchase flow ends without a purchase. Only test code may set PlayStore.paid.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
