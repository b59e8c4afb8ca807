/*
 * Adds one to the persisted "sofa_clicks" count on each call; a missing count reads as 0, so the
 * first tap stores 1.
 */
package com.bellatix.sdk.helpers.clickchecker;

import android.content.Context;

import com.bellatix.sdk.singleton.GlobalSingleton;

/**
 * Counts the taps on the livescore link.
 */
public class SofaClickChecker {

    public static void registerClick(Context context) {
        GlobalSingleton.setIntPersistant(GlobalSingleton.getIntPersistant("sofa_clicks", context) + 1, "sofa_clicks", context);
    }
}
