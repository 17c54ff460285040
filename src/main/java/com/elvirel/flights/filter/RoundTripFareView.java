/*
 * Shows the fare summary for a pair of selected round-trip flights: the total price, a cut amount,
 * total miles, the agent discount, and upgrade and benefit text for each leg. loadItineraries is
 * the entry point. It takes one flight from each leg's adapter in RoundTripDomesticResultActivity.
 * When both flights share carrier and provider, bindMatchedFlights searches the activity's
 * combineItineraries lists for the same two flights at one shared position, to see whether that
 * combined fare is lower than the two separate fares. Otherwise bindSingleFlightFares just sums
 * the two fares. Both paths end in showFares, which animates the numbers from the values the
 * previous call left in the displayed* fields.
 */
package com.elvirel.flights.filter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvirel.Activity.Flights.RoundTripDomesticResultActivity;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Flights.ResponseRoundTrip;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * The displayed* and itinerary fields carry state from one call to the next, so reusing one
 * instance keeps the animations continuous and the chosen pair readable by callers.
 */
public class RoundTripFareView {

    /**
     * Used for string resources and, in the constructor, cast to Activity to find the views.
     */
    private Context context;

    private TextView totalAmountText;
    private TextView cutAmountText;
    private TextView totalMilesText;
    private TextView agentDiscountText;
    private TextView upgradeOnewayText;
    private TextView upgradeReturnText;
    private TextView benefitsOnewayText;
    private TextView benefitsReturnText;
    /**
     * Supplies the currency symbol placed in front of every amount shown.
     */
    private AppPreferences currencyPrefs;

    /**
     * ctx must be an Activity, or the cast throws ClassCastException. Its layout must already be
     * set, because each view is looked up once here and findViewById returns null for ids it
     * cannot find.
     */
    public RoundTripFareView(Context ctx, AppPreferences currencyPrefs) {
        this.context = ctx;
        this.currencyPrefs = currencyPrefs;

        totalAmountText = (TextView) ((Activity) ctx).findViewById(R.id.txt_resultroundtripdomestic_totalamount);
        cutAmountText = (TextView) ((Activity) ctx).findViewById(R.id.txt_resultroundtripdomestic_cutamount);
        totalMilesText = (TextView) ((Activity) ctx).findViewById(R.id.txt_resultroundtripdomestic_totalmiles);
        agentDiscountText = (TextView) ((Activity) ctx).findViewById(R.id.txt_resultroundtripdomestic_agentdiscount);
        upgradeOnewayText = (TextView) ((Activity) ctx).findViewById(R.id.txt_resultroundtripdomestic_upgradetextoneway);
        upgradeReturnText = (TextView) ((Activity) ctx).findViewById(R.id.txt_resultroundtripdomestic_upgradetextreturn);
        benefitsOnewayText = (TextView) ((Activity) ctx).findViewById(R.id.txt_resultroundtripdomestic_benefitstextoneway);
        benefitsReturnText = (TextView) ((Activity) ctx).findViewById(R.id.txt_resultroundtripdomestic_benefitstextreturn);
    }

    /**
     * Indices of the matched onward/return flights used for the price cut.
     */
    private int onwardFlightIndex = 0, returnFlightIndex = 0;

    /**
     * Values passed to the last showFares call. The next animation of the total and the miles
     * starts from displayedTotal and displayedMiles.
     */
    public double displayedTotal = 0, displayedMiles = 0, displayedCutAmount = 0;

    /**
     * Bind pricing/miles when the two legs differ in carrier or provider.
     */
    private void bindSingleFlightFares(String tripType, ResponseFlights.FlightsItinearyIntems item1, ResponseFlights.FlightsItinearyIntems item2, boolean isAgent) {

        // Every figure starts at 0, so a leg with no fare detail or no miles entry adds nothing.
        // For example, fares of 4000 and none give a total of 4000.
        double amountA = 0, amountB = 0, milesA = 0, milesB = 0, agentDisc = 0;
        // The no-upgrades and no-benefits strings stay as defaults unless that leg has a miles
        // program entry.
        String upgradeOW = context.getResources().getString(R.string.ff_milesdetails_noupgrades);
        String benefitOW = context.getResources().getString(R.string.ff_milesdetails_nobenefits);
        String upgradeRT = context.getResources().getString(R.string.ff_milesdetails_noupgrades);
        String benefitRT = context.getResources().getString(R.string.ff_milesdetails_nobenefits);

        // Only the first passenger fare detail is read. The agent commission is counted only for a
        // leg that has one, and the two legs' commissions are summed.
        if (item1.getFareDescription().getPaxFareDetails().size() > 0) {
            amountA = item1.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();
            if (isAgent) agentDisc = item1.getFareDescription().getElvirelAgentCommissionOnFlight();
        }
        if (item2.getFareDescription().getPaxFareDetails().size() > 0) {
            amountB = item2.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();
            if (isAgent) agentDisc += item2.getFareDescription().getElvirelAgentCommissionOnFlight();
        }

        if (item1.getMiles().getAprg().size() > 0) {
            if (item1.getMiles().getAprg().get(0).getMi().size() > 0)
                milesA = item1.getMiles().getAprg().get(0).getMi().get(0).getVal();

            // Which leg item1 belongs to depends on tripType. For Onward it is the return-list
            // flight, so its text goes to the return views; for Return it is the onward flight.
            // Either way the OW strings describe the onward-list flight. Any other tripType leaves
            // the default text.
            if (tripType.equals("Onward")) {
            	upgradeRT = describeUpgrades(item1.getMiles().getAprg().get(0).getupgrades());
            	benefitRT = describeBenefits(item1.getMiles().getAprg().get(0).getbenefits());
            } else if (tripType.equals("Return")) {
            	upgradeOW = describeUpgrades(item1.getMiles().getAprg().get(0).getupgrades());
            	benefitOW = describeBenefits(item1.getMiles().getAprg().get(0).getbenefits());
            }
        }
        // Mirror of the item1 block: item2 is the flight from the list named by tripType, so its
        // text lands on the opposite views from item1's.
        if (item2.getMiles().getAprg().size() > 0) {
            if (item2.getMiles().getAprg().get(0).getMi().size() > 0)
                milesB = item2.getMiles().getAprg().get(0).getMi().get(0).getVal();

            if (tripType.equals("Onward")) {
            	upgradeOW = describeUpgrades(item2.getMiles().getAprg().get(0).getupgrades()); //one-way upgrade
            	benefitOW = describeBenefits(item2.getMiles().getAprg().get(0).getbenefits());
            } else if (tripType.equals("Return")) {
            	upgradeRT = describeUpgrades(item2.getMiles().getAprg().get(0).getupgrades());
            	benefitRT = describeBenefits(item2.getMiles().getAprg().get(0).getbenefits());
            }
        }

        // No cut in this branch → cutAmount=0, total=sum of both
        showFares(0, amountA + amountB, milesA + milesB, agentDisc, isAgent, upgradeOW, benefitOW, upgradeRT, benefitRT);
    }

    /**
     * Bind pricing/miles when both legs share carrier and provider, looking for a cheaper matched pair.
     */
    private void bindMatchedFlights(String tripType, ResponseFlights.FlightsItinearyIntems item1, ResponseFlights.FlightsItinearyIntems item2, boolean isAgent) {

        // matchO collects the positions in combineItineraries.get(index1) that hold item1's flight
        // with a fare. matchR does the same for item2 in the index2 list.
        List<ResponseRoundTrip.TripMatchFlights> matchO = new ArrayList<>();
        List<ResponseRoundTrip.TripMatchFlights> matchR = new ArrayList<>();

        String upgradeRT = context.getResources().getString(R.string.ff_milesdetails_noupgrades);
        String benefitRT = context.getResources().getString(R.string.ff_milesdetails_nobenefits);
        String upgradeOW = context.getResources().getString(R.string.ff_milesdetails_noupgrades);
        String benefitOW = context.getResources().getString(R.string.ff_milesdetails_nobenefits);

        int index1 = 0;
        int index2 = 0;

        // For Onward, item1 came from the return adapter and is looked up in combined list 1, and
        // item2 in list 0; Return swaps them. Any other tripType leaves both indices at 0, so both
        // flights are searched in list 0.
        if (tripType.equals("Onward")) {
            index1 = 1;
            index2 = 0;
        } else if (tripType.equals("Return")) {
            index1 = 0;
            index2 = 1;
        }

        double miles1 = 0, miles2 = 0, agentDisc = 0;
        // Kept as the raw value, which may be null. loadItineraries compared providers through
        // String.valueOf instead.
        String provider1 = item1.getApiProvider();

        // First side index details
        int size_h = item1.getFlightDetails().size();
        // A flight is identified by its first segment's flight number, carrier and departure, plus
        // the last segment's arrival. Itineraries sharing a first flight but ending at a different
        // time therefore do not match. get(0) throws if flightDetails is empty.
        String  flightNumber1 = item1.getFlightDetails().get(0).getFlightNum();
        String  carrierCode1 = item1.getFlightDetails().get(0).getCarrierCode();
        String  departureDateTime1 = item1.getFlightDetails().get(0).getDepartureDateTime();
        String  arrivalDateTime1;
        // When size is 1, index 0 equals size-1, so both branches yield the last segment's
        // arrival.
        if(size_h == 1){
            arrivalDateTime1 = item1.getFlightDetails().get(0).getArrivalDateTime();
        }else
        {
            arrivalDateTime1 = item1.getFlightDetails().get(size_h-1).getArrivalDateTime();
        }

        // Fare/miles A
        double amountA = 0;
        if (item1.getFareDescription().getPaxFareDetails().size() > 0) {
            amountA = item1.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();
            if (isAgent) agentDisc = item1.getFareDescription().getElvirelAgentCommissionOnFlight();
        }
        if (item1.getMiles().getAprg().size() > 0) {
            if (item1.getMiles().getAprg().get(0).getMi().size() > 0)
                miles1 = item1.getMiles().getAprg().get(0).getMi().get(0).getVal();

            if (tripType.equals("Onward")) {
            	upgradeRT = describeUpgrades(item1.getMiles().getAprg().get(0).getupgrades()); 
            	benefitRT = describeBenefits(item1.getMiles().getAprg().get(0).getbenefits());
            	
            } else if (tripType.equals("Return")) {
            	upgradeOW = describeUpgrades(item1.getMiles().getAprg().get(0).getupgrades());  
            	benefitOW = describeBenefits(item1.getMiles().getAprg().get(0).getbenefits());

            }
        }

        // Second side index details
        int size_e = item2.getFlightDetails().size();
        String  flightNumber2 = item2.getFlightDetails().get(0).getFlightNum();
        String  carrierCode2 = item2.getFlightDetails().get(0).getCarrierCode();
        String  departureDateTime2 = item2.getFlightDetails().get(0).getDepartureDateTime();
        // Same last-segment arrival rule as for item1.
        String  arrivalDateTime2 = ( size_e == 1 )
                ? item2.getFlightDetails().get(0).getArrivalDateTime()
                : item2.getFlightDetails().get(size_e-1).getArrivalDateTime();

        // Fare/miles B
        double amountB = 0;
        if (item2.getFareDescription().getPaxFareDetails().size() > 0) {
            amountB = item2.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();
            if (isAgent) agentDisc += item2.getFareDescription().getElvirelAgentCommissionOnFlight();
        }
        if (item2.getMiles().getAprg().size() > 0) {
            if (item2.getMiles().getAprg().get(0).getMi().size() > 0)
                miles2 = item2.getMiles().getAprg().get(0).getMi().get(0).getVal();

            if (tripType.equals("Onward")) {
            	upgradeOW = describeUpgrades(item2.getMiles().getAprg().get(0).getupgrades());  //one-way upgrade
            	benefitOW = describeBenefits(item2.getMiles().getAprg().get(0).getbenefits());
            	
            } else if (tripType.equals("Return")) {
            	upgradeRT = describeUpgrades(item2.getMiles().getAprg().get(0).getupgrades());
            	benefitRT = describeBenefits(item2.getMiles().getAprg().get(0).getbenefits());

            }
        }

        // Each flag becomes true exactly when its match list gets its first entry.
        boolean isMatchedOnward = false, isMatchedReturn = false;

        // Scans the whole list and records every position matching the key. The same flight listed
        // under several fares enters matchO once per position, each with its own price.
        for (int e = 0; e < RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().size(); e++) {
            int s = RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(e).getFlightDetails().size();
            String eArrivalDateTime;

            if(s == 1){
                eArrivalDateTime = RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(e).getFlightDetails().get(0).getArrivalDateTime();
            }else{
                eArrivalDateTime = RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(e).getFlightDetails().get(s-1).getArrivalDateTime();
            }

            if (flightNumber1.equals(RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(e).getFlightDetails().get(0).getFlightNum())
                    && carrierCode1.equals(RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(e).getFlightDetails().get(0).getCarrierCode())
                    && departureDateTime1.equals(RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(e).getFlightDetails().get(0).getDepartureDateTime())
                    && arrivalDateTime1.equals(eArrivalDateTime)) {

                // Entries without a passenger fare detail are skipped, since they have no price to
                // compare.
                if (RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(e).getFareDescription().getPaxFareDetails().size() > 0) {

                    isMatchedOnward = true;

                    double amount = RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(e).getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();

                    // TripMatchFlights is an inner class, so a ResponseRoundTrip instance is
                    // created only to construct it.
                    ResponseRoundTrip.TripMatchFlights obj = new ResponseRoundTrip().new TripMatchFlights( );
                    obj.setFlightIndex(e);
                    obj.setFlightPrice(amount);

                    matchO.add(obj);
                }
            }
        }

        // The other list is scanned only if the first side matched, since no pair is possible
        // otherwise.
        if (isMatchedOnward) {
            for (int e = 0; e < RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().size(); e++) {
            	
            	 int s = RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(e).getFlightDetails().size();
                 String aArrivalDateTime;

                 if(s == 1){
                     aArrivalDateTime = RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(e).getFlightDetails().get(0).getArrivalDateTime();
                 }else{
                     aArrivalDateTime = RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(e).getFlightDetails().get(s-1).getArrivalDateTime();
                 }

                 if (flightNumber2.equals(RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(e).getFlightDetails().get(0).getFlightNum())
                         && carrierCode2.equals(RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(e).getFlightDetails().get(0).getCarrierCode())
                         && departureDateTime2.equals(RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(e).getFlightDetails().get(0).getDepartureDateTime())
                         && arrivalDateTime2.equals(aArrivalDateTime)) {

                    if (RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(e).getFareDescription().getPaxFareDetails().size() > 0) {

                        isMatchedReturn = true;

                        double amount = RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(e).getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();

                        ResponseRoundTrip.TripMatchFlights obj = new ResponseRoundTrip().new TripMatchFlights( );
                        obj.setFlightIndex(e);
                        obj.setFlightPrice(amount);

                        matchR.add(obj);
                    }
                }
            }
        }

        // A pair needs the same position e in both combined lists. Sharing a position is what ties
        // an onward flight to a return flight in the combined results.
        if (isMatchedOnward && isMatchedReturn) {

            boolean isMatched = false;
            double matchedPriceO = 0, matchedPriceR = 0;

            // The outer loop runs over the shorter list and takes the first shared position in
            // that list's order, not the cheapest. For example, with matchO positions [2,5,7] and
            // matchR [7,5], the outer loop runs over matchR and picks 7, although 5 is shared too.
            if (matchR.size() < matchO.size()) {

                for (int c = 0; c < matchR.size(); c++) {
                    for (int k = 0; k < matchO.size(); k++) {
                        if (matchR.get(c).getFlightIndex() == matchO.get(k).getFlightIndex()) {
                            // Both fields hold the same value by the condition above. They keep it
                            // after the call and change only when another match is found.
                            onwardFlightIndex = matchO.get(k).getFlightIndex();
                            returnFlightIndex = matchR.get(c).getFlightIndex();

                            matchedPriceO = matchO.get(k).getFlightPrice();
                            matchedPriceR = matchR.get(c).getFlightPrice();

                            isMatched = true;
                            break;
                        }
                    }

                    // break leaves only the inner loop, so the flag is needed to stop the outer
                    // one.
                    if (isMatched) {
                        break;
                    }
                }

            } else {

                // Used when the sizes are equal or matchO is shorter; the outer loop runs over
                // matchO.
                for (int c = 0; c < matchO.size(); c++) {
                    for (int k = 0; k < matchR.size(); k++) {
                        if (matchO.get(c).getFlightIndex() == matchR.get(k).getFlightIndex()) {
                            onwardFlightIndex = matchO.get(c).getFlightIndex();
                            returnFlightIndex = matchR.get(k).getFlightIndex();

                            matchedPriceO = matchO.get(c).getFlightPrice();
                            matchedPriceR = matchR.get(k).getFlightPrice();

                            isMatched = true;
                            break;
                        }
                    }

                    if (isMatched) {
                        break;
                    }
                }
            }

            if (isMatched) {

                // Sum of the two separately selected fares; this is the baseline the combined fare
                // must beat.
                double totalAmount = amountA + amountB;

                // Without a provider the matched fare covers both legs
                if (provider1 == null)
                    matchedPriceR += matchedPriceO;

                // matchedPriceR now holds the combined price, and a cut is shown only if it is
                // strictly lower. Example with no provider: 4000+3500=7500 against 3000+3800=6800
                // shows a cut of 7500 and a total of 6800. A combined price equal to 7500 shows no
                // cut.
                if (totalAmount > matchedPriceR) {

                    // onwardItinerary always comes from combineItineraries.get(0) and
                    // returnItinerary from get(1): for Onward index2 is 0, and for Return index1
                    // is 0.
                    if (tripType.equals("Onward")) {

                        onwardItinerary = RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(returnFlightIndex);
                        returnItinerary = RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(onwardFlightIndex);

                    } else if (tripType.equals("Return")) {

                        onwardItinerary = RoundTripDomesticResultActivity.combineItineraries.get(index1).getItems().get(onwardFlightIndex);
                        returnItinerary = RoundTripDomesticResultActivity.combineItineraries.get(index2).getItems().get(returnFlightIndex);
                    }

                    // The separate total is passed as cutAmount, and the combined price becomes
                    // the displayed total.
                    showFares(totalAmount,
                            matchedPriceR,
                            miles1 + miles2,
                            agentDisc,
                            isAgent,
                            upgradeOW, benefitOW,
                            upgradeRT, benefitRT);
                } else {

                    // The combined fare is not cheaper, so the separate total is shown with no
                    // cut, and both itinerary fields stay null.
                    showFares(0,
                            totalAmount,
                            miles1 + miles2,
                            agentDisc,
                            isAgent,
                            upgradeOW, benefitOW,
                            upgradeRT, benefitRT);
                }
                // Returning here keeps the fallback call below from overwriting what was just
                // shown.
                return;
            }
        }

        // Reached when either side had no fare-bearing match or the two match lists shared no
        // position.
        showFares(0,
                amountA + amountB,
                miles1 + miles2,
                agentDisc,
                isAgent,
                upgradeOW,
                benefitOW,
                upgradeRT,
                benefitRT);
    }

    /**
     * Generate benefits text.
     */
    public  String describeBenefits(ResponseFlights.benefitsObj benefits) {

        String benefit = "";

        // A null object or an empty list gives the no-benefits string.
        if (benefits != null && benefits.getbenefits().size() > 0) {

            // Only the first code name is shown. For example, two benefits whose first is Lounge
            // give "Benefits like Lounge & more".
            if (benefits.getbenefits().size() > 1) {
            	benefit = benefits.getbenefits().get(0).getcodeName() + " & more";
            } else {
            	benefit = benefits.getbenefits().get(0).getcodeName();
            }

            // A single benefit with an empty name falls through to the no-benefits string. With
            // more than one benefit, the suffix keeps the text non-empty.
            if (!benefit.isEmpty())
            	return "Benefits like " + benefit;
        }

        return context.getResources().getString(R.string.ff_milesdetails_nobenefits);
    }

    /**
     * Generate upgrades text.
     */
    public  String describeUpgrades(ResponseFlights.upgradesObj upgrades) {

        String upgrade = "";
        // Names keep the order in which they first appear in the options.
        List<String> seenNames = new ArrayList<>();

        if (upgrades != null  && upgrades.getoptions().size() > 0) {
            for (int v = 0; v < upgrades.getoptions().size(); v++) {
                String fareTypeName = upgrades.getoptions().get(v).gettargetFareTypeName();
                // Duplicate check compares whole names already added. Empty names are always
                // dropped.
                if (!fareTypeName.isEmpty() && !seenNames.contains(fareTypeName)) {
                    seenNames.add(fareTypeName);
                    upgrade += fareTypeName + ", ";
                }
            }

            // Each name is followed by ", ", so the last comma is the trailing separator, and
            // substring drops it. For example, Business, "", Business, First builds "Business,
            // First, " and returns "Upgrades to Business, First". If every name is empty, the
            // method falls back to the default string.
            if (!upgrade.isEmpty())
                return "Upgrades to " + upgrade.substring(0, upgrade.lastIndexOf(","));
        }

        return context.getResources().getString(R.string.ff_milesdetails_noupgrades);
    }


    /**
     * Round trip price cut UI.
     */
    public void showFares(double cutAmount,
                          double totalAmount,
                          double totalMiles,
                          double agentDisc,
                          boolean isAgent,
                          String upgradeOW, String benefitOW, String upgradeRT, String benefitRT) {

        // Total amount
        ValueAnimator ATotal = new ValueAnimator();
        // The animation starts from the previous total and ends at the new one, both truncated to
        // int. The values are boxed Integers, so the animator yields Integers and the cast in the
        // listener holds.
        ATotal.setObjectValues((int) displayedTotal, (int) totalAmount);
        ATotal.setDuration(500);
        // Stored before the animation runs, so a call made mid-animation starts from this target
        // rather than from the number currently on screen.
        displayedTotal = totalAmount;
        // Recorded here, but the cut below is shown without animation.
        displayedCutAmount = cutAmount;

        ATotal.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Each frame formats and sets the text, so the last frame shows the truncated
                // total. For example, 6800.75 ends as 6800.
                String animated = String.valueOf((Integer) animation.getAnimatedValue());

                animated = CommonUtils.formatAmount(animated);

                totalAmountText.setText(currencyPrefs.getUserCurrencySymbol() + animated);
            }
        });

        ATotal.start();

        // Total miles
        ValueAnimator AMiles = new ValueAnimator();
        // The miles animate the same way, from displayedMiles to the new value truncated to int.
        AMiles.setObjectValues((int) displayedMiles, (int) totalMiles);
        AMiles.setDuration(500);
        displayedMiles = totalMiles;

        AMiles.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                String animated1 = String.valueOf((Integer) animation.getAnimatedValue());

                animated1 = CommonUtils.formatAmount(animated1);

                totalMilesText.setText(animated1 + " Miles");
            }
        });

        AMiles.start();

        // A cutAmount of 0 or less hides the view, which is how the callers signal no cut. The
        // amount is formatted from String.valueOf of a double, such as "7500.0", unlike the
        // animated totals, which format integer strings.
        if (cutAmount > 0) {
            String       ArrvalssDate    = CommonUtils.formatAmount(String.valueOf(cutAmount));
            String       roundedAmount   = ArrvalssDate+"";

            cutAmountText.setText(currencyPrefs.getUserCurrencySymbol() + roundedAmount);
            cutAmountText.setVisibility(View.VISIBLE);
        } else {
            cutAmountText.setVisibility(View.GONE);
        }

        // Only shows the discount. When isAgent is false, this method leaves the view's visibility
        // as it was.
        if (isAgent) {
            String       ArrivalDate    = CommonUtils.formatAmount(String.valueOf(agentDisc));
            String       ArrAmount   = ArrivalDate+"";
            agentDiscountText.setText(currencyPrefs.getUserCurrencySymbol() + ArrAmount + " Agent Discount");
            agentDiscountText.setVisibility(View.VISIBLE);
        }

        // All four texts are replaced on every call, so default strings overwrite text left by an
        // earlier selection.
        upgradeOnewayText.setText(upgradeOW);
        upgradeReturnText.setText(upgradeRT);
        benefitsOnewayText.setText(benefitOW);
        benefitsReturnText.setText(benefitRT);
    }

    /**
     * Reset by every loadItineraries call and set only when bindMatchedFlights finds a cheaper
     * combined pair. When both are non-null, the total shown is that combined fare.
     */
    public ResponseFlights.FlightsItinearyIntems onwardItinerary = null, returnItinerary = null;

    /**
     * position indexes the list of the leg named by tripType, and position2 indexes the other
     * leg's list.
     */
    public void loadItineraries(String tripType, int position, int position2, boolean isAgent) {

        // Cleared first, so a pair found for an earlier selection does not survive a new selection
        // that finds no match.
        onwardItinerary = null;
        returnItinerary = null;

        ResponseFlights.FlightsItinearyIntems item1 = null, item2 = null;

        // For Onward, item1 is taken from the return adapter at position2 and item2 from the
        // onwards adapter at position. Return swaps the adapters, so item1 is always the flight
        // from the other leg.
        if (tripType.equals("Onward")) {

            // If position2 is outside the visible list, get throws, and the selection is reset to
            // the first row in both the activity and the adapter. get(0) itself throws if the list
            // is empty.
            try {
                item1 = RoundTripDomesticResultActivity.returnAdapter.visibleFlights.get(position2);
            } catch (Exception e) {
                RoundTripDomesticResultActivity.returnSelectedIndex = 0;
                RoundTripDomesticResultActivity.returnAdapter.selectedIndex = 0;
                item1 = RoundTripDomesticResultActivity.returnAdapter.visibleFlights.get(0);
            }

            try {
                item2 = RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights.get(position);
            } catch (Exception e) {
                RoundTripDomesticResultActivity.onwardSelectedIndex = 0;
                RoundTripDomesticResultActivity.onwardsAdapter.selectedIndex = 0;
                item2 = RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights.get(0);
            }

        } else if (tripType.equals("Return")) {

            try {
                item1 = RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights.get(position2);
            } catch (Exception e) {
                RoundTripDomesticResultActivity.onwardSelectedIndex = 0;
                RoundTripDomesticResultActivity.onwardsAdapter.selectedIndex = 0;
                item1 = RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights.get(0);
            }

            try {
                item2 = RoundTripDomesticResultActivity.returnAdapter.visibleFlights.get(position);
            } catch (Exception e) {
                RoundTripDomesticResultActivity.returnSelectedIndex = 0;
                RoundTripDomesticResultActivity.returnAdapter.selectedIndex = 0;
                item2 = RoundTripDomesticResultActivity.returnAdapter.visibleFlights.get(0);
            }
        }

        // Only the first segment's carrier is compared.
        String carrier1 = item1.getFlightDetails().get(0).getCarrierCode();
        String carrier2 = item2.getFlightDetails().get(0).getCarrierCode();

        // String.valueOf turns a null provider into "null", so two null providers count as equal
        // here.
        String provider1 = String.valueOf(item1.getApiProvider());
        String provider2 = String.valueOf(item2.getApiProvider());

        // Same carrier and provider: look for a cheaper matched pair
        if ((carrier1.equals(carrier2) &&
                (provider1.equals(provider2)))) {
            bindMatchedFlights(tripType, item1, item2,isAgent);
        } else {
            // A different carrier or provider skips the combined-fare search and shows the plain
            // sum with no cut.
            bindSingleFlightFares(tripType, item1, item2, isAgent);
        }
    }

}
