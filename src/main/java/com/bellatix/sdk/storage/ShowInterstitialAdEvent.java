package com.bellatix.sdk.storage;

/**
 * Empty marker asking the activity to show an interstitial now.
 */
public class ShowInterstitialAdEvent {
}
