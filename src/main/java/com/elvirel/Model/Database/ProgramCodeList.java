/*
 * Names a table of per-program settings and links, and builds the SQL that creates it from the
 * same public constants. Code that reads or writes the table can use these KEY_ names so its
 * column names match the schema exactly.
 */
package com.elvirel.Model.Database;

/**
 * Table name - ProgramCodeList_tbl
 * Colums- ProgramCode,  ProgramName, FFPForgotPasswordLink,
 * FFPSignUpLink, AllianceCode, AllianceName, UsernamePlaceholder, PasswordPlaceholder, Ext, OptStatus, ManualStatus
 */
public class ProgramCodeList {

    public static final String TABLE = "ProgramCodeList_tbl";
    public static final String KEY_PROGRAM_CODE = "ProgramCode";
    public static final String KEY_PROGRAM_NAME = "ProgramName";
    public static final String KEY_FORGOT_PASSWORD_LINK = "FFPForgotPasswordLink";
    public static final String KEY_SIGNUP_LINK = "FFPSignUpLink";
    public static final String KEY_ALLIANCE_CODE = "AllianceCode";
    public static final String KEY_ALLIANCE_NAME = "AllianceName";
    public static final String KEY_USERNAME_PLACEHOLDER = "UsernamePlaceholder";
    public static final String KEY_PASSWORD_PLACEHOLDER = "PasswordPlaceholder";
    public static final String KEY_EXT = "Ext";
    public static final String KEY_OPT_STATUS = "OptStatus";
    public static final String KEY_MANUAL_STATUS = "ManualStatus";

    public static String onCreateProgramCodeListTable() {
        // Only OptStatus and ManualStatus are INTEGER; every other column, including ProgramCode,
        // is TEXT. No primary key or uniqueness is declared, so several rows may share a
        // ProgramCode. Columns are emitted in the same order as the constants. The statement lacks
        // IF NOT EXISTS, so running it against an existing table fails.
        String CREATE_PROGRAM_CODE_LIST_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_PROGRAM_CODE + " TEXT"
                + ", " + KEY_PROGRAM_NAME + " TEXT"
                + ", " + KEY_FORGOT_PASSWORD_LINK + " TEXT"
                + ", " + KEY_SIGNUP_LINK + " TEXT"
                + ", " + KEY_ALLIANCE_CODE + " TEXT"
                + ", " + KEY_ALLIANCE_NAME + " TEXT"
                + ", " + KEY_USERNAME_PLACEHOLDER + " TEXT"
                + ", " + KEY_PASSWORD_PLACEHOLDER + " TEXT"
                + ", " + KEY_EXT + " TEXT"
                + ", " + KEY_OPT_STATUS + " INTEGER"
                + ", " + KEY_MANUAL_STATUS + " INTEGER"
                + " )";

        return CREATE_PROGRAM_CODE_LIST_TABLE;
    }

}
