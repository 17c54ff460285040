/*
 * Drives the sort and filter controls of the one-way flight results screen. It toggles the
 * selected state and visibility of views looked up in the hosting Activity, then asks the Filter
 * of OneWayResultActivity.adapter to re-filter with a constraint string such as "FlightsFilter" or
 * "PriceUP". onFilterTabClick writes filter state into the static OneWayResultActivity.sortHelper
 * before filtering, while onSortTabClick flips a per-tab arrow between ascending and descending
 * keys. startProgress runs a background thread that creeps a progress bar toward 90, and
 * finishProgress stops it, jumps to 100 and hides the bar after a delay; the two share the
 * progress and loading fields, and finishProgress needs the bar that startProgress looks up.
 * addEmptyItems fills a layout with placeholder rows.
 */
package com.elvirel.flights.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OneWaySortHelper {
    private Context context;
    private ProgressBar progressBar;
    /**
     * Written by the worker thread in startProgress and by finishProgress, and read by posted UI
     * runnables, so it is volatile and every write is made while holding this object's lock.
     */
    private volatile int progress = 0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the helper; the progress updates land there.
     */
    private Handler handler = new Handler();
    /**
     * Set to false only by finishProgress; nothing here sets it back to true, so after a finish
     * any later startProgress thread exits its loop at once.
     */
    private volatile boolean loading = true;

    public String sortKey = "";
    public String sortValue = "";
    public String sortOrder = "";
    public String sortLabel = "";
    public String filterLabel = "";
    public int selectedTab = -1;
    public int selectedSort = -1;
    public int selectedFilter = -1;
    public int selectedMode = -1;

    public int departureState = -1;
    public int arrivalState = -1;
    public int durationState = -1;
    public int priceState = -1;
    public int milesState = -1;
    public int stopsState = -1;

    public boolean milesFilterEnabled = false;
    public boolean showDefault = true;

    /**
     * The context must be an Activity, since every view lookup casts it; a different Context type
     * throws ClassCastException here. Sets the price sort icon to the drawable for the user's
     * stored currency.
     */
    public OneWaySortHelper(Context context, AppPreferences appPreferences) {
        this.context = context;
        ImageView imgPrice = (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_price);
    	imgPrice.setImageResource(CommonUtils.getCurrencyDrawable(context,appPreferences.getUserCurrency()));

    }

    /**
     * Marks the all-flights filter tab as selected without deselecting the others, changing sort
     * fields or running the filter.
     */
    public void selectAllFlightsTab(){
        View tabFlights = ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights);
        tabFlights.setSelected(true);
    }

    /**
     * Handles a tap on one of three filter tabs: index 0 is all flights, 1 is non-stop and 2 is
     * flights with miles. It returns false and changes nothing when the tapped tab is already
     * selected or the index is outside 0 to 2. Otherwise it updates the shared sort fields,
     * selects the tapped tab, deselects the other two and requests filtering.
     */
    public boolean onFilterTabClick(int index, View tabLayout){
        View filterSelectedTab1;
        View filterSelectedTab2;
        if(!tabLayout.isSelected()&&index == 0){
            // Restores sortKey from sortValue; after a non-stop tap has cleared sortValue to "",
            // tapping this tab or the miles tab sets sortKey to "".
            OneWayResultActivity.sortHelper.sortKey = OneWayResultActivity.sortHelper.sortValue;
            OneWayResultActivity.sortHelper.milesFilterEnabled = false;
            View tabFlights = ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights);
            tabFlights.setSelected(true);

            filterSelectedTab1 = ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop);
            filterSelectedTab1.setSelected(false);

            filterSelectedTab2 = ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles);

        }
        else if(!tabLayout.isSelected()&&index == 1){
            // Non-stop overwrites sortKey with "0," and clears sortValue, so the earlier value is
            // not kept for later tabs.
            OneWayResultActivity.sortHelper.sortKey="0,";
            OneWayResultActivity.sortHelper.sortValue= "";
            OneWayResultActivity.sortHelper.milesFilterEnabled=false;
            View tabAllFlights= ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop);
            tabAllFlights.setSelected(true);

            filterSelectedTab1= ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights);
            filterSelectedTab1.setSelected(false);

            filterSelectedTab2 = ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles);

        }
        else if(!tabLayout.isSelected()&&index == 2){
            OneWayResultActivity.sortHelper.sortKey = OneWayResultActivity.sortHelper.sortValue;
            OneWayResultActivity.sortHelper.milesFilterEnabled = true;
            View tabFlightsMiles = ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles);
            tabFlightsMiles.setSelected(true);

            ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(false);
            filterSelectedTab2 = ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop);


        }else{
            return false;
        }
        // Each branch that reaches here has assigned this variable (the else returns), so it is
        // always the third tab that still needs deselecting.
        filterSelectedTab2.setSelected(false);
        // Filter.filter runs asynchronously, so returning true means filtering was requested, not
        // that the list is already updated.
        OneWayResultActivity.adapter.getFilter().filter("FlightsFilter");
        return true;
    }

    /**
     * Marks the price sort tab and shows its arrow, but leaves the arrow's selected state alone
     * and does not run the filter.
     */
    public void selectPriceTab(){
        View sortTabPrice = ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab);
        sortTabPrice.setSelected(true);
        ((Activity)context).findViewById(R.id.img_onewaysort_price_filter).setVisibility(View.VISIBLE);
    }

    /**
     * Handles a tap on one of five sort tabs: index 0 departure up, 1 departure down, 2 duration,
     * 3 price and 4 miles. The parameter is the tapped tab view, and its selected state decides
     * whether the tab group is reset first. Any other index only performs the lookups.
     */
    public void onSortTabClick(int index, View filterSelectedTab1){
        ImageView filterDepartureUp =  (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_departureup_filter);
        ImageView filterDepartureDOWN =  (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_departuredown_filter);
        ImageView filterDuration =  (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_duration_filter);
        ImageView filterPrice =  (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_price_filter);
        ImageView filterMiles =  (ImageView)((Activity)context).findViewById(R.id.img_onewaysort_miles_filter);
        if(index == 0){
            // On first tap of a tab, selects it, deselects the other four, and shows only its own
            // arrow with the arrow cleared, so the toggle below always starts with the UP key.
            if(!filterSelectedTab1.isSelected()){
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(false);

                filterDepartureUp.setSelected(false);
                filterDepartureUp.setVisibility(View.VISIBLE);
                filterDepartureDOWN.setVisibility(View.GONE);
                filterDuration.setVisibility(View.GONE);
                filterPrice.setVisibility(View.GONE);
                filterMiles.setVisibility(View.GONE);
            }
            // The arrow's selected flag holds the current direction: tapping price twice sends
            // "PriceUP" and then "PriceDOWN", and a third tap sends "PriceUP" again.
            if(filterDepartureUp.isSelected()){
                filterDepartureUp.setSelected(false);
                OneWayResultActivity.adapter.getFilter().filter("DepartureDOWN");
            }else{
                filterDepartureUp.setSelected(true);
                OneWayResultActivity.adapter.getFilter().filter("DepartureUP");
            }

        }
        else if(index == 1){
            if(!filterSelectedTab1.isSelected()){
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(false);

                filterDepartureDOWN.setSelected(false);
                filterDepartureDOWN.setVisibility(View.VISIBLE);
                filterDepartureUp.setVisibility(View.GONE);
                filterDuration.setVisibility(View.GONE);
                filterPrice.setVisibility(View.GONE);
                filterMiles.setVisibility(View.GONE);
            }
            // This tab toggles the departure-down arrow but sends the "ArrivalDOWN" and
            // "ArrivalUP" keys.
            if(filterDepartureDOWN.isSelected()){
                filterDepartureDOWN.setSelected(false);
                OneWayResultActivity.adapter.getFilter().filter("ArrivalDOWN");
            }else{
                filterDepartureDOWN.setSelected(true);
                OneWayResultActivity.adapter.getFilter().filter("ArrivalUP");
            }

        }
        else if(index == 2){
            if(!filterSelectedTab1.isSelected()){
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(false);

                filterDuration.setSelected(false);
                filterDuration.setVisibility(View.VISIBLE);
                filterDepartureDOWN.setVisibility(View.GONE);
                filterDepartureUp.setVisibility(View.GONE);
                filterPrice.setVisibility(View.GONE);
                filterMiles.setVisibility(View.GONE);
            }
            if(filterDuration.isSelected()){
                filterDuration.setSelected(false);
                OneWayResultActivity.adapter.getFilter().filter("DurationDOWN");
            }else{
                filterDuration.setSelected(true);
                OneWayResultActivity.adapter.getFilter().filter("DurationUP");
            }

        }
        else if(index == 3){
            if(!filterSelectedTab1.isSelected()){
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(false);

                filterPrice.setSelected(false);
                filterPrice.setVisibility(View.VISIBLE);
                filterDuration.setVisibility(View.GONE);
                filterDepartureDOWN.setVisibility(View.GONE);
                filterDepartureUp.setVisibility(View.GONE);
                filterMiles.setVisibility(View.GONE);
            }
            if(filterPrice.isSelected()){
                filterPrice.setSelected(false);
                OneWayResultActivity.adapter.getFilter().filter("PriceDOWN");
            }else{
                filterPrice.setSelected(true);
                OneWayResultActivity.adapter.getFilter().filter("PriceUP");
            }

        }
        else if(index == 4){
            if(!filterSelectedTab1.isSelected()){
                ((Activity)context).findViewById(R.id.rl_onewaysort_miles_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_onewaysort_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departuredown_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_onewaysort_departureup_tab).setSelected(false);

                filterMiles.setSelected(false);
                filterMiles.setVisibility(View.VISIBLE);
                filterDepartureUp.setVisibility(View.GONE);
                filterDuration.setVisibility(View.GONE);
                filterDepartureDOWN.setVisibility(View.GONE);
                filterPrice.setVisibility(View.GONE);
            }
            if(filterMiles.isSelected()){
                filterMiles.setSelected(false);
                OneWayResultActivity.adapter.getFilter().filter("MilesDOWN");
            }else{
                filterMiles.setSelected(true);
                OneWayResultActivity.adapter.getFilter().filter("MilesUP");
            }

        }
    }


    // Advances the bar step by step up to 90 until finishProgress() stops it.
    public void startProgress(){
        // Looked up on each call; finishProgress depends on this field being set, so it must not
        // run before startProgress.
        progressBar = (ProgressBar) ((Activity)context).findViewById(R.id.progressBar_resultoneway);
        Runnable progressRunnable = new Runnable() {

            @Override
            public void run() {
                // Each step adds 1 and then sleeps 200 ms, so the bar reaches the 90 cap after
                // about 90 × 200 ms, roughly 18 seconds, and stays there until finishProgress sets
                // 100.
                while(progress <90 && loading){
                    synchronized (OneWaySortHelper.this) {
                        // Re-checks under the lock because finishProgress may set progress to 100
                        // between the loop test and here; without it the increment could push the
                        // value to 101.
                        if(!loading){ break; }
                        progress += 1;
                    }
                    try{
                        Thread.sleep(200);
                    }catch(InterruptedException e){
                        // An interrupt is only printed, and the loop carries on with the next
                        // step.
                        e.printStackTrace();
                    }

                    // The posted runnable reads progress when it runs, not when posted, so an
                    // update queued just before finishProgress shows 100 rather than a stale step.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only INVISIBLE is turned back to VISIBLE; a bar set to GONE by
                            // finishProgress stays hidden.
                            if(progressBar.getVisibility() == View.INVISIBLE){progressBar.setVisibility(View.VISIBLE);}
                            progressBar.setProgress(progress);
                        }
                    });
                }
            }
        };

        new Thread(progressRunnable).start();
    }

    public void finishProgress() {
        // Setting both fields under the lock keeps the worker from adding a step after loading
        // becomes false.
        synchronized (this) {
            loading=false;
            progress = 100;
        }
        // Touches the view directly, so this must be called on the UI thread.
        progressBar.setProgress(progress);
        // The 600 ms delay lets the full bar stay on screen briefly before it is hidden.
        final Timer wayTimer = new Timer();
        TimerTask wayTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Resolves to cancel() of the enclosing TimerTask, because Runnable has no
                        // such method; cancelling the Timer as well ends its background thread.
                        cancel();
                        wayTimer.cancel();
                    }
                });

            }};
        wayTimer.schedule(wayTask, 600);
    }


    /**
     * Each call inflates 15 more placeholder rows and appends them to the default layout; nothing
     * here removes earlier ones.
     */
    public void addEmptyItems(){
        for(int i =0; i < 15; i++)
        {
            RelativeLayout rl = (RelativeLayout) View.inflate(context,R.layout.list_item_result_oneway_empty,null);
            final LinearLayout linearLayout = (LinearLayout) ((Activity)context).findViewById(R.id.li_resultoneway_default);
            linearLayout.addView(rl);

        }
    }
}
