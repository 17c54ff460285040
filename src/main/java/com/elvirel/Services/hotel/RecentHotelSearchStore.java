package com.elvirel.Services.hotel;

import android.content.ContentValues;
import android.database.Cursor;

import com.elvirel.Model.Hotels.Hotels;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;

/**
 * Keeps recent hotel searches in RecentHotelSearch_tbl, with at most one row per location and
 * about 10 rows in all.
 */
public class RecentHotelSearchStore {

    private DatabaseHelper database;

    public RecentHotelSearchStore(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Deletes recent-search hotel entries from the database.
     *
     * @param id         The id of the row to delete.
     * @param getLastRow If true, deletes the oldest row and ignores the {@code id} parameter.
     *                   If false, deletes the row with the given {@code id}.
     */
    private void deleteSearch(int id, boolean getLastRow) {
        if (getLastRow) {
            // The lowest id is treated as the oldest row.
            Cursor cursor = database.queryCursor("SELECT id FROM RecentHotelSearch_tbl ORDER BY id ASC LIMIT 1", new String[]{});
            if (cursor != null) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                database.deleteRows("RecentHotelSearch_tbl", "id= ?", new String[]{String.valueOf(id)});
                cursor.close();
            }
        } else {
            database.deleteRows("RecentHotelSearch_tbl", "id= ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Inserts the details of a hotel search into the recent hotel search table.
     *
     * @param hotels The details of the recently searched hotel.
     */
    private void insertSearch(Hotels hotels) {
        ContentValues values = new ContentValues();
        values.put("location", hotels.getLocation());
        values.put("address", hotels.getAddress());
        values.put("city", hotels.getCity());
        values.put("country", hotels.getCountry());
        values.put("passenger", hotels.getPassenger());
        values.put("checkin_date", CommonUtils.formatUsDate(hotels.getCheckInDate()));
        values.put("checkout_date", CommonUtils.formatUsDate(hotels.getCheckOutDate()));
        values.put("date", CommonUtils.currentTimestamp());
        database.insertRow("RecentHotelSearch_tbl", values);
    }

    /**
     * Saves a searched hotel into the recent hotel search table in the database.
     * An existing entry with the same location is replaced; otherwise the oldest
     * entry is removed when the table already has 10 entries.
     *
     * @param hotels The hotel to be saved.
     */
    public void saveSearch(Hotels hotels) {
        database.openDatabase(false);

        try {
            database.beginTransaction();
            // An id of 0 means no row has this location. The checks below treat any id <= 0 as not
            // found.
            int count = 0;
            int id = 0;

            // get count
            Cursor cursor = database.queryCursor("SELECT count(id) as Count FROM RecentHotelSearch_tbl", new String[]{});

            if (cursor != null) {
                count = cursor.getInt(cursor.getColumnIndex("Count"));
                cursor.close();
            }

            // get id
            cursor = database.queryCursor("SELECT id FROM RecentHotelSearch_tbl WHERE location= ? LIMIT 1", new String[]{hotels.getLocation()});

            if (cursor != null) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                cursor.close();
            }

            // With 10 rows and a new location, the oldest row is dropped and the insert restores
            // 10. With an existing location, that row is dropped instead. Below 10 rows, an
            // existing location is still replaced.
            if (count >= 10) {
                if (id <= 0) {
                    deleteSearch(id, true);
                } else {
                    deleteSearch(id, false);
                }
            } else if (id > 0) {
                deleteSearch(id, false);
            }

            // Inserting after the delete gives a repeated location a fresh id, so it counts as the
            // newest entry.
            insertSearch(hotels);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // An exception skips setTransactionSuccessful, so the transaction ends without being
            // marked successful.
            database.endTransaction();
        }
        database.closeDatabase();
    }
}
