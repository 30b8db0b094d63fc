/*
 * Score overview with an overall total, a monthly total and a per-month list. The two beat
 * percentages are kept as strings, so any numeric use needs parsing. MonthScore pairs a month
 * string with its score.
 */
package com.lantelor.xiaozaokjmain.api.score.dto;

import java.util.List;

public class ZaoyiScoreInfo {

    private String beatAllPercent;
    private String beatCompanyPercent;
    private List<MonthScore> list;
    private int monthZaoyiScore;
    private int zaoyiScoreTotal;

    public String getBeatAllPercent() {
        return beatAllPercent;
    }

    public String getBeatCompanyPercent() {
        return beatCompanyPercent;
    }

    public List<MonthScore> getList() {
        return list;
    }

    public int getMonthZaoyiScore() {
        return monthZaoyiScore;
    }

    public int getZaoyiScoreTotal() {
        return zaoyiScoreTotal;
    }

    public static class MonthScore {

        private String month;
        private int zaoyiScore;

        public String getMonth() {
            return month;
        }

        public int getZaoyiScore() {
            return zaoyiScore;
        }
    }
}
