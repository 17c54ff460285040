/*
 * Presents a filter screen for round-trip flight results and hands the chosen filters back to the
 * calling screen as a result intent. onCreate finds the views first. readIntentExtras then loads
 * the earlier choices from the incoming intent, takes the available bounds and options from a
 * static filter object on the calling result activity, and builds each filter section. The
 * selection fields shared by these methods hold the earlier choices, where -1 or an empty string
 * means no choice. Tapping the apply button reads every widget back into a new intent and sets it
 * as RESULT_OK before the screen closes. The reset menu item rebuilds every section to its full
 * range.
 */
package com.elvirel.Activity.Filter.Flights;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Flights.AirlinesTabActivity;
import com.elvirel.Activity.Flights.RoundTripDomesticResultActivity;
import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.designtool.flowlayout.FlowLayout;
import com.designtool.rangebar.RangeSeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The activity itself is the click listener only for the apply button. Every list row and each
 * alliance chain icon gets its own anonymous listener.
 */
public class FilterResultRoundTripActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Comma-separated lists in the form collectSelectedFilters writes, e.g. "0, 2," for stops.
     * They start empty so the substring checks in the setup methods can run even if no extras
     * arrive.
     */
    private String selectedNonStops, selectedFFAlliance, selectedAirlines, selectedAircraft;
    private DatabaseHelper dbHelper;
    private LogoLoader airlineLogoLoader;
    /**
     * Holds the bounds and option maps of the current results, taken from the caller's static
     * field. Every setup and reset method reads it, so it must be assigned before any of them run.
     */
    private ResponseFlights.FlightsFilter flightsFilter;
    /**
     * Supplies the currency symbol placed in front of both price labels, both at setup and while
     * dragging.
     */
    private AppPreferences currencySettings;

    /**
     * These bars are found once in setupViews and read again in collectSelectedFilters, so
     * setupViews must run before either.
     */
    private RangeSeekBar priceRangeBar, milesRangeBar;
    private RangeSeekBar onewayDepartureTimeRangeBar, onwardArrivalTimeRangeBar,
            returnDepartureTimeRangeBar, returnArrivalTimeRangeBar, layoverTimeRangeBar;

    /**
     * Earlier price choice, where -1 means none. The pair is applied to the bar only when at least
     * one end is set and differs from the result bounds.
     */
    private int selectedMinPrice, selectedMaxPrice;
    private int selectedMinMiles, selectedMaxMiles;
    /**
     * Departure and arrival values here are minutes since midnight in 0..1439, e.g. 9:30 pm is
     * 21*60+30 = 1290.
     */
    private int selectedMinDepartureTime, selectedMaxDepartureTime;
    private int selectedMinArrivalTime, selectedMaxArrivalTime;
    private int selectedMinDepartureReturnTime, selectedMaxDepartureReturnTime;
    private int selectedMinArrivalReturnTime, selectedMaxArrivalReturnTime;
    /**
     * Layover values are also minutes, though the labels show whole hours.
     */
    private int selectedMinLayoverTime, selectedMaxLayoverTime;

    /**
     * checkZeroMiles seeds the miles checkbox. agentCommission seeds the commission checkbox,
     * whose row is shown only when agentLogin is true.
     */
    private boolean checkZeroMiles, agentCommission, agentLogin;

    /**
     * These defaults cover a screen started with no extras; the -1 values make each range section
     * show its full bounds.
     */
    public FilterResultRoundTripActivity() {
        selectedNonStops =
                selectedFFAlliance =
                        selectedAirlines = selectedAircraft = "";
        selectedMinPrice = selectedMaxPrice = -1;
        selectedMinMiles = selectedMaxMiles = -1;
        selectedMinDepartureTime = selectedMaxDepartureTime = -1;
        selectedMinArrivalTime = selectedMaxArrivalTime = -1;
        selectedMinDepartureReturnTime = selectedMaxDepartureReturnTime = -1;
        selectedMinArrivalReturnTime = selectedMaxArrivalReturnTime = -1;
        selectedMinLayoverTime = selectedMaxLayoverTime = -1;
        checkZeroMiles = false;
        agentCommission = true; agentLogin = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flights_filter);
        // setupViews must come before readIntentExtras because the section builders use the range
        // bars, the database helper and the preferences that it assigns.
        setupViews();
        readIntentExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home behaves like back, so it closes the screen without setting a result.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_reset) {
            resetAllFilters();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving by back returns no extras. Only onClick sets RESULT_OK before this runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default close animation with the app's own pair.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    /**
     * Registered only on the apply button in setupViews.
     */
    @Override
    public void onClick(View v) {
        // The result must be set before onBackPressed finishes the activity, or the caller would
        // not receive it.
        collectSelectedFilters();
        onBackPressed();
    }

    /**
     * All lookups share one try block, so a failure part-way logs the trace and leaves the later
     * fields unassigned.
     */
    private void setupViews() {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Filter Result");

            // The database helper and the preferences come from the shared application object, not
            // created here.
            ElvirelApplication application = (ElvirelApplication) getApplication();
            dbHelper = application.getDatabase();
            currencySettings = application.getPreferences();
            airlineLogoLoader = new LogoLoader(this);

            // The time bars are later given Long bounds and the layover bar Integer bounds,
            // matching the listener types attached to each.
            priceRangeBar = (RangeSeekBar)findViewById(R.id.rangebar_filter_price);
            milesRangeBar = (RangeSeekBar)findViewById(R.id.rangebar_filter_miles);
            onewayDepartureTimeRangeBar = (RangeSeekBar)findViewById(R.id.rangebar_filter_onewaydeparturetime);
            onwardArrivalTimeRangeBar = (RangeSeekBar)findViewById(R.id.rangebar_filter_onwardarrivaltime);
            returnDepartureTimeRangeBar = (RangeSeekBar)findViewById(R.id.rangebar_filter_returndeparturetime);
            returnArrivalTimeRangeBar = (RangeSeekBar)findViewById(R.id.rangebar_filter_returnarrivaltime);
            layoverTimeRangeBar = (RangeSeekBar)findViewById(R.id.rangebar_filter_layovertimetime);

            // The return-leg rows are made visible here so the return departure and arrival bars
            // appear alongside the onward ones.
            findViewById(R.id.li_filter_returndeparturetime).setVisibility(View.VISIBLE);
            findViewById(R.id.li_filter_returnarrivaltime).setVisibility(View.VISIBLE);

            findViewById(R.id.btn_filter_apply).setOnClickListener(this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // Checks or unchecks every airline of the given alliance, opposite to the alliance's current state
    private void checkAirlinesForAlliance(String allianceType, boolean isChecked) {
        // Opens the database before the query and closes it at the end, after the finally block
        // has ended the transaction.
        dbHelper.openDatabase(true);
        Cursor cursor = null;
        try {
            dbHelper.beginTransaction();
            // Joins the alliance's program codes to their airlines and groups by AirplaneID, so
            // each airline code comes back once, sorted by airline name.
            cursor = dbHelper.queryCursor("SELECT pa.AirplaneID, pa.AirplaneName FROM ProgramCodeList_tbl pc INNER JOIN ProgramAirlines_tbl pa on pa.ProgramCode = pc.ProgramCode WHERE pc.AllianceCode=? GROUP BY pa.AirplaneID ORDER BY pa.AirplaneName", new String[]{ allianceType });
            if(cursor != null) {
                // The first row is read without checking this call's result. With no matching rows
                // the read throws, the catch logs it, setTransactionSuccessful is skipped and
                // finally still closes the cursor.
                cursor.moveToFirst();
                // The loop ends when moveToNext reports no further row, closing the cursor at that
                // point.
                while (true) {
                    String airlineCode = cursor.getString(cursor.getColumnIndex("AirplaneID"));
                    boolean found = false;
                    // For each airline code, scans the rows built by setupAirlines for the
                    // checkbox tagged with that code. Codes with no row on screen are left alone.
                    LinearLayout li_filter_airlines = (LinearLayout) findViewById(R.id.li_filter_airlines);
                    for (int index = 0; index < li_filter_airlines.getChildCount(); index++) {
                        LinearLayout layout = (LinearLayout) li_filter_airlines.getChildAt(index);
                        AppCompatCheckBox chkbox_filter_airlines = (AppCompatCheckBox) layout.findViewById(R.id.chkbox_filter_airlines);
                        if(chkbox_filter_airlines.getTag().toString().equals(airlineCode)) {
                            // isChecked is the alliance checkbox state before the caller flips it.
                            // So a checked alliance clears its airlines and an unchecked one sets
                            // them, matching the alliance's new state.
                            if(isChecked) {
                                chkbox_filter_airlines.setChecked(false); found = true;
                            }
                            else {
                                chkbox_filter_airlines.setChecked(true); found = true;
                            }
                        }
                        // Stops scanning at the first row whose tag matches the code.
                        if(found) {
                            break;
                        }
                    }

                    if(!cursor.moveToNext()) {
                        cursor.close();
                        break;
                    }
                }
            }
            // Reached only if every row was handled without an exception.
            dbHelper.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // An exception while reading rows leaves the cursor open, so it is closed here.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.endTransaction();
        }
        dbHelper.closeDatabase();
    }

    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if(intent != null) {
                selectedNonStops = intent.getStringExtra("SelectedNonStops");
                // This key must match the one written in collectSelectedFilters and read back by
                // the caller.
                selectedFFAlliance = intent.getStringExtra("SelectedFFAllinace");
                selectedAirlines = intent.getStringExtra("SelectedAirlines");
                selectedAircraft = intent.getStringExtra("SelectedAircraft");
                // A missing int extra reads as 0, not -1, so it counts as a chosen value in the
                // restore checks of the setup methods.
                selectedMinPrice = intent.getIntExtra("SelectedMinPrice", 0);
                selectedMaxPrice = intent.getIntExtra("SelectedMaxPrice", 0);
                selectedMinMiles = intent.getIntExtra("SelectedMinMiles", 0);
                selectedMaxMiles = intent.getIntExtra("SelectedMaxMiles", 0);
                selectedMinDepartureTime = intent.getIntExtra("SelectedMinDepartureTime",0);
                selectedMaxDepartureTime = intent.getIntExtra("SelectedMaxDepartureTime", 0);
                selectedMinDepartureReturnTime = intent.getIntExtra("SelectedMinDepartureReturnTime",0);
                selectedMaxDepartureReturnTime = intent.getIntExtra("SelectedMaxDepartureReturnTime", 0);
                selectedMinArrivalTime = intent.getIntExtra("SelectedMinArrivalTime", 0);
                selectedMaxArrivalTime = intent.getIntExtra("SelectedMaxArrivalTime",0);
                selectedMinArrivalReturnTime = intent.getIntExtra("SelectedMinArrivalReturnTime", 0);
                selectedMaxArrivalReturnTime = intent.getIntExtra("SelectedMaxArrivalReturnTime", 0);
                selectedMinLayoverTime = intent.getIntExtra("SelectedMinLayoverTime", 0);
                selectedMaxLayoverTime = intent.getIntExtra("SelectedMaxLayoverTime", 0);
                checkZeroMiles = intent.getBooleanExtra("CheckZeroMiles", false);
                agentCommission = intent.getBooleanExtra("AgentCommission", false);
                agentLogin = intent.getBooleanExtra("AgentLogin", false);
                // The caller names itself in the "Activity" extra, and the filter object is read
                // from that class's static searchFilter. If the name matches neither,
                // flightsFilter stays null, the first setup call throws and the catch below skips
                // every later section.
                if(intent.getStringExtra("Activity").equals("RoundTripDomesticResultActivity")) {
                    flightsFilter = RoundTripDomesticResultActivity.searchFilter;
                }
                else if(intent.getStringExtra("Activity").equals("RoundTripInternationalResultActivity")) {
                    flightsFilter = RoundTripInternationalResultActivity.searchFilter;
                }
                // Each builder reads flightsFilter and the selection fields just loaded, so these
                // calls must follow the assignments above.
                setupAgentCommission();
                setupStops();
                setupPriceFilter();
                setupMilesFilter();
                setupAlliances();
                setupAirlines();
                setupOnewayDepartureTime();
                setupReturnDepartureTime();
                setupOnwardArrivalTime();
                setupReturnArrivalTime();
                setupLayoverTime();
                setupAircraftTypes();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupAgentCommission() {
        // The commission row is shown only for agent logins; otherwise it keeps the visibility the
        // layout gives it.
        if(agentLogin) {
            findViewById(R.id.li_filter_agentcommission).setVisibility(View.VISIBLE);
            AppCompatCheckBox chkbox_filter_agentcommission = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_agentcommission);
            chkbox_filter_agentcommission.setChecked(agentCommission);
        }
    }

    private void resetAgentCommission() {
        // Restores the constructor default of true and syncs the checkbox, even when the row is
        // hidden.
        agentCommission = true;
        AppCompatCheckBox chkbox_filter_agentcommission = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_agentcommission);
        chkbox_filter_agentcommission.setChecked(agentCommission);
    }

    private void setupStops() {
        // Builds one checkbox per stop count from 0 to getMaxStops()-1; with a maximum of 3 it
        // shows 0, 1 and 2.
        FlowLayout flowlayout_filter_stops = (FlowLayout) findViewById(R.id.flowlayout_filter_stops);
        // Clearing first lets resetAllFilters call this again without duplicating boxes.
        flowlayout_filter_stops.removeAllViews();
        FlowLayout.LayoutParams layoutParams = new
                FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for(int index = 0; index < flightsFilter.getMaxStops(); index++) {
            AppCompatCheckBox chkbox_filter_stops = (AppCompatCheckBox) View.inflate(this, R.layout.list_item_filter_stops, null);
            chkbox_filter_stops.setText(String.valueOf(index));

            // A substring test on the earlier list, e.g. "0, 2," checks boxes 0 and 2. After a
            // reset the list is empty, so nothing is checked.
            if(selectedNonStops.contains(String.valueOf(index))) {
                chkbox_filter_stops.setChecked(true);
            }
            // Each box's child index equals its label, which is how collectSelectedFilters turns
            // checked boxes back into stop counts.
            flowlayout_filter_stops.addView(chkbox_filter_stops, layoutParams);
        }
    }

    private void setupPriceFilter() {
        // Hides the whole price section when the results carry no price bounds, and the reset
        // method then skips it too.
        if(flightsFilter.getPrice() == null) {
            findViewById(R.id.rl_filter_price).setVisibility(View.GONE);
        }
        else {
            final TextView txt_filter_pricemin = (TextView) findViewById(R.id.txt_filter_pricemin);
            final TextView txt_filter_pricemax = (TextView) findViewById(R.id.txt_filter_pricemax);
            int filterMinPrice = flightsFilter.getPrice().getMin();
            int filterMaxPrice = flightsFilter.getPrice().getMax();
            priceRangeBar.setRangeValues(filterMinPrice, filterMaxPrice);

            String displayMinPrice, displayMaxPrice;
            // && binds tighter than ||, so the earlier pair is applied when either end is set and
            // differs from its bound. With bounds 100..900 and an earlier 100..500, the max
            // differs, so both values are applied and the labels read 100 and 500.
            if(selectedMinPrice != -1 && selectedMinPrice != filterMinPrice || selectedMaxPrice != -1 && selectedMaxPrice != filterMaxPrice) {
                priceRangeBar.setSelectedMinValue(selectedMinPrice);
                priceRangeBar.setSelectedMaxValue(selectedMaxPrice);
                displayMinPrice = CommonUtils.formatAmount(String.valueOf(selectedMinPrice));
                displayMaxPrice = CommonUtils.formatAmount(String.valueOf(selectedMaxPrice));
            }
            else {
                displayMinPrice = CommonUtils.formatAmount(String.valueOf(filterMinPrice));
                displayMaxPrice = CommonUtils.formatAmount(String.valueOf(filterMaxPrice));
            }

            txt_filter_pricemin.setText(currencySettings.getUserCurrencySymbol() + displayMinPrice);
            txt_filter_pricemax.setText(currencySettings.getUserCurrencySymbol() + displayMaxPrice);
            // Keeps both labels in step while the thumbs are dragged, each prefixed with the
            // currency symbol.
            priceRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Object o, Object o2) {
                    txt_filter_pricemin.setText(currencySettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(o)));
                    txt_filter_pricemax.setText(currencySettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(o2)));
                }
            });
        }
    }

    private void resetPriceFilter() {
        if(flightsFilter.getPrice() != null) {
            // Puts both thumbs back on the range ends. The labels are then redrawn here from the
            // result bounds.
            priceRangeBar.resetSelectedValues();
            selectedMinPrice = -1;
            selectedMaxPrice = -1;
            final TextView txt_filter_pricemin = (TextView) findViewById(R.id.txt_filter_pricemin);
            final TextView txt_filter_pricemax = (TextView) findViewById(R.id.txt_filter_pricemax);
            int filterMinPrice = flightsFilter.getPrice().getMin();
            int filterMaxPrice = flightsFilter.getPrice().getMax();
            txt_filter_pricemin.setText(currencySettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(filterMinPrice)));
            txt_filter_pricemax.setText(currencySettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(filterMaxPrice)));
        }
    }

    private void setupMilesFilter() {
        // Same layout and restore rule as the price section, except that the miles labels carry no
        // currency symbol.
        if(flightsFilter.getMiles() == null) {
            findViewById(R.id.rl_filter_miles).setVisibility(View.GONE);
        }
        else {
            final TextView txt_filter_milesmin = (TextView) findViewById(R.id.txt_filter_milesmin);
            final TextView txt_filter_milesmax = (TextView) findViewById(R.id.txt_filter_milesmax);

            int filterMinMiles = flightsFilter.getMiles().getMin();
            int filterMaxMiles = flightsFilter.getMiles().getMax();
            milesRangeBar.setRangeValues(filterMinMiles, filterMaxMiles);
            String displayMinMiles, displayMaxMiles;
            if(selectedMinMiles != -1 && selectedMinMiles != filterMinMiles || selectedMaxMiles != -1 && selectedMaxMiles != filterMaxMiles) {
                milesRangeBar.setSelectedMinValue(selectedMinMiles);
                milesRangeBar.setSelectedMaxValue(selectedMaxMiles);
                displayMinMiles = CommonUtils.formatAmount(String.valueOf(selectedMinMiles));
                displayMaxMiles = CommonUtils.formatAmount(String.valueOf(selectedMaxMiles));
            }
            else {
                displayMinMiles = CommonUtils.formatAmount(String.valueOf(filterMinMiles));
                displayMaxMiles = CommonUtils.formatAmount(String.valueOf(filterMaxMiles));
            }

            txt_filter_milesmin.setText(displayMinMiles);
            txt_filter_milesmax.setText(displayMaxMiles);
            AppCompatCheckBox chkbox_filter_miles = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_miles);
            // The zero-miles box is set from the extra whether or not the range itself was
            // restored.
            chkbox_filter_miles.setChecked(checkZeroMiles);
            milesRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Object o, Object o2) {
                    txt_filter_milesmin.setText(CommonUtils.formatAmount(String.valueOf(o)));
                    txt_filter_milesmax.setText(CommonUtils.formatAmount(String.valueOf(o2)));
                }
            });
        }
    }

    private void resetMilesFilter() {
        if(flightsFilter.getMiles() != null) {
            milesRangeBar.resetSelectedValues();
            selectedMinMiles = -1;
            selectedMaxMiles = -1;
            // Also clears the zero-miles choice, both in the field and on its checkbox below.
            checkZeroMiles = false;

            final TextView txt_filter_milesmin = (TextView) findViewById(R.id.txt_filter_milesmin);
            final TextView txt_filter_milesmax = (TextView) findViewById(R.id.txt_filter_milesmax);
            AppCompatCheckBox chkbox_filter_miles = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_miles);
            int filterMinMiles = flightsFilter.getMiles().getMin();
            int filterMaxMiles = flightsFilter.getMiles().getMax();
            txt_filter_milesmin.setText(CommonUtils.formatAmount(String.valueOf(filterMinMiles)));
            txt_filter_milesmax.setText(CommonUtils.formatAmount(String.valueOf(filterMaxMiles)));
            chkbox_filter_miles.setChecked(false);
        }
    }

    private void setupAlliances() {
        // Each alliance code becomes one row, with the code as the tag of both the checkbox and
        // the chain icon and the map value as the label.
        LinearLayout li_filter_ffalliance = (LinearLayout) findViewById(R.id.li_filter_ffalliance);
        li_filter_ffalliance.removeAllViews();
        if(flightsFilter.getFFAlliance().size() > 0) {
            // Wrapping the map in a JSONObject gives key iteration and string lookups. Row order
            // follows the JSONObject's key order.
            JSONObject jsonObject = new JSONObject(flightsFilter.getFFAlliance());

            Iterator keys = jsonObject.keys();
            while(keys.hasNext()) {

                // Each row has its own try block, so a bad entry skips only that row.
                try {
                    RelativeLayout allianceLayout = (RelativeLayout) View.inflate(this, R.layout.list_item_filter_type, null);
                    ImageView img_filter_chain = (ImageView) allianceLayout.findViewById(R.id.img_filter_chain);
                    AppCompatCheckBox chkbox_filter_type = (AppCompatCheckBox) allianceLayout.findViewById(R.id.chkbox_filter_type);

                    String key = (String) keys.next();
                    img_filter_chain.setTag(key);
                    chkbox_filter_type.setTag(key);
                    chkbox_filter_type.setText(jsonObject.getString(key));

                    // Substring test against the earlier comma-separated list of alliance codes.
                    if(selectedFFAlliance.contains(key)) {
                        chkbox_filter_type.setChecked(true);
                    }

                    li_filter_ffalliance.addView(allianceLayout);
                    // The row click passes the state before flipping, so checkAirlinesForAlliance
                    // moves the airlines to the alliance's new state. Swapping the two calls would
                    // invert the airline change.
                    allianceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppCompatCheckBox chkbox_filter_type = (AppCompatCheckBox) v.findViewById(R.id.chkbox_filter_type);
                            checkAirlinesForAlliance(chkbox_filter_type.getTag().toString(), chkbox_filter_type.isChecked());
                            chkbox_filter_type.setChecked(!chkbox_filter_type.isChecked());
                        }
                    });
                    // The chain icon opens AirlinesTabActivity with this alliance code as the
                    // selected tab.
                    img_filter_chain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FilterResultRoundTripActivity.this, AirlinesTabActivity.class);
                            intent.putExtra("SelectedTab", v.getTag().toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        }
                    });
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            // With no alliances in the results, the whole alliance section is hidden.
            findViewById(R.id.li_filter_alliance).setVisibility(View.GONE);
        }
    }

    private void setupAirlines() {
        // Each airline code gets a row with a name, a logo and a checkbox tagged with the code.
        // These tags are what checkAirlinesForAlliance and collectSelectedFilters match against.
        LinearLayout li_filter_airlines = (LinearLayout) findViewById(R.id.li_filter_airlines);
        li_filter_airlines.removeAllViews();
        if(flightsFilter.getAirlines().size() > 0) {
            JSONObject jsonObject = new JSONObject(flightsFilter.getAirlines());

            Iterator keys = jsonObject.keys();
            while(keys.hasNext()) {
                try {
                    LinearLayout airlineLayout = (LinearLayout) View.inflate(this, R.layout.list_item_filter_airlines, null);
                    ImageView img_filter_airlines = (ImageView) airlineLayout.findViewById(R.id.img_filter_airlines);
                    TextView txt_filter_airlinesname = (TextView) airlineLayout.findViewById(R.id.txt_filter_airlinesname);
                    AppCompatCheckBox chkbox_filter_airlines = (AppCompatCheckBox) airlineLayout.findViewById(R.id.chkbox_filter_airlines);

                    String key = (String) keys.next();
                    String value = jsonObject.getString(key);

                    // The name is left blank when the value reads as the text "null".
                    if(!value.equals("null")) {
                        txt_filter_airlinesname.setText(value);
                    }
                    li_filter_airlines.addView(airlineLayout);
                    chkbox_filter_airlines.setTag(key);

                    if(selectedAirlines.contains(key)) {
                        chkbox_filter_airlines.setChecked(true);
                    }

                    // The logo is looked up by airline code.
                    airlineLogoLoader.loadLogo(img_filter_airlines, key);
                    // A row click toggles only this airline, unlike alliance rows, which also
                    // change their airlines.
                    airlineLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppCompatCheckBox chkbox_filter_airlines = (AppCompatCheckBox) v.findViewById(R.id.chkbox_filter_airlines);
                            chkbox_filter_airlines.setChecked(!chkbox_filter_airlines.isChecked());
                        }
                    });
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            findViewById(R.id.li_filter_airlineslayout).setVisibility(View.GONE);
        }
    }

    private void setupOnewayDepartureTime() {
        final TextView txt_filter_onewaydeparturetimemin = (TextView)findViewById(R.id.txt_filter_onewaydeparturetimemin);
        final TextView txt_filter_onewaydeparturetimemax = (TextView)findViewById(R.id.txt_filter_onewaydeparturetimemax);

        // The bounds are fixed at 0 and 23*60+59 = 1439 minutes and do not depend on the results.
        long lDepartureMinMinutes = TimeUnit.HOURS.toMinutes(0) + 0;
        long lDepartureMaxMinutes = TimeUnit.HOURS.toMinutes(23) + 59;
        onewayDepartureTimeRangeBar.setRangeValues(Long.valueOf(lDepartureMinMinutes), Long.valueOf(lDepartureMaxMinutes));

        // Same restore rule as price. An earlier 360..1439 differs at the min, so the labels show
        // 06:00 and 11:59 in 12-hour form with the locale's AM and PM markers.
        if(selectedMinDepartureTime != -1 && selectedMinDepartureTime != lDepartureMinMinutes || selectedMaxDepartureTime != -1 && selectedMaxDepartureTime != lDepartureMaxMinutes) {
            onewayDepartureTimeRangeBar.setSelectedMinValue(selectedMinDepartureTime);
            onewayDepartureTimeRangeBar.setSelectedMaxValue(selectedMaxDepartureTime);
            txt_filter_onewaydeparturetimemin.setText(formatMinutes(selectedMinDepartureTime));
            txt_filter_onewaydeparturetimemax.setText(formatMinutes(selectedMaxDepartureTime));
        }
        else {
            // The full-range labels are fixed text rather than formatMinutes output.
            txt_filter_onewaydeparturetimemin.setText("12:00 am");
            txt_filter_onewaydeparturetimemax.setText("11:59 pm");
        }

        // Typed as Long to match the Long bounds given to this bar above.
        onewayDepartureTimeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                txt_filter_onewaydeparturetimemin.setText(formatMinutes(minValue.intValue()));
                txt_filter_onewaydeparturetimemax.setText(formatMinutes(maxValue.intValue()));
            }
        });
    }

    private void resetOnewayDepartureTime() {
        // Returns this bar to 0..1439 and clears the stored choice so a later rebuild would also
        // show the full range.
        onewayDepartureTimeRangeBar.resetSelectedValues();
        selectedMinDepartureTime = -1;
        selectedMaxDepartureTime = -1;
        TextView txt_filter_onewaydeparturetimemin = (TextView)findViewById(R.id.txt_filter_onewaydeparturetimemin);
        TextView txt_filter_onewaydeparturetimemax = (TextView)findViewById(R.id.txt_filter_onewaydeparturetimemax);
        txt_filter_onewaydeparturetimemin.setText("12:00 am");
        txt_filter_onewaydeparturetimemax.setText("11:59 pm");
    }

    private void setupReturnDepartureTime() {
        // Mirrors the onward departure section for the return leg, using its own bar and selection
        // fields.
        final TextView txt_filter_returndeparturetimemin = (TextView)findViewById(R.id.txt_filter_returndeparturetimemin);
        final TextView txt_filter_returndeparturetimemax = (TextView)findViewById(R.id.txt_filter_returndeparturetimemax);

        long lDepartureMinMinutes = TimeUnit.HOURS.toMinutes(0) + 0;
        long lDepartureMaxMinutes = TimeUnit.HOURS.toMinutes(23) + 59;
        returnDepartureTimeRangeBar.setRangeValues(Long.valueOf(lDepartureMinMinutes), Long.valueOf(lDepartureMaxMinutes));

        if(selectedMinDepartureReturnTime != -1 && selectedMinDepartureReturnTime != lDepartureMinMinutes || selectedMaxDepartureReturnTime != -1 && selectedMaxDepartureReturnTime != lDepartureMaxMinutes) {
            returnDepartureTimeRangeBar.setSelectedMinValue(selectedMinDepartureReturnTime);
            returnDepartureTimeRangeBar.setSelectedMaxValue(selectedMaxDepartureReturnTime);
            txt_filter_returndeparturetimemin.setText(formatMinutes(selectedMinDepartureReturnTime));
            txt_filter_returndeparturetimemax.setText(formatMinutes(selectedMaxDepartureReturnTime));
        }
        else {
            txt_filter_returndeparturetimemin.setText("12:00 am");
            txt_filter_returndeparturetimemax.setText("11:59 pm");
        }

        returnDepartureTimeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                txt_filter_returndeparturetimemin.setText(formatMinutes(minValue.intValue()));
                txt_filter_returndeparturetimemax.setText(formatMinutes(maxValue.intValue()));
            }
        });
    }

    private void resetReturnDepartureTime() {
        // Return-leg counterpart of resetOnewayDepartureTime.
        returnDepartureTimeRangeBar.resetSelectedValues();
        selectedMinDepartureReturnTime = -1;
        selectedMaxDepartureReturnTime = -1;
        TextView txt_filter_returndeparturetimemin = (TextView)findViewById(R.id.txt_filter_returndeparturetimemin);
        TextView txt_filter_returndeparturetimemax = (TextView)findViewById(R.id.txt_filter_returndeparturetimemax);
        txt_filter_returndeparturetimemin.setText("12:00 am");
        txt_filter_returndeparturetimemax.setText("11:59 pm");
    }

    private void setupOnwardArrivalTime() {
        final TextView txt_filter_onwardarrivaltimemin = (TextView)findViewById(R.id.txt_filter_onwardarrivaltimemin);
        final TextView txt_filter_onwardarrivaltimemax = (TextView)findViewById(R.id.txt_filter_onwardarrivaltimemax);
        // Same fixed 0..1439 bounds as the departure bars, but a full range is labelled "Any
        // Time".
        long lArrivalMinMinutes = TimeUnit.HOURS.toMinutes(0) + 0;
        long lArrivalMaxMinutes = TimeUnit.HOURS.toMinutes(23) + 59;
        onwardArrivalTimeRangeBar.setRangeValues(Long.valueOf(lArrivalMinMinutes), Long.valueOf(lArrivalMaxMinutes));

        if(selectedMinArrivalTime != -1 && selectedMinArrivalTime != lArrivalMinMinutes || selectedMaxArrivalTime != -1  && selectedMaxArrivalTime != lArrivalMaxMinutes) {
            onwardArrivalTimeRangeBar.setSelectedMinValue(selectedMinArrivalTime);
            onwardArrivalTimeRangeBar.setSelectedMaxValue(selectedMaxArrivalTime);
            if(selectedMinArrivalTime == lArrivalMinMinutes && selectedMaxArrivalTime == lArrivalMaxMinutes) {
                txt_filter_onwardarrivaltimemin.setText("Any Time");
                txt_filter_onwardarrivaltimemax.setVisibility(View.INVISIBLE);
            }
            else {
                txt_filter_onwardarrivaltimemin.setText(formatMinutes(selectedMinArrivalTime));
                txt_filter_onwardarrivaltimemax.setText(formatMinutes(selectedMaxArrivalTime));
                txt_filter_onwardarrivaltimemax.setVisibility(View.VISIBLE);
            }
        }
        else {
            // With no restored choice, the min label reads "Any Time" and the max label keeps the
            // visibility set by the layout.
            txt_filter_onwardarrivaltimemin.setText("Any Time");
            txt_filter_onwardarrivaltimemax.setText("11:59 pm");
        }

        onwardArrivalTimeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                // equals compares two Long values here. When both thumbs sit on the ends, the min
                // label reads "Any Time" and the max label is hidden; otherwise both times are
                // shown.
                if(minValue.equals(lArrivalMinMinutes) && maxValue.equals(lArrivalMaxMinutes)) {
                    txt_filter_onwardarrivaltimemin.setText("Any Time");
                    txt_filter_onwardarrivaltimemax.setVisibility(View.INVISIBLE);
                }
                else {
                    txt_filter_onwardarrivaltimemin.setText(formatMinutes(minValue.intValue()));
                    txt_filter_onwardarrivaltimemax.setText(formatMinutes(maxValue.intValue()));
                    txt_filter_onwardarrivaltimemax.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void resetOnwardArrivalTime() {
        onwardArrivalTimeRangeBar.resetSelectedValues();
        selectedMinArrivalTime = -1;
        selectedMaxArrivalTime = -1;
        TextView txt_filter_onwardarrivaltimemin = (TextView)findViewById(R.id.txt_filter_onwardarrivaltimemin);
        TextView txt_filter_onwardarrivaltimemax = (TextView)findViewById(R.id.txt_filter_onwardarrivaltimemax);
        txt_filter_onwardarrivaltimemin.setText("Any Time");
        txt_filter_onwardarrivaltimemax.setText("11:59 pm");
        // Hides the max label so the reset view matches the "Any Time" state.
        txt_filter_onwardarrivaltimemax.setVisibility(View.INVISIBLE);
    }

    private void setupReturnArrivalTime() {
        // Mirrors the onward arrival section for the return leg, with its own bar and selection
        // fields.
        final TextView txt_filter_returnarrivaltimemin = (TextView)findViewById(R.id.txt_filter_returnarrivaltimemin);
        final TextView txt_filter_returnarrivaltimemax = (TextView)findViewById(R.id.txt_filter_returnarrivaltimemax);
        long lArrivalMinMinutes = TimeUnit.HOURS.toMinutes(0) + 0;
        long lArrivalMaxMinutes = TimeUnit.HOURS.toMinutes(23) + 59;
        returnArrivalTimeRangeBar.setRangeValues(Long.valueOf(lArrivalMinMinutes), Long.valueOf(lArrivalMaxMinutes));

        if(selectedMinArrivalReturnTime != -1 && selectedMinArrivalReturnTime != lArrivalMinMinutes || selectedMaxArrivalReturnTime != -1 && selectedMaxArrivalReturnTime != lArrivalMaxMinutes) {
            returnArrivalTimeRangeBar.setSelectedMinValue(selectedMinArrivalReturnTime);
            returnArrivalTimeRangeBar.setSelectedMaxValue(selectedMaxArrivalReturnTime);
            if(selectedMinArrivalReturnTime == lArrivalMinMinutes && selectedMaxArrivalReturnTime == lArrivalMaxMinutes) {
                txt_filter_returnarrivaltimemin.setText("Any Time");
                txt_filter_returnarrivaltimemax.setVisibility(View.INVISIBLE);
            }
            else {
                txt_filter_returnarrivaltimemin.setText(formatMinutes(selectedMinArrivalReturnTime));
                txt_filter_returnarrivaltimemax.setText(formatMinutes(selectedMaxArrivalReturnTime));
                txt_filter_returnarrivaltimemax.setVisibility(View.VISIBLE);
            }
        }
        else {
            txt_filter_returnarrivaltimemin.setText("Any Time");
            txt_filter_returnarrivaltimemax.setText("11:59 pm");
        }

        returnArrivalTimeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                if(minValue.equals(lArrivalMinMinutes) && maxValue.equals(lArrivalMaxMinutes)) {
                    txt_filter_returnarrivaltimemin.setText("Any Time");
                    txt_filter_returnarrivaltimemax.setVisibility(View.INVISIBLE);
                }
                else {
                    txt_filter_returnarrivaltimemin.setText(formatMinutes(minValue.intValue()));
                    txt_filter_returnarrivaltimemax.setText(formatMinutes(maxValue.intValue()));
                    txt_filter_returnarrivaltimemax.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Return-leg counterpart of resetOnwardArrivalTime.
     */
    private void resetReturnArrivalTime() {
        returnArrivalTimeRangeBar.resetSelectedValues();
        selectedMinArrivalReturnTime = -1;
        selectedMaxArrivalReturnTime = -1;
        TextView txt_filter_returnarrivaltimemin = (TextView)findViewById(R.id.txt_filter_returnarrivaltimemin);
        TextView txt_filter_returnarrivaltimemax = (TextView)findViewById(R.id.txt_filter_returnarrivaltimemax);
        txt_filter_returnarrivaltimemin.setText("Any Time");
        txt_filter_returnarrivaltimemax.setText("11:59 pm");
        txt_filter_returnarrivaltimemax.setVisibility(View.INVISIBLE);
    }

    private void setupLayoverTime() {
        // Layover bounds arrive as hour strings and are parsed and converted to minutes, e.g. "2"
        // and "10" become 120 and 600. When they are absent the section is left as laid out.
        if(flightsFilter.getLayoverTime() != null) {
            final TextView txt_filter_layovertimemin = (TextView) findViewById(R.id.txt_filter_layovertimemin);
            final TextView txt_filter_layovertimemax = (TextView) findViewById(R.id.txt_filter_layovertimemax);
            int lMinHours = Integer.parseInt(flightsFilter.getLayoverTime().getMin());
            int lMaxHours = Integer.parseInt(flightsFilter.getLayoverTime().getMax());
            int lMinMinutes = (lMinHours * 60); int lMaxMinutes = (lMaxHours * 60);
            layoverTimeRangeBar.setRangeValues(Integer.valueOf(lMinMinutes), Integer.valueOf(lMaxMinutes));

            // The restore rule compares in minutes. The labels show whole hours by integer
            // division, so an earlier 150 minutes reads as 2Hrs.
            if(selectedMinLayoverTime != -1 && selectedMinLayoverTime != lMinMinutes || selectedMaxLayoverTime != -1 && selectedMaxLayoverTime != lMaxMinutes) {
                layoverTimeRangeBar.setSelectedMinValue(selectedMinLayoverTime);
                layoverTimeRangeBar.setSelectedMaxValue(selectedMaxLayoverTime);
                lMinHours = (selectedMinLayoverTime / 60);
                lMaxHours = (selectedMaxLayoverTime / 60);
                txt_filter_layovertimemin.setText(lMinHours + "Hrs");
                txt_filter_layovertimemax.setText(lMaxHours + "Hrs");
            }
            else {
                txt_filter_layovertimemin.setText(lMinHours + "Hrs");
                txt_filter_layovertimemax.setText(lMaxHours + "Hrs");
            }

            layoverTimeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    // Truncating division, so 599 minutes is shown as 9Hrs while dragging.
                    minValue = (minValue / 60);
                    maxValue = (maxValue / 60);
                    txt_filter_layovertimemin.setText(minValue + "Hrs");
                    txt_filter_layovertimemax.setText(maxValue + "Hrs");
                }
            });
        }
    }

    private void resetLayoverTime() {
        // Skipped when the results carry no layover bounds, matching setupLayoverTime.
        if(flightsFilter.getLayoverTime() != null) {
            layoverTimeRangeBar.resetSelectedValues();
            selectedMinLayoverTime = -1;
            selectedMaxLayoverTime = -1;
            TextView txt_filter_layovertimemin = (TextView)findViewById(R.id.txt_filter_layovertimemin);
            TextView txt_filter_layovertimemax = (TextView)findViewById(R.id.txt_filter_layovertimemax);
            int lMinHours = Integer.parseInt(flightsFilter.getLayoverTime().getMin());
            int lMaxHours = Integer.parseInt(flightsFilter.getLayoverTime().getMax());
            txt_filter_layovertimemin.setText(lMinHours + "Hrs");
            txt_filter_layovertimemax.setText(lMaxHours + "Hrs");
        }
    }

    private void setupAircraftTypes() {
        // Aircraft rows reuse the alliance row layout with the chain icon hidden.
        LinearLayout li_filter_aircrafttype = (LinearLayout) findViewById(R.id.li_filter_aircrafttype);
        li_filter_aircrafttype.removeAllViews();
        if(flightsFilter.getAircraftType().size() > 0) {
            JSONObject jsonObject = new JSONObject(flightsFilter.getAircraftType());

            Iterator keys = jsonObject.keys();
            while(keys.hasNext()) {
                try {
                    RelativeLayout aircraftLayout = (RelativeLayout) View.inflate(this, R.layout.list_item_filter_type, null);
                    aircraftLayout.findViewById(R.id.img_filter_chain).setVisibility(View.GONE);
                    AppCompatCheckBox chkbox_filter_type = (AppCompatCheckBox) aircraftLayout.findViewById(R.id.chkbox_filter_type);

                    String key = (String) keys.next();
                    chkbox_filter_type.setText(jsonObject.getString(key));
                    chkbox_filter_type.setTag(key);

                    // Membership here goes through CommonUtils.isListed instead of the substring
                    // test used by the other lists.
                    if(CommonUtils.isListed(selectedAircraft, key)) {
                        chkbox_filter_type.setChecked(true);
                    }
                    li_filter_aircrafttype.addView(aircraftLayout);
                    // A row click toggles only this aircraft type.
                    aircraftLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppCompatCheckBox chkbox_filter_type = (AppCompatCheckBox) v.findViewById(R.id.chkbox_filter_type);
                            chkbox_filter_type.setChecked(!chkbox_filter_type.isChecked());
                        }
                    });
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            findViewById(R.id.li_filter_aircrafttypelayout).setVisibility(View.GONE);
        }
    }

    private void resetAllFilters() {
        // The list selections are cleared first so the rebuilt stop, alliance, airline and
        // aircraft rows come up unchecked. The range sections go back to their full bounds through
        // their reset methods, which also set their fields to -1.
        selectedNonStops = "";
        selectedFFAlliance = "";
        selectedAirlines = "";
        selectedAircraft = "";

        resetAgentCommission();
        setupStops();
        resetPriceFilter();
        resetMilesFilter();
        setupAlliances();
        setupAirlines();
        resetOnewayDepartureTime();
        resetReturnDepartureTime();
        resetOnwardArrivalTime();
        resetReturnArrivalTime();
        resetLayoverTime();
        setupAircraftTypes();
    }

    private void collectSelectedFilters() {
        // Each list is rebuilt from the checked boxes in child order, replacing the earlier value.
        selectedNonStops = "";
        FlowLayout flowlayout_filter_stops = (FlowLayout) findViewById(R.id.flowlayout_filter_stops);
        for(int index = 0; index < flowlayout_filter_stops.getChildCount(); index++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) flowlayout_filter_stops.getChildAt(index);
            if(checkBox.isChecked()) {
                // Every entry is followed by ", ", and trim later removes only the trailing space,
                // so checked stops 0 and 2 give "0, 2,".
                selectedNonStops += index + ", ";
            }
        }

        selectedFFAlliance = "";
        LinearLayout li_filter_ffalliance = (LinearLayout) findViewById(R.id.li_filter_ffalliance);
        for(int index = 0; index < li_filter_ffalliance.getChildCount(); index++) {
            RelativeLayout layout = (RelativeLayout) li_filter_ffalliance.getChildAt(index);
            AppCompatCheckBox chkbox_filter_type = (AppCompatCheckBox) layout.findViewById(R.id.chkbox_filter_type);
            if(chkbox_filter_type.isChecked()) {
                selectedFFAlliance += chkbox_filter_type.getTag().toString() + ", ";
            }
        }

        selectedAirlines = "";
        LinearLayout li_filter_airlines = (LinearLayout) findViewById(R.id.li_filter_airlines);
        for(int index = 0; index < li_filter_airlines.getChildCount(); index++) {
            LinearLayout layout = (LinearLayout) li_filter_airlines.getChildAt(index);
            AppCompatCheckBox chkbox_filter_airlines = (AppCompatCheckBox) layout.findViewById(R.id.chkbox_filter_airlines);
            if(chkbox_filter_airlines.isChecked()) {
                selectedAirlines += chkbox_filter_airlines.getTag().toString() + ", ";
            }
        }

        selectedAircraft = "";
        LinearLayout li_filter_aircrafttype = (LinearLayout) findViewById(R.id.li_filter_aircrafttype);
        for(int index = 0; index < li_filter_aircrafttype.getChildCount(); index++) {
            RelativeLayout layout = (RelativeLayout) li_filter_aircrafttype.getChildAt(index);
            AppCompatCheckBox chkbox_filter_type = (AppCompatCheckBox) layout.findViewById(R.id.chkbox_filter_type);
            if(chkbox_filter_type.isChecked()) {
                selectedAircraft += chkbox_filter_type.getTag().toString() + ", ";
            }
        }

        // A fresh intent carries only the filter extras. The time bars are converted with intValue
        // to match the getIntExtra reads on the way in.
        Intent intent = new Intent();
        intent.putExtra("SelectedNonStops", selectedNonStops.trim());
        intent.putExtra("SelectedFFAllinace", selectedFFAlliance.trim());
        intent.putExtra("SelectedAirlines", selectedAirlines.trim());
        intent.putExtra("SelectedAircraft", selectedAircraft.trim());
        intent.putExtra("SelectedMinPrice", priceRangeBar.getSelectedMinValue());
        intent.putExtra("SelectedMaxPrice", priceRangeBar.getSelectedMaxValue());
        intent.putExtra("SelectedMinMiles", milesRangeBar.getSelectedMinValue());
        intent.putExtra("SelectedMaxMiles", milesRangeBar.getSelectedMaxValue());
        intent.putExtra("SelectedMinDepartureTime", onewayDepartureTimeRangeBar.getSelectedMinValue().intValue());
        intent.putExtra("SelectedMaxDepartureTime", onewayDepartureTimeRangeBar.getSelectedMaxValue().intValue());
        intent.putExtra("SelectedMinDepartureReturnTime", returnDepartureTimeRangeBar.getSelectedMinValue().intValue());
        intent.putExtra("SelectedMaxDepartureReturnTime", returnDepartureTimeRangeBar.getSelectedMaxValue().intValue());
        intent.putExtra("SelectedMinArrivalTime", onwardArrivalTimeRangeBar.getSelectedMinValue().intValue());
        intent.putExtra("SelectedMaxArrivalTime", onwardArrivalTimeRangeBar.getSelectedMaxValue().intValue());
        intent.putExtra("SelectedMinArrivalReturnTime", returnArrivalTimeRangeBar.getSelectedMinValue().intValue());
        intent.putExtra("SelectedMaxArrivalReturnTime", returnArrivalTimeRangeBar.getSelectedMaxValue().intValue());
        intent.putExtra("SelectedMinLayoverTime", layoverTimeRangeBar.getSelectedMinValue());
        intent.putExtra("SelectedMaxLayoverTime", layoverTimeRangeBar.getSelectedMaxValue());
        // Both checkboxes are read directly, even when their row was hidden.
        intent.putExtra("CheckZeroMiles", ((AppCompatCheckBox) findViewById(R.id.chkbox_filter_miles)).isChecked());
        intent.putExtra("AgentCommission", ((AppCompatCheckBox) findViewById(R.id.chkbox_filter_agentcommission)).isChecked());
        // RESULT_OK tells the caller to apply these extras once this screen finishes.
        setResult(RESULT_OK, intent);
    }

    // Turns minutes since midnight into a 12-hour clock string, or "" if it cannot be parsed
    private String formatMinutes(int minutes) {
        SimpleDateFormat fmt;
        try {
            // Example: 75 gives "1:15", which is parsed with "H:m" and printed as "01:15" plus the
            // default locale's AM marker; 1439 gives 11:59 with the PM marker.
            int lHours = (minutes / 60);
            int lMinutes = (minutes % 60);
            String strTime = lHours + ":" + lMinutes;

            // Parsing into a Date lets SimpleDateFormat do the 24-to-12-hour conversion and zero
            // padding.
            Date d = new SimpleDateFormat("H:m").parse(strTime);
            fmt = new SimpleDateFormat("hh:mm a");
            strTime = fmt.format(d);
            return strTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the parse or format throws.
        return "";
    }
}
