/*
 * Stand-in for the ads SDK, which no registry here serves: only the members this app calls. Ads
 * load at once and always; show() opens and closes the ad through its listener.
 */
package com.google.ads.mediation.admob;

/**
 * Names the network whose extras ("npa") an AdRequest carries.
 */
public final class AdMobAdapter {
}
