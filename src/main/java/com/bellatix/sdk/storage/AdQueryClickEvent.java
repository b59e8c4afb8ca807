package com.bellatix.sdk.storage;

/**
 * Empty marker posted on each navigation that may be paced into an interstitial.
 */
public class AdQueryClickEvent {
}
