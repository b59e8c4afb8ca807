/*
 * Checks the odd formatting in AppUtils, the choice of the present day, the validation of that
 * day, and the tip date format compared with today. Each test builds its Tips or JSON by hand.
 */
package com.bellatix.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellatix.sdk.storage.Tip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;

/**
 * The rules the tip screens rest on.
 */
public class AppUtilsTest {

    /**
     * Builds a Tip with only a day and a result, the two fields the day rules read.
     */
    private static Tip tip(long day, String win) {
        Tip tip = new Tip();
        tip.timestamp_day = day;
        tip.win = win;
        return tip;
    }

    @Test
    public void winRateFromOddIsCappedAndIgnoresPush() {
        // 1.06 / 2.0 is 0.53, which gives 53%. "1.85 Push" drops the word, and 1.06 / 1.85 ≈ 0.573
        // gives 57%. 1.05 gives 100, which is capped to 99%.
        assertEquals("53%", AppUtils.getWinRateForOdd("2.0"));
        assertEquals("57%", AppUtils.getWinRateForOdd("1.85 Push"));
        assertEquals("99%", AppUtils.getWinRateForOdd("1.05"));
        assertEquals("", AppUtils.getWinRateForOdd("n/a"));
        assertEquals("1.50", AppUtils.formatOdd("1.5"));
        assertEquals("n/a", AppUtils.formatOdd("n/a"));
    }

    @Test
    public void presentDayIsTheNewestDayInTheList() {
        // Day 200 is the newest, so both of its tips come back in list order, including the one
        // without a result, and the day-100 tip is left out.
        Tip older = tip(100, "1"), first = tip(200, null), second = tip(200, "0");
        assertEquals(Arrays.asList(first, second), AppUtils.getMatchesPresentDay(new ArrayList<>(Arrays.asList(older, first, second))));
        assertTrue(AppUtils.getMatchesPresentDay(null).isEmpty());
    }

    @Test
    public void firstDayIsValidatedWhenAllItsTipsHaveResults() {
        // The day-100 tip has no result, but it is not on the newest day, so it does not count.
        assertTrue(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(tip(200, "1"), tip(200, "2"), tip(100, "")))));
        assertFalse(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(tip(200, "1"), tip(200, "")))));
    }

    @Test
    public void onlyTipsOfAnotherDayThanTodayDiffer() throws Exception {
        // The current time, written in the API's time format, makes the first tip fall on today
        // whatever day the test runs.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        JSONArray tips = new JSONArray("[{\"time\":\"" + now + "\"},{\"time\":\"2020-01-31 18:00\"}]");
        ArrayList<Tip> parsed = AppUtils.getMatchesFromJSONArray(tips);
        String today = AppUtils.getTodayStringDateFormatTip();
        assertFalse(AppUtils.datesCompare(today, parsed.get(0).formattedTime));
        assertEquals("31 Jan 2020", parsed.get(1).formattedTime);
        assertTrue(AppUtils.datesCompare(today, parsed.get(1).formattedTime));
    }
}
