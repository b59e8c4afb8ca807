/*
 * Lists the purchasable credit packs and carries a purchase from the store through to a
 * server-side credit grant. The catalogue comes from GlobalSingleton.prices_store. Once the
 * billing client connects, each pack's store_id is queried as an in-app SKU, and the returned
 * details are sorted by price and inflated as tappable rows. The fragment is itself the purchase
 * listener, so onPurchasesUpdated consumes each purchase and then posts the credit count and order
 * id to the API. A 200 reply is broadcast as an AccountRefreshEvent, and the "APP_PRICES"
 * back-stack entries are popped. Every step uses mBillingClient, so startPricesDownload must build
 * it first.
 */
package com.pelbetia.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.StorePrice;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.R;
import com.pelbetia.app.ui.AccountRefreshEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PricesFragment extends BaseFragment implements PurchasesUpdatedListener{
    /**
     * Catalogue taken from the singleton. Besides building the SKU query, it maps returned SKUs
     * back to their display text and credit value in getPriceForPlayId, so it is read again when a
     * purchase arrives.
     */
    public ArrayList<StorePrice> prices;
    /**
     * Built in startPricesDownload with this fragment as its purchase listener. It stays null when
     * the catalogue was null, and in that case no rows are shown and no purchase can start.
     */
    private BillingClient mBillingClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prices, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because the async results are added to rootView,
        // which must already exist.
        startPricesDownload();

        // The promo line sits in a try with an empty catch, so any failure here leaves the
        // layout's default text.
        try {
            ((TextView) rootView.findViewById(R.id.promo)).setText(GlobalSingleton.price_promo);
        }catch (Exception e){}
    }

    private void startPricesDownload(){
        prices = GlobalSingleton.getInstance().prices_store;
        // Without a catalogue there is nothing to query; the method toasts and returns before
        // showLoading, so no spinner is left showing.
        if(prices == null){
            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Server error. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();

        // setListener(this) routes every purchase update for this client to onPurchasesUpdated
        // below.
        mBillingClient = BillingClient.newBuilder(getBaseActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous; products are queried only from the setup callback, once
        // the response code is OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    // The billing client is ready.
                    queryProducts();
                }else{
                    // On a failed setup the spinner is hidden and no product rows are ever added.
                    hideLoading();
                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Server error. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void queryProducts(){
        // One SKU per catalogue entry, in catalogue order; the order does not matter because the
        // results are sorted by price afterwards.
        List<String> skuList = new ArrayList<>();
        for(StorePrice price: prices){
            skuList.add(price.store_id);
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // The spinner is hidden in the callback whatever response code billingResult carries, and
        // the returned list goes straight to the UI builder.
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    hideLoading();
                    putProductsInInterface(skuDetailsList);
                });
    }

    private void putProductsInInterface(List<SkuDetails> skuDetails){
        // The reply can arrive after the fragment has been detached; there is then no activity to
        // inflate rows with, so nothing is drawn.
        if(getActivity() == null){
            return;
        }

        // Sorts in place, cheapest first by micros, e.g. 990000 (0.99) comes before 4990000
        // (4.99).
        Collections.sort(skuDetails, (o1, o2) -> Long.compare(o1.getPriceAmountMicros(), o2.getPriceAmountMicros()));

        LinearLayout parent = rootView.findViewById(R.id.parent_prices);

        for(int i=0;i<skuDetails.size();i++){
            final SkuDetails details = skuDetails.get(i);
            // Each store result is matched back to its catalogue entry; a SKU with no entry
            // produces no row.
            StorePrice price = getPriceForPlayId(details.getSku());
            View v =  View.inflate(getActivity(), R.layout.cell_button_credits, null);
            TextView text = v.findViewById(R.id.txt_1);
            if(price != null){
                // The row reads the catalogue text, then " for ", then the store's formatted price
                // string.
                text.setText(price.text + " for " + details.getPrice());
                // details is final per iteration, so each row launches the flow for its own SKU.
                v.setOnClickListener(v1 -> buyProduct(details));
                parent.addView(v);
            }
        }
    }

    private void buyProduct(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The call's result is not read; the outcome arrives later in onPurchasesUpdated.
        mBillingClient.launchBillingFlow(getBaseActivity(), flowParams);
    }

    /**
     * Linear search with a case-insensitive match; the first matching entry wins when ids repeat,
     * and null is returned when none match.
     */
    public StorePrice getPriceForPlayId(String play_id){
        for (StorePrice price:prices) {
            if(price.store_id.equalsIgnoreCase(play_id))
                return price;
        }

        return null;
    }

    /**
     * Walks the back stack from the top down. Each entry whose name starts with "app_prices",
     * ignoring case, triggers one popBackStack(), which pops the topmost entry. So two matching
     * names cause two top entries to be popped. Errors such as a null entry name are caught and
     * printed.
     */
    private void clearFragmentsPrice(){
        try {
            FragmentManager manager = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            int count = manager.getBackStackEntryCount();
            for (int i = count - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
                String name  = entry.getName();
                if(name.toLowerCase().startsWith("APP_PRICES".toLowerCase()))
                    manager.popBackStack();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Only an OK code with a non-null list grants anything; a cancel and every other code just
        // show a toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(getActivity(), "Purchase cancelled", Toast.LENGTH_LONG).show();
        } else {
            // Handle any other error codes.
            Toast.makeText(getActivity(), "Purchase not available for the moment. please try again soon", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Consumption is started asynchronously with a no-op listener, and the credit grant below goes
     * ahead without waiting for it to finish.
     */
    private void handlePurchase(Purchase purchase){
        //consume the purchase so it can be bought again
        ConsumeResponseListener listener = (billingResult, s) -> {
        };
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.consumeAsync(consumeParams, listener);

        //add credits now
        StorePrice price = getPriceForPlayId(purchase.getSku());
        // The credit amount comes from the catalogue entry found by the purchase's SKU, not from
        // the store details.
        Toast.makeText(getActivity(), "You just purchased "+price.value + " credits", Toast.LENGTH_LONG).show();
        // The store order id serves as the receipt the server records.
        didBuyCreditsConfirmed(price.value, purchase.getOrderId());
        showLoading();
    }

    /**
     * Posts an "add" request carrying the stored session token, the credit count and the receipt.
     * The spinner stays up until one of the Volley callbacks hides it.
     */
    public void didBuyCreditsConfirmed(int credits, String receipt){
        // Example: a test receipt becomes the same string with a float such as 0.4213 appended.
        if(receipt.equalsIgnoreCase("transactionId.android.test.purchased"))
            receipt = receipt + new Random().nextFloat(); //make test receipts unique

        showLoading();
        // When no token is stored this is null, and JSONObject.put with a null value leaves the
        // "token" key out of the body.
        String token = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE).getString("token", null);

        final JSONObject body = new JSONObject();
        try {
            body.put("function", "add");
            body.put("token", token);
            // The count is sent as a string, e.g. 100 becomes "100".
            body.put("nocredits", ""+credits);
            body.put("receipt", receipt);
        }catch (Exception e){}

        // A fresh queue is made for each request and stopped in whichever callback runs.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST,"https://vip-api.example/api/predictor_new/vip_api_main.php", response -> {
            hideLoading();
            queue.stop();
            try {
                JSONObject obj = new JSONObject(response);
                // A reply without status_code gets no feedback beyond the spinner being hidden.
                if(obj.has("status_code")){
                    int code = obj.getInt("status_code");
                    if(code == 200){
                        AccountRefreshEvent event = new AccountRefreshEvent();
                        event.setData(obj);
                        // The whole server reply travels in the event, so subscribers such as
                        // VipMenu can redraw the login and subscription state from it.
                        EventBus.getDefault().post(event);
                        clearFragmentsPrice();
                    }else{
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        },error -> {
            hideLoading();
            queue.stop();
            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        })
        {
            @Override
            protected Map<String,String> getParams(){
                // The JSON body is sent as the single form field "data".
                Map<String,String>  params = new HashMap<>();
                params.put("data", body.toString());
                return params;
            }
        };

        //add request to queue
        queue.add(sr);
    }
}
