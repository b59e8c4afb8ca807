/*
 * Counts each call of checkForRate in the preferences and offers the rate dialog when the count is
 * a multiple of three and the app is not yet rated. The dialog's rate button opens the store page
 * and marks the app as rated.
 */
package com.bellatix.sdk.helpers.ratehandler;

import android.app.Activity;
import android.app.AlertDialog;

import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.singleton.GlobalSingleton;

/**
 * The rate prompt: offered on every third fresh start until the app is rated.
 */
public class RateWrapper {

    private static final int STARTS_BETWEEN_PROMPTS = 3;

    public static void checkForRate(Activity activity) {
        // The count keeps growing after the app is rated, which only skips the dialog. Starts 1
        // and 2 show nothing, 3 shows it, and 6 shows it again.
        int starts = GlobalSingleton.getIntPersistant("rate_starts", activity) + 1;
        GlobalSingleton.setIntPersistant(starts, "rate_starts", activity);
        if (!AppUtils.getDidRate(activity) && starts % STARTS_BETWEEN_PROMPTS == 0) {
            showRate(activity);
        }
    }

    public static void showRate(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("Do you like our tips? Please rate us in the store.")
                .setPositiveButton("RATE NOW", (dialog, which) -> AppUtils.rateUs(activity))
                .setNegativeButton("LATER", null)
                .show();
    }
}
