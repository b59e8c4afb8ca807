/*
 * Stand-in for Play billing 3, which no registry here serves: only the members this app calls.
 * It connects, knows the prices of the store's products and answers unpaid: a billing flow ends
 * cancelled, so no purchase comes from it.
 */
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
