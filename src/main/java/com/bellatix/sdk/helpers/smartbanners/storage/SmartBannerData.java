package com.bellatix.sdk.helpers.smartbanners.storage;

/**
 * One entry of the games API's banners.smart_banners: the container it goes to (id), its image,
 * its width to height ratio, its margins in dp and what a tap opens. A rate banner (rate 1) asks
 * for a rating instead, and is no longer shown once the app is rated.
 */
public class SmartBannerData {
    public int id;
    public String img;
    public float ratio;
    public int margin_left;
    public int margin_top;
    public int margin_right;
    public int margin_bottom;
    public String url;
    public int rate;
}
