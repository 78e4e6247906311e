/*
 * Holds a holiday's month, day of month and name; name has no getter, so only month and day can be
 * read out.
 */
package com.welsavo.dimension.models;

/**
 * month is zero-based, as Calendar.MONTH.
 */
public class Holiday {

    int month;
    int day;
    String name;

    public Holiday(int month, int day, String name) {
        this.month = month;
        this.day = day;
        this.name = name;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
