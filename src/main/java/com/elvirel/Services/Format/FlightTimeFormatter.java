package com.elvirel.Services.Format;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the date-times of flight segments. Items from an API provider carry
 * "yyyy-MM-ddTHH:mm:ss", the others "dd/MM/yyyy HH:mm"; the "T" tells them apart. Durations are
 * whole minutes.
 */
public class FlightTimeFormatter {

    private static Date parse(String dateTime) throws ParseException {
        String pattern = dateTime.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "dd/MM/yyyy HH:mm";
        return new SimpleDateFormat(pattern, Locale.US).parse(dateTime.trim());
    }

    private static String format(String dateTime, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(parse(dateTime));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** "135" gives "2h 15m". */
    public static String formatDuration(String minutes) {
        try {
            int total = Integer.parseInt(minutes.trim());
            return (total / 60) + "h " + (total % 60) + "m";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Minutes from the earlier date-time to the later one; 0 when either can't be read. */
    public static long durationMinutes(String laterDateTime, String earlierDateTime) {
        try {
            return (parse(laterDateTime).getTime() - parse(earlierDateTime).getTime()) / (60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** "HH:mm". */
    public static String extractTime(String dateTime) {
        return format(dateTime, "HH:mm");
    }

    /** e.g. "Mon, 12 Jan". */
    public static String formatDayMonth(String dateTime) {
        return format(dateTime, "EEE, dd MMM");
    }

    /** "12 Jan" in the current year, "12 Jan 2027" otherwise. */
    public static String formatDayAdaptive(String dateTime) {
        try {
            Calendar date = Calendar.getInstance();
            date.setTime(parse(dateTime));
            boolean thisYear = date.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
            return new SimpleDateFormat(thisYear ? "dd MMM" : "dd MMM yyyy", Locale.US).format(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** "yyyy-MM-dd". */
    public static String formatIsoDate(String dateTime) {
        return format(dateTime, "yyyy-MM-dd");
    }

    /** Writes "HH:mm - HH:mm" into the target. */
    public static void showTimeRange(String departure, String arrival, TextView target) {
        target.setText(extractTime(departure) + " - " + extractTime(arrival));
    }
}
