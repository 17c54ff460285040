/*
 * Keeps the local frequent-flyer tables in step with miles data taken from either a server call or
 * a JSON file bundled as a raw resource. refreshMiles and loadDefaultMiles each set the shared
 * CommonUtils.isMilesLoading flag, obtain a list of program entries and hand it to saveMiles.
 * saveMiles writes one FfpDetails_tbl row per entry plus its cmi and nmi child rows inside one
 * transaction, then clears the flag. A full save empties all three tables first, while an
 * update-only save replaces rows just for the FfpIds it receives. The ResultListener hears the
 * outcome only for full saves whose source is "MilesRefresh".
 */
package com.elvirel.Services.ffp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elvirel.Model.Miles.RequestUserMiles;
import com.elvirel.Model.Miles.ResponseUserMiles;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.RawResourceReader;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ResultListener;
import com.google.gson.Gson;

import java.util.List;

public class FfpMilesStore {

    /**
     * The context is used only to read the bundled default JSON; databaseHelper is the store that
     * every save writes to.
     */
    private Context context;
    private DatabaseHelper databaseHelper;

    public FfpMilesStore(Context context, DatabaseHelper databaseHelper) {

        this.context = context;
        this.databaseHelper = databaseHelper;
    }

    /**
     * Removes one program's rows from all three miles tables, so a re-insert for the same FfpId
     * does not sit beside the old rows.
     */
    private void deleteFfpRows(DatabaseHelper databaseHelper, int ffpId) {

        databaseHelper.deleteRows(
                "FfpDetails_tbl",
                "FfpId = ?",
                new String[]{String.valueOf(ffpId)}
        );
        databaseHelper.deleteRows(
                "FfpDetailsCmi_tbl",
                "FfpId = ?",
                new String[]{String.valueOf(ffpId)}
        );
        databaseHelper.deleteRows(
                "FfpDetailsNmi_tbl",
                "FfpId = ?",
                new String[]{String.valueOf(ffpId)}
        );
    }

    /**
     * Returns SUCCESS only when every row was written and the transaction was marked successful.
     * An empty list returns FAILED without opening the database. Pass updateOnly false for a full
     * replace.
     */
    public CommonUtils.ResultStatus saveMiles(
            List<ResponseUserMiles.FFPObj> ffpList,
            ResultListener listener,
            AppPreferences preferences,
            boolean updateOnly,
            String source
    ) {

        CommonUtils.ResultStatus status;
        if (ffpList.size() > 0) {
            databaseHelper.openDatabase(false);
            try {
                databaseHelper.beginTransaction();
                // A full save clears every program first, so programs missing from the new list
                // disappear. An update-only save keeps them and deletes per FfpId inside the loop
                // instead.
                if (!updateOnly) {
                    this.clearMilesTables(databaseHelper);
                }
                for (int i = 0; i < ffpList.size(); i++) {

                    if (updateOnly) {
                        this.deleteFfpRows(databaseHelper, ffpList.get(i).getFfpId());
                    }

                    ContentValues valuesFfp = new ContentValues();
                    valuesFfp.put("UserRole", preferences.getUserRole());
                    valuesFfp.put("FfpId", ffpList.get(i).getFfpId());
                    valuesFfp.put("ProgramCode", ffpList.get(i).getProgramCode());
                    valuesFfp.put("mna", ffpList.get(i).getmna());
                    valuesFfp.put("mnu", ffpList.get(i).getmnu());
                    valuesFfp.put("upd", ffpList.get(i).getupd());
                    valuesFfp.put("FfpUsername", ffpList.get(i).getFfpUsername());
                    valuesFfp.put("ProgramName", ffpList.get(i).getProgramName());
                    valuesFfp.put("exd", ffpList.get(i).getexd());
                    valuesFfp.put("ncd", ffpList.get(i).getncd());
                    valuesFfp.put("ntg", ffpList.get(i).getntg());
                    valuesFfp.put("ctc", ffpList.get(i).getctc());
                    valuesFfp.put("CPCN", ffpList.get(i).getCPCN());

                    // The entry's own next-tier id and name are kept unless they equal the current
                    // tier, in which case the tier table decides what is stored.
                    int ntcID = ffpList.get(i).getntc();
                    String npcn = ffpList.get(i).getNPCN();
                    if (ffpList.get(i).getctc() == ntcID) {

                        // Next tier equals the current one: look up the tier that follows it in the program
                        Cursor cursor = databaseHelper.queryCursor(
                                "SELECT TierID,TierName FROM ProgramTier_tbl WHERE ProgramCode=? ORDER BY cast(TierID as TierID) ASC",
                                new String[]{ffpList.get(i).getProgramCode()}
                        );
                        if (cursor != null) {
                            try {
                                // Walks the tiers in ascending order. Example: with tiers 1, 2, 3
                                // and ntc 2, row 1 resets the values to 0 and empty, row 2 sets
                                // found, and row 3 replaces them with 3 and its name before the
                                // break. If ntc is not among the tiers, the result stays 0 and
                                // empty.
                                boolean found = false;

                                if (cursor.moveToFirst()) {
                                    do {
                                        int currentID = cursor.getInt(cursor.getColumnIndex("TierID"));
                                        if (currentID == ffpList.get(i).getntc()) {

                                            found = true;
                                        } else if (found) {

                                            ntcID = currentID;
                                            npcn = cursor.getString(cursor.getColumnIndex("TierName"));
                                            break;
                                        } else {

                                            ntcID = 0;
                                            npcn = "";
                                        }
                                    } while (cursor.moveToNext());
                                } else {
                                    // A program with no tier rows, like a null cursor below,
                                    // stores next tier 0 with an empty name.
                                    ntcID = 0;
                                    npcn = "";
                                }
                            } finally {
                                cursor.close();
                            }
                        } else {
                            ntcID = 0;
                            npcn = "";
                        }
                    }

                    valuesFfp.put("ntc", ntcID);
                    valuesFfp.put("NPCN", npcn);
                    databaseHelper.insertRow("FfpDetails_tbl", valuesFfp);

                    // The cmi and nmi lists are written as child rows keyed by the same FfpId.
                    // Each list must be non-null, since size is called on it.
                    for (int j = 0; j < ffpList.get(i).getcmi().size(); j++) {

                        ContentValues valuesFfpCmi = new ContentValues();
                        valuesFfpCmi.put("FfpId", ffpList.get(i).getFfpId());
                        valuesFfpCmi.put("MilesValue", ffpList.get(i).getcmi().get(j).getMilesValue());
                        valuesFfpCmi.put("MilesUnit", ffpList.get(i).getcmi().get(j).getMilesUnit());
                        databaseHelper.insertRow("FfpDetailsCmi_tbl", valuesFfpCmi);
                    }
                    for (int j = 0; j < ffpList.get(i).getnmi().size(); j++) {

                        ContentValues valuesFfpNmi = new ContentValues();
                        valuesFfpNmi.put("FfpId", ffpList.get(i).getFfpId());
                        valuesFfpNmi.put("MilesValue", ffpList.get(i).getnmi().get(j).getMilesValue());
                        valuesFfpNmi.put("MilesUnit", ffpList.get(i).getnmi().get(j).getMilesUnit());
                        databaseHelper.insertRow("FfpDetailsNmi_tbl", valuesFfpNmi);
                    }
                }
                // Reached only when every insert succeeded. Any exception skips this line, so the
                // endTransaction in the finally closes the transaction without the success mark.
                databaseHelper.setTransactionSuccessful();
                status = CommonUtils.ResultStatus.SUCCESS;

            } catch (Exception exception) {
                exception.printStackTrace();
                status = CommonUtils.ResultStatus.FAILED;
            } finally {
                databaseHelper.endTransaction();
            }

            // Runs after the transaction has ended, whatever its outcome, and the loading flag is
            // then cleared on both paths.
            databaseHelper.closeDatabase();
            CommonUtils.isMilesLoading = false;
            if (status == CommonUtils.ResultStatus.SUCCESS) {
                // Update-only saves and other sources finish without a callback. When a listener
                // is given, source must be non-null, since equals is called on it.
                if (listener != null && !updateOnly && source.equals("MilesRefresh")) {
                    listener.onResult(CommonUtils.ResultStatus.SUCCESS, 1, source, null);
                }
            } else if (listener != null && !updateOnly && source.equals("MilesRefresh")) {
                listener.onResult(CommonUtils.ResultStatus.FAILED, 0, source, null);
            }
        } else {
            // An empty list reports NO_DATA to the listener while the method itself returns
            // FAILED.
            CommonUtils.isMilesLoading = false;
            status = CommonUtils.ResultStatus.FAILED;
            if (listener != null && !updateOnly && source.equals("MilesRefresh")) {
                listener.onResult(CommonUtils.ResultStatus.NO_DATA, 0, source, null);
            }
        }
        return status;
    }

    /**
     * Asks the server for all of the user's programs and stores the answer through the callback
     * below.
     */
    public void refreshMiles(
            final AppPreferences preferences,
            RequestManager manager,
            String requestTag,
            final ResultListener listener,
            final String source
    ) {

        CommonUtils.isMilesLoading = true;
        RequestUserMiles requestUserMiles = new RequestUserMiles();
        // The request body is the JSON of a RequestUserMiles with UpdateStatus set to "false"; the
        // auth token is passed to ApiRequest separately.
        requestUserMiles.setUpdateStatus("false");
        String jsonString = new Gson().toJson(requestUserMiles);

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object response) {

                ResponseUserMiles responseUserMiles = (ResponseUserMiles) response;
                // A successful reply always goes through a full save, so the server's list
                // replaces every stored program.
                saveMiles(responseUserMiles.getFFPResponse(), listener, preferences, false, source);
            }

            @Override
            public void onError(CommonUtils.ResultStatus status) {

                // The flag must be cleared here as well, because saveMiles never runs on this
                // path.
                CommonUtils.isMilesLoading = false;
                if (listener != null && source.equals("MilesRefresh")) {
                    listener.onResult(CommonUtils.ResultStatus.FAILED, 0, source, null);
                }
            }
        };

        new ApiRequest(
                "api/GetUserAllFFPDetails",
                preferences.getUserAuthToken(),
                jsonString,
                manager,
                requestTag,
                ResponseUserMiles.class,
                callback
        );
    }

    /**
     * Deletes every row in the three miles tables. When saveMiles calls it, this happens inside
     * that method's transaction.
     */
    public void clearMilesTables(DatabaseHelper databaseHelper) {
        databaseHelper.deleteRows("FfpDetails_tbl", null, null);
        databaseHelper.deleteRows("FfpDetailsCmi_tbl", null, null);
        databaseHelper.deleteRows("FfpDetailsNmi_tbl", null, null);
    }

    /**
     * Seeds the tables from the bundled JSON with a full save. If the file reads as null or empty,
     * only the loading flag is reset and the listener is not called.
     */
    public void loadDefaultMiles(ResultListener listener, AppPreferences preferences, String source) {

        CommonUtils.isMilesLoading = true;
        RawResourceReader rawResourceReader = new RawResourceReader();
        String jsonString = rawResourceReader.readRawResource(context, R.raw.miles_default_list);
        if (jsonString != null && !jsonString.isEmpty()) {
            Gson gson = new Gson();
            ResponseUserMiles milesResponse = gson.fromJson(jsonString, ResponseUserMiles.class);
            this.saveMiles(milesResponse.getFFPResponse(), listener, preferences, false, source);
        } else {
            CommonUtils.isMilesLoading = false;
        }
    }
}
