package com.bellatix.sdk.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bellatix.sdk.helpers.smartbanners.SmartBannerView;
import com.bellatix.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.RateRefreshClickEvent;
import com.bellatix.sdk.storage.StorePrice;
import com.bellatix.sdk.storage.Tip;
import com.bellatix.sdk.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Tip.time as the APIs send it, "2026-12-17 18:30", and the date part of it as the cells show
     * it in Tip.formattedTime, "17 Dec 2026".
     */
    private static final String API_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String TIP_DATE_FORMAT = "dd MMM yyyy";

    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Opens the store page of pack in the store app, or in a browser when there is no store app.
     */
    public static void openMarketIntent(String pack, Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The room a list leaves at its top for a banner laid over it: the banner's height and its top
     * and bottom margins. 0 without a banner.
     */
    public static int calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(SmartBannerView banner, Activity activity) {
        if (banner == null) return 0;
        SmartBannerData data = banner.data;
        return banner.getLayoutParams().height + (int) convertDpToPixel(data.margin_top + data.margin_bottom, activity);
    }

    public static String getTodayStringDateFormatTip() {
        return new SimpleDateFormat(TIP_DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * True when the tip's date (Tip.formattedTime) is not today's.
     */
    public static boolean datesCompare(String today, String formattedTime) {
        return !today.equals(formattedTime);
    }

    public static void rateUs(Context context) {
        openMarketIntent(context.getPackageName(), context);
        GlobalSingleton.setIntPersistant(1, "did_rate", context);
        EventBus.getDefault().post(new RateRefreshClickEvent());
    }

    public static boolean getDidRate(Context context) {
        return GlobalSingleton.getIntPersistant("did_rate", context) == 1;
    }

    public static void livescoreAction(BaseActivity activity) {
        activity.sofaClick();
    }

    /**
     * Two decimals, "1.5" gives "1.50"; an odd that is not a number stays as it is.
     */
    public static String formatOdd(String odd) {
        try {
            return String.format(Locale.US, "%.2f", Float.parseFloat(odd));
        } catch (NumberFormatException | NullPointerException e) {
            return odd;
        }
    }

    /**
     * The win rate an odd stands for, 1.06 / odd capped at 99%: "2.0" gives "53%". A "push" in
     * the odd is left out. Empty when the odd is not a number.
     */
    public static String getWinRateForOdd(String odd) {
        try {
            float value = Float.parseFloat(odd.replaceAll("(?i)push", "").trim());
            return Math.min((int) (100 * (1.06 / value)), 99) + "%";
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public static ArrayList<Tip> getMatchesFromJSONArray(JSONArray arr) throws JSONException {
        ArrayList<Tip> tips = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < arr.length(); i++) {
            Tip tip = gson.fromJson(arr.getJSONObject(i).toString(), Tip.class);
            try {
                Date date = new SimpleDateFormat(API_TIME_FORMAT, Locale.US).parse(tip.time);
                tip.formattedTime = new SimpleDateFormat(TIP_DATE_FORMAT, Locale.US).format(date);
            } catch (ParseException e) {
                tip.formattedTime = tip.time;
            }
            tips.add(tip);
        }
        return tips;
    }

    /**
     * The tips of the newest day in the list (the present day), which need not be today.
     */
    public static ArrayList<Tip> getMatchesPresentDay(ArrayList<Tip> tips) {
        ArrayList<Tip> res = new ArrayList<>();
        if (tips == null) return res;
        long day = Long.MIN_VALUE;
        for (Tip tip : tips) day = Math.max(day, tip.timestamp_day);
        for (Tip tip : tips) {
            if (tip.timestamp_day == day) res.add(tip);
        }
        return res;
    }

    /**
     * True when every tip of the present day has its result (win "0", "1" or "2").
     */
    public static boolean isFirstDayValidated(ArrayList<Tip> tips) {
        for (Tip tip : getMatchesPresentDay(tips)) {
            if (!"0".equals(tip.win) && !"1".equals(tip.win) && !"2".equals(tip.win)) return false;
        }
        return true;
    }

    public static void initPrices(JSONArray store) {
        GlobalSingleton.getInstance().prices_store = new Gson().fromJson(store.toString(), new TypeToken<ArrayList<StorePrice>>() {}.getType());
    }

    public static void initPriceMessages(JSONObject prices) {
        GlobalSingleton.price_promo = prices.optString("promo", "");
    }

    public static void initInterstitialTimes(JSONObject settings) {
        GlobalSingleton state = GlobalSingleton.getInstance();
        state.interstitial_ads_enabled = settings.optInt("interstitial_ads_enabled", state.interstitial_ads_enabled);
        state.ads_interstitial_delta = settings.optInt("ads_interstitial_delta", state.ads_interstitial_delta);
        state.timeAds = settings.optInt("time_ads", state.timeAds);
        state.video_ads_enabled = settings.optInt("video_ads_enabled", state.video_ads_enabled);
        state.video_ads_delta_hour = settings.optString("video_ads_delta_hour", state.video_ads_delta_hour);
    }

    public static void saveSettings(JSONObject settings) {
        GlobalSingleton.setStringPersistant(settings.toString(), "settings", GlobalSingleton.getInstance().getActivity());
    }
}
