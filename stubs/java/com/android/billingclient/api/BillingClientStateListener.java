/*
 * Stand-in for Play billing 3, which no registry here serves: only the members this app calls.
 * It connects, knows the prices of the store's products and answers unpaid: a billing flow ends
 * cancelled, so no purchase comes from it.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
