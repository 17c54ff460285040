/*
 * Loads bundled reference data from raw JSON resources into the local database and the preference
 * store, using Gson to parse each resource. Miles programs are wiped and reinserted across five
 * tables inside one transaction, gated by a stored list version. Popular airports and the full
 * airport list are stored as JSON strings in preferences, gated by the device time zone and a
 * stored version number. The user's country is matched against the device's network country. The
 * class keeps only a Context; all persistent state lives in the preferences and database passed
 * in.
 */
package com.elvirel.Services.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elvirel.Model.Auth.ResponseCountryCode;
import com.elvirel.Model.Flights.ResponsePopularAirports;
import com.elvirel.Model.Miles.ResponseMilesProgram;
import com.elvirel.R;
import com.elvirel.Services.network.DeviceInfo;
import com.elvirel.Services.network.RawResourceReader;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils.ResultStatus;
import com.elvirel.Util.Common.DatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ReferenceDataLoader {

    /**
     * Used only to read raw resources and to build DeviceInfo.
     */
    private Context context;

    public ReferenceDataLoader(Context context) {
        this.context = context;
    }

    /**
     * Imports the frequent-miles program reference data (programs, airlines,
     * tiers, miles types and options) from the raw JSON resource into the
     * miles tables, replacing their existing rows. Returns FAILED when the
     * resource is empty or its status is not 1.
     */
    private ResultStatus loadMilesPrograms(DatabaseHelper database) {
        // A null or empty read returns FAILED before any table is touched, so existing miles rows
        // stay in place.
        String jsonString = new RawResourceReader().readRawResource(context, R.raw.miles_list);
        if (jsonString == null || jsonString.isEmpty()) {
            return ResultStatus.FAILED;
        }

        // A status other than 1 also returns before clearing, which again leaves the old data
        // intact.
        ResponseMilesProgram responseObj = new Gson().fromJson(jsonString, ResponseMilesProgram.class);
        if (responseObj.getStatus() != 1) {
            return ResultStatus.FAILED;
        }

        // Clearing happens only after the resource has validated and before any insert. Inside
        // syncMilesPrograms, an exception thrown from here on skips setTransactionSuccessful
        // before endTransaction runs.
        clearMilesTables(database);

        // Each program gives one ProgramCodeList_tbl row plus rows in four child tables, all keyed
        // by its ProgramCode. A null child list is skipped. Example: 3 airlines, a null tier list,
        // 2 miles types and an empty option list give 1 + 3 + 2 = 6 rows.
        for (int i = 0; i < responseObj.getProgramCodeList().size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("ProgramCode", responseObj.getProgramCodeList().get(i).getProgramCode());
            contentValues.put("ProgramName", responseObj.getProgramCodeList().get(i).getProgramName());
            contentValues.put("FFPForgotPasswordLink", responseObj.getProgramCodeList().get(i).getFFPForgotPasswordLink());
            contentValues.put("FFPSignUpLink", responseObj.getProgramCodeList().get(i).getFFPSignUpLink());
            contentValues.put("AllianceCode", responseObj.getProgramCodeList().get(i).getAlllianceCode());
            contentValues.put("AllianceName", responseObj.getProgramCodeList().get(i).getAlllianceName());
            contentValues.put("UsernamePlaceholder", responseObj.getProgramCodeList().get(i).getUsernamePlaceholder());
            contentValues.put("PasswordPlaceholder", responseObj.getProgramCodeList().get(i).getPasswordPlaceholder());
            contentValues.put("Ext", responseObj.getProgramCodeList().get(i).getExt());
            contentValues.put("OptStatus", responseObj.getProgramCodeList().get(i).getOptStatus());
            contentValues.put("ManualStatus", responseObj.getProgramCodeList().get(i).getManualStatus());
            database.insertRow("ProgramCodeList_tbl", contentValues);

            if (responseObj.getProgramCodeList().get(i).getProgramAirlines() != null){
                for (int j = 0; j < responseObj.getProgramCodeList().get(i).getProgramAirlines().size(); j++) {
                    ContentValues childContentValues = new ContentValues();
                    childContentValues.put("ProgramCode", responseObj.getProgramCodeList().get(i).getProgramCode());
                    childContentValues.put("AirplaneID", responseObj.getProgramCodeList().get(i).getProgramAirlines().get(j).getAirplaneId());
                    childContentValues.put("AirplaneName", responseObj.getProgramCodeList().get(i).getProgramAirlines().get(j).getAirplaneName());
                    database.insertRow("ProgramAirlines_tbl", childContentValues);
                }
            }

            if (responseObj.getProgramCodeList().get(i).getProgramTiers() != null) {
                for (int j = 0; j < responseObj.getProgramCodeList().get(i).getProgramTiers().size(); j++) {
                    ContentValues childContentValues = new ContentValues();
                    childContentValues.put("ProgramCode", responseObj.getProgramCodeList().get(i).getProgramCode());
                    childContentValues.put("TierID", responseObj.getProgramCodeList().get(i).getProgramTiers().get(j).getTierId());
                    childContentValues.put("TierName", responseObj.getProgramCodeList().get(i).getProgramTiers().get(j).getTierName());
                    database.insertRow("ProgramTier_tbl", childContentValues);
                }
            }

            if (responseObj.getProgramCodeList().get(i).getProgramMiles() != null) {
                for (int j = 0; j < responseObj.getProgramCodeList().get(i).getProgramMiles().size(); j++) {
                    ContentValues childContentValues = new ContentValues();
                    childContentValues.put("ProgramCode", responseObj.getProgramCodeList().get(i).getProgramCode());
                    childContentValues.put("MileId", responseObj.getProgramCodeList().get(i).getProgramMiles().get(j).getMileId());
                    childContentValues.put("MileName", responseObj.getProgramCodeList().get(i).getProgramMiles().get(j).getMileName());
                    database.insertRow("ProgramMiles_tbl", childContentValues);
                }
            }

            if (responseObj.getProgramCodeList().get(i).getProgramOpt() != null) {
                for (int j = 0; j < responseObj.getProgramCodeList().get(i).getProgramOpt().size(); j++) {
                    ContentValues childContentValues = new ContentValues();
                    childContentValues.put("ProgramCode", responseObj.getProgramCodeList().get(i).getProgramCode());
                    childContentValues.put("OptCode", responseObj.getProgramCodeList().get(i).getProgramOpt().get(j).getOptCode());
                    childContentValues.put("OptValue", responseObj.getProgramCodeList().get(i).getProgramOpt().get(j).getOptValue());
                    database.insertRow("ProgramOpt_tbl", childContentValues);
                }
            }
        }

        // SUCCESS means every insert was issued; the results of insertRow are not checked.
        return ResultStatus.SUCCESS;
    }

    /**
     * When the device time zone differs from the stored one, picks the popular airports for it
     * and stores them together with the time zone and, if not yet set, the country code and currency.
     * Also stores the airport list when its stored version is not 5.
     *
     * @return the default origin and destination airport codes, or an empty list when the time zone is unchanged.
     */
    public List<String> loadPopularAirports(AppPreferences preferences) {
        List<String> userDefaultAirports =  new ArrayList<>();
        // The device time zone ID is lower-cased before comparing. The stored zone is written only
        // after a non-empty resource has been parsed, so an empty read makes the comparison differ
        // again on the next call.
        String timeZone = TimeZone.getDefault().getID().toLowerCase();

        if(!preferences.getUserTimeZone().equals(timeZone)) {

            String jsonString = new RawResourceReader().readRawResource(context, R.raw.popular_airports);
            List<ResponsePopularAirports> responds = null;
            if (jsonString != null && !jsonString.isEmpty()) {

                Gson gson = new Gson();
                responds = gson.fromJson(jsonString, new TypeToken<List<ResponsePopularAirports>>() {
                }.getType());

                // If no entry matches, index 1 is used. Example: with entries 0 ["asia/kolkata"]
                // and 1 ["europe/london"], the device zone "asia/kolkata" picks 0 and
                // "america/new_york" falls back to 1.
                int responseIdx = 1; // used when no entry matches the device time zone
                if (responds.size() > 0) {
                    boolean timeZoneFound = false;

                    for (int i = 0; i < responds.size(); i++) {
                        for (int j = 0; j < responds.get(i).getTimezones().size(); j++) {
                            // Resource zones are lower-cased and trimmed, while the device zone is
                            // only lower-cased. The first match in list order wins; the inner
                            // break plus the flag leave both loops.
                            if (responds.get(i).getTimezones().get(j).toLowerCase().trim().equals(timeZone)) {
                                responseIdx = i;
                                timeZoneFound = true;
                                break;
                            }
                        }
                        if (timeZoneFound) {
                            break;
                        }
                    }
                }

                // The first two top airports of the chosen entry become origin and destination, in
                // that order.
                userDefaultAirports.add(0, responds.get(responseIdx).getTopairports().get(0).getIata());
                userDefaultAirports.add(1, responds.get(responseIdx).getTopairports().get(1).getIata());

                // The chosen entry's whole top-airport list is serialized back to a JSON array
                // string for storage.
                JsonArray jsonElements = new GsonBuilder()
                        .create()
                        .toJsonTree(responds.get(responseIdx).getTopairports())
                        .getAsJsonArray();
                preferences.setAirportsPopularList(jsonElements.toString());
                preferences.setUserTimeZone(timeZone);

                // Country code and currency are filled only while empty, so values stored earlier
                // are kept.
                if(preferences.getUserCountryCode().isEmpty()){
                    String countryCode = responds.get(responseIdx).getCountryCode().trim();
                    preferences.setUserCountryCode(countryCode);
                }

                if(preferences.getUserCurrency().isEmpty()){
                    String currencyCode = responds.get(responseIdx).getCurrency().trim();
                    preferences.setUserCurrency(currencyCode);
                }

            }
        }

        // This runs on every call, whatever the time zone, while the stored version differs from
        // 5. The version is written only after a non-empty read, so a failed read is retried next
        // time.
        if(preferences.getAirportsListVersion() != 5){
            String jsonString = new RawResourceReader().readRawResource(context, R.raw.airport_list);
            if (jsonString != null && !jsonString.isEmpty()) {
                preferences.setAirportsList(jsonString);
                preferences.setAirportsListVersion(5);
            }
        }
        // Empty when the time zone is unchanged or the popular-airports resource is empty.
        return userDefaultAirports;
    }

    /**
     * Syncs miles programs from resource to the database. It makes use of a transaction as multiple inserts occur in
     * {@link #loadMilesPrograms(DatabaseHelper database)}
     */
    public void syncMilesPrograms(AppPreferences preferences, DatabaseHelper database) {
        database.openDatabase(false);

        try {
            database.beginTransaction();

            // A null cursor is taken to mean no program rows, so the import runs regardless of the
            // stored version. Otherwise it runs only when the stored version is not 4. The version
            // is set only on SUCCESS, so a FAILED import is attempted again on the next sync.
            Cursor cursor = database.queryCursor("SELECT  ProgramCode FROM ProgramCodeList_tbl LIMIT 1", null);

            if(cursor == null){
                if(loadMilesPrograms(database) == ResultStatus.SUCCESS)
                    preferences.setMilesListVersion(4);
            }else{
                cursor.close();
                if(preferences.getMilesListVersion() != 4) {
                    if(loadMilesPrograms(database) == ResultStatus.SUCCESS)
                        preferences.setMilesListVersion(4);
                }
            }
            // Marking success even after FAILED is harmless, because loadMilesPrograms returns
            // FAILED before clearing or inserting anything.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // Parse or insert exceptions are printed here; the finally block still ends the
            // transaction, and the database is closed afterwards.
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
        database.closeDatabase();
    }

    /**
     * Removes every row, passing null selection and arguments, from the four child tables and then
     * ProgramCodeList_tbl. It opens no transaction of its own; loadMilesPrograms calls it inside
     * the one begun by syncMilesPrograms.
     */
    public void clearMilesTables(DatabaseHelper database){
        // Delete table data
        database.deleteRows("ProgramAirlines_tbl",null,null);
        database.deleteRows("ProgramTier_tbl",null,null);
        database.deleteRows("ProgramMiles_tbl",null,null);
        database.deleteRows("ProgramOpt_tbl",null,null);
        database.deleteRows("ProgramCodeList_tbl",null,null);
    }

    /**
     * Sets the user's country and nationality from the device's network country
     * when it differs from the stored country.
     */
    public void loadCountryCode(AppPreferences preferences) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        // The network country is compared with the stored country ignoring case; when they match,
        // no resource is read.
        String deviceCountry = deviceInfo.getNetworkCountry();

        if (!preferences.getUserCountry().toLowerCase().equals(deviceCountry.toLowerCase())) {
            // The first entry whose country equals the device value, ignoring case, sets the
            // stored country and stores its ISO code as nationality. A null read makes Gson return
            // null, which the check skips. When nothing matches, preferences stay unchanged and
            // the lookup repeats on the next call.
            String jsonString = new RawResourceReader().readRawResource(context, R.raw.country_code);

            Gson gson = new Gson();
            ResponseCountryCode responseObj = gson.fromJson(jsonString, ResponseCountryCode.class);
            if (responseObj != null) {
                for (int i = 0; i < responseObj.getdata().size(); i++) {
                    if (deviceCountry.toLowerCase().equals(responseObj.getdata().get(i).getCountry().toLowerCase())) {
                        preferences.setUserCountry(responseObj.getdata().get(i).getCountry().trim());
                        preferences.setUserNationality(responseObj.getdata().get(i).getISOCountryCode().trim());
                        break;
                    }
                }
            }
        }
    }
}
