/*
 * Names a table for stored airport search entries and builds the SQL that creates it. Each entry
 * records place details, travel dates, passenger counts per type, a class value and a date column.
 * The public KEY_ constants give other code the exact column names to use.
 */
package com.elvirel.Model.Database;

/**
 * Table name - RecentAirport_tbl
 * Column Names - id, label, iata, airport, city, country, oneway_date, return_date
 * adult, child, infant, class, date
 */
public class RecentAirport {

    public static final String TABLE = "RecentAirport_tbl";
    public static final String KEY_ID = "id";
    public static final String KEY_lABEL = "label";
    public static final String KEY_CITY = "city";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_IATA = "iata";
    public static final String KEY_AIRPORT = "airport";
    public static final String KEY_ONEWAY_DATE = "oneway_date";
    public static final String KEY_RETURN_DATE = "return_date";
    public static final String KEY_ADULT = "adult";
    public static final String KEY_CHILD = "child";
    public static final String KEY_INFANT = "infant";
    public static final String KEY_CLASS = "class";
    public static final String KEY_DATE = "date";

    public static String onCreateRecentAirportTable() {
        // Under SQLite, INTEGER PRIMARY KEY AUTOINCREMENT assigns id itself when an insert omits
        // it and never reuses a value, even after deletes. In the SQL, class comes before adult
        // although its constant is declared after infant; this order only matters to code that
        // reads columns by position. DATETIME columns get numeric affinity, so a date given as
        // text stays text unless it reads as a number.
        String CREATE_RECENT_AIRPORT_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + KEY_lABEL + " TEXT"
                + ", " + KEY_CITY + " TEXT"
                + ", " + KEY_COUNTRY + " TEXT"
                + ", " + KEY_IATA + " TEXT"
                + ", " + KEY_AIRPORT + " TEXT"
                + ", " + KEY_ONEWAY_DATE + " DATETIME"
                + ", " + KEY_RETURN_DATE + " DATETIME"
                + ", " + KEY_CLASS + " TEXT"
                + ", " + KEY_ADULT + " INTEGER"
                + ", " + KEY_CHILD + " INTEGER"
                + ", " + KEY_INFANT + " INTEGER"
                + ", " + KEY_DATE + " DATETIME"
                + " )";

        return CREATE_RECENT_AIRPORT_TABLE;
    }
}
