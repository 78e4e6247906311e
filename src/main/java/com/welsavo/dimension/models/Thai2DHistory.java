/*
 * Turns JSON responses of 2D draw results into values for the four draw times in TIMES, whose
 * display text sits at the same index in LABELS. todayNumbers picks one date's results, and
 * visibleSlots decides which slots show. calendar builds a five-column Monday-to-Friday grid of
 * Day entries. Every number passes the private number check, so missing or malformed values show
 * as "--".
 */
package com.welsavo.dimension.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Thai2DHistory {
    public static final String[] TIMES = {"09:30", "12:01", "14:00", "16:30"};
    public static final String[] LABELS = {"09:30 AM", "12:01 PM", "02:00 PM", "04:30 PM"};

    private Thai2DHistory() {}

    /**
     * Builds today's date as yyyy-MM-dd in the Asia/Yangon zone. Calendar.MONTH counts from 0,
     * hence the +1, and Locale.US keeps the digits ASCII.
     */
    public static String today() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns one entry per TIMES slot, left as "--" unless a record with the given date and a
     * matching draw_time is found. The response may be a bare array or an object with a records
     * array. A later matching record overwrites an earlier one.
     */
    public static String[] todayNumbers(String response, String date) throws JSONException {
        String[] values = new String[TIMES.length];
        Arrays.fill(values, "--");
        JSONArray records = response.trim().startsWith("[")
                ? new JSONArray(response) : new JSONObject(response).getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (!date.equals(record.optString("date"))) continue;
            for (int slot = 0; slot < TIMES.length; slot++) {
                if (TIMES[slot].equals(record.optString("draw_time"))) {
                    values[slot] = number(record);
                }
            }
        }
        return values;
    }

    /**
     * For a bare array or a missing draws array, only the 12:01 and 16:30 slots are shown.
     * Otherwise only slots named in draws are shown. Each draws entry is either a time string or
     * an object with draw_time, and unknown times are ignored.
     */
    public static boolean[] visibleSlots(String response) throws JSONException {
        boolean[] visible = {false, true, false, true};
        if (response.trim().startsWith("[")) return visible;
        JSONArray rawSlots = new JSONObject(response).optJSONArray("draws");
        if (rawSlots == null) return visible;

        Arrays.fill(visible, false);
        for (int i = 0; i < rawSlots.length(); i++) {
            JSONObject slot = rawSlots.optJSONObject(i);
            String time = slot == null ? rawSlots.optString(i) : slot.optString("draw_time");
            for (int known = 0; known < TIMES.length; known++) {
                if (TIMES[known].equals(time)) visible[known] = true;
            }
        }
        return visible;
    }

    public static String visibleLabels(boolean[] visible) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < TIMES.length; i++) {
            if (!visible[i]) continue;
            if (labels.length() > 0) labels.append(" · ");
            labels.append(LABELS[i]);
        }
        return labels.toString();
    }

    /**
     * Leading nulls shift the first day under its weekday column; for example, a first day of
     * "Wed" adds two. Trailing nulls pad the list to a multiple of five so every row is full. A
     * first weekday outside Mon to Fri throws.
     */
    public static ArrayList<Day> calendar(String response) throws JSONException {
        boolean[] visible = visibleSlots(response);
        JSONArray days = new JSONObject(response).getJSONArray("days");
        ArrayList<Day> entries = new ArrayList<>();
        String[] weekdays = {"Mon", "Tue", "Wed", "Thu", "Fri"};
        if (days.length() > 0) {
            String firstWeekday = days.getJSONObject(0).getString("d");
            int leadingEmptyDays = Arrays.asList(weekdays).indexOf(firstWeekday);
            if (leadingEmptyDays < 0) throw new JSONException("Invalid calendar weekday");
            for (int i = 0; i < leadingEmptyDays; i++) entries.add(null);
        }
        for (int i = 0; i < days.length(); i++) {
            JSONObject source = days.getJSONObject(i);
            JSONObject results = source.getJSONObject("results");
            String[] numbers = new String[TIMES.length];
            for (int j = 0; j < TIMES.length; j++) numbers[j] = number(results.optJSONObject(TIMES[j]));
            entries.add(new Day(source.getString("date"), source.getInt("day"), numbers, visible));
        }
        while (entries.size() % 5 != 0) {
            entries.add(null);
        }
        return entries;
    }

    /**
     * Accepts only exactly two digits, so "7", "123" or a null record all give "--".
     */
    private static String number(JSONObject record) {
        String value = record == null ? "--" : record.optString("number", "--");
        return value.matches("[0-9]{2}") ? value : "--";
    }

    public static final class Day {
        public final String date;
        public final int day;
        public final String[] numbers;
        public final boolean[] visible;

        public Day(String date, int day, String[] numbers, boolean[] visible) {
            this.date = date;
            this.day = day;
            this.numbers = numbers;
            // The visible array is cloned so each Day keeps its own copy.
            this.visible = visible.clone();
        }
    }
}
