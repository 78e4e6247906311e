/*
 * Holds a day string, a d string and a lotteries string; only lotteries can be replaced after
 * construction, through setLotteries.
 */
package com.welsavo.dimension.models;

public class Record2D {

    String day;
    String d;
    String lotteries;

    public Record2D(String day, String d, String lotteries) {
        this.day = day;
        this.d = d;
        this.lotteries = lotteries;
    }

    public String getD() {
        return d;
    }

    public String getDay() {
        return day;
    }

    public String getLotteries() {
        return lotteries;
    }

    public void setLotteries(String lotteries) {
        this.lotteries = lotteries;
    }
}
