/*
 * Shows the airlines that have an entry in the program tables of the local database, and returns
 * the one the user taps. setupViews loads the list synchronously, builds the RecyclerView and then
 * wires a search box that filters the adapter after a short pause in typing. Tapping a row sends
 * its AirplaneId back as the result and closes the screen. The searchTimer field is shared by the
 * text watcher, which cancels and replaces it on each edit, and by onDestroy, which cancels the
 * last one.
 */
package com.elvirel.Activity.Flights;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvirel.Adapter.Airlines.AirlineAdapter;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.Model.Flights.ResponseAirlines;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.DatabaseHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AirlinesSearchActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {

    private DatabaseHelper database;
    /**
     * Stays null when the query returns no rows, and the search callback checks for that.
     */
    private AirlineAdapter adapter;
    /**
     * Starts as a live Timer, so the first cancel in onTextChanged has a target.
     */
    private Timer searchTimer = new Timer();

    private void setupViews() {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            database = ((ElvirelApplication) getApplication()).getDatabase();

            EditText edtSearch = (EditText) findViewById(R.id.edt_toolbar_search);
            edtSearch.setHint(getResources().getString(R.string.airlineprogramsearch_edthint));

            loadAirlines();
            setupSearchWatcher();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The inner join keeps only airlines linked to some program code. GROUP BY AirplaneID folds
     * one row per program into one row per airline, sorted by name. endTransaction sits in finally
     * so it runs even when reading fails, and the database is closed after it.
     */
    private void loadAirlines() {
        ArrayList<ResponseAirlines> visibleAirlines = new ArrayList<>();

        database.openDatabase(true);
        try {
            database.beginTransaction();

            String airlineQuery = "SELECT pa.AirplaneID, pa.AirplaneName FROM ProgramCodeList_tbl pc " +
                    "INNER JOIN ProgramAirlines_tbl pa on pa.ProgramCode = pc.ProgramCode GROUP BY pa.AirplaneID ORDER BY pa.AirplaneName";
            Cursor airlineCursor = database.queryCursor(airlineQuery, null);
            if (airlineCursor != null) {
                // The moveToFirst result is not checked. On an empty result the first getString
                // throws, the catch below logs it, and the list stays empty.
                airlineCursor.moveToFirst();
                do {
                    ResponseAirlines item = new ResponseAirlines();
                    item.setAirplaneId(airlineCursor.getString(airlineCursor.getColumnIndex("AirplaneID")));
                    item.setAirplaneName(airlineCursor.getString(airlineCursor.getColumnIndex("AirplaneName")));

                    visibleAirlines.add(item);
                }
                while (airlineCursor.moveToNext());

                airlineCursor.close();
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
        database.closeDatabase();

        // The list is built only when rows came back. Otherwise no adapter is set and only the
        // loading view is removed.
        if (visibleAirlines.size() > 0) {
            adapter = new AirlineAdapter(this, visibleAirlines);
            RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyvw_airlinesprogramsearch);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(adapter);

            // Sends row taps to onItemClick on this activity.
            ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);
        }
        hideLoading();
    }

    private void hideLoading() {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Takes the window token from the root view, so this does not depend on which field
            // holds focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Filters the list 200 ms after the user stops typing
    private void setupSearchWatcher() {
        EditText edtSearch = (EditText) findViewById(R.id.edt_toolbar_search);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                // A fresh Timer is needed because onTextChanged, which runs just before this,
                // cancelled the old one, and a cancelled Timer cannot schedule again.
                searchTimer = new Timer();

                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the timer's own thread, so the filter call is
                        // moved over to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.getFilter().filter(editable.toString());
                                }
                            }
                        });

                    }
                }, 200);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Cancelling drops any filter still waiting, so typing "del" quickly runs one
                // filter for "del" instead of three.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView parent, int position, View view) {
        hideKeyboard();
        // position indexes the adapter's visibleAirlines list.
        ResponseAirlines clickedFly = adapter.visibleAirlines.get(position);

        Intent data = new Intent();
        data.putExtra("AirplaneId", clickedFly.getAirplaneId());
        // Set before onBackPressed finishes the activity, so the caller receives the id.
        setResult(RESULT_OK, data);

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miles_search);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending filter from being posted to the UI thread after the screen is gone.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
