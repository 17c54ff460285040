/*
 * Defines a three-column table and returns the statement that creates it.
 */
package com.elvirel.Model.Database;

/**
 * Table name - FfpDetailsNmi_tbl
 * Colums- FfpId, MilesValue, MilesUnit
 */
public class FfpDetailsNmi {

    public static final String TABLE = "FfpDetailsNmi_tbl";
    public static final String KEY_FFP_ID = "FfpId";
    public static final String KEY_MILE_VALUE = "MilesValue";
    public static final String KEY_MILE_UNIT = "MilesUnit";

    public static String onCreateFfpDetailsNmiTable() {
        // The columns match FfpDetailsCmi exactly; only the table name differs, giving "CREATE
        // TABLE FfpDetailsNmi_tbl(FfpId INTEGER, MilesValue INTEGER, MilesUnit TEXT )". There is
        // no primary key, so duplicate rows are accepted.
        String CREATE_FFP_DETAILSNMI_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_FFP_ID + " INTEGER"
                + ", " + KEY_MILE_VALUE + " INTEGER"
                + ", " + KEY_MILE_UNIT + " TEXT"
                + " )";

        return CREATE_FFP_DETAILSNMI_TABLE;
    }

}
