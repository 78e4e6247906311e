/*
 * Describes a draw time as a 12-hour hour, minute and second with a morning flag, plus a
 * close_before offset in minutes and a selected flag for lists. calculateCloseHour derives the
 * closing time by subtracting close_before from the draw time.
 */
package com.welsavo.dimension.models;

public class Clock {
    int id;
    int sec;
    int min;
    int hour;
    int close_before;
    boolean morning;
    boolean selected =false;

    public Clock(int id, int s, int m, int h, int close_before, boolean morning) {
        this.id = id;
        sec = s;
        min = m;
        hour = h;
        this.close_before = close_before;
        this.morning = morning;
    }

    /**
     * Leaves close_before at 0, so calculateCloseHour returns the draw time itself.
     */
    public Clock(int id, int s, int m, int h, boolean morning) {
        this.id = id;
        sec = s;
        min = m;
        hour = h;
        this.close_before = 0;
        this.morning = morning;
    }

    /**
     * Works in minutes since midnight. A PM hour below 12 gets 12 added and close_before is taken
     * off. The total is then split back into hour and minute and mapped to 12-hour form with
     * two-digit padding. Example: hour 4, min 30, PM, close_before 15 gives 16*60+30-15 = 975, so
     * 16:15, shown as "04:15 PM".
     */
    public String calculateCloseHour() {
        String hour_s;
        int h = getHour();
        if (!isMorning() && h < 12) h += 12;

        int min = (h * 60) + this.min;

        // subtract close_before
        min -= close_before;
        //recalculate the new hr and min
        h = min / 60;
        min = min % 60;
        boolean morning = true;
        if (h >= 12){
            morning = false;
            if (h > 12) h -= 12;
        }

        if (h < 10)
            hour_s = "0" + h;
        else
            hour_s = h + "";

        String min_s;
        if (min < 10)
            min_s = "0" + min;
        else
            min_s = min + "";

        return hour_s + ":" + min_s + " " + ((morning)?"AM":"PM");
    }

    public int getClose_before() {
        return close_before;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public boolean isMorning() {
        return morning;
    }

    public void setMorning(boolean morning) {
        this.morning = morning;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
