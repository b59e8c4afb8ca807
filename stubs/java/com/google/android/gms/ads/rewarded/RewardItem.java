/*
 * Stand-in for the ads SDK, which no registry here serves: only the members this app calls. Ads
 * load at once and always; show() opens and closes the ad through its listener.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
