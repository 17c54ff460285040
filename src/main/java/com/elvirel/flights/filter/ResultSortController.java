/*
 * Handles the stop-filter tabs, sort tabs and loading bar of a flight results screen hosted in an
 * Activity. The tab handlers toggle the selected state of the tab views and write filter fields on
 * the static RoundTripInternationalResultActivity.filters object. They then pass a command string
 * such as "PriceUP" to that activity's adapter Filter, which does the actual filtering and
 * ordering. startProgress runs a background thread that creeps the bar towards 90 while results
 * load. finishProgress stops that thread, jumps the bar to 100 and hides it after 600 ms. Every
 * view lookup casts the context to Activity, so the context must be one.
 */
package com.elvirel.flights.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ResultSortController {
    private Context context;
    private ProgressBar progressBar;

    public String stopsFilterText = "";
    public String airlineFilterText = "";
    public String timeFilterText = "";
    public String priceFilterText = "";
    public String durationFilterText = "";

    public int departureUpSortState = -1;
    public int departureDownSortState = -1;
    public int arrivalUpSortState = -1;
    public int arrivalDownSortState = -1;
    public int durationSortState = -1;
    public int durationDownSortState = -1;
    public int priceSortState = -1;
    public int priceDownSortState = -1;
    public int milesSortState = -1;
    public int milesDownSortState = -1;

    public int stopsFilterState = -1;
    public int airlineFilterState = -1;
    public int timeFilterState = -1;
    public int durationFilterState = -1;

    public boolean nonStopOnly = false;
    public boolean allFlightsShown = true;

    /**
     * Written by the worker thread and by finishProgress, and read by runnables on the UI thread,
     * hence volatile.
     */
    private volatile int progressValue = 0;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread. The controller must
     * therefore be built on the UI thread for the posted bar updates to run there.
     */
    private Handler progressHandler = new Handler();
    private volatile boolean progressRunning = true;

    /**
     * Sets the price sort tab's icon from the user's currency stored in preferences.
     */
    public ResultSortController(Context context, AppPreferences dataSource){
        this.context = context;
        ImageView currencyImageView = (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_price);
        int currencyImage = CommonUtils.getCurrencyDrawable(context, dataSource.getUserCurrency());
        currencyImageView.setImageResource(currencyImage);
    }

    public void selectAllFlightsTab(){
        ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(true);
    }

    /**
     * Returns false when the clicked tab is already selected or the position is unknown. Otherwise
     * it returns true after updating the shared filters and requesting a refilter. Position 0
     * copies the airline text into the stops text and clears nonStopOnly. Position 1 sets the
     * stops text to "0," and empties the airline text. Position 2 copies the airline text like
     * position 0 but sets nonStopOnly to true.
     */
    public boolean onStopsTabClicked(int position, View btn){
        if(btn.isSelected()){return false;}
        if(position == 0){
            RoundTripInternationalResultActivity.filters.stopsFilterText = RoundTripInternationalResultActivity.filters.airlineFilterText;
            RoundTripInternationalResultActivity.filters.nonStopOnly = false;
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(true);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop).setSelected(false);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles).setSelected(false);
        }
        else if(position == 1){
            RoundTripInternationalResultActivity.filters.stopsFilterText = "0,";
            RoundTripInternationalResultActivity.filters.airlineFilterText = "";
            RoundTripInternationalResultActivity.filters.nonStopOnly = false;
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop).setSelected(true);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(false);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles).setSelected(false);
        }
        else if(position == 2){
            RoundTripInternationalResultActivity.filters.stopsFilterText = RoundTripInternationalResultActivity.filters.airlineFilterText;
            RoundTripInternationalResultActivity.filters.nonStopOnly = true;
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles).setSelected(true);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(false);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop).setSelected(false);
        }
        else{return false;}
        // Filter.filter runs asynchronously, so the list updates after this method returns.
        RoundTripInternationalResultActivity.adapter.getFilter().filter("FlightsFilter");
        return true;
    }

    /**
     * Initial state of the sort bar: the price tab is selected and its indicator shown but not
     * selected. The first click on price therefore sends "PriceUP".
     */
    public void selectPriceSortTab(){
        ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(true);
        ((Activity)context).findViewById(R.id.img_onewaysort_price_filter).setVisibility(View.VISIBLE);
    }

    /**
     * Each position owns a tab and an indicator arrow. When the tab is not yet selected, it is
     * selected, the other tabs are cleared, only its own indicator is shown, and that indicator is
     * reset to unselected. After that, the indicator's selected state alternates the command.
     * Three clicks on duration send DurationUP, then DurationDOWN, then DurationUP. Positions
     * outside 0 to 4 do nothing.
     */
    public void onSortTabClicked(int position, View btn){
        ImageView departureUpFilter = (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_departureup_filter);
        ImageView departureDownFilter = (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_departuredown_filter);
        ImageView durationFilter = (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_duration_filter);
        ImageView priceFilter = (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_price_filter);
        ImageView milesFilter = (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_miles_filter);

        Filter filter;
        if(position == 0){
            if(!btn.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(false);

                departureUpFilter.setSelected(false);
                departureUpFilter.setVisibility(View.VISIBLE);
                departureDownFilter.setVisibility(View.GONE);
                durationFilter.setVisibility(View.GONE);
                priceFilter.setVisibility(View.GONE);
                milesFilter.setVisibility(View.GONE);
            }
            // The reset above means a freshly chosen tab always lands in the else branch and sorts
            // ascending first.
            if(departureUpFilter.isSelected()) {
                departureUpFilter.setSelected(false);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("DepartureDOWN");

            }
            else{
                departureUpFilter.setSelected(true);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("DepartureUP");
            }
        }
        else if(position == 1){
            // Position 1 uses the departuredown tab and indicator but sends the Arrival commands.
            if(!btn.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(false);

                departureDownFilter.setSelected(false);
                departureDownFilter.setVisibility(View.VISIBLE);
                departureUpFilter.setVisibility(View.GONE);
                durationFilter.setVisibility(View.GONE);
                priceFilter.setVisibility(View.GONE);
                milesFilter.setVisibility(View.GONE);
            }
            if(departureDownFilter.isSelected()) {
                departureDownFilter.setSelected(false);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("ArrivalDOWN");
            }
            else{
                departureDownFilter.setSelected(true);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("ArrivalUP");
            }
        }
        else if(position == 2){
            if(!btn.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(false);

                durationFilter.setSelected(false);
                durationFilter.setVisibility(View.VISIBLE);
                departureDownFilter.setVisibility(View.GONE);
                departureUpFilter.setVisibility(View.GONE);
                priceFilter.setVisibility(View.GONE);
                milesFilter.setVisibility(View.GONE);
            }
            if(durationFilter.isSelected()) {
                durationFilter.setSelected(false);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("DurationDOWN");
            }
            else{
                durationFilter.setSelected(true);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("DurationUP");
            }
        }
        else if(position == 3){
            if(!btn.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(false);

                priceFilter.setSelected(false);
                priceFilter.setVisibility(View.VISIBLE);
                durationFilter.setVisibility(View.GONE);
                departureDownFilter.setVisibility(View.GONE);
                departureUpFilter.setVisibility(View.GONE);
                milesFilter.setVisibility(View.GONE);
            }
            if(priceFilter.isSelected()) {
                priceFilter.setSelected(false);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("PriceDOWN");
            }
            else{
                priceFilter.setSelected(true);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("PriceUP");
            }
        }
        else if(position == 4){
            if(!btn.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(false);

                milesFilter.setSelected(false);
                milesFilter.setVisibility(View.VISIBLE);
                departureUpFilter.setVisibility(View.GONE);
                durationFilter.setVisibility(View.GONE);
                departureDownFilter.setVisibility(View.GONE);
                priceFilter.setVisibility(View.GONE);
            }
            if(milesFilter.isSelected()) {
                milesFilter.setSelected(false);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("MilesDOWN");
            }
            else{
                milesFilter.setSelected(true);
                filter = RoundTripInternationalResultActivity.adapter.getFilter();
                filter.filter("MilesUP");
            }
        }
    }

    /**
     * Looks up the bar here, so finishProgress must not run before this. The worker adds 1 every
     * 200 ms up to 90, so reaching 90 takes about 18 seconds. Each step posts a UI update.
     */
    public void startProgress(){
        progressBar = (ProgressBar)((Activity)context).findViewById(R.id.progressBar_resultoneway);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressValue<90 && progressRunning) {
                    // Shares the lock with finishProgress. If finishing happens between the loop
                    // test and this point, the inner check sees the cleared flag and leaves the
                    // value at 100 instead of making it 101.
                    synchronized (ResultSortController.this) {
                        if (progressRunning) {
                            progressValue++;
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A post made after finishing reads the current value, which is then 100, so
                    // it cannot move the bar back. The visibility check looks only for INVISIBLE,
                    // so a bar already set to GONE stays hidden.
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(progressBar.getVisibility() == View.INVISIBLE){
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setProgress(progressValue);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sets the bar directly, so it must be called on the UI thread and after startProgress has
     * assigned progressBar. Setting the flag and the value under the lock keeps the worker from
     * incrementing past 100.
     */
    public void finishProgress(){
        synchronized (this) {
            progressRunning = false;
            progressValue = 100;
        }
        progressBar.setProgress(progressValue);
        // The Timer waits 600 ms so the full bar is visible briefly. The hide is posted to the UI
        // thread because TimerTask runs on the timer's own thread.
        final Timer timer = new Timer();
        timer.schedule(
                new TimerTask(){
                    @Override
                    public void run() {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // Stops the timer and its thread once the bar is hidden.
                                timer.cancel();
                            }
                        });
                    }
                }
                ,600);
    }

    /**
     * Inflates 15 empty result rows into the default list container, presumably to fill the list
     * while real results load. The container is looked up again on each pass, and rows are added
     * without clearing earlier ones.
     */
    public void addEmptyPlaceholders() {
        RelativeLayout placeholder;
        for (int k = 0; k < 15; k++) {
            placeholder = (RelativeLayout)View.inflate(context,
                    R.layout.list_item_result_oneway_empty,
                    null);
            ((LinearLayout)((Activity)context).findViewById(R.id.li_resultroundtripinternational_default)).addView(placeholder);
        }
    }
}
