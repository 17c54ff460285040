/*
 * Drives the filter tabs, the per-leg sort tabs and the loading bar of a round-trip result screen.
 * The context must be an Activity, since every method casts it to find views. Tab and sort
 * handlers flip view selection states and then hand a command string such as "FlightsFilter" or
 * "PriceUP" to the filters of the onward and return adapters, which are statics on
 * RoundTripDomesticResultActivity. The public fields hold filter and sort settings, and
 * onFilterTabClick writes them through the static filterController rather than this instance.
 * startProgress must run before finishProgress, since only startProgress assigns progressBar.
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

import com.elvirel.Activity.Flights.RoundTripDomesticResultActivity;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RoundTripFilterController {

    /**
     * Written by the worker thread and by finishProgress. It is volatile so the loop and the
     * posted UI updates see the latest value.
     */
    private volatile int progress = 0;
    private ProgressBar progressBar;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so posted
     * bar updates run there; construct it on the UI thread.
     */
    private Handler handler = new Handler();
    private Context context;

    /**
     * The sort attribute strings start empty, and onFilterTabClick copies or overwrites them; for
     * example, the tab at index 1 sets the onward value to "0,".
     */
    public String onwardSortAttr = "", returnSortAttr = "";
    public String onwardPriceAttr = "", returnPriceAttr = "";
    public String sortDirectionAttr = "";

    /**
     * Every range bound starts at -1, and no method here changes one.
     */
    public int selectedMinPrice = -1;
    public int selectedMaxPrice = -1;
    public int selectedMinMiles = -1;
    public int selectedMaxMiles = -1;
    public int selectedMinDepartureTime = -1;
    public int selectedMaxDepartureTime = -1;
    public int selectedMinDepartureReturnTime = -1;
    public int selectedMaxDepartureReturnTime = -1;
    public int selectedMinArrivalTime = -1;
    public int selectedMaxArrivalTime = -1;
    public int selectedMinArrivalReturnTime = -1;
    public int selectedMaxArrivalReturnTime = -1;
    public int selectedMinLayoverTime = -1;
    public int selectedMaxLayoverTime = -1;
    public boolean nonStopOnly = false;
    public boolean allFlightsSelected = true;

    /**
     * Cleared once by finishProgress under the lock. The worker loop tests it both without the
     * lock and inside it.
     */
    private volatile boolean running = true;

    /**
     * Precondition: context is an Activity whose layout holds both price sort images, or the casts
     * and setImageResource calls fail. Both images get the same currency drawable, chosen from the
     * session's user currency.
     */
    public RoundTripFilterController(Context context, AppPreferences session){
        this.context = context;

        ImageView onwardPrice = (ImageView)((Activity)context).findViewById(R.id.img_roundtriponwards_sort_price);
        ImageView returnPrice = (ImageView)((Activity)context).findViewById(R.id.img_roundtripreturn_sort_price);

        int currencyImgID = CommonUtils.getCurrencyDrawable(context, session.getUserCurrency());

        onwardPrice.setImageResource(currencyImgID);
        returnPrice.setImageResource(currencyImgID);

    }

    /**
     * Only marks the all-flights tab. It neither clears the other two tabs nor reruns any filter.
     */
    public void selectAllFlightsTab(){
        ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(true);
    }

    // Tabs: 0 - all flights, 1 - non-stop, 2 - flights with miles
    public boolean onFilterTabClick(int index, View v){
        // Each branch runs only when the clicked view is not yet selected. Clicking the active
        // tab, or passing an index outside 0 to 2, falls through to the final else and returns
        // false without filtering.
        if (!v.isSelected() && index == 0)
        {
            // Index 0 copies the return sort value into the onward one and clears nonStopOnly.
            RoundTripDomesticResultActivity.filterController.onwardSortAttr = RoundTripDomesticResultActivity.filterController.returnSortAttr;
            RoundTripDomesticResultActivity.filterController.nonStopOnly = false;

            ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(true);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop).setSelected(false);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles).setSelected(false);
        } else if (!v.isSelected() && index == 1) {

            // Index 1 sets a fixed onward value, empties the return one and also leaves
            // nonStopOnly false.
            RoundTripDomesticResultActivity.filterController.onwardSortAttr = "0,";
            RoundTripDomesticResultActivity.filterController.returnSortAttr = "";
            RoundTripDomesticResultActivity.filterController.nonStopOnly = false;

            ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop).setSelected(true);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(false);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles).setSelected(false);

        } else if (!v.isSelected() && index == 2) {
            RoundTripDomesticResultActivity.filterController.onwardSortAttr = RoundTripDomesticResultActivity.filterController.returnSortAttr;
            // Index 2 is the only branch that sets nonStopOnly to true.
            RoundTripDomesticResultActivity.filterController.nonStopOnly = true;

            ((Activity)context).findViewById(R.id.txt_resultfiltertab_flightsmiles).setSelected(true);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_allflights).setSelected(false);
            ((Activity)context).findViewById(R.id.txt_resultfiltertab_nonstop).setSelected(false);
        } else {
            return false;
        }

        // Both legs rerun the same command, but only after the tab states and fields above are
        // set.
        RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("FlightsFilter");
        RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("FlightsFilter");

        return true;
    }

    /**
     * Selects the price tab on both legs and shows their sort arrows without running any sort.
     */
    public void showPriceSortIcons(){
        ((Activity)context).findViewById(R.id.rl_roundtriponwards_price_tab).setSelected(true);
        ((Activity)context).findViewById(R.id.img_roundtriponwards_sort_price_filter).setVisibility(View.VISIBLE);

        ((Activity)context).findViewById(R.id.rl_roundtripreturn_price_tab).setSelected(true);
        ((Activity)context).findViewById(R.id.img_roundtripreturn_sort_price_filter).setVisibility(View.VISIBLE);
    }

    /**
     * index picks the onward sort: 0 departure, 1 duration, 2 price, 3 miles; any other index does
     * nothing. The selected state of the arrow image stores the direction: selected means the last
     * sort sent was UP.
     */
    public void onOnwardSortClick(int index, View tab){
        ImageView departureSort = ((ImageView) ((Activity)context).findViewById(R.id.img_roundtriponwards_sort_departure_filter));
        ImageView durationSort = ((ImageView) ((Activity)context).findViewById(R.id.img_roundtriponwards_sort_duration_filter));
        ImageView priceSort = ((ImageView) ((Activity)context).findViewById(R.id.img_roundtriponwards_sort_price_filter));
        ImageView milesSort = ((ImageView) ((Activity)context).findViewById(R.id.img_roundtriponwards_sort_miles_filter));

        if(index == 0){
            // On switching to a new tab, select it alone, show only its arrow and clear the
            // arrow's state, so the toggle below always sends UP first. Trace: the first click on
            // departure sends DepartureUP. A second click on the same tab skips this block and
            // sends DepartureDOWN, and a third sends DepartureUP again.
            if(!tab.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_departure_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_miles_tab).setSelected(false);

                departureSort.setSelected(false);
                departureSort.setVisibility(View.VISIBLE);
                durationSort.setVisibility(View.GONE);
                priceSort.setVisibility(View.GONE);
                milesSort.setVisibility(View.GONE);
            }

            // Flip the arrow state and send the matching direction. The other three branches
            // repeat this pattern for their own arrow.
            if(departureSort.isSelected()) {
                departureSort.setSelected(false);

                RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("DepartureDOWN");
            } else {
                departureSort.setSelected(true);

                RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("DepartureUP");
            }

        } else if(index == 1){
            if(!tab.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_duration_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_departure_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_miles_tab).setSelected(false);

                durationSort.setSelected(false);
                durationSort.setVisibility(View.VISIBLE);
                departureSort.setVisibility(View.GONE);
                priceSort.setVisibility(View.GONE);
                milesSort.setVisibility(View.GONE);
            }

            if(durationSort.isSelected()) {
                durationSort.setSelected(false);

                RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("DurationDOWN");
            } else {
                durationSort.setSelected(true);

                RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("DurationUP");
            }

        } else if(index == 2){
            if(!tab.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_price_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_departure_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_miles_tab).setSelected(false);

                priceSort.setSelected(false);
                priceSort.setVisibility(View.VISIBLE);
                durationSort.setVisibility(View.GONE);
                departureSort.setVisibility(View.GONE);
                milesSort.setVisibility(View.GONE);
            }

            if(priceSort.isSelected()) {
                priceSort.setSelected(false);

                RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("PriceDOWN");
            } else {
                priceSort.setSelected(true);

                RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("PriceUP");
            }

        } else if(index == 3) {
            if(!tab.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_miles_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtriponwards_departure_tab).setSelected(false);

                milesSort.setSelected(false);
                milesSort.setVisibility(View.VISIBLE);
                departureSort.setVisibility(View.GONE);
                durationSort.setVisibility(View.GONE);
                priceSort.setVisibility(View.GONE);
            }

            if (milesSort.isSelected()) {
                milesSort.setSelected(false);
                RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("MilesDOWN");
            } else {
                milesSort.setSelected(true);
                RoundTripDomesticResultActivity.onwardsAdapter.getFilter().filter("MilesUP");
            }

        }

    }

    /**
     * Mirrors onOnwardSortClick for the return leg, using the return tab and arrow views and
     * returnAdapter. Each method leaves the other leg's sort untouched.
     */
    public void onReturnSortClick(int index, View tab){
        ImageView departureSort = ((ImageView) ((Activity)context).findViewById(R.id.img_roundtripreturn_sort_departure_filter));
        ImageView durationSort = ((ImageView) ((Activity)context).findViewById(R.id.img_roundtripreturn_sort_duration_filter));
        ImageView priceSort = ((ImageView) ((Activity)context).findViewById(R.id.img_roundtripreturn_sort_price_filter));
        ImageView milesSort = ((ImageView) ((Activity)context).findViewById(R.id.img_roundtripreturn_sort_miles_filter));

        if(index == 0){
            if(!tab.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_departure_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_miles_tab).setSelected(false);

                departureSort.setSelected(false);
                departureSort.setVisibility(View.VISIBLE);
                durationSort.setVisibility(View.GONE);
                priceSort.setVisibility(View.GONE);
                milesSort.setVisibility(View.GONE);
            }

            if(departureSort.isSelected()) {
                departureSort.setSelected(false);

                RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("DepartureDOWN");
            } else {
                departureSort.setSelected(true);

                RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("DepartureUP");
            }

        } else if(index == 1){
            if(!tab.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_duration_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_departure_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_miles_tab).setSelected(false);

                durationSort.setSelected(false);
                durationSort.setVisibility(View.VISIBLE);
                departureSort.setVisibility(View.GONE);
                priceSort.setVisibility(View.GONE);
                milesSort.setVisibility(View.GONE);
            }

            if(durationSort.isSelected()) {
                durationSort.setSelected(false);

                RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("DurationDOWN");
            } else {
                durationSort.setSelected(true);

                RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("DurationUP");
            }

        } else if(index == 2){
            if(!tab.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_price_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_departure_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_miles_tab).setSelected(false);

                priceSort.setSelected(false);
                priceSort.setVisibility(View.VISIBLE);
                durationSort.setVisibility(View.GONE);
                departureSort.setVisibility(View.GONE);
                milesSort.setVisibility(View.GONE);
            }

            if(priceSort.isSelected()) {
                priceSort.setSelected(false);

                RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("PriceDOWN");
            } else {
                priceSort.setSelected(true);

                RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("PriceUP");
            }

        } else if(index == 3) {
            if(!tab.isSelected()) {
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_miles_tab).setSelected(true);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_price_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_duration_tab).setSelected(false);
                ((Activity)context).findViewById(R.id.rl_roundtripreturn_departure_tab).setSelected(false);

                milesSort.setSelected(false);
                milesSort.setVisibility(View.VISIBLE);
                departureSort.setVisibility(View.GONE);
                durationSort.setVisibility(View.GONE);
                priceSort.setVisibility(View.GONE);
            }

            if (milesSort.isSelected()) {
                milesSort.setSelected(false);
                RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("MilesDOWN");
            } else {
                milesSort.setSelected(true);
                RoundTripDomesticResultActivity.returnAdapter.getFilter().filter("MilesUP");
            }

        }

    }

    /**
     * Assigns progressBar, which finishProgress relies on, then starts a thread that adds 1 every
     * 200 ms until 90, about 18 seconds when starting from 0. Each value is posted to the
     * handler's thread. progress is not reset here, so it resumes from its current value.
     */
    public void startProgress(){
        progressBar = (ProgressBar)((Activity)context).findViewById(R.id.progressBar_resultroundtripdomestic);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress < 90 && running) {
                    // The recheck inside the lock keeps an increment from landing after
                    // finishProgress has set 100 under the same lock.
                    synchronized (RoundTripFilterController.this) {
                        if (running) {
                            progress += 1;
                        }
                    }
                    try {
                        // An interrupt is only printed, and the loop carries on with the next
                        // step.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each post reads progress when it runs, not when it is queued, so a post
                    // queued just before finishProgress shows 100 rather than the older step.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reveals the bar on the first update if the layout left it invisible.
                            // A bar that is GONE stays hidden.
                            if(progressBar.getVisibility() == View.INVISIBLE)
                                progressBar.setVisibility(View.VISIBLE);

                            progressBar.setProgress(progress);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Stops the worker, sets the bar to 100 and hides it 600 ms later. Call it on the UI thread
     * and after startProgress, since it touches the bar directly.
     */
    public void finishProgress(){
        synchronized (this) {
            running = false;
            progress = 100;
        }
        progressBar.setProgress(progress);
        // A one-shot Timer waits off the UI thread, then hops back with runOnUiThread, because
        // views may only change on that thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Cancelling the Timer itself ends its thread.
                        timer.cancel();
                    }
                });
            }
        }, 600);
    }

    public void addPlaceholderRows(){
        // Adds 15 empty row layouts to each of two container layouts. Each call appends another 15
        // without removing the earlier ones.
        for(int i=0; i<15; i++){
            // Inflates two separate rows, because one view can have only one parent.
            RelativeLayout firstHolder  = (RelativeLayout)View.inflate(context, R.layout.list_item_result_roundtrip_domestic_empty, null);
            RelativeLayout secondHolder  = (RelativeLayout)View.inflate(context, R.layout.list_item_result_roundtrip_domestic_empty, null);

            LinearLayout firstLayout = (LinearLayout)((Activity)context).findViewById(R.id.li_resultroundtripdomestic_default2);
            LinearLayout secondLayout = (LinearLayout)((Activity)context).findViewById(R.id.li_resultroundtripdomestic_default1);

            firstLayout.addView(firstHolder);
            secondLayout.addView(secondHolder);
        }
    }


}
