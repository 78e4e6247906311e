/*
 * Static helpers that load images, turn server times into display strings, compute the next draw
 * date and check a fixed holiday table. The time helpers set the Yangon or UTC time zone where
 * they need one. Parse failures become the exception's text or zero instead of being thrown,
 * except on the newer path of the timestamp conversion.
 */
package com.welsavo.dimension.app;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.Holiday;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppUtils {
    public static final int VERSION_CODE = 1;

    /**
     * Loads the image scaled to fit inside the view without cropping. A null or empty url leaves
     * the view unchanged, and a failed load shows the avatar drawable and logs the error.
     */
    public static void setPhotoFromRealUrl(ImageView iv, String url) {
        if (TextUtils.isEmpty(url)) return;
        Picasso.get()
                .load(url)
                .centerInside()
                .fit()
                .error(R.drawable.mastergyi_avatar)
                .into(iv, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("Image Display err ", e.toString());
                    }
                });
    }


    /**
     * Gives a relative label for gaps under a day and an absolute date, in the device time zone,
     * beyond that. A gap of 90,000 ms gives 90,000 / 60,000 = 1, so "1 min ago", and a gap of 3
     * hours gives "3 h ago".
     */
    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
        Date resultdate = new Date(time);
        long currentTime = System.currentTimeMillis();
        long timeDifference = (currentTime - time);
        long s = 1000L;
        long min = 60 * s;
        long hour = 60 * min;
        long day = 24 * hour;
        if (timeDifference < min) {
            return timeDifference / (s) + " s ago";
        } else if (timeDifference >= min && timeDifference < hour) {
            return timeDifference / min + " min ago";
        } else if (timeDifference >= hour && timeDifference < day) {
            return timeDifference / hour + " h ago";
        } else {
            return sdf.format(resultdate);
        }
    }

    /**
     * Reads the string as Yangon time, adds 6 h 30 min (6 × 3,600,000 + 1,800,000 = 23,400,000 ms)
     * and prints the result in the device zone. On a Yangon device, "…T10:00" comes out as "…
     * 16:30", and a parse failure returns the exception text instead of a date.
     */
    public static String formatTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Yangon"));
        try {
            Date resultdate = sdf.parse(time);
            long res = resultdate.getTime() + (6 * 3600000) + 1800000;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sdf.format(res).replace('T', ' ');
        } catch (Exception e) {
            return e.toString();
        }

    }

    /**
     * Only the leading yyyy-MM-dd is parsed and the rest is ignored, so a full timestamp comes
     * back as just its date part; a failure returns the exception text.
     */
    public static String formatTime(String time, boolean hour) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Yangon"));
        try {
            Date resultdate = sdf.parse(time);
            return sdf.format(resultdate).replace('T', ' ');
        } catch (Exception e) {
            return e.toString();
        }

    }

    /**
     * Returns epoch milliseconds. On API 26 and later the string must carry an offset or zone, and
     * a bad string throws. On older versions it must begin with seconds plus an offset such as
     * +06:30, and a bad string returns 0.
     */
    public static long convertDateStringToTimestamp(String dateStr) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateStr, DateTimeFormatter.ISO_DATE_TIME);
            Timestamp timestamp = Timestamp.from(zonedDateTime.toInstant());
            return timestamp.getTime();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

            try {
                Date resultdate = sdf.parse(dateStr);
                return resultdate.getTime();
            } catch (Exception e) {
                return 0;
            }
        }

    }

    /**
     * Days 1 to 16 map to the 16th of the same month, and later days map to the 1st of the next
     * month. Month and day are not zero-padded, giving for example "-3-16". The time is read as
     * UTC, as the server sends created_at, and its day is taken in Yangon.
     */
    public static String releaseTime3D(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date resultdate = sdf.parse(time);
            long timestamp = resultdate.getTime();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
            calendar.setTimeInMillis(timestamp);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so one is added before the rollover check. For example,
            // 20:00 UTC on the 16th is 02:30 on the 17th in Yangon, which yields the 1st of the
            // next month, and the 20th of month 12 yields the 1st of month 1 in the next year.
            month += 1;
            if (day > 16) {
                // after the 16th the next draw is on the 1st of the following month
                day = 1;
                month += 1;
                if (month > 12) {
                    month = 1;
                    year += 1;
                }
            } else {
                day = 16;
            }
            return year + "-" + month + "-" + day;
        } catch (Exception e) {
            return e.toString();
        }

    }

    /**
     * The entry for month 11, day 31 can match a real date only if months count from 0 as in
     * Calendar.MONTH, so callers must pass months in that base.
     */
    public static Holiday[] holidays = {
            new Holiday(6, 26, "Asarnha Bucha Day"),
            new Holiday(6, 28, "King's Birthday"),
            new Holiday(7, 12, "Mother's Day"),
            new Holiday(8, 24, "Special Holiday"),
            new Holiday(9, 13, "Great Memorial Day"),
            new Holiday(9, 22, "Chhulalongkorn Day"),
            new Holiday(11, 6, "National Day"),
            new Holiday(11, 10, "Constitution Day"),
            new Holiday(11, 31, "New Year's Eve"),
    };

    /**
     * Scans the table in order and stops at the first match; any pair that isn't listed, including
     * out-of-range values, gives false.
     */
    public static boolean checkHoliday(int month, int day) {
        boolean result = false;
        for (Holiday holiday : holidays) {
            if (month == holiday.getMonth() && day == holiday.getDay()) {
                result = true;
                break;
            }
        }
        return result;
    }


}
