/*
 * Names a table and its columns as string constants and builds, on each call to
 * onCreateFfpDetailsTable, the SQL that creates that table. The KEY_ constants are public, so code
 * that reads or writes the table can use the same names and stay in step with the schema.
 */
package com.elvirel.Model.Database;

/**
 * Table name - FfpDetails_tbl
 * Colums- FfpId, ProgramCode, mna, mnu, ctc, ntc, upd, FfpUsername, ProgramName, exd, ncd, ntg, CPCN, NPCN, UserRole
 */
public class FfpDetails {

    public static final String TABLE = "FfpDetails_tbl";
    public static final String KEY_FFP_ID = "FfpId";
    public static final String KEY_USERROLE = "UserRole";
    public static final String KEY_PROGRAM_NAME = "ProgramName";
    public static final String KEY_PROGRAM_CODE = "ProgramCode";
    public static final String KEY_FFP_USERNAME = "FfpUsername";
    public static final String KEY_MNA = "mna";
    public static final String KEY_MNU = "mnu";
    public static final String KEY_CTC = "ctc";
    public static final String KEY_NTC = "ntc";
    public static final String KEY_UPD = "upd";
    public static final String KEY_EXD = "exd";
    public static final String KEY_NCD = "ncd";
    public static final String KEY_NTG = "ntg";
    public static final String KEY_CPCN = "CPCN";
    public static final String KEY_NPCN = "NPCN";

    public static String onCreateFfpDetailsTable() {
        // Columns are emitted in a different order from the constants, with UserRole last. The
        // result starts "CREATE TABLE FfpDetails_tbl(FfpId INTEGER PRIMARY KEY, ProgramCode TEXT,
        // ..." and ends "UserRole TEXT )". There is no IF NOT EXISTS, so running it when the table
        // already exists fails.
        String CREATE_FFP_DETAILS_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_FFP_ID + " INTEGER PRIMARY KEY"
                + ", " + KEY_PROGRAM_CODE + " TEXT"
                + ", " + KEY_MNA + " TEXT"
                + ", " + KEY_MNU + " TEXT"
                + ", " + KEY_CTC + " INTEGER"
                + ", " + KEY_NTC + " INTEGER"
                + ", " + KEY_UPD + " DATETIME"
                + ", " + KEY_FFP_USERNAME + " TEXT"
                + ", " + KEY_PROGRAM_NAME + " TEXT"
                + ", " + KEY_EXD + " TEXT"
                + ", " + KEY_NCD + " TEXT"
                + ", " + KEY_NTG + " TEXT"
                + ", " + KEY_CPCN + " TEXT"
                + ", " + KEY_NPCN + " TEXT"
                + ", " + KEY_USERROLE + " TEXT"
                + " )";

        return CREATE_FFP_DETAILS_TABLE;
    }

}
