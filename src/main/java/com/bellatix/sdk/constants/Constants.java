package com.bellatix.sdk.constants;

public class Constants {

    /**
     * The interstitial ad unit; this one is the ads SDK's public test unit.
     */
    public static String getInterstitial() {
        return "ca-app-pub-3940256099942544/1033173712";
    }
}
