/*
 * For the selected program, lists each earned metric from MilesTabsActivity.selectedProgram next
 * to the member's stored balance of the same unit, and offers a button that opens
 * MilesAddActivity. The view is built once. showState then picks between the loading, list and
 * empty panels by ResultStatus, both at creation and whenever onResult is called through the
 * static instance. On SUCCESS, bindMiles looks up the member's FfpId for the current user role and
 * program code and loads the stored balances for it inside a database transaction. It then hands
 * that cursor to renderMiles, which adds the rows and closes it.
 */
package com.elvirel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Miles.MilesAddActivity;
import com.elvirel.Activity.Miles.MilesTabsActivity;
import com.elvirel.Model.Miles.ResponseMilesDetails;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.listeners.ResultListener;

import java.util.List;

public class MilesDetailsFragment extends Fragment implements View.OnClickListener, ResultListener {

    private View rootView;

    private LinearLayout milesContainer;

    /**
     * Both are taken from ElvirelApplication in initViews. showState reads session on every call,
     * so it relies on initViews having got that far.
     */
    private DatabaseHelper database;
    private AppPreferences session;

    public static ResultListener instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_miles_details, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        try {
            // Set first, so onResult can reach this fragment even if a later step in this block
            // fails.
            instance = this;

            // Needs the fragment to be attached to an activity whose application is
            // ElvirelApplication. A failure here is printed and leaves the fields unset.
            ElvirelApplication app = (ElvirelApplication) getActivity().getApplication();
            database = app.getDatabase();
            session = app.getPreferences();

            rootView.findViewById(R.id.btn_milesdetails_ffplogin).setOnClickListener(this);

            milesContainer = (LinearLayout) rootView.findViewById(R.id.li_milesdetails_data);

            showState(MilesTabsActivity.resultStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per earning showing the trip value, its metric name and the value after the
     * trip. For each earning the cursor is rescanned from its first row, and the first row whose
     * MilesUnit equals the metric name is added. With earning "Miles" 500 and a stored row
     * Miles/12000, the after-trip value is 12500. With no match or a null cursor, the after-trip
     * value equals the trip value.
     */
    private void renderMiles(Cursor cmiCursor, List<ResponseMilesDetails.Earnings> respEarnings) {
        for (int i = 0; i < respEarnings.size(); i++) {
            LinearLayout liMilesDetails = (LinearLayout) View.inflate(MilesTabsActivity.context, R.layout.list_item_miles_details, null);
            TextView txt_millsdetails_trip = (TextView) liMilesDetails.findViewById(R.id.txt_millsdetails_trip);
            TextView txt_millsdetails_type = (TextView) liMilesDetails.findViewById(R.id.txt_millsdetails_type);
            TextView txt_millsdetails_aftertrip = (TextView) liMilesDetails.findViewById(R.id.txt_millsdetails_aftertrip);

            String milesType = respEarnings.get(i).getMetricName();
            double milesCount = respEarnings.get(i).getValue();

            txt_millsdetails_type.setText(milesType);
            txt_millsdetails_trip.setText(CommonUtils.formatAmount(String.valueOf(milesCount)));

            // Add the stored miles of the same unit to the trip's earnings
            if (cmiCursor != null) {
                cmiCursor.moveToFirst();
                do {
                    String accountType = cmiCursor.getString(cmiCursor.getColumnIndex("MilesUnit"));
                    int memberMiles = cmiCursor.getInt(cmiCursor.getColumnIndex("MilesValue"));

                    if (accountType.equals(milesType)) {
                        milesCount = milesCount + memberMiles;
                        break;
                    }
                } while (cmiCursor.moveToNext());
            }

            txt_millsdetails_aftertrip.setText(CommonUtils.formatAmount(String.valueOf(milesCount)));

            milesContainer.addView(liMilesDetails);
        }

        showMilesContent();

        if (cmiCursor != null) {
            // The cursor is closed here, so the finally block in bindMiles finds it already closed
            // and skips it.
            cmiCursor.close();
        }
    }

    @Override
    public void onResult(CommonUtils.ResultStatus status, int tag, String eventData,
                               Object selectedItem) {
        try {
            if (instance != null) {
                showState(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_milesdetails_ffplogin) {
            openAddMiles();
        }
    }

    private void showState(CommonUtils.ResultStatus status) {

        // The demo label is only ever hidden here; this class never shows it again.
        if (session.isDemoLoggedIn()) {
            rootView.findViewById(R.id.txt_milesdetails_demolable).setVisibility(View.GONE);
        }

        if (status == CommonUtils.ResultStatus.PROCESS) {
            showLoading();
            hideEmpty();
            hideMilesContent();
        } else if (status == CommonUtils.ResultStatus.SUCCESS) {
            hideEmpty();
            bindMiles();
            hideLoading();
        } else {
            hideLoading();
            hideMilesContent();
            showEmpty();
        }
    }


    private void showLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void showMilesContent() {
        rootView.findViewById(R.id.rl_milesdetails_mileslableheader).setVisibility(View.VISIBLE);
        milesContainer.setVisibility(View.VISIBLE);
    }

    private void hideMilesContent() {
        rootView.findViewById(R.id.rl_milesdetails_mileslableheader).setVisibility(View.GONE);
        milesContainer.setVisibility(View.GONE);
        milesContainer.removeAllViews();
    }

    private void showEmpty() {
        rootView.findViewById(R.id.txt_milesdetails_emptymiles).setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        rootView.findViewById(R.id.txt_milesdetails_emptymiles).setVisibility(View.GONE);
    }

    /**
     * Runs only when the selected program has at least one earning; otherwise only the empty
     * message is shown.
     */
    private void bindMiles() {
        if (MilesTabsActivity.selectedProgram != null &&
                MilesTabsActivity.selectedProgram.getEarningsObj() != null &&
                MilesTabsActivity.selectedProgram.getEarningsObj().getEarnings().size() > 0) {

            // Both queries run between beginTransaction and endTransaction, and the database is
            // closed only after the transaction has ended.
            database.openDatabase(true);
            Cursor ffpIdCursor = null, cmiCursor = null;
            try {
                database.beginTransaction();

                String ffpIdQuery = "SELECT FfpId FROM FfpDetails_tbl WHERE " +
                        "UserRole=? and ProgramCode=? LIMIT 1";
                ffpIdCursor = database.queryCursor(ffpIdQuery,
                        new String[]{session.getUserRole(),
                                MilesTabsActivity.programCode});
                if (ffpIdCursor != null) {
                    int ffpId = ffpIdCursor.getInt(ffpIdCursor.getColumnIndex("FfpId"));

                    String cmiQuery = "SELECT * FROM FfpDetailsCmi_tbl WHERE FfpId=?";
                    cmiCursor = database.queryCursor(cmiQuery, new String[]{String.valueOf(ffpId)});
                    if (cmiCursor != null) {
                        renderMiles(cmiCursor, MilesTabsActivity.selectedProgram.getEarningsObj().getEarnings());
                    }

                    ffpIdCursor.close();
                } else {
                    // With no FfpId row the earnings are still listed, each with an after-trip
                    // value equal to its trip value.
                    renderMiles(null, MilesTabsActivity.selectedProgram.getEarningsObj().getEarnings());
                }

                database.setTransactionSuccessful();
            } catch (Exception ex) {
                // On any failure the list is hidden and the empty message shown, and the
                // transaction ends without being marked successful.
                ex.printStackTrace();
                hideMilesContent();
                showEmpty();
            } finally {
                // Closes what an exception left open.
                if (ffpIdCursor != null && !ffpIdCursor.isClosed())
                    ffpIdCursor.close();
                if (cmiCursor != null && !cmiCursor.isClosed())
                    cmiCursor.close();
                database.endTransaction();
            }
            database.closeDatabase();
        } else {
            showEmpty();
        }
    }

    private void openAddMiles() {
        Intent intent = new Intent(getActivity(), MilesAddActivity.class);
        // Request code 100 identifies this launch when its result comes back to the fragment. The
        // transition call that follows casts MilesTabsActivity.context to Activity, so that
        // context must be an Activity.
        startActivityForResult(intent, 100);
        ((Activity) MilesTabsActivity.context).overridePendingTransition(
                R.anim.activity_open_translate, R.anim.activity_close_scale);
    }
}
