/*
 * Drives the option screens through AppTest's helpers: first-run consent, the options screen
 * opened from the menu, the text pages, the share and contact intents, the union app list, and the
 * rate and update prompts. Stored choices are read back through GlobalSingleton and shared
 * preferences. Images are told apart by the drawable resource id Robolectric records, and started
 * intents are taken off the shadow activity.
 */
package com.pelbetia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bellatix.sdk.helpers.AppUpdateHelper;
import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.dalrevex.sdk.ui.UnionAppListFragment;
import com.pelbetia.app.ui.InitialTermsFragment;
import com.pelbetia.app.ui.MainMenu;
import com.pelbetia.app.ui.TextFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OptionsTest extends AppTest {

    /**
     * Resource id the image's drawable was built from, as Robolectric's shadow records it, so a
     * check mark and a strip compare by id.
     */
    private int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Stored value under "npa", or null when unset; the tests expect "0" or "1".
     */
    private String npa() {
        return GlobalSingleton.getStringPersistant("npa", activity, null);
    }

    /**
     * On the first run the notifications row is hidden and npa reads "0". Choosing no ads stores
     * "1", and recreate checks that the rebuilt screen reads that choice back into its images.
     */
    @Test
    public void consentStoresTheChoiceAndOpensTheMenu() {
        assertEquals(View.GONE, view(R.id.parent_notifications).getVisibility());
        assertEquals("0", npa());
        click(R.id.parent_ads_no);
        // recreate replaces the activity object, so the field is fetched again before any view
        // lookup; otherwise views of the destroyed instance would be read.
        controller.recreate();
        activity = controller.get();
        AppHost.run(1100);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("1", npa());
        assertEquals(R.drawable.check, image(R.id.img_ads_no));
        assertEquals(R.drawable.strip_black, image(R.id.img_ads));

        // Continue stores 1 under "consent" plus the package name and puts MainMenu in place of
        // the consent screen, keeping the back stack at one entry.
        click(R.id.bt_continue);
        assertEquals(1, GlobalSingleton.getIntPersistant("consent" + activity.getPackageName(), activity));
        assertTrue(top() instanceof MainMenu);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void appOptionsAndSideMenuTogglesStayInStep() {
        toMenu();
        click(R.id.menu_app_options);
        // From the menu the same InitialTermsFragment serves as the options screen, with SAVE on
        // its button and notifications starting on.
        assertTrue(top() instanceof InitialTermsFragment);
        assertEquals("SAVE", text(R.id.bt_continue));
        assertEquals(R.drawable.check, image(R.id.img_notif));

        // Turning notifications off writes notifon false to the PREFS file and shows the strip.
        // Turning them on again puts the check on the yes row.
        click(R.id.parent_notif_no);
        assertFalse(activity.getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE).getBoolean("notifon", true));
        assertEquals(R.drawable.strip_black, image(R.id.img_notif));
        click(R.id.parent_notif);
        assertEquals(R.drawable.check, image(R.id.img_notif_yes));

        // parent_ads toggles: from "0" the first click stores "1" with the check on the no row,
        // and the second click stores "0" again.
        click(R.id.parent_ads);
        assertEquals("1", npa());
        assertEquals(R.drawable.check, image(R.id.img_ads_no));
        click(R.id.parent_ads);
        assertEquals("0", npa());
        assertEquals(R.drawable.check, image(R.id.img_ads_yes));
        assertEquals(R.drawable.check, image(R.id.img_ads));

        click(R.id.bt_continue);
        assertTrue(top() instanceof MainMenu);
    }

    @Test
    public void pagesShareAndContact() {
        toMenu();
        // Privacy then terms leaves two TextFragment entries, with the terms page in the WebView.
        // Share starts ACTION_SEND whose text ends with the app's id, and contact starts an intent
        // that carries the mail intent in EXTRA_INTENT.
        click(R.id.menu_pp);
        click(R.id.menu_terms);
        assertTrue(top() instanceof TextFragment);
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("http://app-docs.example/apps/tc.html", shadowOf((WebView) view(R.id.web)).getLastLoadedUrl());

        click(R.id.menu_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.pelbetia.app"));
        click(R.id.menu_contact);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void unionListExpandsAndOpensTheStores() {
        toMenu();
        click(R.id.union_btn);
        // The union list arrives asynchronously, with two rows from the stubs. Expand swaps in the
        // longer text and Read Less, and a second click undoes it. The first row opens an app's
        // store page and the second opens a developer page with a local logo.
        AppHost.until(() -> top() instanceof UnionAppListFragment);
        ViewGroup apps = (ViewGroup) view(R.id.parent_apps);
        assertEquals(2, apps.getChildCount());
        assertEquals("More apps from our team.", text(R.id.content));
        click(R.id.btn_expand);
        assertEquals("Read Less", text(R.id.btn_expand));
        assertTrue(text(R.id.content).startsWith("More apps from our team: "));
        click(R.id.btn_expand);
        assertEquals("More apps from our team.", text(R.id.content));

        apps.getChildAt(0).findViewById(R.id.parent_bg_union).performClick();
        assertEquals("market://details?id=com.pelbetia.livescore", nextStarted().getDataString());
        apps.getChildAt(1).findViewById(R.id.parent_bg_union).performClick();
        assertEquals("https://play.google.com/store/apps/dev?id=Pelbetia", nextStarted().getDataString());
        assertEquals(R.drawable.union_logo, shadowOf(((ImageView) apps.getChildAt(1).findViewById(R.id.union_img_item)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Closes this activity and launches a new one inside the same test, so persisted start counts
     * advance.
     */
    private void restart() throws Exception {
        close();
        launch();
    }

    @Test
    public void ratePromptIsOfferedUntilRated() throws Exception {
        // The second start shows no dialog and the third shows the rate prompt, which is
        // dismissed. Rating from the all-tips rate layer sets the rated flag, so three more starts
        // add no dialog and the total stays at the one shown earlier.
        restart();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        restart();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        toMenu();
        click(R.id.bt2);
        View rate = view(R.id.rate_layer);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        assertEquals("market://details?id=com.pelbetia.app", nextStarted().getDataString());
        assertTrue(AppUtils.getDidRate(activity));
        for (int i = 0; i < 3; i++) restart();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updatePromptOnlyForANewerVersion() throws Exception {
        // init shows nothing for app_version 1 and a dialog for 2. That dialog's positive button
        // opens the app's store page once the looper runs.
        AppUpdateHelper.init(activity, new JSONObject("{\"app_version\":1}"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        AppUpdateHelper.init(activity, new JSONObject("{\"app_version\":2}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(50);
        assertEquals("market://details?id=com.pelbetia.app", nextStarted().getDataString());
    }
}
