/*
 * Lets the user pick a miles program from a local list and returns the choice to the calling
 * screen as an activity result. onCreate sets the layout, then initialize wires the toolbar, reads
 * every row of ProgramCodeList_tbl sorted by name, and binds the rows to a RecyclerView. Typing in
 * the toolbar search box cancels and restarts a shared Timer, so the adapter's filter runs once
 * typing pauses. A tapped row is taken from the adapter's filtered list, its fields are copied
 * into Intent extras, RESULT_OK is set and the activity closes through onBackPressed.
 */
package com.elvirel.Activity.Miles;

import android.content.Context;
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

import com.elvirel.Model.Miles.RequestMilesProgram;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.miles.adapter.MilesProgramAdapter;
import com.elvirel.listeners.ItemClickSupport;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MilesSearchActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {

    private MilesProgramAdapter adapter;
    private DatabaseHelper database;
    /**
     * Holds at most one pending search. It is replaced on each text change and cancelled in
     * onDestroy, so no filter task runs after the screen is gone.
     */
    private Timer searchTimer = new Timer();

    /**
     * All setup steps share one try. An exception in an early step, such as the toolbar lookup,
     * skips loading and the search listener, and is only printed.
     */
    private void initialize() {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            database = ((ElvirelApplication) getApplication()).getDatabase();
            ((EditText) findViewById(R.id.edt_toolbar_search)).setHint(getResources().getString(R.string.airlineprogramsearch_edthint));
            loadPrograms();
            setupSearchListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs synchronously on the UI thread during onCreate and builds the list before anything is
     * shown.
     */
    private void loadPrograms() {
        ArrayList<RequestMilesProgram> programs = new ArrayList<>();

        database.openDatabase(true);
        try {
            // setTransactionSuccessful is reached only when no exception occurs. endTransaction in
            // the finally block always runs, and the database is closed after it.
            database.beginTransaction();
            String sql = "SELECT ProgramCode,ProgramName,UsernamePlaceholder,PasswordPlaceholder,FFPSignUpLink,FFPForgotPasswordLink,Ext,OptStatus,ManualStatus " +
                    "FROM ProgramCodeList_tbl ORDER BY ProgramName";

            Cursor cursor = database.queryCursor(sql, null);
            if (cursor != null) {
                try {
                    // moveToFirst returns false for an empty table, so the list stays empty.
                    if (cursor.moveToFirst()) {
                        do {
                            RequestMilesProgram item = new RequestMilesProgram();
                            item.setProgramCode(cursor.getString(cursor.getColumnIndex("ProgramCode")));
                            item.setProgramName(cursor.getString(cursor.getColumnIndex("ProgramName")));
                            item.setUsernamePlaceholder(cursor.getString(cursor.getColumnIndex("UsernamePlaceholder")));
                            item.setPasswordPlaceholder(cursor.getString(cursor.getColumnIndex("PasswordPlaceholder")));
                            item.setFFPSignUpLink(cursor.getString(cursor.getColumnIndex("FFPSignUpLink")));
                            item.setFFPForgotPasswordLink(cursor.getString(cursor.getColumnIndex("FFPForgotPasswordLink")));
                            item.setExt(cursor.getString(cursor.getColumnIndex("Ext")));
                            // OptStatus and ManualStatus are read as ints. All the other columns
                            // are read as strings.
                            item.setOptStatus(cursor.getInt(cursor.getColumnIndex("OptStatus")));
                            item.setManualStatus(cursor.getInt(cursor.getColumnIndex("ManualStatus")));
                            programs.add(item);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        database.closeDatabase();
        // With zero rows the adapter stays null and the RecyclerView gets no adapter or click
        // listener. The loading view is hidden in both cases.
        if (programs.size() > 0) {
            adapter = new MilesProgramAdapter(MilesSearchActivity.this, programs);
            RecyclerView recycler = (RecyclerView) findViewById(R.id.recyvw_airlinesprogramsearch);
            LinearLayoutManager layout = new LinearLayoutManager(MilesSearchActivity.this);
            layout.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layout);
            recycler.setItemAnimator(new DefaultItemAnimator());
            recycler.setAdapter(adapter);
            // Routes row taps to onItemClick below.
            ItemClickSupport.addTo(recycler).setOnItemClickListener(this);
        }
        hideLoading();
    }

    private void hideLoading() {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the window token of the root view so the keyboard closes whichever field holds
            // focus.
            in.hideSoftInputFromWindow(MilesSearchActivity.this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Filters the list 200 ms after the user stops typing
    private void setupSearchListener() {
        ((EditText) findViewById(R.id.edt_toolbar_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke. When "abc" is typed quickly, the tasks scheduled after
                // "a" and "ab" are cancelled, and only the one for "abc" survives.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // A new Timer is needed because java.util.Timer cannot schedule again once
                // cancelled.
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, while the adapter filter and
                        // list updates belong on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is null when no programs were loaded.
                                if (adapter != null) {
                                    adapter.getFilter().filter(editable.toString());
                                }
                            }
                        });
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView parent, int position, View v) {
        hideKeyboard();

        // position indexes the filtered list, not the full list. After a filter leaves two
        // matches, position 0 is the first match.
        RequestMilesProgram item = adapter.filteredPrograms.get(position);

        Intent result = new Intent();
        result.putExtra("ProgramName", item.getProgramName());
        result.putExtra("ProgramCode", item.getProgramCode());
        result.putExtra("UsernamePlaceholder", item.getUsernamePlaceholder());
        result.putExtra("PasswordPlaceholder", item.getPasswordPlaceholder());
        // The extra keys "SignupLink" and "ForgotPasswordLink" differ from the model's getter
        // names.
        result.putExtra("SignupLink", item.getFFPSignUpLink());
        result.putExtra("ForgotPasswordLink", item.getFFPForgotPasswordLink());
        result.putExtra("Ext", item.getExt());
        result.putExtra("OptStatus", item.getOptStatus());
        result.putExtra("ManualStatus", item.getManualStatus());

        // The result is set before closing so that it travels back with the finish.
        MilesSearchActivity.this.setResult(RESULT_OK, result);
        MilesSearchActivity.this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom transition is set after super.onBackPressed and before finish.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miles_search);

        initialize();
    }

    @Override
    protected void onDestroy() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button, and the superclass still receives the
        // item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
