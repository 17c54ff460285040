/*
 * Opens one SQLite connection per instance, using a process-wide flag so only one helper holds the
 * database at a time: openDatabase claims the flag and opens, closeDatabase closes and releases
 * it. Queries, inserts, deletes and transaction calls all go through the database field, so
 * openDatabase must come first, and closeDatabase must follow or every other helper waits forever.
 * Tables come from SQL supplied by the model classes, and a version change drops every table and
 * recreates it, losing stored rows.
 */
package com.elvirel.Util.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvirel.Model.Database.FfpDetails;
import com.elvirel.Model.Database.FfpDetailsCmi;
import com.elvirel.Model.Database.FfpDetailsNmi;
import com.elvirel.Model.Database.ProgramAirlines;
import com.elvirel.Model.Database.ProgramCodeList;
import com.elvirel.Model.Database.ProgramMiles;
import com.elvirel.Model.Database.ProgramOpt;
import com.elvirel.Model.Database.ProgramTier;
import com.elvirel.Model.Database.RecentAirport;
import com.elvirel.Model.Database.RecentHotel;
import com.elvirel.Model.Database.TravellerDetails;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_Name = "Elvirel.db";
    /**
     * Raising this makes the next open run onUpgrade, which discards all stored data.
     */
    private static final int DB_Version = 6;
    private SQLiteDatabase database = null;

    public DatabaseHelper(Context context) {
        super(context, DB_Name, null, DB_Version);
    }

    /**
     * Returns a cursor already on its first row, or null when there are no rows or the query
     * fails, including when the database is not open; the caller owns a returned cursor and must
     * close it.
     */
    public Cursor queryCursor(String sql, String[] SelectionArgs) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, SelectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor;
            } else {
                cursor.close();
            }
        }
        return null;
    }

    public String insertRow(String table_name, ContentValues content_values) {
        try {
            // insert returns -1 on failure rather than throwing, so both that and an exception
            // give "FAILED".
            if (database.insert(table_name, null, content_values) != -1) {
                return CommonUtils.ResultStatus.SUCCESS.toString();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return CommonUtils.ResultStatus.FAILED.toString();
    }

    public String deleteRows(String tableName, String whereclause, String[] argsCausult) {
        try {
            // Reports "SUCCESS" even when no row matched, since the deleted count is not checked.
            database.delete(tableName, whereclause, argsCausult);
            return CommonUtils.ResultStatus.SUCCESS.toString();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return CommonUtils.ResultStatus.FAILED.toString();
    }

    public void beginTransaction() {
        if (database != null) {
            database.beginTransaction();
        }
    }

    /**
     * Must not be called twice on one instance without closeDatabase in between, since the
     * instance's own claim keeps the flag set and the loop never ends.
     */
    public void openDatabase(boolean ReadOnly) {
        // wait until another helper has closed its connection
        while (true) {
            // Test and set happen under one class lock, so two threads cannot both see the flag
            // clear and open together; an interrupted sleep is logged and the wait goes on.
            synchronized (DatabaseHelper.class) {
                if (!CommonUtils.databaseLocked) {
                    CommonUtils.databaseLocked = true;
                    break;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            database = ReadOnly ? this.getReadableDatabase() : this.getWritableDatabase();
        } catch (RuntimeException e) {
            // Releases the claim when opening fails, so a failed open does not block every later
            // helper.
            synchronized (DatabaseHelper.class) {
                CommonUtils.databaseLocked = false;
            }
            throw e;
        }
    }

    public void setTransactionSuccessful() {
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

    public void closeDatabase() {
        // The flag is released only if this instance opened a connection, so closing a
        // never-opened helper cannot free another helper's claim.
        if (database != null) {
            database.close();
            database = null;
            synchronized (DatabaseHelper.class) {
                CommonUtils.databaseLocked = false;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(FfpDetails.onCreateFfpDetailsTable());
        db.execSQL(FfpDetailsCmi.onCreateFfpDetailsCmiTable());
        db.execSQL(FfpDetailsNmi.onCreateFfpDetailsNmiTable());
        db.execSQL(ProgramAirlines.onCreateProgramAirlinesTable());
        db.execSQL(ProgramCodeList.onCreateProgramCodeListTable());
        db.execSQL(ProgramMiles.onCreateProgramMileTable());
        db.execSQL(ProgramOpt.onCreateProgramOptTable());
        db.execSQL(ProgramTier.onCreateProgramTierTable());
        db.execSQL(RecentAirport.onCreateRecentAirportTable());
        db.execSQL(RecentHotel.onCreateRecentHotelTable());
        db.execSQL(TravellerDetails.onCreateTravellerDetailsTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table regardless of the old and new versions, then rebuilds the full schema
        // through onCreate.
        db.execSQL("DROP TABLE IF EXISTS FfpDetails_tbl");
        db.execSQL("DROP TABLE IF EXISTS FfpDetailsCmi_tbl");
        db.execSQL("DROP TABLE IF EXISTS FfpDetailsNmi_tbl");
        db.execSQL("DROP TABLE IF EXISTS ProgramAirlines_tbl");
        db.execSQL("DROP TABLE IF EXISTS ProgramCodeList_tbl");
        db.execSQL("DROP TABLE IF EXISTS ProgramMiles_tbl");
        db.execSQL("DROP TABLE IF EXISTS ProgramOpt_tbl");
        db.execSQL("DROP TABLE IF EXISTS ProgramTier_tbl");
        db.execSQL("DROP TABLE IF EXISTS RecentAirport_tbl");
        db.execSQL("DROP TABLE IF EXISTS RecentHotelSearch_tbl");
        db.execSQL("DROP TABLE IF EXISTS TravellerDetails_tbl");
        onCreate(db);
    }

}
