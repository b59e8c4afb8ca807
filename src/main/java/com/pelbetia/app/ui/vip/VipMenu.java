package com.pelbetia.app.ui.vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.GameCellObfuscatedClick;
import com.bellatix.sdk.storage.Tip;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.R;
import com.pelbetia.app.ui.AccountRefreshEvent;
import com.pelbetia.app.ui.GamesFragment;
import com.pelbetia.app.ui.TextFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VipMenu extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created the check-in runs again, so the tip lists and login
        // labels are rebuilt from the server.
        startDownload();
    }

    private void startDownload(){
        showLoading();
        SharedPreferences preferences = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);

        final JSONObject body = new JSONObject();
        try {
            body.put("function", "checkin");
            // Without a stored token the key is left out, so the check-in is sent anonymously.
            if(token != null)
                body.put("token", token);
        }catch (Exception e){}

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST,"https://vip-api.example/api/predictor_new/vip_api_main.php", response -> {
            hideLoading();
            queue.stop();
            try {
                JSONObject obj = new JSONObject(response);
                if(obj.has("status_code")){
                    int code = obj.getInt("status_code");
                    if(code == 200){
                        //parse games first
                        ArrayList<Tip> allGames = AppUtils.getMatchesFromJSONArray(obj.getJSONArray("games"));
                        // Both helpers read the same parsed list, so the two lists share Tip
                        // objects and their flags.
                        GlobalSingleton.getInstance().games_vip = getLastDay(allGames);
                        GlobalSingleton.getInstance().games_vip_history = getHistory(allGames);

                        //parse account details (if logged in)
                        if(obj.get("user") instanceof JSONObject){
                            refreshLoginStatus(obj, false);
                        }else{
                            refreshLoginStatus(null, false);
                        }
                    }else{
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        // Buttons are still wired after a server error, so the menu stays usable
                        // with whatever lists the singleton already holds.
                        initActions();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                initActions();
            }
        },error -> {
            hideLoading();
            queue.stop();
            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            initActions();
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String>  params = new HashMap<>();
                params.put("data", body.toString());
                return params;
            }
        };

        //add request to queue
        queue.add(sr);
    }

    /**
     * Re-run after every refresh; each call replaces the earlier click listeners.
     */
    private void initActions(){
        rootView.findViewById(R.id.bt1).setOnClickListener(v -> {
            GamesFragment g = new GamesFragment();
            // From the VIP list, only the tips AppUtils picks as the present day are shown.
            g.games = AppUtils.getMatchesPresentDay(GlobalSingleton.getInstance().games_vip);
            g.banner_id = 4;
            addFragmentWithTag(g, "F_GAMES_VIP", GlobalSingleton.getInstance().getActivity());
        });

        rootView.findViewById(R.id.bt2).setOnClickListener(v -> {
            GamesFragment g = new GamesFragment();
            g.banner_id = 5;
            g.games = GlobalSingleton.getInstance().games_vip_history;
            addFragmentWithTag(g, "F_GAMES", GlobalSingleton.getInstance().getActivity());
        });

        rootView.findViewById(R.id.bt3).setOnClickListener(v -> {
            SharedPreferences preferences = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);
            // The login state is read at click time, so a login made after the screen opened is
            // honoured.
            if(token == null){
                showToastRelease("You must be logged in to buy a subscription");
            }else{
                addFragmentWithTag(new PricesFragment(), "APP_PRICES_VIP", GlobalSingleton.getInstance().getActivity());
            }
        });

        rootView.findViewById(R.id.bt4).setOnClickListener(v -> {
            TextFragment frag = new TextFragment();
            frag.url = "http://vip-api.example/apps/predictor/vip.html";
            addFragmentWithTag(frag, "APP_TX_VIP", GlobalSingleton.getInstance().getActivity());
        });

        rootView.findViewById(R.id.bt5).setOnClickListener(v -> {
            SharedPreferences preferences = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);
            // A stored token opens the account screen, and none opens login/signup.
            if(token == null)
                addFragmentWithTag(new LoginSignup(), "F_ACC_LOGIN_VIP", GlobalSingleton.getInstance().getActivity());
            else
                addFragmentWithTag(new MyAccount(), "F_ACC_CONTENT_VIP", GlobalSingleton.getInstance().getActivity());
        });
    }

    /**
     * Uses the first tip's day as the reference and returns every tip on any other day, flagging
     * each as history. Example: days [5,5,4,3] give reference "5", and the two tips on days 4 and
     * 3 are returned. Days are compared as strings, and an empty input gives an empty list.
     */
    private ArrayList<Tip> getHistory(ArrayList<Tip> all) {
        ArrayList<Tip> res = new ArrayList<>();
        String firstDay = null;

        for(int i=0;i<all.size();i++){
            Tip tip = all.get(i);
            if (firstDay == null) {
                firstDay = "" + tip.timestamp_day;
            }

            if (!firstDay.equalsIgnoreCase("" + tip.timestamp_day)) {
                tip.isHistoryTip = true;
                res.add(tip);
            }
        }

        return res;
    }

    /**
     * Counterpart of getHistory: returns every tip whose day equals the first tip's day, even
     * where they are not adjacent, e.g. days [5,4,5] give both day-5 tips.
     */
    private ArrayList<Tip> getLastDay(ArrayList<Tip> all) {
        ArrayList<Tip> res = new ArrayList<>();
        String firstDay = null;

        for(int i=0;i<all.size();i++){
            Tip tip = all.get(i);

            if (firstDay == null) {
                firstDay = "" + tip.timestamp_day;
            }

            if (firstDay.equalsIgnoreCase("" + tip.timestamp_day)) {
                res.add(tip);
            }
        }

        return res;
    }

    /**
     * Redraws from the event's reply and passes on whether to jump to buying when no subscription
     * is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountRefreshEvent event){
        refreshLoginStatus(event.getData(), event.willRedirectBuy());
    }

    /**
     * A null obj means logged out. Otherwise, a missing or non-object last_transaction means no
     * subscription, and an expired one is treated the same way for the games. The two
     * no-subscription branches can open the prices screen 200 ms later when redirectToBuyIfNoSub
     * is set.
     */
    private void refreshLoginStatus(JSONObject obj, boolean redirectToBuyIfNoSub){
        TextView loginButton = rootView.findViewById(R.id.bt5);
        TextView txt_top = rootView.findViewById(R.id.txt_top_sub);
        TextView txt_bottom = rootView.findViewById(R.id.txt_bottom_sub);

        if(obj == null){
            loginButton.setText("LOGIN");
            txt_top.setText("You are not\nLogged in");
            txt_bottom.setText("");
            setVipGamesObfuscated();
        }else{
            loginButton.setText("MY ACCOUNT");

            try {
                JSONObject user = obj.getJSONObject("user");
                String username = user.getString("username");

                // Anything other than an object, such as JSON null, counts as no subscription.
                if(!(obj.get("last_transaction") instanceof JSONObject)){
                    txt_top.setText(username + ",\nYou have no\nActive Subscription");
                    txt_bottom.setText("");
                    setVipGamesObfuscated();
                    if(redirectToBuyIfNoSub)
                        new Handler().postDelayed(this::redirectToBuy, 200);
                }else{
                    JSONObject transaction = obj.getJSONObject("last_transaction");
                    String time_end_readable = transaction.getString("time_end_readable");
                    long time_end = transaction.getLong("time_end");
                    //have a  subscription. Verify if still active
                    boolean subscriptionOver = (time_end * 1000L) <= System.currentTimeMillis();
                    if(!subscriptionOver){
                        setVipGamesVisible();
                    }else{
                        setVipGamesObfuscated();
                        if(redirectToBuyIfNoSub)
                            new Handler().postDelayed(this::redirectToBuy, 200);
                    }

                    txt_top.setText(username + ",\nyour subscription ends on\n");
                    txt_bottom.setText(time_end_readable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Wired after every branch so the click handlers read the token current at that moment.
        initActions();
    }

    /**
     * Clears the flag on the shared singleton tips, so screens built from games_vip show them in
     * full; a null list is skipped.
     */
    private void setVipGamesVisible(){
        if(GlobalSingleton.getInstance().games_vip != null)
            for(Tip tip:GlobalSingleton.getInstance().games_vip){
                tip.obfuscated = false;
            }
    }

    /**
     * Sets the flag on every games_vip tip; a null list is skipped.
     */
    private void setVipGamesObfuscated(){
        if(GlobalSingleton.getInstance().games_vip != null)
            for(Tip tip:GlobalSingleton.getInstance().games_vip){
                tip.obfuscated = true;
            }
    }

    /**
     * Handles a tap on a hidden tip: without a stored token the user is sent to login, otherwise
     * to the prices screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameCellObfuscatedClick event){
        SharedPreferences preferences = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if(token == null){
            redirectToLogin();
        }else{
            redirectToBuy();
        }
    }

    public void redirectToLogin(){
        // The VIP games screen is cleared by its tag before login is opened.
        clearFragmentByTag("F_GAMES_VIP");
        LoginSignup frag = new LoginSignup();
        frag.redirectToBuy = true; //redirect to buy once logged in
        addFragmentWithTag(frag, "F_ACC_LOGIN_VIP", GlobalSingleton.getInstance().getActivity());
    }

    /**
     * Clears the VIP games screen by tag, then opens the prices screen under "APP_PRICES_VIP", the
     * prefix that PricesFragment pops after a successful purchase.
     */
    public void redirectToBuy(){
        clearFragmentByTag("F_GAMES_VIP");
        addFragmentWithTag(new PricesFragment(), "APP_PRICES_VIP", GlobalSingleton.getInstance().getActivity());
    }
}
