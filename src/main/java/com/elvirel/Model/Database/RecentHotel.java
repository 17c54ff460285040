/*
 * Names a table for stored hotel search entries and builds the statement that creates it, with an
 * auto-assigned id and columns for place, stay dates, passenger and date.
 */
package com.elvirel.Model.Database;

/**
 * Table name - RecentHotelSearch_tbl
 * Column Names - id, location, address, city, checkin_date, checkout_date
 * passenger, date, country
 */
public class RecentHotel {

    public static final String TABLE = "RecentHotelSearch_tbl";
    public static final String KEY_ID = "id";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_CITY = "city";
    public static final String KEY_CHECKIN_DATE = "checkin_date";
    public static final String KEY_CHECKOUT_DATE = "checkout_date";
    public static final String KEY_PASSENGER = "passenger";
    public static final String KEY_DATE = "date";
    public static final String KEY_COUNTRY = "country";

    public static String onCreateRecentHotelTable() {
        // The result starts "CREATE TABLE RecentHotelSearch_tbl(id INTEGER PRIMARY KEY
        // AUTOINCREMENT, location TEXT, ..." in constant order. passenger is TEXT, not a number,
        // so any count stored in it is kept as text.
        String CREATE_RECENT_HOTEL_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + KEY_LOCATION + " TEXT"
                + ", " + KEY_ADDRESS + " TEXT"
                + ", " + KEY_CITY + " TEXT"
                + ", " + KEY_CHECKIN_DATE + " DATETIME"
                + ", " + KEY_CHECKOUT_DATE + " DATETIME"
                + ", " + KEY_PASSENGER + " TEXT"
                + ", " + KEY_DATE + " DATETIME"
                + ", " + KEY_COUNTRY + " TEXT"
                + " )";

        return CREATE_RECENT_HOTEL_TABLE;
    }

}
