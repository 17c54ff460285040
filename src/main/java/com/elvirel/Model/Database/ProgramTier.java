/*
 * Names a three-column table of tiers per program and builds its CREATE TABLE statement.
 */
package com.elvirel.Model.Database;

/**
 * Table name - ProgramTier_tbl
 * Colums- ProgramCode, TierID, TierName
 */
public class ProgramTier {

    public static final String TABLE = "ProgramTier_tbl";
    public static final String KEY_PROGRAM_CODE = "ProgramCode";
    public static final String KEY_TIER_ID = "TierID";
    public static final String KEY_TIER_NAME = "TierName";

    public static String onCreateProgramTierTable() {
        // TierID is INTEGER while the other two columns are TEXT. No key is declared, so nothing
        // stops two rows from sharing one ProgramCode and TierID pair.
        String CREATE_PROGRAM_TIER_TABLE = "CREATE TABLE " + TABLE +
                "(" + KEY_PROGRAM_CODE + " TEXT"
                + ", " + KEY_TIER_ID + " INTEGER"
                + ", " + KEY_TIER_NAME + " TEXT"
                + " )";

        return CREATE_PROGRAM_TIER_TABLE;
    }

}
