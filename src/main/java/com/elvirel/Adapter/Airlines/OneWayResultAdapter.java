/*
 * Shows one-way flight itineraries as RecyclerView rows and opens MilesTabsActivity when a row's
 * upgrade or benefits panel is tapped. The constructor keeps the given list as both flights and
 * allFlights and builds a FlightsFilter over allFlights for getFilter, while row count, binding
 * and clicks all read flights. Each bind first clears the recycled holder in resetViewHolder, then
 * fills carrier, time range, duration and stops, price, optional commission, miles, upgrades and
 * benefits. A visible panel stores its row position as the view tag, with this adapter as its
 * listener, and onClick turns the panel id into tab index 1 or 2 before openMilesTabs sends that
 * itinerary.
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

import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Activity.Miles.MilesTabsActivity;
import com.elvirel.flights.filter.FlightsFilter;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.AppPreferences;

import java.util.List;

public class OneWayResultAdapter extends RecyclerView.Adapter implements View.OnClickListener, Filterable {
    /**
     * Holds the context this adapter was built with. openMilesTabs casts it
     * to Activity, so the constructor must receive an Activity.
     */
    private Context appContext;
    /**
     * Rows are drawn from this list, which starts as the same object as allFlights; positions
     * stored as panel tags at bind time are looked up here again in openMilesTabs, so a click
     * resolves to whatever item sits at that index when it happens.
     */
    public List<ResponseFlights.FlightsItinearyIntems> flights;
    /**
     * Given to FlightsFilter in the constructor and not read anywhere else in this adapter.
     */
    private List<ResponseFlights.FlightsItinearyIntems> allFlights;
    private AppPreferences currencySettings;
    private LogoLoader logoLoader;
    private FlightTimeFormatter dateFormatter;
    /**
     * Set by the constructor; one of two flags that must both be true for the agent commission to
     * show.
     */
    private boolean showCommission = false;
    private FlightsFilter filter;
    /**
     * Passed on unchanged as the ProgramCode extra, as tierId is as TierID, when a panel opens
     * MilesTabsActivity.
     */
    private String programCode;
    private String tierId;

    /**
     * The list is stored by reference, not copied, so later changes by the caller show up in both
     * flights and allFlights.
     */
    public OneWayResultAdapter(Context context, List<ResponseFlights.FlightsItinearyIntems> flightsList,boolean showCommission, String programCode, String tierId,AppPreferences currencySettings) {
        appContext = context;
        this.allFlights = flightsList;
        this.flights = flightsList;
        this.showCommission = showCommission;
        this.programCode = programCode;
        this.tierId = tierId;
        this.currencySettings = currencySettings;
        // Runs after allFlights is assigned; placed above it, the filter would receive null.
        this.filter = new FlightsFilter(allFlights);
        this.logoLoader = new LogoLoader(context);
        this.dateFormatter = new FlightTimeFormatter();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place this adapter creates holders.
        bindResultItem((ResultViewHolder) holder, position);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return flights.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        // Only the upgrade panel (tab 1) and benefits panel (tab 2) are handled; any other id
        // returns before the tag is read. The tag is the Integer position set in bindResultItem,
        // turned back into an int through its text, e.g. a benefits panel tagged 3 calls
        // openMilesTabs(2, 3).
        int tag = 0;
        switch (v.getId()) {
            case R.id.rl_resultoneway_upgrade:
                tag = 1;
                break;

            case R.id.rl_resultoneway_benefits:
                tag = 2;
                break;

            default:
                return;
        }
        openMilesTabs(tag, Integer.parseInt(v.getTag().toString()));
    }

    /**
     * Recycled holders keep the last row's text and visibility, so every text is blanked and each
     * optional view hidden here; without this, a row with no upgrades could still show the
     * previous row's upgrade panel.
     */
    private void resetViewHolder(ResultViewHolder viewHolder) {
        viewHolder.airlineIcon1.setImageResource(R.drawable.logo_default);
        viewHolder.airlineIcon2.setImageResource(R.drawable.logo_default);
        viewHolder.airlineIcon2.setVisibility(View.GONE);
        viewHolder.agentDiscountText.setVisibility(View.GONE);
        viewHolder.upgradeBenefitLayout.setVisibility(View.GONE);
        viewHolder.upgradeLayout.setVisibility(View.GONE);
        viewHolder.benefitsLayout.setVisibility(View.GONE);
        viewHolder.spaceView.setVisibility(View.GONE);
        viewHolder.airlineCodeText.setText("");
        viewHolder.dateText.setText("");
        viewHolder.durationText.setText("");
        viewHolder.priceText.setText("");
        viewHolder.agentDiscountText.setText("");
        viewHolder.milesText.setText("");
        viewHolder.upgradeText.setText("");
        viewHolder.benefitsText.setText("");
    }

    public ResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_result_oneway, parent, false);
        return new ResultViewHolder(view);
    }

    /**
     * tabIndex selects the starting tab in MilesTabsActivity and position indexes flights at click
     * time.
     */
    public void openMilesTabs(int tabIndex,int position) {
        Intent intent = new Intent(appContext, MilesTabsActivity.class);
        intent.putExtra("FlightsItinearyIntems", flights.get(position));
        intent.putExtra("ProgramCode",programCode);
        intent.putExtra("TierID",tierId);
        intent.putExtra("TabIndex", tabIndex);
        ((Activity) appContext).startActivity(intent);
    }

    public void bindResultItem(ResultViewHolder viewHolder, int position) {
        resetViewHolder(viewHolder);
        // Every section below reads segment 0, so each itinerary needs at least one flight detail.
        ResponseFlights.FlightsItinearyIntems flightList = flights.get(position);

        //region Set Airline Icons and Airline Code
        // counts carriers that differ from the first segment's carrier
        int numberOfAirlines = 0;
        int flightSize = flightList.getFlightDetails().size();
        // Example: segment carriers AA, BA, AA give airlineCodeExt "AA, BA", numberOfAirlines 1
        // and currentCarrier BA, so the second icon shows BA's logo and the label reads Multi
        // Airline.
        String airlineCodeExt = flightList.getFlightDetails().get(0).getCarrierCode();
        String currentCarrier = "";
        logoLoader.loadLogo(viewHolder.airlineIcon1, airlineCodeExt.trim());
        if (flightSize > 1) {

            for (int i = 0; i < flightSize; i++) {
                String segmentCarrier = flightList.getFlightDetails().get(i).getCarrierCode();
                // This is a substring test on the joined text, so any code already contained in
                // it, including repeats of the first carrier, is not counted again.
                if (!airlineCodeExt.contains(segmentCarrier)) {
                    airlineCodeExt += ", " + segmentCarrier;
                    currentCarrier = segmentCarrier;
                    numberOfAirlines++;
                }
            }

            // currentCarrier holds the last carrier that differs from the first one, so a single
            // extra airline shows that carrier's logo.
            if (numberOfAirlines == 1) {
                viewHolder.airlineIcon2.setVisibility(View.VISIBLE);
                logoLoader.loadLogo(viewHolder.airlineIcon2, currentCarrier.trim());
            } else if (numberOfAirlines > 1) {
                viewHolder.airlineIcon2.setVisibility(View.VISIBLE);
                logoLoader.loadLogo(viewHolder.airlineIcon2, "default_multiple");
            }
        }
        // Zero means no segment added a new carrier, e.g. one segment, or AA then AA; the label is
        // then the first carrier code plus the first segment's flight number, like "AA 100".
        if (numberOfAirlines > 0) {
            viewHolder.airlineCodeText.setText("Multi Airline");
        } else {
            String flightNumber = flightList.getFlightDetails().get(0).getFlightNum();
            viewHolder.airlineCodeText.setText(airlineCodeExt.trim() + " " + flightNumber.trim());
        }
        //endregion


        //region Set Date Range
        if (flightList.getFlightDetails().size() == 1) {
            dateFormatter.showTimeRange(flightList.getFlightDetails().get(0).getDepartureDateTime(), flightList.getFlightDetails().get(0).getArrivalDateTime(), viewHolder.dateText);
        } else {
            dateFormatter.showTimeRange(flightList.getFlightDetails().get(0).getDepartureDateTime(), flightList.getFlightDetails().get(flightList.getFlightDetails().size() - 1).getArrivalDateTime(), viewHolder.dateText);
        }
        //endregion


        //region Set Duration and Destinations
        String duration = "";
        String destination = "";

        // Only the first elapsed-time entry is used; if the list is empty, duration stays blank
        // and the text begins with " | ".
        if (flightList.getElapsedTime().size() > 0) {
            duration = dateFormatter.formatDuration(flightList.getElapsedTime().get(0));
        }

        // Stops are every segment's destination except the last: segments A to B, B to C, C to D
        // build "via B, C, ", and cutting two characters leaves "via B, C".
        if (flightSize > 1) {
            destination = "via ";
            for (int i = 0; i < flightSize - 1; i++) {
                destination += flightList.getFlightDetails().get(i).getDestination().trim() + ", ";
            }
            destination = destination.substring(0, destination.length() - 2);
        } else {
            destination = "Non-Stop";
        }
        viewHolder.durationText.setText(duration + " | " + destination);
        //endregion

        //region Set Price and Discounts
        if (flightList.getFareDescription().getPaxFareDetails().size() > 0) {
            String  amount =  CommonUtils.formatAmount(String.valueOf(flightList.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount()));
            viewHolder.priceText.setText(currencySettings.getUserCurrencySymbol() + amount);
            // Commission shows only when both the constructor flag and the activity's flag are
            // true. OneWayResultActivity.sortHelper must be set at bind time.
            if (showCommission && OneWayResultActivity.sortHelper.showDefault) {
                String agentDiscountNetStr = CommonUtils.formatAmount(String.valueOf(flightList.getFareDescription().getElvirelAgentCommissionOnFlight()));
                viewHolder.agentDiscountText.setText(currencySettings.getUserCurrencySymbol() + agentDiscountNetStr);
                viewHolder.agentDiscountText.setVisibility(View.VISIBLE);
            }
        }

        //endregion


        //region Miles and Upgrades and Benefits

        if(flightList.getMiles().getAprg().size() > 0){
            double maxValue = 0;
            if (flightList.getMiles().getAprg().get(0).getMi().size() > 0) {
                maxValue = flightList.getMiles().getAprg().get(0).getMi().get(0).getVal();
                for (int i = 0; i < flightList.getMiles().getAprg().get(0).getMi().size(); i++) {
                    if (flightList.getMiles().getAprg().get(0).getMi().get(i).getVal() > maxValue)
                        maxValue = flightList.getMiles().getAprg().get(0).getMi().get(i).getVal();
                }
                String miles =  CommonUtils.formatAmount(String.valueOf(maxValue));
                viewHolder.milesText.setText(miles + " Miles");

            } else {
                viewHolder.milesText.setText("No Miles");
            }

            if (flightList.getMiles().getAprg().get(0).getupgrades() != null && flightList.getMiles().getAprg().get(0).getupgrades().getoptions().size() > 0) {
                String upgradeList = "";
                // Empty and duplicate names are dropped, matching whole entries. The final comma
                // and space are cut at the last ",", so "Business, First, " becomes "Business,
                // First".
                for (int i = 0; i < flightList.getMiles().getAprg().get(0).getupgrades().getoptions().size(); i++) {
                    String nameUpgrade = flightList.getMiles().getAprg().get(0).getupgrades().getoptions().get(i).gettargetFareTypeName();
                    // Prefixing ", " lets the first stored name match too: with upgradeList
                    // "Business, ", a second Business finds ", Business, " and is skipped.
                    if (!nameUpgrade.isEmpty() && !(", " + upgradeList).contains(", " + nameUpgrade + ", "))
                        upgradeList += nameUpgrade + ", ";
                }
                if (!upgradeList.isEmpty()) {
                    upgradeList = upgradeList.substring(0, upgradeList.lastIndexOf(","));
                    viewHolder.upgradeText.setText("Upgrades to " + upgradeList);
                    viewHolder.upgradeBenefitLayout.setVisibility(View.VISIBLE);
                    viewHolder.upgradeLayout.setVisibility(View.VISIBLE);
                    // The tag is the bind-time position that onClick reads back.
                    viewHolder.upgradeLayout.setTag(position);
                    viewHolder.upgradeLayout.setOnClickListener(this);
                }
            }

            if (flightList.getMiles().getAprg().get(0).getbenefits() != null && flightList.getMiles().getAprg().get(0).getbenefits().getbenefits().size() > 0) {


                String benefitList = "";
                // Only the first benefit's name is shown, and more than one adds " & more", e.g.
                // Lounge and Priority give "Benefits like Lounge & more".
                if(flightList.getMiles().getAprg().get(0).getbenefits().getbenefits().size() > 1)
                benefitList = flightList.getMiles().getAprg().get(0).getbenefits().getbenefits().get(0).getcodeName() + " & more";

                else  benefitList = flightList.getMiles().getAprg().get(0).getbenefits().getbenefits().get(0).getcodeName();
                // Empty only for a single benefit with an empty name, which keeps the benefits
                // panel hidden.
                if (!benefitList.isEmpty()) {
                    viewHolder.benefitsText.setText("Benefits like " + benefitList);
                    viewHolder.upgradeBenefitLayout.setVisibility(View.VISIBLE);
                    viewHolder.benefitsLayout.setVisibility(View.VISIBLE);
                    viewHolder.benefitsLayout.setTag(position);
                    viewHolder.benefitsLayout.setOnClickListener(this);
                }

            }

        }

         else {
            // Reached when there are no aprg entries; the upgrade and benefit panels stay hidden
            // from resetViewHolder.
            viewHolder.milesText.setText("No Miles");
        }


        //endregion
        if (position == flights.size() - 1) {
            viewHolder.spaceView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up each row view once when the holder is created, so resetViewHolder and
     * bindResultItem set them directly on every rebind.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {

        public ImageView airlineIcon1;
        public ImageView airlineIcon2;
        public TextView airlineCodeText;
        public TextView dateText;
        public TextView durationText;
        public TextView priceText;
        public TextView agentDiscountText;
        public TextView milesText;
        public TextView upgradeText;
        public TextView benefitsText;
        public View spaceView;
        public LinearLayout upgradeBenefitLayout;
        public RelativeLayout upgradeLayout;
        public RelativeLayout benefitsLayout;

        public ResultViewHolder(View itemView) {
            super(itemView);

            upgradeBenefitLayout = (LinearLayout) itemView.findViewById(R.id.li_resultoneway_upgradebenebit);
            upgradeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_resultoneway_upgrade);
            benefitsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_resultoneway_benefits);
            airlineIcon1 = (ImageView) itemView.findViewById(R.id.img_resultoneway_airlineicon1);
            airlineIcon2 = (ImageView) itemView.findViewById(R.id.img_resultoneway_airlineicon2);
            airlineCodeText = (TextView) itemView.findViewById(R.id.txt_resultoneway_airlinecode);
            dateText = (TextView) itemView.findViewById(R.id.txt_resultoneway_date);
            durationText = (TextView) itemView.findViewById(R.id.txt_resultoneway_duration);
            priceText = (TextView) itemView.findViewById(R.id.txt_resultoneway_price);
            agentDiscountText = (TextView) itemView.findViewById(R.id.txt_resultoneway_agentdiscopunt);
            milesText = (TextView) itemView.findViewById(R.id.txt_resultoneway_miles);
            upgradeText = (TextView) itemView.findViewById(R.id.txt_resultoneway_upgradetext);
            benefitsText = (TextView) itemView.findViewById(R.id.txt_resultoneway_benefitstext);

            spaceView = itemView.findViewById(R.id.view_resultoneway_space);

        }


    }


}
