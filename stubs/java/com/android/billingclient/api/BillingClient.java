/*
 * Stand-in for Play billing 3, which no registry here serves: only the members this app calls.
 * It connects, knows the prices of the store's products and answers unpaid: a billing flow ends
 * cancelled, so no purchase comes from it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /**
     * The store's in-app products and their prices in micros of a dollar.
     */
    private static final Map<String, Long> PRODUCTS = new LinkedHashMap<>();

    static {
        PRODUCTS.put("vip_7_days", 1990000L);
        PRODUCTS.put("vip_30_days", 4990000L);
        PRODUCTS.put("vip_90_days", 9990000L);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final Set<String> consumed = new HashSet<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without any checks, even with no listener or with pending purchases not enabled,
         * which Play billing 3 rejects by throwing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds and the disconnect callback is never called, unlike Play, whose
        // service connection can fail or drop.
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            Long micros = PRODUCTS.get(sku);
            if (micros != null) {
                try {
                    details.add(new SkuDetails(String.format(Locale.US, "{\"productId\":\"%s\",\"type\":\"%s\",\"price\":\"$%.2f\",\"price_amount_micros\":%d}",
                            sku, params.type, micros / 1e6, micros)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // Any token is accepted the first time, without any purchase behind it; only a repeated
        // token fails.
        int code = consumed.add(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE;
        handler.post(() -> consumeListener.onConsumeResponse(result(code), params.purchaseToken));
    }
}
