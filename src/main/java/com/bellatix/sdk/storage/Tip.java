package com.bellatix.sdk.storage;

/**
 * One betting tip as the APIs send it. formattedTime is set from time when the tip is parsed.
 */
public class Tip {
    public String time;
    public String formattedTime;
    public long timestamp_day;
    public String league;
    public String title;
    public String prediction;
    public String odd = "";
    public int percent;
    public String score;
    public String win;
    public int sport;
    public boolean obfuscated;
    public Prediction[] predictions;
    public boolean isHistoryTip;

    public String getScoreUpper() {
        return getScorePart(0);
    }

    public String getScoreLower() {
        return getScorePart(1);
    }

    /**
     * score is "home-away", for example "2-1"; without a score both parts are empty.
     */
    private String getScorePart(int index) {
        if (score == null || !score.contains("-")) return "";
        return score.split("-")[index].trim();
    }
}
