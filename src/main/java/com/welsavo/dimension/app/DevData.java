/*
 * Holds one constant: a JSON array, kept as a string, with one result object per draw. Nothing in
 * this class parses it.
 */
package com.welsavo.dimension.app;

/**
 * Bundled sample records for RecordCalendarActivity: two draws a day over the first two weeks of
 * March 2026, in date order. "d" is the weekday of "day".
 */
public class DevData {

    /**
     * Twenty-eight objects cover days 1 to 14. Every value is a string: "number" keeps a leading
     * zero, as in "06", and "day" must be parsed to get an int. A number can repeat, even within
     * one day, as "80" does twice on day 14.
     */
    public static String BTC_RECORD = "["
            + "{\"number\":\"41\",\"d\":\"Sun\",\"day\":\"1\"},{\"number\":\"19\",\"d\":\"Sun\",\"day\":\"1\"},"
            + "{\"number\":\"50\",\"d\":\"Mon\",\"day\":\"2\"},{\"number\":\"83\",\"d\":\"Mon\",\"day\":\"2\"},"
            + "{\"number\":\"06\",\"d\":\"Tue\",\"day\":\"3\"},{\"number\":\"09\",\"d\":\"Tue\",\"day\":\"3\"},"
            + "{\"number\":\"68\",\"d\":\"Wed\",\"day\":\"4\"},{\"number\":\"12\",\"d\":\"Wed\",\"day\":\"4\"},"
            + "{\"number\":\"46\",\"d\":\"Thu\",\"day\":\"5\"},{\"number\":\"74\",\"d\":\"Thu\",\"day\":\"5\"},"
            + "{\"number\":\"07\",\"d\":\"Fri\",\"day\":\"6\"},{\"number\":\"64\",\"d\":\"Fri\",\"day\":\"6\"},"
            + "{\"number\":\"27\",\"d\":\"Sat\",\"day\":\"7\"},{\"number\":\"04\",\"d\":\"Sat\",\"day\":\"7\"},"
            + "{\"number\":\"11\",\"d\":\"Sun\",\"day\":\"8\"},{\"number\":\"55\",\"d\":\"Sun\",\"day\":\"8\"},"
            + "{\"number\":\"53\",\"d\":\"Mon\",\"day\":\"9\"},{\"number\":\"08\",\"d\":\"Mon\",\"day\":\"9\"},"
            + "{\"number\":\"30\",\"d\":\"Tue\",\"day\":\"10\"},{\"number\":\"11\",\"d\":\"Tue\",\"day\":\"10\"},"
            + "{\"number\":\"70\",\"d\":\"Wed\",\"day\":\"11\"},{\"number\":\"54\",\"d\":\"Wed\",\"day\":\"11\"},"
            + "{\"number\":\"07\",\"d\":\"Thu\",\"day\":\"12\"},{\"number\":\"72\",\"d\":\"Thu\",\"day\":\"12\"},"
            + "{\"number\":\"15\",\"d\":\"Fri\",\"day\":\"13\"},{\"number\":\"28\",\"d\":\"Fri\",\"day\":\"13\"},"
            + "{\"number\":\"80\",\"d\":\"Sat\",\"day\":\"14\"},{\"number\":\"80\",\"d\":\"Sat\",\"day\":\"14\"}"
            + "]";
}
