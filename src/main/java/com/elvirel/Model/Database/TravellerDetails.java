/*
 * Names a table of traveller records and builds the statement that creates it, with an
 * auto-assigned id and name, title, type and date-of-birth columns.
 */
package com.elvirel.Model.Database;

/**
 * Table name - TravellerDetails_tbl
 * Column Names - id, Firstname, Lastname, title, type, dob
 */
public class TravellerDetails {

    public static final String TABLE = "TravellerDetails_tbl";
    public static final String KEY_ID = "id";
    public static final String KEY_FIRST_NAME = "Firstname";
    public static final String KEY_LAST_NAME = "Lastname";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DOB = "dob";

    public static String onCreateTravellerDetailsTable() {
        // Under SQLite, id is filled in automatically when omitted and never reused. dob is
        // declared DATETIME, which SQLite gives numeric affinity, so a text date is stored as
        // text.
        String CREATE_TRAVELLER_DETAILS_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + KEY_FIRST_NAME + " TEXT"
                + ", " + KEY_LAST_NAME + " TEXT"
                + ", " + KEY_TITLE + " TEXT"
                + ", " + KEY_TYPE + " TEXT"
                + ", " + KEY_DOB + " DATETIME"
                + " )";

        return CREATE_TRAVELLER_DETAILS_TABLE;
    }

}
