/*
 * Builds a filter screen for one-way flight results and returns the user's choices to the caller
 * as an OK result. onCreate inflates the layout, then setupToolbar binds the toolbar, the app-wide
 * database, the preferences, the logo loader and the five range bars. readIntent then copies the
 * previous selections from the launching intent, and the setup and populate methods build each
 * section from the static OneWayResultActivity.filter, hiding sections it has no data for. The
 * Apply button collects the checked codes as comma-separated strings and the range-bar positions
 * into an intent, sets it as the result and closes the screen. The reset menu item puts every
 * section back to its full range with nothing checked.
 */
package com.elvirel.Activity.Filter.Flights;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Flights.AirlinesTabActivity;
import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Decorations.LogoLoader;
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
 * Filter screen for one-way flight results. It builds its controls from
 * OneWayResultActivity.filter, pre-selects whatever the launching intent passed in, and
 * returns the chosen filters as an OK result when Apply is tapped.
 */
public class FilterResultOneWayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used only by checkAirlines, which opens it, runs one query inside a transaction and closes
     * it again.
     */
    private DatabaseHelper database;
    /**
     * Supplies the currency symbol that is put in front of both price labels, both at setup and
     * while the thumbs are dragged.
     */
    private AppPreferences currencySettings;
    /**
     * Loads each airline's logo into its row, keyed by the airline code.
     */
    private LogoLoader imageLoader;

    //Range Bar
    private RangeSeekBar priceRangeBar;
    /**
     * All five bars are read back in applyFilters. The departure and arrival bars hold Long
     * minutes since midnight (0 to 1439). The layover bar holds minutes converted from the
     * filter's whole-hour bounds.
     */
    private RangeSeekBar milesRangeBar;
    private RangeSeekBar departureTimeRangeBar;
    private RangeSeekBar arrivalTimeRangeBar;
    private RangeSeekBar layoverRangeBar;

    //Selected Filter From Previous
    private String selectedNonStops="", selectedFFAlliances="", selectedAirlines="", selectedAircraft="";
    /**
     * -1 means no earlier choice. Each setup method treats -1, or a value equal to the range
     * bound, as the full range and leaves the thumbs at their defaults. Each reset method writes
     * -1 back.
     */
    private int selectedMinPrice=-1, selectedMaxPrice=-1, selectedMinMiles=-1, selectedMaxMiles=-1;
    private int selectedMinDepartureTime=-1, selectedMaxDepartureTime=-1, selectedMinArrivalTime=-1, selectedMaxArrivalTime=-1;
    private int selectedMinLayoverTime=-1, selectedMaxLayoverTime=-1;
    /**
     * checkZeroMiles drives the zero-miles checkbox. agentCommission drives the commission
     * checkbox, whose row is shown only when agentLogin is true. resetAgentCommission restores
     * agentCommission to true.
     */
    private boolean checkZeroMiles=false, agentCommission=true, agentLogin=false;

    /**
     * Convert minutes since midnight into hh:mm a format
     */
    private String formatMinutes(int minutes){
        // Stays empty when parsing or formatting throws, because the catch only logs, so a caller
        // then shows a blank label.
        String timeText="";
        try {
            // Splits the minutes into hour and minute and joins them as "H:m" text. For example,
            // 75 gives "1:15", which is parsed and printed as 01:15 with the morning marker. 0
            // prints as 12:00 in the morning and 1439 as 11:59 in the evening. Both
            // SimpleDateFormat instances use the default locale, so the marker text follows it.
            int hours = minutes/60;
            int min = minutes%60;
            String format = hours+":"+min;
            SimpleDateFormat sdf24Hour=new SimpleDateFormat("H:m");
            Date d = sdf24Hour.parse(format);
            SimpleDateFormat sdf12Hour=new SimpleDateFormat("hh:mm a");
            timeText = sdf12Hour.format(d);
        }catch (Exception e){e.printStackTrace();}
        return timeText;
    }

    /**
     * Initialize and sets up the toolbar
     */
    private void setupToolbar(){
        try {
            // Must run before readIntent, because every setup and populate method uses the range
            // bars, preferences and logo loader bound here. Any exception in this block is only
            // logged, so a failure leaves the later fields null.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected, which
            // routes it to onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Filter Result");

            //Initialize Variables
            ElvirelApplication application = (ElvirelApplication) getApplication();
            database = application.getDatabase();
            currencySettings = application.getPreferences();
            imageLoader = new LogoLoader(FilterResultOneWayActivity.this);
            priceRangeBar = (RangeSeekBar) findViewById(R.id.rangebar_filter_price);
            milesRangeBar = (RangeSeekBar) findViewById(R.id.rangebar_filter_miles);
            departureTimeRangeBar = (RangeSeekBar) findViewById(R.id.rangebar_filter_onewaydeparturetime);
            arrivalTimeRangeBar = (RangeSeekBar) findViewById(R.id.rangebar_filter_onwardarrivaltime);
            layoverRangeBar = (RangeSeekBar) findViewById(R.id.rangebar_filter_layovertimetime);
            // The activity itself is the Apply button's listener, so its onClick override handles
            // only this button.
            findViewById(R.id.btn_filter_apply).setOnClickListener(FilterResultOneWayActivity.this);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Loop through airlines list and select the airlines of selected FF Alliance
     */
    private void checkAirlines(String allianceCode, boolean isChecked){
        // Opens the database for the transaction below. closeDatabase sits after the finally
        // block, so it is still reached when the query or the row loop throws, since the catch
        // swallows the exception.
        database.openDatabase(true);
        try {
            database.beginTransaction();
            // Returns each airline id once (GROUP BY) for every program code whose alliance equals
            // allianceCode, joining the program-code table to the program-airlines table and
            // ordering by airline name.
            Cursor cursor = database.queryCursor("SELECT pa.AirplaneID, pa.AirplaneName FROM ProgramCodeList_tbl pc INNER JOIN ProgramAirlines_tbl pa on pa.ProgramCode = " +
                            "pc.ProgramCode WHERE pc.AllianceCode=? GROUP BY pa.AirplaneID ORDER BY pa.AirplaneName",
                    new String[]{allianceCode});
            // A null cursor skips the row loop, and the transaction is still marked successful
            // below.
            if (cursor!=null){
                cursor.moveToFirst();
                do {
                    String airlineCode = cursor.getString(cursor.getColumnIndex("AirplaneID"));
                    // For each airline id, scans the rows built by populateAirlines and matches on
                    // the checkbox tag, which holds the airline code. An id with no row on screen
                    // changes nothing.
                    LinearLayout airlinesLayout = (LinearLayout) findViewById(R.id.li_filter_airlines);
                    for (int i = 0; i < airlinesLayout.getChildCount(); i++) {
                        AppCompatCheckBox airlinesCheckbox = (AppCompatCheckBox) ((LinearLayout) airlinesLayout.getChildAt(i)).findViewById(R.id.chkbox_filter_airlines);
                        if (airlinesCheckbox.getTag().toString().equals(airlineCode)) {
                            // isChecked is the alliance checkbox state before the click toggles
                            // it. An alliance that was checked (true) is being unchecked, so its
                            // airlines are cleared. One that was unchecked is being checked, so
                            // its airlines are ticked.
                            if (isChecked){airlinesCheckbox.setChecked(false);}
                            else {airlinesCheckbox.setChecked(true);}
                            // Each airline code has one row, so the scan stops at the first match.
                            break;
                        }
                    }
                }while(cursor.moveToNext());
                cursor.close();
            }
            database.setTransactionSuccessful();
        }catch (Exception e){e.printStackTrace();}
        finally {database.endTransaction();}
        database.closeDatabase();
    }

    /**
     * Read Intent
     */
    private void readIntent() {
        try {
            // The extra keys here must match the ones applyFilters writes, including the spelling
            // "SelectedFFAllinace", so that a returned result fed into a new launch restores the
            // same selections.
            Intent intent = getIntent();
            if (intent != null) {
                selectedNonStops = intent.getStringExtra("SelectedNonStops");
                selectedFFAlliances = intent.getStringExtra("SelectedFFAllinace");
                selectedAirlines = intent.getStringExtra("SelectedAirlines");
                selectedAircraft = intent.getStringExtra("SelectedAircraft");
                // Missing int extras read as 0 and missing boolean extras as false, replacing the
                // field initializers.
                selectedMinPrice = intent.getIntExtra("SelectedMinPrice", 0);
                selectedMaxPrice = intent.getIntExtra("SelectedMaxPrice", 0);
                selectedMinMiles = intent.getIntExtra("SelectedMinMiles", 0);
                selectedMaxMiles = intent.getIntExtra("SelectedMaxMiles", 0);
                selectedMinDepartureTime = intent.getIntExtra("SelectedMinDepartureTime", 0);
                selectedMaxDepartureTime = intent.getIntExtra("SelectedMaxDepartureTime", 0);
                selectedMinArrivalTime = intent.getIntExtra("SelectedMinArrivalTime", 0);
                selectedMaxArrivalTime = intent.getIntExtra("SelectedMaxArrivalTime", 0);
                selectedMinLayoverTime = intent.getIntExtra("SelectedMinLayoverTime", 0);
                selectedMaxLayoverTime = intent.getIntExtra("SelectedMaxLayoverTime", 0);
                checkZeroMiles = intent.getBooleanExtra("CheckZeroMiles", false);
                agentCommission = intent.getBooleanExtra("AgentCommission", false);
                agentLogin = intent.getBooleanExtra("AgentLogin", false);
                // These calls run only after all the selected values above are set, because each
                // section reads those fields to decide which boxes to tick or where to put the
                // thumbs. They share the single try block, so an exception in one section skips
                // every section after it.
                showAgentCommission();
                populateStops();
                setupPriceFilter();
                setupMilesFilter();
                populateFFAlliances();
                populateAirlines();
                setupDepartureTimeFilter();
                setupArrivalTimeFilter();
                setupLayoverFilter();
                populateAircraftTypes();
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Show Agent Commission if agent is login
     */
    private void showAgentCommission(){
        // When agentLogin is false, the row keeps its layout visibility. Its checkbox is still
        // read by applyFilters.
        if (agentLogin){
            findViewById(R.id.li_filter_agentcommission).setVisibility(View.VISIBLE);
            AppCompatCheckBox commissionCheckbox = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_agentcommission);
            commissionCheckbox.setChecked(agentCommission);
        }
    }

    /**
     * Reset Agent Commission
     */
    private void resetAgentCommission(){
        // The checkbox is updated even if its row is hidden, so applyFilters returns true for the
        // commission after a reset.
        agentCommission = true;
        AppCompatCheckBox commissionCheckbox = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_agentcommission);
        commissionCheckbox.setChecked(agentCommission);
    }

    /**
     * Populates the available number of stops
     */
    private void populateStops(){
        FlowLayout stopsFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_filter_stops);
        // Clearing first lets resetAllFilters call this again without adding a second set of
        // boxes.
        stopsFlowLayout.removeAllViews();
        FlowLayout.LayoutParams stopsLayout = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Creates one box for each stop count from 0 up to getMaxStops() minus one; for example, 3
        // gives boxes labelled 0, 1 and 2. A box's position equals its label, and applyFilters
        // relies on that when it writes the index.
        for (int i = 0; i < OneWayResultActivity.filter.getMaxStops(); i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) View.inflate(FilterResultOneWayActivity.this,
                    R.layout.list_item_filter_stops, null);
            checkBox.setText(String.valueOf(i));
            // Membership is a String.contains test on the comma-separated text passed in. For
            // example, "0, 2," ticks boxes 0 and 2.
            if (selectedNonStops.contains(String.valueOf(i))) {checkBox.setChecked(true);}
            stopsFlowLayout.addView(checkBox, stopsLayout);
        }
    }

    /**
     * Setup fare range bar
     */
    private void setupPriceFilter(){
        // Without price data, the whole price section is hidden and the bar keeps its own range.
        // applyFilters still reads its values.
        if (OneWayResultActivity.filter.getPrice()!=null) {
            String minPriceText = "";
            String maxPriceText = "";
            final TextView priceMinTextview = (TextView) findViewById(R.id.txt_filter_pricemin);
            final TextView priceMaxTextview = (TextView) findViewById(R.id.txt_filter_pricemax);
            int minPrice = OneWayResultActivity.filter.getPrice().getMin();
            int maxPrice = OneWayResultActivity.filter.getPrice().getMax();
            this.priceRangeBar.setRangeValues(minPrice, maxPrice);
            // Example: with bounds 100 and 900, a selection of -1/-1 or 100/900 shows the bounds
            // as labels and leaves the thumbs alone. A selection of 200/900 moves the thumbs and
            // labels to the selection instead.
            if ((selectedMinPrice==-1 || selectedMinPrice==minPrice) &&
                    (selectedMaxPrice==-1 || selectedMaxPrice==maxPrice)) {
                minPriceText = CommonUtils.formatAmount(String.valueOf(minPrice));
                maxPriceText = CommonUtils.formatAmount(String.valueOf(maxPrice));
            }else{
                priceRangeBar.setSelectedMinValue(selectedMinPrice);
                priceRangeBar.setSelectedMaxValue(selectedMaxPrice);
                minPriceText = CommonUtils.formatAmount(String.valueOf(selectedMinPrice));
                maxPriceText = CommonUtils.formatAmount(String.valueOf(selectedMaxPrice));
            }
            // Each label is the user's currency symbol followed by the amount from
            // CommonUtils.formatAmount, the same format the listener below uses while dragging.
            priceMinTextview.setText(currencySettings.getUserCurrencySymbol()+minPriceText);
            priceMaxTextview.setText(currencySettings.getUserCurrencySymbol()+maxPriceText);
            // This untyped listener receives the values as Object, so String.valueOf turns
            // whatever number type the bar holds into text for formatAmount.
            this.priceRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                    priceMinTextview.setText(currencySettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(minValue)));
                    priceMaxTextview.setText(currencySettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(maxValue)));
                }
            });
        }else{
            findViewById(R.id.rl_filter_price).setVisibility(View.GONE);
        }
    }

    /**
     * Reset Price Filter
     */
    private void resetPriceFilter(){
        if (OneWayResultActivity.filter.getPrice()!=null) {
            // resetSelectedValues returns the thumbs to the full range. The -1 values then make a
            // later setup call treat the section as unselected.
            priceRangeBar.resetSelectedValues();
            selectedMinPrice=-1;
            selectedMaxPrice=-1;
            final TextView priceMinTextview = (TextView) findViewById(R.id.txt_filter_pricemin);
            final TextView priceMaxTextview = (TextView) findViewById(R.id.txt_filter_pricemax);
            int minPrice = OneWayResultActivity.filter.getPrice().getMin();
            int maxPrice = OneWayResultActivity.filter.getPrice().getMax();
            // The labels show the filter's bounds directly rather than reading the bar back.
            priceMinTextview.setText(currencySettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(minPrice)));
            priceMaxTextview.setText(currencySettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(maxPrice)));
        }
    }

    /**
     * Setup Miles Range Bar
     */
    private void setupMilesFilter(){
        // Follows the same steps as the price section but without a currency symbol. It also
        // restores the zero-miles checkbox from checkZeroMiles. Without miles data, the section is
        // hidden.
        if (OneWayResultActivity.filter.getMiles()!=null) {
            String minMilesText = "";
            String maxMilesText = "";
            final TextView milesMinTextview = (TextView) findViewById(R.id.txt_filter_milesmin);
            final TextView milesMaxTextview = (TextView) findViewById(R.id.txt_filter_milesmax);
            int minMiles = OneWayResultActivity.filter.getMiles().getMin();
            int maxMiles = OneWayResultActivity.filter.getMiles().getMax();
            this.milesRangeBar.setRangeValues(minMiles, maxMiles);
            if ((selectedMinMiles==-1 || selectedMinMiles==minMiles) &&
                    (selectedMaxMiles==-1 || selectedMaxMiles==maxMiles)) {
                minMilesText = CommonUtils.formatAmount(String.valueOf(minMiles));
                maxMilesText = CommonUtils.formatAmount(String.valueOf(maxMiles));
            }else{
                milesRangeBar.setSelectedMinValue(selectedMinMiles);
                milesRangeBar.setSelectedMaxValue(selectedMaxMiles);
                minMilesText = CommonUtils.formatAmount(String.valueOf(selectedMinMiles));
                maxMilesText = CommonUtils.formatAmount(String.valueOf(selectedMaxMiles));
            }
            milesMinTextview.setText(minMilesText);
            milesMaxTextview.setText(maxMilesText);
            AppCompatCheckBox flightsWithMilesCheckbox = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_miles);
            flightsWithMilesCheckbox.setChecked(checkZeroMiles);
            this.milesRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                    milesMinTextview.setText(CommonUtils.formatAmount(String.valueOf(minValue)));
                    milesMaxTextview.setText(CommonUtils.formatAmount(String.valueOf(maxValue)));
                }
            });
        }else{
            findViewById(R.id.rl_filter_miles).setVisibility(View.GONE);
        }
    }

    /**
     * Reset Miles Filter
     */
    private void resetMilesFilter(){
        if (OneWayResultActivity.filter.getMiles()!=null) {
            // Also clears checkZeroMiles and unticks its box, so applyFilters sends false for it
            // after a reset.
            milesRangeBar.resetSelectedValues();
            selectedMinMiles=-1;
            selectedMaxMiles=-1;
            checkZeroMiles=false;
            final TextView milesMinTextview = (TextView) findViewById(R.id.txt_filter_milesmin);
            final TextView milesMaxTextview = (TextView) findViewById(R.id.txt_filter_milesmax);
            final AppCompatCheckBox flightsWithMilesCheckbox = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_miles);
            int minMiles = OneWayResultActivity.filter.getMiles().getMin();
            int maxMiles = OneWayResultActivity.filter.getMiles().getMax();
            milesMinTextview.setText(CommonUtils.formatAmount(String.valueOf(minMiles)));
            milesMaxTextview.setText(CommonUtils.formatAmount(String.valueOf(maxMiles)));
            flightsWithMilesCheckbox.setChecked(false);
        }
    }

    /**
     * Populate all the available FF Alliance
     */
    private void populateFFAlliances(){
        LinearLayout alliancesLayout = (LinearLayout) findViewById(R.id.li_filter_ffalliance);
        alliancesLayout.removeAllViews();
        // getFFAlliance is used as a map of alliance code to display name. An empty map hides the
        // whole alliance section.
        if (OneWayResultActivity.filter.getFFAlliance().size()>0) {
            // Wrapping the map in a JSONObject gives an iterator over its keys. Each key becomes
            // one row whose checkbox text is the mapped name.
            JSONObject jsonObject = new JSONObject(OneWayResultActivity.filter.getFFAlliance());
            Iterator<String> jsonKeys = jsonObject.keys();
            while (jsonKeys.hasNext()) {
                try{
                    RelativeLayout allianceLayout = (RelativeLayout) View.inflate(FilterResultOneWayActivity.this,
                            R.layout.list_item_filter_type, null);
                    final ImageView logoImageview = (ImageView) allianceLayout.findViewById(R.id.img_filter_chain);
                    final AppCompatCheckBox allianceCheckbox = (AppCompatCheckBox) allianceLayout.findViewById(R.id.chkbox_filter_type);
                    String code = jsonKeys.next();
                    // The code is stored as the tag on both the logo and the checkbox. The logo's
                    // tag selects the tab to open. The checkbox's tag is what checkAirlines and
                    // applyFilters read.
                    logoImageview.setTag(code);
                    allianceCheckbox.setTag(code);
                    allianceCheckbox.setText(jsonObject.getString(code));
                    // Uses the same substring test on the passed-in comma-separated text as the
                    // stop boxes.
                    if (selectedFFAlliances.contains(code)) {allianceCheckbox.setChecked(true);}
                    alliancesLayout.addView(allianceLayout);
                    //setup touch controllers
                    allianceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener sits on the whole row, so the handler looks up the
                            // checkbox inside the clicked view.
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.chkbox_filter_type);
                            //Select the airlines of selected FF Alliance
                            checkAirlines(checkBox.getTag().toString(), checkBox.isChecked());
                            // Toggled only after checkAirlines, so that call sees the state from
                            // before the click and can apply the opposite state to the alliance's
                            // airlines.
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                    logoImageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the airlines screen on the tab named by this alliance code.
                            // The filter screen stays underneath, so its current selections are
                            // kept.
                            Intent intent = new Intent(FilterResultOneWayActivity.this, AirlinesTabActivity.class);
                            intent.putExtra("SelectedTab", v.getTag().toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        }
                    });
                }catch (Exception e){e.printStackTrace();}
            }
        }else {
            findViewById(R.id.li_filter_alliance).setVisibility(View.GONE);
        }
    }

    /**
     * Populates the Airlines
     */
    private void populateAirlines(){
        LinearLayout airlineLayout = (LinearLayout) findViewById(R.id.li_filter_airlines);
        airlineLayout.removeAllViews();
        // getAirlines is used as a map of airline code to name. An empty map hides the airline
        // section.
        if (OneWayResultActivity.filter.getAirlines().size()>0) {
            JSONObject jsonObject = new JSONObject(OneWayResultActivity.filter.getAirlines());
            Iterator<String> jsonKeys = jsonObject.keys();
            while (jsonKeys.hasNext()) {
                try {
                    LinearLayout airlinLayout = (LinearLayout) View.inflate(FilterResultOneWayActivity.this,
                            R.layout.list_item_filter_airlines, null);
                    ImageView logoImageview = (ImageView) airlinLayout.findViewById(R.id.img_filter_airlines);
                    TextView airlineNameTextview = (TextView) airlinLayout.findViewById(R.id.txt_filter_airlinesname);
                    AppCompatCheckBox airlineCheckbox = (AppCompatCheckBox) airlinLayout.findViewById(R.id.chkbox_filter_airlines);
                    String code = jsonKeys.next();
                    String name = jsonObject.getString(code);
                    // A name that reads as the text "null" leaves the label at its layout default.
                    // The code is still used for the tag and the logo.
                    if (!name.equals("null")) {airlineNameTextview.setText(name);}
                    airlineLayout.addView(airlinLayout);
                    // The tag holds the airline code. checkAirlines matches on it when an alliance
                    // is toggled, and applyFilters collects it.
                    airlineCheckbox.setTag(code);
                    if (selectedAirlines.contains(code)) {airlineCheckbox.setChecked(true);}
                    //Load Airlines Logo
                    imageLoader.loadLogo(logoImageview, code);
                    //setup touch controller
                    airlinLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere on the row flips its checkbox. Unlike an alliance
                            // row, this has no effect on other rows.
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.chkbox_filter_airlines);
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                } catch (Exception e) {e.printStackTrace();}
            }
        }else {
            findViewById(R.id.li_filter_airlineslayout).setVisibility(View.GONE);
        }
    }

    //Setup Onward Departure Time Filter Range Bar
    private void setupDepartureTimeFilter(){
        final TextView onewayDepartureTimeMinTextview = (TextView) findViewById(R.id.txt_filter_onewaydeparturetimemin);
        final TextView onewayDepartureTimeMaxTextview = (TextView) findViewById(R.id.txt_filter_onewaydeparturetimemax);
        // The bounds are minutes since midnight: 0 up to 23*60+59 = 1439.
        long startMins = TimeUnit.HOURS.toMinutes( 0 ) + 0;
        long stopMins =  TimeUnit.HOURS.toMinutes(23) + 59;
        this.departureTimeRangeBar.setRangeValues(startMins, stopMins);
        // The int selections are widened to long for the comparison. -1, or the exact pair 0 and
        // 1439, keeps the default labels and thumbs.
        if ((selectedMinDepartureTime==-1 || selectedMinDepartureTime==startMins) &&
                (selectedMaxDepartureTime==-1 || selectedMaxDepartureTime==stopMins)){
            onewayDepartureTimeMinTextview.setText("12:00 am");
            onewayDepartureTimeMaxTextview.setText("11:59 pm");
        }else{
            departureTimeRangeBar.setSelectedMinValue(selectedMinDepartureTime);
            departureTimeRangeBar.setSelectedMaxValue(selectedMaxDepartureTime);
            // For example, a selection of 360 to 1080 shows 06:00 with the morning marker and
            // 06:00 with the evening marker.
            onewayDepartureTimeMinTextview.setText(formatMinutes(selectedMinDepartureTime));
            onewayDepartureTimeMaxTextview.setText(formatMinutes(selectedMaxDepartureTime));
        }
        // The typed listener gets Long values, which are narrowed with intValue because
        // formatMinutes takes an int.
        this.departureTimeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                onewayDepartureTimeMinTextview.setText(formatMinutes(minValue.intValue()));
                onewayDepartureTimeMaxTextview.setText(formatMinutes(maxValue.intValue()));
            }
        });
    }

    //Reset Onward Departure Time Bar Filter
    private void resetDepartureTimeFilter(){
        // Puts the thumbs back to 0 and 1439 and restores the fixed full-day labels that setup
        // uses for an unselected bar.
        departureTimeRangeBar.resetSelectedValues();
        selectedMinDepartureTime = -1;
        selectedMaxDepartureTime = -1;
        final TextView onewayDepartureTimeMinTextview = (TextView) findViewById(R.id.txt_filter_onewaydeparturetimemin);
        final TextView onewayDepartureTimeMaxTextview = (TextView) findViewById(R.id.txt_filter_onewaydeparturetimemax);
        onewayDepartureTimeMinTextview.setText("12:00 am");
        onewayDepartureTimeMaxTextview.setText("11:59 pm");
    }

    //Setup Onward Arrival Time Filter Range Bar
    private void setupArrivalTimeFilter(){
        final TextView onewayArrivalTimeMinTextview = (TextView) findViewById(R.id.txt_filter_onwardarrivaltimemin);
        final TextView onewayArrivalTimeMaxTextview = (TextView) findViewById(R.id.txt_filter_onwardarrivaltimemax);
        // Uses the same 0 to 1439 minute bounds as the departure bar. They are final so the
        // listener below can compare against them.
        final long startMins = TimeUnit.HOURS.toMinutes( 0 ) + 0;
        final long stopMins =  TimeUnit.HOURS.toMinutes(23) + 59;
        this.arrivalTimeRangeBar.setRangeValues(startMins, stopMins);
        if ((selectedMinArrivalTime==-1 || selectedMinArrivalTime==startMins) &&
                (selectedMaxArrivalTime==-1 || selectedMaxArrivalTime==stopMins)){
            // An unselected arrival bar shows "Any Time" on the minimum label instead of a start
            // time.
            onewayArrivalTimeMinTextview.setText("Any Time");
            onewayArrivalTimeMaxTextview.setText("11:59 pm");
        }else{
            arrivalTimeRangeBar.setSelectedMinValue(selectedMinArrivalTime);
            arrivalTimeRangeBar.setSelectedMaxValue(selectedMaxArrivalTime);
            // When both thumbs sit at the full range, the maximum label is hidden so that "Any
            // Time" stands alone. Any narrower selection shows both times.
            int showMaxTextview = View.VISIBLE;
            if (selectedMinArrivalTime==startMins && selectedMaxArrivalTime==stopMins){
                onewayArrivalTimeMinTextview.setText("Any Time");
                showMaxTextview = View.INVISIBLE;
            }else {
                onewayArrivalTimeMinTextview.setText(formatMinutes(selectedMinArrivalTime));
                onewayArrivalTimeMaxTextview.setText(formatMinutes(selectedMaxArrivalTime));
            }
            onewayArrivalTimeMaxTextview.setVisibility(showMaxTextview);
        }
        this.arrivalTimeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                // Comparing a Long with a long unboxes it, so this is a numeric test. For example,
                // thumbs at 0 and 1439 show "Any Time", while moving the maximum to 1200 shows
                // 12:00 in the morning and 08:00 in the evening.
                if (minValue==startMins && maxValue==stopMins){
                    onewayArrivalTimeMinTextview.setText("Any Time");
                    onewayArrivalTimeMaxTextview.setVisibility(View.INVISIBLE);
                }else {
                    onewayArrivalTimeMinTextview.setText(formatMinutes(minValue.intValue()));
                    onewayArrivalTimeMaxTextview.setText(formatMinutes(maxValue.intValue()));
                    onewayArrivalTimeMaxTextview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //Reset Onward Arrival Time Bar Filter
    private void resetArrivalTimeFilter(){
        arrivalTimeRangeBar.resetSelectedValues();
        selectedMinArrivalTime = -1;
        selectedMaxArrivalTime = -1;
        TextView onewayArrivalTimeMinTextview = (TextView) findViewById(R.id.txt_filter_onwardarrivaltimemin);
        TextView onewayArrivalTimeMaxTextview = (TextView) findViewById(R.id.txt_filter_onwardarrivaltimemax);
        onewayArrivalTimeMinTextview.setText("Any Time");
        onewayArrivalTimeMaxTextview.setText("11:59 pm");
        // Hidden after a reset, matching what the listener shows for a full-range bar.
        onewayArrivalTimeMaxTextview.setVisibility(View.INVISIBLE);
    }

    //Setup Layover Time Range Bar
    private void setupLayoverFilter(){
        // Without layover data, the bar is not configured and the section keeps its layout state.
        // applyFilters still reads the bar.
        if (OneWayResultActivity.filter.getLayoverTime()!=null) {
            final TextView layoverTimeMinTextview = (TextView) findViewById(R.id.txt_filter_layovertimemin);
            final TextView layoverTimeMaxTextview = (TextView) findViewById(R.id.txt_filter_layovertimemax);
            // The filter bounds are text holding whole hours. parseInt throws on non-numeric text,
            // and readIntent's catch logs it, which skips the sections set up after this one.
            int minLayoverTime = Integer.parseInt(OneWayResultActivity.filter.getLayoverTime().getMin());
            int maxLayoverTime = Integer.parseInt(OneWayResultActivity.filter.getLayoverTime().getMax());
            // The bar works in minutes; for example, bounds "1" and "12" give a range of 60 to
            // 720. Selections passed in through the intent are in minutes as well.
            int minLayoverMins = minLayoverTime * 60;
            int maxLayoverMins = maxLayoverTime * 60;
            layoverRangeBar.setRangeValues(minLayoverMins, maxLayoverMins);
            if ((selectedMinLayoverTime==-1 || selectedMinLayoverTime==minLayoverMins) &&
                    (selectedMaxLayoverTime ==-1 || selectedMaxLayoverTime ==maxLayoverMins)){
                layoverTimeMinTextview.setText(minLayoverTime+"Hrs");
                layoverTimeMaxTextview.setText(maxLayoverTime+"Hrs");
            }else{
                layoverRangeBar.setSelectedMinValue(selectedMinLayoverTime);
                layoverRangeBar.setSelectedMaxValue(selectedMaxLayoverTime);
                // The labels convert back to hours with integer division, so a selection of 150
                // minutes shows "2Hrs".
                minLayoverTime = selectedMinLayoverTime/60;
                maxLayoverTime = selectedMaxLayoverTime/60;
                layoverTimeMinTextview.setText(minLayoverTime+"Hrs");
                layoverTimeMaxTextview.setText(maxLayoverTime+"Hrs");
            }
            layoverRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    // Dragging truncates the same way, so 719 minutes shows "11Hrs" and 720 shows
                    // "12Hrs".
                    Integer time = minValue/60;
                    Integer maxtime = maxValue/60;
                    layoverTimeMinTextview.setText(time+"Hrs");
                    layoverTimeMaxTextview.setText(maxtime+"Hrs");
                }
            });
        }
    }

    //Reset Layover Time Bar Filter
    private void resetLayoverFilter(){
        if (OneWayResultActivity.filter.getLayoverTime()!=null) {
            // Returns the thumbs to the full minute range and shows the filter's hour bounds
            // again, parsed from text as in setup.
            layoverRangeBar.resetSelectedValues();
            selectedMinLayoverTime=-1;
            selectedMaxLayoverTime=-1;
            final TextView layoverTimeMinTextview = (TextView) findViewById(R.id.txt_filter_layovertimemin);
            final TextView layoverTimeMaxTextview = (TextView) findViewById(R.id.txt_filter_layovertimemax);
            int minLayoverTime = Integer.parseInt(OneWayResultActivity.filter.getLayoverTime().getMin());
            int maxLayoverTime = Integer.parseInt(OneWayResultActivity.filter.getLayoverTime().getMax());
            layoverTimeMinTextview.setText(minLayoverTime+"Hrs");
            layoverTimeMaxTextview.setText(maxLayoverTime+"Hrs");
        }
    }

    //Populates the Aircraft list
    private void populateAircraftTypes(){
        LinearLayout aircraftTypeLayout = (LinearLayout) findViewById(R.id.li_filter_aircrafttype);
        aircraftTypeLayout.removeAllViews();
        // getAircraftType is used as a map of aircraft code to name. An empty map hides the
        // aircraft section.
        if (OneWayResultActivity.filter.getAircraftType().size()>0) {
            JSONObject jsonObject = new JSONObject(OneWayResultActivity.filter.getAircraftType());
            Iterator<String> jsonKeys = jsonObject.keys();
            while (jsonKeys.hasNext()) {
                try {
                    RelativeLayout items = (RelativeLayout) View.inflate(FilterResultOneWayActivity.this,
                            R.layout.list_item_filter_type, null);
                    ImageView logoImageview = (ImageView) items.findViewById(R.id.img_filter_chain);
                    // The row layout is shared with the alliance rows, and its logo slot is hidden
                    // here because aircraft have no logo.
                    logoImageview.setVisibility(View.GONE);
                    AppCompatCheckBox chkBox = (AppCompatCheckBox) items.findViewById(R.id.chkbox_filter_type);
                    String code = jsonKeys.next();
                    chkBox.setText(jsonObject.getString(code));
                    chkBox.setTag(code);
                    // An exact match against each of the previous comma-separated codes.
                    if (CommonUtils.isListed(selectedAircraft, code)) {chkBox.setChecked(true);}
                    // The row is added after its tag and checked state are set. applyFilters later
                    // finds the checkbox through this row.
                    aircraftTypeLayout.addView(items);
                    //Setup Touch Controller
                    items.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the row flips the checkbox, as in the airline rows.
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.chkbox_filter_type);
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                } catch (Exception e) {e.printStackTrace();}
            }
        }else{
            findViewById(R.id.li_filter_aircrafttypelayout).setVisibility(View.GONE);
        }
    }

    //Reset All Filters
    private void resetAllFilters(){
        //Reset the variables
        selectedNonStops="";
        // The selection strings are cleared before the populate calls below, because those calls
        // read them to decide which boxes start ticked.
        selectedFFAlliances="";
        selectedAirlines="";
        selectedAircraft="";

        // Resets the commission box to true even when its row is hidden for users who are not
        // agents.
        resetAgentCommission();
        //Populate All the field
        populateStops();
        // Range sections use their reset methods, which return the thumbs and labels to the full
        // range. List sections are rebuilt by their populate methods with nothing ticked.
        resetPriceFilter();
        resetMilesFilter();
        populateFFAlliances();
        populateAirlines();
        resetDepartureTimeFilter();
        resetArrivalTimeFilter();
        resetLayoverFilter();
        populateAircraftTypes();
    }

    /**
     * Collects the selected filters and sets them as the result
     */
    private void applyFilters(){
        //Non-Stops
        selectedNonStops="";
        // Stop boxes are collected by position, and i is written instead of the label; they match
        // because populateStops labels box i with i. For example, boxes 0 and 2 ticked give "0, 2,
        // ".
        FlowLayout stopsFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_filter_stops);
        for (int i=0; i<stopsFlowLayout.getChildCount(); i++){
            AppCompatCheckBox checkBox = (AppCompatCheckBox) stopsFlowLayout.getChildAt(i);
            if (checkBox.isChecked()){selectedNonStops = selectedNonStops+i+", ";}
        }

        //FF Alliance
        selectedFFAlliances="";
        // Each child is a row built by populateFFAlliances, and its checkbox tag gives the
        // alliance code.
        LinearLayout alliancesLayout = (LinearLayout) findViewById(R.id.li_filter_ffalliance);
        for (int i = 0; i < alliancesLayout.getChildCount(); i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox)
                    ((RelativeLayout) alliancesLayout.getChildAt(i)).findViewById(R.id.chkbox_filter_type);
            if (checkBox.isChecked()){selectedFFAlliances=selectedFFAlliances+checkBox.getTag().toString()+", ";}
        }

        //Airlines
        selectedAirlines="";
        // Airline rows are LinearLayouts whose checkbox tags hold the airline codes written by
        // populateAirlines.
        LinearLayout airlinesLayout = (LinearLayout) findViewById(R.id.li_filter_airlines);
        for (int i = 0; i < airlinesLayout.getChildCount(); i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox)
                    ((LinearLayout) airlinesLayout.getChildAt(i)).findViewById(R.id.chkbox_filter_airlines);
            if (checkBox.isChecked()){selectedAirlines=selectedAirlines+checkBox.getTag().toString()+", ";}
        }

        //Aircraft Type
        selectedAircraft="";
        // Aircraft rows share the alliance row layout, so the same checkbox id is looked up.
        LinearLayout aircraftTypeLayout = (LinearLayout) findViewById(R.id.li_filter_aircrafttype);
        for (int i = 0; i < aircraftTypeLayout.getChildCount(); i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox)
                    ((RelativeLayout) aircraftTypeLayout.getChildAt(i)).findViewById(R.id.chkbox_filter_type);
            if (checkBox.isChecked()){selectedAircraft=selectedAircraft+checkBox.getTag().toString()+", ";}
        }

        //Set the data to intent
        Intent intent = new Intent();
        // trim removes only the final space and leaves the trailing comma, so "0, 2, " becomes "0,
        // 2,". The keys match the ones readIntent reads.
        intent.putExtra("SelectedNonStops", selectedNonStops.trim());
        intent.putExtra("SelectedFFAllinace", selectedFFAlliances.trim());
        intent.putExtra("SelectedAirlines", selectedAirlines.trim());
        intent.putExtra("SelectedAircraft", selectedAircraft.trim());
        // Price, miles and layover values go in as whatever number type the bars hold. An
        // untouched bar returns its full range, which the next launch treats as unselected.
        intent.putExtra("SelectedMinPrice", priceRangeBar.getSelectedMinValue());
        intent.putExtra("SelectedMaxPrice", priceRangeBar.getSelectedMaxValue());
        intent.putExtra("SelectedMinMiles", milesRangeBar.getSelectedMinValue());
        intent.putExtra("SelectedMaxMiles", milesRangeBar.getSelectedMaxValue());
        // The time bars hold Long values, which are narrowed to int so that readIntent's
        // getIntExtra reads them back.
        intent.putExtra("SelectedMinDepartureTime", departureTimeRangeBar.getSelectedMinValue().intValue());
        intent.putExtra("SelectedMaxDepartureTime", departureTimeRangeBar.getSelectedMaxValue().intValue());
        intent.putExtra("SelectedMinArrivalTime", arrivalTimeRangeBar.getSelectedMinValue().intValue());
        intent.putExtra("SelectedMaxArrivalTime", arrivalTimeRangeBar.getSelectedMaxValue().intValue());
        intent.putExtra("SelectedMinLayoverTime", layoverRangeBar.getSelectedMinValue());
        intent.putExtra("SelectedMaxLayoverTime", layoverRangeBar.getSelectedMaxValue());
        // The zero-miles and commission checkboxes are read even when their sections are hidden.
        AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_miles);
        intent.putExtra("CheckZeroMiles", checkBox.isChecked());
        AppCompatCheckBox commissionCheckbox = (AppCompatCheckBox) findViewById(R.id.chkbox_filter_agentcommission);
        intent.putExtra("AgentCommission", commissionCheckbox.isChecked());
        // Only this method sets a result. Leaving with back or the up arrow finishes without one,
        // so the caller gets Activity.RESULT_CANCELED.
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity. The transition override then replaces the
        // closing animation, followed by an explicit finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupToolbar must run before readIntent, because the sections built there use the views
        // and helpers that setupToolbar binds.
        setContentView(R.layout.activity_flights_filter);
        setupToolbar();
        readIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu that holds the reset item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases also fall through to the superclass, and its return value is passed
        // on.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else if (item.getItemId() == R.id.action_reset) {
            // Reset changes only what is on screen. Nothing goes back to the caller until Apply is
            // tapped.
            resetAllFilters();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The result is set before onBackPressed finishes the activity, so the caller receives the
        // chosen filters.
        applyFilters();
        onBackPressed();
    }
}
