/*
 * Compares the version number in the downloaded settings with the installed version code and, only
 * when the settings name a newer one, asks whether to open the app's store page.
 */
package com.bellatix.sdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Offers the store page when the settings' "app_version" is newer than the installed version code.
 */
public class AppUpdateHelper {

    public static void init(Activity activity, JSONObject settings) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // A missing "app_version" reads as 0, so it never prompts, and an equal version does not
        // prompt either.
        if (settings.optLong("app_version", 0) <= installed) return;

        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of the app is available.")
                .setPositiveButton("UPDATE", (dialog, which) -> AppUtils.openMarketIntent(activity.getPackageName(), activity))
                .setNegativeButton("LATER", null)
                .show();
    }
}
