/*
 * Names a three-column table keyed by program code and builds its CREATE TABLE statement.
 */
package com.elvirel.Model.Database;

/**
 * Table name - ProgramMiles_tbl
 * Colums- ProgramCode, MileId, MileName
 */
public class ProgramMiles {

    public static final String TABLE = "ProgramMiles_tbl";
    public static final String KEY_PROGRAM_CODE = "ProgramCode";
    public static final String KEY_MILE_ID = "MileId";
    public static final String KEY_MILE_NAME = "MileName";

    public static String onCreateProgramMileTable() {
        // MileId is TEXT, unlike TierID in ProgramTier, so values are compared as strings. No key
        // is declared, so one program can have many rows, including exact duplicates.
        String CREATE_PROGRAM_MILES_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_PROGRAM_CODE + " TEXT"
                + ", " + KEY_MILE_ID + " TEXT"
                + ", " + KEY_MILE_NAME + " TEXT"
                + " )";

        return CREATE_PROGRAM_MILES_TABLE;
    }

}
