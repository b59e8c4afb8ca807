/*
 * Stand-in for the ads SDK, which no registry here serves: only the members this app calls. Ads
 * load at once and always; show() opens and closes the ad through its listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
