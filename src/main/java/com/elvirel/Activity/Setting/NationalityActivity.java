/*
 * Lets the user pick a country from the bundled country-code JSON, filtering the list as they
 * type, and returns its ISO code and name. initViews wires the toolbar, uses the caller's "Title"
 * extra as the search hint, attaches the search watcher, then loads and binds the list. Each edit
 * cancels and restarts a 200 ms timer whose task filters the adapter on the UI thread, and
 * searchTimer is the state shared between the watcher and onDestroy. A tap splits the chosen row
 * into "Nationality" and "Country" extras and closes the screen.
 */
package com.elvirel.Activity.Setting;

import android.content.Intent;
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

import com.elvirel.Model.Auth.ResponseCountryCode;
import com.elvirel.R;
import com.elvirel.adapter.StringListAdapter;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.Services.network.RawResourceReader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NationalityActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {
    private StringListAdapter adapter;
    /**
     * Starts as a live Timer so the first keystroke has something to cancel; it is replaced with a
     * fresh Timer after every edit, since a cancelled Timer cannot schedule again.
     */
    private Timer searchTimer = new Timer();

    private void initViews() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setSearchHint();
            // The watcher is attached before the list exists, which is why the filter task checks
            // the adapter for null.
            setupSearch();
            loadCountries();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSearchHint() {
        Intent intent = getIntent();
        if (intent != null) {
            ((EditText) findViewById(R.id.edt_toolbar_search)).setHint(intent.getStringExtra("Title"));
        }
    }

    private void loadCountries() {
        List arrayList = new ArrayList();
        // Gson returns null for a null resource string, which skips binding but still hides the
        // loading overlay.
        ResponseCountryCode responseCountryCode = new Gson().fromJson(new RawResourceReader().readRawResource(this, R.raw.country_code), ResponseCountryCode.class);
        if (responseCountryCode != null) {
            // Every record is kept, each as "ISO - Country" with both parts trimmed, in the order
            // of the JSON data.
            for (int i = 0; i < responseCountryCode.getdata().size(); i++) {
                arrayList.add(responseCountryCode.getdata().get(i).getISOCountryCode().trim() + " - " + responseCountryCode.getdata().get(i).getCountry().trim());
            }
            this.adapter = new StringListAdapter(this, arrayList);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyvw_airlinesprogramsearch);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(1);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(this.adapter);
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
        }
        hideLoading();
    }

    private void hideLoading() {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // Uses the decor view's window token so the keyboard closes whichever view holds focus;
        // failures are only logged.
        try {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSearch() {
        ((EditText) findViewById(R.id.edt_toolbar_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here drops the filter scheduled by the previous edit, so only the
                // last edit within 200 ms gets applied.
                if (NationalityActivity.this.searchTimer != null) {
                    NationalityActivity.this.searchTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable str) {
                // Debounce filtering while the user is typing
                NationalityActivity.this.searchTimer = new Timer();
                // The TimerTask runs on the timer's background thread, so the filter call is
                // posted to the UI thread where the adapter and RecyclerView live.
                NationalityActivity.this.searchTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        NationalityActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (NationalityActivity.this.adapter != null) {
                                    NationalityActivity.this.adapter.getFilter().filter(str.toString());
                                }
                            }
                        });
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int pos, View v) {
        // Closes the search keyboard before leaving so it does not stay open over the calling
        // screen.
        hideKeyboard();
        // "FR - France" splits into "FR" and "France"; a hyphen inside a name stays.
        String[] split = this.adapter.visibleItems.get(pos).split(" - ", 2);
        Intent intent = new Intent();
        // The ISO code goes out as "Nationality" and the country name as "Country".
        intent.putExtra("Nationality", split[0].trim());
        intent.putExtra("Country", split[1].trim());
        setResult(-1, intent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miles_search);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending filter task so it cannot post to the activity after it is destroyed.
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
