/*
 * Pairs a day-of-month number with its lotteries text; neither can change after construction.
 */
package com.welsavo.dimension.models;

public class CalendarDay {

    int day;
    String lotteries;

    public CalendarDay(int day, String lotteries) {
        this.day = day;
        this.lotteries = lotteries;
    }
}
