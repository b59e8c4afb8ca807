/*
 * Covers the tip screens that the menu download fills: the stored counts, the all-tips rows, tip
 * of the day, the combo list, the livescore link, and the back key with the drawer, screens and ad
 * pacing. The static text and image helpers search inside one row, because every row repeats the
 * same ids.
 */
package com.pelbetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.helpers.smartbanners.SmartBannerView;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.Tip;
import com.pelbetia.app.ui.GamesFragment;
import com.pelbetia.app.ui.GamesFragmentSimple;
import com.pelbetia.app.ui.MainMenu;

import java.util.ArrayList;

import org.junit.Test;

public class TipsTest extends AppTest {

    /**
     * Row at this index among parent_content's children on the screen shown on top.
     */
    private View cell(int index) {
        return ((ViewGroup) view(R.id.parent_content)).getChildAt(index);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static int image(View cell, int id) {
        return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Expects the stubs download to give five tips, two extra, four combo, three prices and six
     * banners. A SmartBannerView must lead both the activity's banner holder and the menu's banner
     * holder.
     */
    @Test
    public void menuDownloadFillsTheListsAndBanners() {
        toMenu();
        GlobalSingleton state = GlobalSingleton.getInstance();
        assertEquals(5, state.games.size());
        assertEquals(2, state.games_extra.size());
        assertEquals(4, state.games_combo.size());
        assertEquals(3, state.prices_store.size());
        assertEquals(6, GlobalSingleton.smartBannersMap.size());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildAt(0) instanceof SmartBannerView);
        assertTrue(((ViewGroup) view(R.id.cont_banner)).getChildAt(0) instanceof SmartBannerView);
    }

    /**
     * With the https proxy on a closed port, the download started by continue fails and layout_err
     * appears. closedPort restores the port even if until times out.
     */
    @Test
    public void failedDownloadShowsTheErrorView() {
        closedPort("https", () -> {
            click(R.id.bt_continue);
            AppHost.until(() -> AppHost.shown(activity.findViewById(R.id.layout_err)));
        });
    }

    @Test
    public void allTipsShowsOneCellPerTipWithRateAndBadge() {
        toMenu();
        click(R.id.bt2);
        assertTrue(top() instanceof GamesFragment);
        assertEquals(5, ((ViewGroup) view(R.id.parent_content)).getChildCount());

        // The first row is an open game: teams split by a newline, two rates, no finished block
        // and only the second bottom container shown. Rows two to four carry the won, lost and
        // push images, and push also shows txt_push.
        View open = cell(0);
        assertEquals("Arsenal\nChelsea", text(open, R.id.teams));
        assertEquals("57%", text(open, R.id.win_rate));
        assertEquals("62%", text(open, R.id.win_rate_1));
        assertEquals(View.GONE, open.findViewById(R.id.parent_fin).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.right_bottom_container_2).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.right_bottom_container_3).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.parent_no_games).getVisibility());
        assertEquals(R.drawable.w_s_soccer, image(open, R.id.sport));
        assertEquals("61%", text(cell(1), R.id.win_rate));
        assertEquals(R.drawable.w_won, image(cell(2), R.id.img_won));
        assertEquals(View.GONE, cell(2).findViewById(R.id.parent_no_games).getVisibility());
        assertEquals("1\n1", text(cell(2), R.id.scores));
        assertEquals(R.drawable.w_lost, image(cell(3), R.id.img_won));
        assertEquals(R.drawable.w_push, image(cell(4), R.id.img_won));
        assertEquals("53%", text(cell(4), R.id.win_rate));
        assertEquals(View.VISIBLE, cell(4).findViewById(R.id.txt_push).getVisibility());

        SmartBannerView banner = (SmartBannerView) ((ViewGroup) view(R.id.cont_banner)).getChildAt(0);
        assertEquals(3, banner.data.id);
        // The list's top padding equals the banner height plus 8 dp in pixels. A click on the
        // banner opens its own url.
        int margins = (int) AppUtils.convertDpToPixel(8, activity);
        assertEquals(banner.getLayoutParams().height + margins, view(R.id.list).getPaddingTop());
        banner.performClick();
        assertEquals(banner.data.url, nextStarted().getDataString());
    }

    /**
     * With both extras, the first row shows a present game and no blank view. Keeping only the
     * second extra shows that game with the no-games layer dated today, and an empty list shows
     * parent_blank.
     */
    @Test
    public void tipOfTheDayShowsThePresentDayOrTheBlankView() {
        toMenu();
        click(R.id.bt3);
        assertTrue(top() instanceof GamesFragmentSimple);
        assertEquals("Bayern\nDortmund", text(cell(0), R.id.teams));
        assertEquals(View.GONE, cell(0).findViewById(R.id.parent_no_games).getVisibility());
        assertEquals(View.GONE, view(R.id.parent_blank).getVisibility());
        activity.onBackPressed();
        AppHost.run(100);

        // Copied into a new list, since subList is only a view of the list that the assignment
        // replaces.
        ArrayList<Tip> yesterday = new ArrayList<>(GlobalSingleton.getInstance().games_extra.subList(1, 2));
        GlobalSingleton.getInstance().games_extra = yesterday;
        click(R.id.bt3);
        assertEquals("Paris\nLyon", text(cell(0), R.id.teams));
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.parent_no_games).getVisibility());
        assertEquals(AppUtils.getTodayStringDateFormatTip(), text(cell(0), R.id.date_no_games));
        activity.onBackPressed();
        AppHost.run(100);

        GlobalSingleton.getInstance().games_extra = new ArrayList<>();
        click(R.id.bt3);
        assertEquals(View.VISIBLE, view(R.id.parent_blank).getVisibility());
    }

    @Test
    public void mixedComboPassesTheVideoAndShowsTheCombinedOdd() {
        toMenu();
        click(R.id.bt4);
        // GamesFragment does not appear at once after bt4, so until waits for it. The combo then
        // has no header, three rows and the odd printed with two decimals.
        AppHost.until(() -> top() instanceof GamesFragment);
        assertEquals("Combined odd: 4.20", text(R.id.combined_odd));
        assertEquals(View.GONE, view(R.id.header).getVisibility());
        assertEquals(3, ((ViewGroup) view(R.id.parent_content)).getChildCount());
    }

    @Test
    public void livescoreLinkCountsTheClickAndOpensTheStore() {
        toMenu();
        click(R.id.bt2);
        // The livescore icon raises sofa_clicks to 1 and starts ACTION_VIEW whose data holds the
        // livescore app's id.
        cell(0).findViewById(R.id.img_sofa).performClick();
        assertEquals(1, GlobalSingleton.getIntPersistant("sofa_clicks", activity));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.sofascore.results"));
    }

    @Test
    public void backClosesDrawerPopsScreensAndPacesAds() {
        toMenu();
        click(R.id.menu_btn);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // frames draws the window while idling the looper, which the drawer needs to slide.
        // Closing it with back leaves clickCounter at 0 but sets millis_last_click.
        AppHost.frames(activity.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.onBackPressed();
        AppHost.frames(activity.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(0, activity.clickCounter);
        double shown = activity.millis_last_click;
        assertTrue(shown > 0);

        // Back from all tips pops to MainMenu and brings clickCounter to 2 without touching
        // millis_last_click. Back from bt1's screen adds nothing, and back on the menu finishes
        // the activity.
        click(R.id.bt2);
        activity.onBackPressed();
        AppHost.run(100);
        assertTrue(top() instanceof MainMenu);
        assertEquals(2, activity.clickCounter);
        assertEquals(shown, activity.millis_last_click, 0);

        click(R.id.bt1);
        activity.onBackPressed();
        AppHost.run(100);
        assertEquals(2, activity.clickCounter);
        assertTrue(top() instanceof MainMenu);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
