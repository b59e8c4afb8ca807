/*
 * Stand-in for Play billing 3, which no registry here serves: only the members this app calls.
 * It connects, knows the prices of the store's products and answers unpaid: a billing flow ends
 * cancelled, so no purchase comes from it.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
