/*
 * Shows the airlines of one alliance as a vertical list read from the local database. onCreateView
 * inflates the layout once and calls setupViews, which attaches an adapter to a shared list and
 * starts loadAirlines with the alliance code in AirlinesTabActivity.selectedTab. The query runs in
 * the background step of an AsyncTask and fills a private list. onPostExecute then copies that
 * list into the adapter's list on the main thread, hides the loading view, and shows an error
 * panel when nothing was found.
 */
package com.elvirel.Fragment.Alliance;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirel.Activity.Flights.AirlinesTabActivity;
import com.elvirel.Adapter.Airlines.AirlineAdapter;
import com.elvirel.Model.Flights.ResponseAirlines;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.DatabaseHelper;

import java.util.ArrayList;

public class AirlinesFragment extends Fragment {

    private View rootView;
    private DatabaseHelper database;

    private AirlineAdapter adapter;
    /**
     * The adapter holds this same list object, so new rows are added to it in place and announced
     * with notifyDataSetChanged instead of replacing the reference.
     */
    private ArrayList<ResponseAirlines> airlines;

    public AirlinesFragment() { }

    private void setupViews() {

        try {
            database = ((ElvirelApplication) getActivity().getApplication()).getDatabase();

            airlines = new ArrayList<ResponseAirlines>();
            adapter = new AirlineAdapter(getActivity(), airlines);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.Recycle_alliance);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // Runs after rootView is set and the adapter is attached, because loadAirlines shows
            // and hides views inside rootView and later fills the adapter's list.
            loadAirlines(AirlinesTabActivity.selectedTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadAirlines(final String allianceCode) {

        hideError();
        showLoading();

        AsyncTask<String,String,String> loadAirlinesTask=new AsyncTask<String,String,String>() {

            // Rows collect here off the main thread and reach airlines only in onPostExecute, so
            // the adapter's list is changed only on the main thread.
            private final ArrayList<ResponseAirlines> loaded = new ArrayList<ResponseAirlines>();

            protected String loadInBackground(String... params) {

                // The database work runs here, on the background thread
                        database.openDatabase(true);

                        try {
                            database.beginTransaction();

                            // Joins the alliance's program codes to their airlines. GROUP BY
                            // AirplaneID keeps one row per airline even when several programs in
                            // the alliance list it, and rows come back sorted by name.
                            Cursor cursor = database.queryCursor("SELECT pa.AirplaneID, pa.AirplaneName FROM ProgramCodeList_tbl pc " +
                                            "INNER JOIN ProgramAirlines_tbl pa on pa.ProgramCode = pc.ProgramCode " +
                                            "WHERE pc.AllianceCode=? GROUP BY pa.AirplaneID ORDER BY pa.AirplaneName",
                                    new String[] {allianceCode});

                            if (cursor != null) {
                                cursor.moveToFirst();
                                do {
                                    ResponseAirlines airline = new ResponseAirlines();
                                    airline.setAirplaneId(cursor.getString(cursor.getColumnIndex("AirplaneID")));
                                    airline.setAirplaneName(cursor.getString(cursor.getColumnIndex("AirplaneName")));

                                    loaded.add(airline);

                                } while (cursor.moveToNext());
                                cursor.close();
                            }
                            // Reached only if every row was read without an exception; otherwise
                            // the finally block ends the transaction without marking it
                            // successful.
                            database.setTransactionSuccessful();
                        }
                        catch (Exception e) { e.printStackTrace(); }
                        finally { database.endTransaction(); }

                        database.closeDatabase();

                // The result is unused; the loaded rows are handed over in onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                airlines.addAll(loaded);
                adapter.notifyDataSetChanged();

                hideLoading();
                // An empty list covers both a query with no matching rows and a query that threw
                // (its stack trace is printed), so either case shows the same error panel.
                if(airlines.size()<=0) { showError(); }
            }

            @Override
            protected String doInBackground(String... params) { return loadInBackground(params); }
        };

        // From API 11 on, plain execute runs tasks one at a time on a serial executor. The thread
        // pool lets this load run alongside other AsyncTasks.
        if(Build.VERSION.SDK_INT >= 11){
            loadAirlinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else{
            loadAirlinesTask.execute();
        }

    }

    private void showLoading() {rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE); }
    private void hideLoading() { rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);}

    private void showError() {
        ImageView imgErrorIcon = (ImageView) rootView.findViewById(R.id.img_error_icon);
        imgErrorIcon.setImageResource(R.drawable.ic_error_flight);

        TextView txtErrorMessage = (TextView) rootView.findViewById(R.id.txt_error_message);
        txtErrorMessage.setText("Sorry, we couldn't find any airlines");

        TextView txtErrorRetry = (TextView) rootView.findViewById(R.id.btn_error_retry);
        txtErrorRetry.setVisibility(View.GONE);

        rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }
    private void hideError() { rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView keeps the loaded list when the view is requested again, and the query
        // runs only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_flights_airlines, container, false);
            setupViews();
        }
        return rootView;
    }
}
