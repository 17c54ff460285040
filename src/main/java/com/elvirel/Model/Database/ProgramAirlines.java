/*
 * Names a three-column table keyed by program code and builds its CREATE TABLE statement.
 */
package com.elvirel.Model.Database;

/**
 * Table name - ProgramAirlines_tbl
 * Colums- ProgramCode, AirplaneID, AirplaneName
 */
public class ProgramAirlines {

    public static final String TABLE = "ProgramAirlines_tbl";
    public static final String KEY_PROGRAM_CODE = "ProgramCode";
    public static final String KEY_AIRPLANE_ID = "AirplaneID";
    public static final String KEY_AIRPLANE_NAME = "AirplaneName";

    public static String onCreateProgramAirlinesTable() {
        // All three columns are TEXT, including AirplaneID, so ids are stored and compared as
        // text. No primary key is declared, so repeated rows for one ProgramCode are accepted.
        String CREATE_PROGRAM_AIRLINES_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_PROGRAM_CODE + " TEXT"
                + ", " + KEY_AIRPLANE_ID + " TEXT"
                + ", " + KEY_AIRPLANE_NAME + " TEXT"
                + " )";

        return CREATE_PROGRAM_AIRLINES_TABLE;
    }

}
