/*
 * Shows a tappable list of currencies built from the bundled popular-airports JSON and returns the
 * chosen currency code to the caller. onCreate sets the shared search layout, setupToolbar
 * configures the bar and hides its search field, and loadCurrencies parses the raw resource into
 * "CODE - Name" rows bound to a RecyclerView. A tap on a row sets the result with a "Currency"
 * extra and leaves through onBackPressed, which applies the closing transition.
 */
package com.elvirel.Activity.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.elvirel.Model.Flights.ResponsePopularAirports;
import com.elvirel.R;
import com.elvirel.adapter.StringListAdapter;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.Services.network.RawResourceReader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CurrencyActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {
    /**
     * Created only when the resource parses to a non-empty list, and the click listener is
     * attached in that same branch, so onItemClick never runs while it is unset.
     */
    private StringListAdapter adapter;

    private void setupToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Change Currency");
            findViewById(R.id.edt_toolbar_search).setVisibility(View.GONE);
            loadCurrencies();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per airport record, so currency " USD" with name "US Dollar " becomes "USD -
     * US Dollar". Records whose trimmed currency name is empty are dropped, and repeated
     * currencies stay as they appear. A null or empty resource, or an empty list, leaves the list
     * unbound, but the loading overlay is still hidden at the end.
     */
    private void loadCurrencies() {
        List arrayList = new ArrayList();
        String readRawResource = new RawResourceReader().readRawResource(this, R.raw.popular_airports);
        if (!(readRawResource == null || readRawResource.isEmpty())) {
            List list = (List) new Gson().fromJson(readRawResource, new TypeToken<List<ResponsePopularAirports>>() {
            }.getType());
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String trim = ((ResponsePopularAirports) list.get(i)).getCurrencyname().trim();
                    if (!trim.isEmpty()) {
                        arrayList.add(((ResponsePopularAirports) list.get(i)).getCurrency().trim() + " - " + trim);
                    }
                }
                this.adapter = new StringListAdapter(this, arrayList);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyvw_airlinesprogramsearch);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                // 1 is LinearLayoutManager's vertical orientation.
                linearLayoutManager.setOrientation(1);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(this.adapter);
                ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
            }
        }
        hideLoading();
    }

    private void hideLoading() {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View view) {
        // Reads from visibleItems so the position matches the rows currently shown rather than the
        // full list.
        String str = this.adapter.visibleItems.get(position);
        // Entries look like "CODE - Name"; return only the code
        String trim = str.substring(0, str.indexOf("-")).trim();
        Intent intent = new Intent();
        intent.putExtra("Currency", trim);
        // -1 is Activity.RESULT_OK, so the caller sees a successful result carrying the code.
        setResult(-1, intent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The transition set right after the back navigation replaces the default exit animation
        // for this close.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miles_search);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
