/*
 * Holds one instance, which init creates with the current activity, plus static banner and promo
 * data and static helpers over a single SharedPreferences file. Settings parsed elsewhere
 * overwrite the ad pacing fields, whose initial values serve as the defaults when a setting is
 * missing. Every persisted value is read and written by key in the PREFS file.
 */
package com.bellatix.sdk.singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatix.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.bellatix.sdk.storage.StorePrice;
import com.bellatix.sdk.storage.Tip;
import com.bellatix.sdk.ui.base.BaseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;

/**
 * App-wide state: the running activity, the downloaded tips and settings, and the one preferences
 * file that every screen reads and writes.
 */
public class GlobalSingleton {

    public static final String PREFS = "fgwr4t6566678w";

    /**
     * This is null until init runs, and each init replaces the earlier instance, so fields set on
     * the old one are lost.
     */
    private static GlobalSingleton instance;

    private BaseActivity activity;

    /**
     * Banner settings by banner id; null until the games API answered.
     */
    public static Map<Integer, SmartBannerData> smartBannersMap;
    public static String price_promo;

    /**
     * AppUtils.initInterstitialTimes keeps each of these values when the settings lack its key.
     */
    public int interstitial_ads_enabled = 1;
    public int ads_interstitial_delta = 60;
    public int timeAds = 60;
    public String video_ads_delta_hour = "00:00";
    public int video_ads_enabled = 0;

    public ArrayList<Tip> games;
    public ArrayList<Tip> games_extra;
    public ArrayList<Tip> games_combo;
    public ArrayList<Tip> games_vip;
    public ArrayList<Tip> games_vip_history;
    public ArrayList<StorePrice> prices_store;

    public static void init(BaseActivity activity) {
        instance = new GlobalSingleton();
        instance.activity = activity;
    }

    public static GlobalSingleton getInstance() {
        return instance;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getStringPersistant(String key, Context context, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setStringPersistant(String value, String key, Context context) {
        // apply writes to disk in the background, but a read right after it in the same process
        // already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPersistant(String key, Context context) {
        // A missing key reads as 0.
        return prefs(context).getInt(key, 0);
    }

    public static void setIntPersistant(int value, String key, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Rounds half up to the given number of decimals, for example precision(2, 3.456f) is 3.46.
     */
    public static float precision(int digits, float value) {
        // Going through Float.toString rounds the float's short decimal form, so 3.456f rounds as
        // 3.456 and not as its longer binary value.
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).floatValue();
    }
}
