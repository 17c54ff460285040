/*
 * Names a three-column table of code/value pairs per program and builds its CREATE TABLE
 * statement.
 */
package com.elvirel.Model.Database;

/**
 * Table name - ProgramOpt_tbl
 * Colums- ProgramCode, OptCode, OptValue
 */
public class ProgramOpt {

    public static final String TABLE = "ProgramOpt_tbl";
    public static final String KEY_PROGRAM_CODE = "ProgramCode";
    public static final String KEY_OPT_CODE = "OptCode";
    public static final String KEY_OPT_VALUE = "OptValue";

    public static String onCreateProgramOptTable() {
        // Every column is TEXT. With no key or uniqueness constraint, the same OptCode may appear
        // more than once for one ProgramCode.
        String CREATE_PROGRAM_OPT_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_PROGRAM_CODE + " TEXT"
                + ", " + KEY_OPT_CODE + " TEXT"
                + ", " + KEY_OPT_VALUE + " TEXT"
                + " )";

        return CREATE_PROGRAM_OPT_TABLE;
    }

}
