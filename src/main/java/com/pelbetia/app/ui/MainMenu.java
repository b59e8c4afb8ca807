/*
 * Loads the menu's data in one download, parses the game lists, settings and smart banners from
 * the JSON reply, and stores them on GlobalSingleton. Only after that does it wire buttons bt1 to
 * bt4 and build the banners. The union button and its drawer entry are wired at once and do not
 * wait for the download. The list buttons read the stored lists when they are clicked, and bt4 may
 * first show a rewarded video before continueToMixedCombo builds the combined-odds screen.
 */
package com.pelbetia.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bellatix.sdk.helpers.AppUpdateHelper;
import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.helpers.IgnitionDownloadManager;
import com.bellatix.sdk.helpers.RewardedVideoWrapper;
import com.bellatix.sdk.helpers.smartbanners.SmartBannerView;
import com.bellatix.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.AdQueryClickEvent;
import com.bellatix.sdk.storage.Tip;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.MainActivity;
import com.pelbetia.app.R;
import com.pelbetia.app.ui.vip.VipMenu;
import com.dalrevex.sdk.UnionWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view in the inherited rootView field, which every later findViewById
        // here uses.
        return rootView = inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The menu buttons get listeners only when this download succeeds; the union wiring below
        // does not wait for it.
        startDownload();

        //init union
        UnionWrapper.downloadData(GlobalSingleton.getInstance().getActivity());

        rootView.findViewById(R.id.union_btn).setOnClickListener(v -> UnionWrapper.unionButtonAction(GlobalSingleton.getInstance().getActivity(), R.id.container));
        // The drawer item is in the activity's layout, not this fragment's, so it is looked up on
        // the activity, and the drawer closes before the same union action runs.
        getBaseActivity().findViewById(R.id.menu_union).setOnClickListener(v -> {
            getBaseActivity().closeDrawer();
            UnionWrapper.unionButtonAction(GlobalSingleton.getInstance().getActivity(), R.id.container);
        });

    }

    private void startDownload() {
        showLoading();
        // Both addresses are handed to the download manager together, and the callback reads one
        // response's err and body.
        String urls[] = {"https://service-a.example/api/predictor_new/api_games_main.php", "https://service-b.example/apps/predictor/api/app_main.json"};

        new IgnitionDownloadManager().downloadFromPaths(urls, GlobalSingleton.getInstance().getActivity(), response -> {
            hideLoading();

            // A failed download shows the activity's error view and stops here; any exception from
            // showError is swallowed so the callback still returns normally.
            if (response.err != null) {
                try {
                    GlobalSingleton.getInstance().getActivity().showError();
                } catch (Exception ex) {
                }
                return;
            }

            try {
                JSONObject obj = new JSONObject(response.body);
                // A reply without a status key is ignored silently. Any status other than 200
                // shows the server's message as a toast. A missing message or malformed JSON lands
                // in the catch with the generic toast.
                if (obj.has("status")) {
                    int status = obj.getInt("status");
                    if (status == 200) {
                        ArrayList<Tip> games = AppUtils.getMatchesFromJSONArray(obj.getJSONObject("results").getJSONArray("games_all"));
                        ArrayList<Tip> games_extra = AppUtils.getMatchesFromJSONArray(obj.getJSONObject("results").getJSONArray("games_day"));
                        ArrayList<Tip> games_combo = AppUtils.getMatchesFromJSONArray(obj.getJSONObject("results").getJSONArray("games_mixed"));

                        // Stored before initActions runs, because the button handlers read these
                        // lists from the singleton at click time.
                        GlobalSingleton.getInstance().games = games;
                        GlobalSingleton.getInstance().games_extra = games_extra;
                        GlobalSingleton.getInstance().games_combo = games_combo;

                        JSONObject settings = obj.getJSONObject("results").getJSONObject("settings");
                        // The map must be filled before initBannersActivityMenu, because
                        // initBanners reads its entry with id 2.
                        initSmartBanners(obj.getJSONObject("results").getJSONObject("banners").getJSONArray("smart_banners"));

                        // A missing prices or store key throws JSONException here, which skips
                        // every later step, including the button wiring and banners.
                        AppUtils.initPrices(settings.getJSONObject("prices").getJSONArray("store"));
                        AppUtils.initPriceMessages(settings.getJSONObject("prices"));
                        AppUpdateHelper.init(GlobalSingleton.getInstance().getActivity(), settings);
                        AppUtils.initInterstitialTimes(settings);
                        AppUtils.saveSettings(settings);
                        initActions();
                        initBannersActivityMenu();
                    } else {
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }

        });

    }

    private void startDownload_OLD() {
        showLoading();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest gamesRequest = new StringRequest(Request.Method.POST, "https://service-a.example/api/predictor_new/api_games_main.php",
                response -> {
                    hideLoading();

                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("status")) {
                            int status = obj.getInt("status");
                            if (status == 200) {
                                ArrayList<Tip> games = AppUtils.getMatchesFromJSONArray(obj.getJSONObject("results").getJSONArray("games_all"));
                                ArrayList<Tip> games_extra = AppUtils.getMatchesFromJSONArray(obj.getJSONObject("results").getJSONArray("games_day"));
                                ArrayList<Tip> games_combo = AppUtils.getMatchesFromJSONArray(obj.getJSONObject("results").getJSONArray("games_mixed"));

                                GlobalSingleton.getInstance().games = games;
                                GlobalSingleton.getInstance().games_extra = games_extra;
                                GlobalSingleton.getInstance().games_combo = games_combo;

                                JSONObject settings = obj.getJSONObject("results").getJSONObject("settings");
                                initSmartBanners(obj.getJSONObject("results").getJSONObject("banners").getJSONArray("smart_banners"));

                                AppUtils.initPrices(settings.getJSONObject("prices").getJSONArray("store"));
                                AppUtils.initPriceMessages(settings.getJSONObject("prices"));
                                AppUpdateHelper.init(GlobalSingleton.getInstance().getActivity(), settings);
                                AppUtils.initInterstitialTimes(settings);
                                AppUtils.saveSettings(settings);
                                initActions();
                                initBannersActivityMenu();
                            } else {
                                Toast.makeText(GlobalSingleton.getInstance().getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    hideLoading();
                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }
        );

        queue.add(gamesRequest);
    }

    /**
     * Each banner step has its own try, so a failure in the activity's banners still lets the menu
     * banner be built, and neither failure reaches the download callback.
     */
    private void initBannersActivityMenu() {
        //init banners
        MainActivity activity = (MainActivity) getBaseActivity();
        try {
            activity.initBanners();
        } catch (Exception ex) {
        }
        try {
            initBanners();
        } catch (Exception ex) {
        }
    }

    private void initBanners() {
        RelativeLayout cont_banner = rootView.findViewById(R.id.cont_banner);

        // With no map yet, no menu banner is built.
        if (GlobalSingleton.getInstance().smartBannersMap == null)
            return;    //safety

        // Id 2 picks the menu entry; with no such id, get returns null and that null is passed on.
        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.getInstance().smartBannersMap.get(2), cont_banner); //menu
    }

    /**
     * Parses each smart_banners element with Gson and keys it by its id, so a later element with a
     * duplicate id replaces an earlier one. An element that is not a JSON object is logged and
     * skipped. The new map replaces the singleton's, so an empty array leaves an empty map, not
     * null.
     */
    private void initSmartBanners(JSONArray arr) {

        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> map = new HashMap<>();

        for (int i = 0; i < arr.length(); ++i) {
            try {
                SmartBannerData smartBannerData = gson.fromJson(arr.getJSONObject(i).toString(), SmartBannerData.class);
                map.put(smartBannerData.id, smartBannerData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        GlobalSingleton.getInstance().smartBannersMap = map;
    }


    private void initActions() {
        rootView.findViewById(R.id.bt1).setOnClickListener(v -> addFragmentWithTag(new VipMenu(), "F_VIP", GlobalSingleton.getInstance().getActivity()));

        rootView.findViewById(R.id.bt2).setOnClickListener(v -> {
            // An AdQueryClickEvent is posted before each list screen opens; bt1 posts none.
            EventBus.getDefault().post(new AdQueryClickEvent());
            GamesFragment gamesFragment = new GamesFragment();
            gamesFragment.banner_id = 3;
            gamesFragment.games = GlobalSingleton.getInstance().games;
            addFragmentWithTag(gamesFragment, "F_GAMES", GlobalSingleton.getInstance().getActivity());
        });

        rootView.findViewById(R.id.bt3).setOnClickListener(v -> {
            EventBus.getDefault().post(new AdQueryClickEvent());
            GamesFragmentSimple gamesFragment = new GamesFragmentSimple();
            gamesFragment.banner_id = 6;
            gamesFragment.games = AppUtils.getMatchesPresentDay(GlobalSingleton.getInstance().games_extra);
            addFragmentWithTag(gamesFragment, "F_GAMES", GlobalSingleton.getInstance().getActivity());
        });

        // HH:mm gives zero-padded 24-hour text, so comparing two such strings character by
        // character follows clock order.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        rootView.findViewById(R.id.bt4).setOnClickListener(v -> {
            final String now = sdf.format(new Date());
            // The video path needs three things: the time is not past video_ads_delta_hour, video
            // ads are enabled, and isFirstDayValidated is false. With a limit of 18:00, at 17:45
            // the comparison is positive and the video is offered; at 18:30 it is negative and the
            // combo opens directly.
            if (GlobalSingleton.getInstance().video_ads_delta_hour.compareToIgnoreCase(now) >= 0 && GlobalSingleton.getInstance().video_ads_enabled != 0 && !AppUtils.isFirstDayValidated(GlobalSingleton.getInstance().games_combo))
                RewardedVideoWrapper.startRewardedVideo(GlobalSingleton.getInstance().getActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                    // Only adWasDisplayed continues to the combo; the other two callbacks return
                    // false and open nothing.
                    @Override
                    public boolean adNotLoaded() {
                        return false;
                    }

                    @Override
                    public void adWasDisplayed() {
                        continueToMixedCombo();
                    }

                    @Override
                    public boolean onAdDenied() {
                        return false;
                    }
                });
            else
                continueToMixedCombo();
        });
    }

    /**
     * Builds the combo screen from today's combo matches. The combined odd is the product of every
     * match's odd: 1.50 and 2.00 give 3.0, rounded to two decimals before formatOdd. With no
     * matches today the product stays 1. An odd that Float.parseFloat cannot read throws
     * NumberFormatException before any screen is added.
     */
    final void continueToMixedCombo() {
        GamesFragment gamesFragment = new GamesFragment();
        gamesFragment.banner_id = 3;
        float odd = 1;
        ArrayList<Tip> games = AppUtils.getMatchesPresentDay(GlobalSingleton.getInstance().games_combo);
        for (Tip tip : games) {
            odd *= Float.parseFloat(tip.odd);
        }
        gamesFragment.games = games;
        gamesFragment.combined_odd = AppUtils.formatOdd("" + GlobalSingleton.precision(2, odd));
        gamesFragment.hide_header = true;
        gamesFragment.oneDayHistory = true;
        addFragmentWithTag(gamesFragment, "F_GAMES", GlobalSingleton.getInstance().getActivity());
    }

}
