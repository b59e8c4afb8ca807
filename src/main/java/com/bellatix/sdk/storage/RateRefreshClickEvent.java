package com.bellatix.sdk.storage;

/**
 * Empty marker posted after the user rated the app, so the banners are rebuilt.
 */
public class RateRefreshClickEvent {
}
