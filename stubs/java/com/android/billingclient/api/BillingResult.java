/*
 * Stand-in for Play billing 3, which no registry here serves: only the members this app calls.
 * It connects, knows the prices of the store's products and answers unpaid: a billing flow ends
 * cancelled, so no purchase comes from it.
 */
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
