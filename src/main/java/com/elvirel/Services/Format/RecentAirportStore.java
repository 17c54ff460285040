package com.elvirel.Services.Format;

import android.content.ContentValues;
import android.database.Cursor;

import com.elvirel.Model.Flights.Airports;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;

/**
 * Keeps recently searched airports in RecentAirport_tbl, with at most one row per IATA code and
 * about 10 rows in all. The search form reads the newest row as its origin and the one before as
 * its destination.
 */
public class RecentAirportStore {

    private DatabaseHelper database;

    public RecentAirportStore(DatabaseHelper database) {
        this.database = database;
    }

    /** Deletes the row with the given id, or the oldest row when getLastRow is true. */
    private void deleteAirport(int id, boolean getLastRow) {
        if (getLastRow) {
            Cursor cursor = database.queryCursor("SELECT id FROM RecentAirport_tbl ORDER BY id ASC LIMIT 1", new String[]{});
            if (cursor != null) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                cursor.close();
            }
        }
        database.deleteRows("RecentAirport_tbl", "id= ?", new String[]{String.valueOf(id)});
    }

    private void insertAirport(Airports airport, String date) {
        ContentValues values = new ContentValues();
        values.put("label", airport.getLabel());
        values.put("city", airport.getCity());
        values.put("country", airport.getCountry());
        values.put("iata", airport.getIata());
        values.put("airport", airport.getAirport());
        values.put("oneway_date", CommonUtils.formatUsDate(airport.getOnwardDate()));
        values.put("return_date", CommonUtils.formatUsDate(airport.getReturnDate()));
        values.put("class", airport.getClassname());
        values.put("adult", airport.getAdult());
        values.put("child", airport.getChild());
        values.put("infant", airport.getInfant());
        values.put("date", date);
        database.insertRow("RecentAirport_tbl", values);
    }

    /** Replaces the row of the same IATA code, or drops the oldest row once there are 10. */
    private void saveAirport(Airports airport, String date) {
        int count = 0;
        int id = 0;
        Cursor cursor = database.queryCursor("SELECT count(id) as Count FROM RecentAirport_tbl", new String[]{});
        if (cursor != null) {
            count = cursor.getInt(cursor.getColumnIndex("Count"));
            cursor.close();
        }
        cursor = database.queryCursor("SELECT id FROM RecentAirport_tbl WHERE iata= ? LIMIT 1", new String[]{airport.getIata()});
        if (cursor != null) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
        }
        if (id > 0) {
            deleteAirport(id, false);
        } else if (count >= 10) {
            deleteAirport(0, true);
        }
        insertAirport(airport, date);
    }

    /**
     * Saves both airports of a search. The destination is written first and the origin gets a
     * later date, so the origin is the newest row.
     */
    public void saveRecent(Airports origin, Airports destination) {
        database.openDatabase(false);
        try {
            database.beginTransaction();
            String destinationDate = CommonUtils.currentTimestamp();
            saveAirport(destination, destinationDate);
            String originDate = CommonUtils.currentTimestamp();
            while (originDate.equals(destinationDate)) {
                originDate = CommonUtils.currentTimestamp();
            }
            saveAirport(origin, originDate);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
        database.closeDatabase();
    }
}
