/*
 * Shows round-trip flight search results in a RecyclerView, one row per itinerary, and opens a
 * miles screen when a row's upgrade or benefit section is tapped. bindItem first clears a recycled
 * row with resetViewHolder. It then walks the itinerary's segments, using the destination airports
 * to find where the outbound leg ends and the return leg starts. From that walk it fills in times,
 * stopovers, carriers, price, agent commission and miles. getItemCount and bindItem read the
 * public itineraries list, while the FlightFilter returned by getFilter is built from the same
 * list and airports in the constructor. Tapped sections carry their row position as a tag, which
 * onClick passes to openMilesTab to start MilesTabsActivity.
 */
package com.elvirel.Adapter.Airlines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.Activity.Miles.MilesTabsActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.flights.filter.FlightFilter;

import java.util.List;

public class RoundTripResultAdapter extends RecyclerView.Adapter implements Filterable, View.OnClickListener {

    /**
     * Must be an Activity, because openMilesTab casts it to one to start the miles screen.
     */
    private Context context;
    private LogoLoader imageLoader;
    private List<ResponseFlights.FlightsItinearyIntems> itineraryList;
    /**
     * Public list that getItemCount, bindItem and openMilesTab all read, so every row position
     * refers to this list.
     */
    public List<ResponseFlights.FlightsItinearyIntems> itineraries;
    private FlightTimeFormatter flightService;
    /**
     * Built once from the constructor's list and airports, and returned unchanged by getFilter.
     */
    private FlightFilter flightFilter;
    private boolean showAgentCommission = false;
    /**
     * Not used for display; openMilesTab only forwards these two values as intent extras.
     */
    private String programCode, tierId;
    private AppPreferences currencyHelper;
    /**
     * Airport codes that mark the end of the outbound leg; bindItem compares each segment's
     * destination against them.
     */
    private ResponseFlights.DestAirportsObj airports;

    /**
     * Constructor
     */
    public RoundTripResultAdapter(Context context,
                                  List<ResponseFlights.FlightsItinearyIntems> itinearyList,
                                  ResponseFlights.DestAirportsObj destAirportsObj,
                                  boolean showAgentCommission,
                                  String programCode,
                                  String tierId,
                                  AppPreferences prefences
    ) {
        this.context = context;
        // Both list fields start as the same reference, so the filter and the displayed rows begin
        // with one shared list.
        this.itineraries = itinearyList;
        this.itineraryList = itinearyList;
        this.airports = destAirportsObj;
        this.showAgentCommission = showAgentCommission;
        this.programCode = programCode;
        this.tierId = tierId;
        this.currencyHelper = prefences;
        imageLoader = new LogoLoader(context);
        flightFilter = new FlightFilter(this.itineraryList, destAirportsObj);
        flightService = new FlightTimeFormatter();
    }

    /**
     * Clear data on recycle
     */
    private void resetViewHolder(ResultViewHolder resultViewHolder) {
        // A recycled holder still shows the previous row's values, and bindItem sets several views
        // only conditionally (second logo, commission, upgrade, benefits, spacer). Hiding and
        // blanking them here keeps one itinerary's data from leaking into another row.
        resultViewHolder.airlineIcon1.setImageResource(R.drawable.logo_default);
        resultViewHolder.airlineIcon2.setImageResource(R.drawable.logo_default);
        resultViewHolder.airlineIcon2.setVisibility(View.GONE);
        resultViewHolder.agentDiscountText.setVisibility(View.GONE);
        resultViewHolder.upgradeBenefitLayout.setVisibility(View.GONE);
        resultViewHolder.upgradeLayout.setVisibility(View.GONE);
        resultViewHolder.benefitsLayout.setVisibility(View.GONE);
        resultViewHolder.spaceView.setVisibility(View.GONE);

        resultViewHolder.airlineCodeText.setText("");
        resultViewHolder.dateText1.setText("");
        resultViewHolder.dateText2.setText("");
        resultViewHolder.durationText1.setText("");
        resultViewHolder.durationText2.setText("");
        resultViewHolder.priceText.setText("");
        resultViewHolder.agentDiscountText.setText("");
        resultViewHolder.milesText.setText("");
        resultViewHolder.upgradeText.setText("");
        resultViewHolder.benefitsText.setText("");
    }

    /**
     * Create view holder instance
     */
    public ResultViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_result_roundtrip_international, parent, false);
        return new ResultViewHolder(itemView);
    }

    /**
     * Looks up each row view once at creation, so binding does not repeat findViewById calls.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView airlineIcon1, airlineIcon2;
        public TextView airlineCodeText, dateText1, dateText2, durationText1,
                durationText2, priceText, agentDiscountText, milesText,
                upgradeText, benefitsText;
        public View spaceView;
        public LinearLayout upgradeBenefitLayout;
        public RelativeLayout upgradeLayout, benefitsLayout;

        public ResultViewHolder(View itemView) {
            super(itemView);

            upgradeBenefitLayout = (LinearLayout) itemView
                    .findViewById(R.id.li_resultrountripinternational_upgradebenebit);
            upgradeLayout = (RelativeLayout) itemView
                    .findViewById(R.id.rl_resultrountripinternational_upgrade);
            benefitsLayout = (RelativeLayout) itemView
                    .findViewById(R.id.rl_resultrountripinternational_benefits);
            airlineIcon1 = (ImageView) itemView
                    .findViewById(R.id.img_resultrountripinternational_airlineicon1);
            airlineIcon2= (ImageView) itemView
                    .findViewById(R.id.img_resultrountripinternational_airlineicon2);
            airlineCodeText = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_airlinecode);
            dateText1 = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_date1);
            dateText2 = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_date2);
            durationText1 = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_duration1);
            durationText2 = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_duration2);
            priceText = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_price);
            agentDiscountText = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_agentdiscopunt);
            milesText = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_miles);
            upgradeText = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_upgradetext);
            benefitsText = (TextView) itemView
                    .findViewById(R.id.txt_resultrountripinternational_benefitstext);
            spaceView = itemView
                    .findViewById(R.id.view_resultrountripinternational_space);

        }
    }

    public void openMilesTab(int index, int position) {
        Intent intent = new Intent(context, MilesTabsActivity.class);
        // Position indexes into itineraries, so it must still be valid for the list when the tap
        // arrives.
        intent.putExtra("FlightsItinearyIntems", itineraries.get(position));
        intent.putExtra("ProgramCode", programCode);
        intent.putExtra("TierID", tierId);
        // The miles screen receives the tab to open: 1 for upgrades and 2 for benefits, as chosen
        // in onClick.
        intent.putExtra("TabIndex", index);
        ((Activity)context).startActivity(intent);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The adapter has a single row layout, so viewType is ignored.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast to ResultViewHolder always
        // holds.
        bindItem((ResultViewHolder) holder, position);
    }

    /**
     * Bind data to holder items
     */
    public void bindItem(final ResultViewHolder holder, int position) {
        resetViewHolder(holder);
        ResponseFlights.FlightsItinearyIntems flightsItinearyIntems = itineraries.get(position);
        // The code expects at least one segment, since it reads get(0) without a size check.
        int totalLength = flightsItinearyIntems.getFlightDetails().size() ;
        //  Add first airline logo for icon1
        String airportCode = "via ", lastAirportCode = "via ";
        // airlineCode1 starts as the first carrier and grows into a comma-joined list of every
        // distinct carrier seen.
        String airlineCode1 = flightsItinearyIntems.getFlightDetails().get(0).getCarrierCode();
        imageLoader.loadLogo(holder.airlineIcon1, airlineCode1.trim());
        //  Variable Initialization
        String departureTime1 = flightsItinearyIntems.getFlightDetails().get(0).getDepartureDateTime();
        String departureTime2 = "", arrivalTime1 = "",
                arrivalTime2 = "", duration1 = "", duration2 = "";
        String flightNumber = "";
        String secondAirlineCode = "";
        boolean first = false;
        // otherAirline counts carriers beyond the first. stairline and dairline hold segment
        // indices whose destinations are stopovers on the return and outbound legs. Zero means
        // there is none pending.
        int otherAirline = 0, stairline = 0, dairline = 0;

        //  Process flights to display
        for (int i = 0; i < totalLength; i++) {
            String airlineCode = flightsItinearyIntems.getFlightDetails().get(i).getCarrierCode();
            // A carrier counts as new only if its code is not already found anywhere in the joined
            // text; the first new one becomes the second logo.
            if (!airlineCode1.contains(airlineCode)) {
                airlineCode1 += ", " + airlineCode;
                otherAirline += 1;
                if (otherAirline == 1) {
                    secondAirlineCode = airlineCode;
                }
            }
            // Until the outbound leg's end is found, each segment's destination is checked against
            // every destination airport.
            if (!first) {
                for(int j=0;j<airports.getAirports().size();j++) {
                    if (airports.getAirports().get(j).getcode().equals(flightsItinearyIntems.getFlightDetails()
                            .get(i).getDestination())) {
                        arrivalTime1 = flightsItinearyIntems.getFlightDetails().get(i).getArrivalDateTime();
                        // Advances the outer loop to the first return segment, so the code expects
                        // at least one segment after the one reaching a destination airport.
                        departureTime2 = flightsItinearyIntems.getFlightDetails().get(++i).getDepartureDateTime();
                        String returnAirlineCode = flightsItinearyIntems.getFlightDetails().get(i).getCarrierCode();
                        if (!airlineCode1.contains(returnAirlineCode)) {
                            airlineCode1 += ", " + returnAirlineCode;
                            otherAirline += 1;
                            if (otherAirline == 1) {
                                secondAirlineCode = returnAirlineCode;
                            }
                        }
                        first = true;
                        dairline = 0;
                        break;
                    } else {
                        // Each non-matching airport sets the same value, i + 1, so after a miss
                        // segment i's destination is recorded as an outbound stopover. With an
                        // empty airport list this is never set and the return leg is never found.
                        dairline = i + 1;
                    }
                }
            }
            // Once on the return leg, the final segment supplies the return arrival time, and any
            // earlier return segment's destination is a return stopover.
            if (first) {
                if (i == (totalLength - 1)) {
                    arrivalTime2 = flightsItinearyIntems.getFlightDetails().get(i).getArrivalDateTime();
                } else {
                    stairline = i;
                }
            }
            // Example for DEL-DXB, DXB-LHR, LHR-DXB, DXB-DEL with LHR as destination: i=0 adds DXB
            // here, i=1 matches and jumps to i=2, which adds DXB to the return via text, and i=3
            // sets arrivalTime2.
            if (dairline > 0) {
                airportCode += flightsItinearyIntems.getFlightDetails().get(dairline - 1).getDestination().trim() + ", ";
                dairline = 0;
            }
            if (stairline > 0) {
                lastAirportCode += flightsItinearyIntems.getFlightDetails().get(stairline).getDestination().trim() + ", ";
                stairline = 0;
            }

            // These logo and time calls run on every pass, so the values left after the last
            // segment are the ones shown.
            if (otherAirline == 1) {
                holder.airlineIcon2.setVisibility(View.VISIBLE);
                imageLoader.loadLogo(holder.airlineIcon2, secondAirlineCode.trim());
            } else if (otherAirline > 1) {
                holder.airlineIcon2.setVisibility(View.VISIBLE);
                imageLoader.loadLogo(holder.airlineIcon2, "default_multiple");
            }
            flightService.showTimeRange(departureTime1, arrivalTime1, holder.dateText1);
            flightService.showTimeRange(departureTime2, arrivalTime2, holder.dateText2);

        }
        // Any extra carrier replaces the code and flight number with a generic label; otherwise
        // the first segment's flight number is used.
        if (otherAirline > 0) {
            holder.airlineCodeText.setText("Multi Airline");
        } else {

            flightNumber = flightsItinearyIntems.getFlightDetails().get(0).getFlightNum();
            holder.airlineCodeText.setText(airlineCode1.trim() + " " + flightNumber.trim());
        }
        // Elapsed times are expected per leg; any list size other than 1 or 2 leaves both
        // durations empty.
        if (flightsItinearyIntems.getElapsedTime().size() == 1) {
            duration1 = flightService.formatDuration(flightsItinearyIntems.getElapsedTime().get(0));
        } else if (flightsItinearyIntems.getElapsedTime().size() == 2) {
            duration1 = flightService.formatDuration(flightsItinearyIntems.getElapsedTime().get(0));
            duration2 = flightService.formatDuration(flightsItinearyIntems.getElapsedTime().get(1));
        }

        // Unchanged text means no stopover was added, so it becomes Non-Stop; otherwise the
        // trailing comma and space are cut, e.g. "via DXB, " becomes "via DXB".
        airportCode = airportCode.equals("via ") ? "Non-Stop" : airportCode.substring(0, airportCode.length() - 2);
        lastAirportCode = lastAirportCode.equals("via ") ? "Non-Stop" : lastAirportCode.substring(0, lastAirportCode.length() - 2);
        holder.durationText1.setText(duration1 + " | " + airportCode);
        holder.durationText2.setText(duration2 + " | " + lastAirportCode);

        // Price comes from the first passenger fare entry; with no entries, the price and
        // commission stay blank from the reset.
        if (flightsItinearyIntems.getFareDescription().getPaxFareDetails().size() > 0) {
            String price = String.valueOf(flightsItinearyIntems.getFareDescription().getPaxFareDetails()
                    .get(0).getOtherInfo().getGrossAmount());
            price = CommonUtils.formatAmount(price);
            holder.priceText.setText(currencyHelper.getUserCurrencySymbol() + price);
            // Commission also depends on a static flag on RoundTripInternationalResultActivity, so
            // it is read at bind time and rows bound later may differ.
            if (showAgentCommission
                    && RoundTripInternationalResultActivity.filters.allFlightsShown) {
                String agentDiscount = CommonUtils.formatAmount(String.valueOf(flightsItinearyIntems
                        .getFareDescription().getElvirelAgentCommissionOnFlight()));
                holder.agentDiscountText.setText(currencyHelper.getUserCurrencySymbol() + agentDiscount);
                holder.agentDiscountText.setVisibility(View.VISIBLE);
            }
        }

        // Only the first miles program entry is used. If it has any values the largest is shown,
        // e.g. 1200, 3400 and 2500 give 3400 Miles.
        if (flightsItinearyIntems.getMiles().getAprg().size() > 0) {
            if(flightsItinearyIntems.getMiles().getAprg().get(0).getMi().size() > 0){

                double maxMiles = flightsItinearyIntems.getMiles().getAprg().get(0).getMi().get(0).getVal();
                for(int i=0;i<flightsItinearyIntems.getMiles().getAprg().get(0).getMi().size();i++){
                    double miVal = flightsItinearyIntems.getMiles().getAprg().get(0).getMi().get(i).getVal();
                    if(miVal > maxMiles){
                        maxMiles = miVal;
                    }
                }
                holder.milesText.setText(CommonUtils.formatAmount(String.valueOf(maxMiles)) + " Miles");
            }else{
                holder.milesText.setText("No Miles");
            }

            // Upgrade and benefit sections stay hidden unless a non-empty name is found, so a row
            // without them keeps the reset state.
            if(flightsItinearyIntems.getMiles().getAprg().get(0).getupgrades() != null){
                if(flightsItinearyIntems.getMiles().getAprg().get(0).getupgrades().getoptions().size() > 0){
                    String upgradeCode = "";
                    for(int i=0;i<flightsItinearyIntems.getMiles().getAprg().get(0).getupgrades().getoptions().size();i++){
                        String name = flightsItinearyIntems.getMiles().getAprg().get(0).getupgrades().getoptions().get(i).gettargetFareTypeName();
                        // Drops empty and duplicate fare type names, matching whole entries in the
                        // joined text. The last comma is cut off below, so "Business, First, " becomes
                        // "Business, First".
                        if(!name.isEmpty() && !(", " + upgradeCode).contains(", " + name + ", ")){
                            upgradeCode += name + ", ";
                        }
                    }
                    if(!upgradeCode.isEmpty()){
                        holder.upgradeText.setText("Upgrades to " + upgradeCode.substring(0,upgradeCode.lastIndexOf(",")));
                        holder.upgradeBenefitLayout.setVisibility(View.VISIBLE);
                        holder.upgradeLayout.setVisibility(View.VISIBLE);
                        // The row position is stored as a tag so the shared click listener can
                        // tell which itinerary was tapped.
                        holder.upgradeLayout.setTag(position);
                        holder.upgradeLayout.setOnClickListener(this);
                    }
                }
            }
            if(flightsItinearyIntems.getMiles().getAprg().get(0).getbenefits() != null){
                if(flightsItinearyIntems.getMiles().getAprg().get(0).getbenefits().getbenefits().size() > 0) {
                    String name = "";
                    // With several benefits only the first name is shown, followed by "& more".
                    if(flightsItinearyIntems.getMiles().getAprg().get(0).getbenefits().getbenefits().size() > 1){
                        name = flightsItinearyIntems.getMiles().getAprg().get(0).getbenefits().getbenefits().get(0).getcodeName() + " & more";
                    }else{
                        name = flightsItinearyIntems.getMiles().getAprg().get(0).getbenefits().getbenefits().get(0).getcodeName();
                    }

                    if(!name.isEmpty()){
                        holder.benefitsText.setText("Benefits like " + name);
                        holder.upgradeBenefitLayout.setVisibility(View.VISIBLE);
                        holder.benefitsLayout.setVisibility(View.VISIBLE);
                        holder.benefitsLayout.setTag(position);
                        holder.benefitsLayout.setOnClickListener(this);
                    }
                }

            }
        }else{
            holder.milesText.setText("No Miles");
        }
        // Shows the spacer only under the last row.
        if (position == (itineraries.size()- 1)) {
            holder.spaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the public itineraries list rather than the constructor's itineraryList field.
        return itineraries.size();
    }

    @Override
    public Filter getFilter() {
        // The same filter instance is returned on every call.
        return flightFilter;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both sections; the clicked view's id picks the tab and its tag holds
        // the position set in bindItem.
        switch (v.getId()){
            case R.id.rl_resultrountripinternational_upgrade:
                // The tag is an Integer set in bindItem, so converting it to text and parsing it
                // gives back the position.
                openMilesTab(1, Integer.parseInt(v.getTag().toString()));
                break;
            case R.id.rl_resultrountripinternational_benefits:
                openMilesTab(2, Integer.parseInt(v.getTag().toString()));
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
