/*
 * Filters and sorts the flights of one leg of a round-trip result screen, running as an
 * android.widget.Filter whose command string picks the action. "FlightsFilter" checks every flight
 * of the unfiltered source list against the criteria held in
 * RoundTripDomesticResultActivity.filterController. The Departure, Duration, Price and Miles
 * commands, each with an UP or DOWN suffix, instead reorder a copy of the list the leg's adapter
 * currently shows. publishResults puts the resulting list into that adapter and refreshes the
 * shared screen state: results and the price summary when both legs have flights, the no-data
 * error otherwise. All state apart from the source list lives in static fields of
 * RoundTripDomesticResultActivity, and a sort can replace the source list with its sorted copy.
 */
package com.elvirel.flights.filter;

import com.elvirel.Activity.Flights.RoundTripDomesticResultActivity;
import com.elvirel.Model.Flights.ResponseFlights.FlightsItinearyIntems;
import com.elvirel.Util.Common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one leg, chosen by tripType, and both the adapter it writes to and the
 * departure and arrival bounds it reads depend on that choice.
 */
public class RoundTripLegFilter extends android.widget.Filter {

    /**
     * Only "OneWay" and "Return" are acted on. For any other value, filtering skips the time
     * checks, sorts return FilterResults with null values, and publishResults changes nothing.
     */
    private String tripType;
    /**
     * This is the unfiltered source list. filterFlights always starts from it, so filters never
     * stack on an earlier result, and only a sort made while it was shown is kept (copyToSort).
     */
    private List<FlightsItinearyIntems> flights;

    //minutes since midnight of the time part of the given date string
    private long parseTimeMinutes(String apiProvider, String time) {
        // Stays 0 when parsing throws, so an unreadable time counts as midnight and passes any
        // window that starts at 0.
        long lateTimeMinutes = 0;
        try {
            int startIndex, endIndex;
            if (apiProvider != null) {
                // With an api provider the string is read as date, 'T', then
                // hours:minutes:seconds. The hours lie between 'T' and the first ':', and the
                // minutes between the first and last ':', so a value ending in T14:35:00 gives 14
                // * 60 + 35 = 875.
                startIndex = Integer.valueOf(time.substring(time.indexOf("T") + 1, time.indexOf(":")));
                endIndex = Integer.valueOf(time.substring(time.indexOf(":") + 1,time.lastIndexOf(":")));
                lateTimeMinutes =  TimeUnit.HOURS.toMinutes(startIndex) + endIndex;
            } else {
                // Without a provider the time follows a space and has no seconds, matching the
                // dd/MM/yyyy HH:mm pattern parsed below. A value ending in " 06:05" gives 6 * 60 +
                // 5 = 365.
                startIndex = Integer.valueOf(time.substring(time.indexOf(" ") + 1, time.indexOf(":")));
                endIndex = Integer.valueOf(time.substring(time.indexOf(":") + 1));
                lateTimeMinutes =  TimeUnit.HOURS.toMinutes(startIndex) + endIndex;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return lateTimeMinutes;
    }

    /**
     * Returns firstDate minus secondDate in milliseconds, or 0 if either string fails to parse.
     * Both strings are read with the same pattern, chosen by the flight's api provider, so they
     * must come from the same flight.
     */
    private long timeDifferenceMillis(String apiProvider, String firstDate, String secondDate){

        long differenceMillis = 0;
        try {
            Date firstDepartureDate, secondDepartureDate;
            if (apiProvider != null) {
                // replaceAll swaps every 'T', which turns the date-time separator into the space
                // that the yyyy-MM-dd HH:mm:ss pattern expects.
                firstDate = firstDate.replaceAll("T", " ");
                secondDate = secondDate.replaceAll("T", " ");

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                firstDepartureDate = formatter.parse(firstDate);
                secondDepartureDate = formatter.parse(secondDate);
            }else{
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                firstDepartureDate = formatter.parse(firstDate);
                secondDepartureDate = formatter.parse(secondDate);
            }

            // Positive when the first date is later. The layover loop passes the next departure
            // first and the earlier arrival second, so an ordinary connection adds a positive gap.
            differenceMillis = (firstDepartureDate.getTime() - secondDepartureDate.getTime());

        }catch (Exception e){
            e.printStackTrace();
        }

        return differenceMillis;
    }

    /**
     * The list reference is kept as given, and copyToSort compares against this exact reference
     * until a sort replaces it.
     */
    public RoundTripLegFilter(List<FlightsItinearyIntems> flights, String tripType) {
        this.flights = flights;
        this.tripType = tripType;
    }

    //filter flights by the current filter settings
    private FilterResults filterFlights() {
        FilterResults results = new FilterResults();

        //we use ArrayList to fill results
        List<FlightsItinearyIntems> temporaryResults = new ArrayList<FlightsItinearyIntems>();

        // Each flight starts as satisfied, and every check is guarded by isSatisfied. The first
        // criterion that fails decides the outcome, and the data lookups of later checks are
        // skipped.
        for (FlightsItinearyIntems f : flights) {
            boolean isSatisfied = true;
            // The segment count gives the number of stops (segments - 1) and the index of the last
            // segment (segments - 1) used for arrival times.
            int segments = f.getFlightDetails().size();

            //stops
            if(isSatisfied
                    && !RoundTripDomesticResultActivity.filterController.onwardSortAttr.isEmpty()
                    && !RoundTripDomesticResultActivity.filterController.onwardSortAttr.contains(String.valueOf(segments - 1))){
                // onwardSortAttr holds the allowed stop counts as strings, and an empty set
                // applies no stop filter. A three-segment flight has 2 stops and is dropped unless
                // "2" is in the set.
                isSatisfied = false;
            }

            //fares
            if (isSatisfied
                    && (RoundTripDomesticResultActivity.filterController.selectedMinPrice != -1
                    || RoundTripDomesticResultActivity.filterController.selectedMaxPrice != -1)) {
                // The price check runs when either bound differs from -1 and reads the gross
                // amount of the first passenger fare. A flight with no fare details fails. With
                // bounds 3000 and 8000, a price of 9500 is dropped.
                if (f.getFareDescription().getPaxFareDetails().size() > 0) {
                    double price = f.getFareDescription().getPaxFareDetails().get(0).getOtherInfo()
                            .getGrossAmount();
                    if (price < RoundTripDomesticResultActivity.filterController.selectedMinPrice
                            || price > RoundTripDomesticResultActivity.filterController.selectedMaxPrice) {
                        isSatisfied = false;
                    }
                } else {
                    isSatisfied = false;
                }
            }

            // The miles value is the first Mi value of the first Aprg entry, compared with the
            // selected bounds in the same way as the price.
            if (isSatisfied && (RoundTripDomesticResultActivity.filterController.selectedMinMiles != -1
                    || RoundTripDomesticResultActivity.filterController.selectedMaxMiles != -1)) {

                double miles;

                if (f.getMiles().getAprg().size() > 0){
                    if (f.getMiles().getAprg().get(0).getMi().size() > 0){
                        miles = f.getMiles().getAprg().get(0).getMi().get(0).getVal();
                        if (miles < RoundTripDomesticResultActivity.filterController.selectedMinMiles
                                || miles > RoundTripDomesticResultActivity.filterController.selectedMaxMiles){
                            isSatisfied = false;
                        }
                    } else {
                        // A flight with no miles value is treated as having zero. It is kept only
                        // if the range includes 0 (minimum not above 0, maximum not below 0) and
                        // nonStopOnly is off.
                        if (RoundTripDomesticResultActivity.filterController.selectedMinMiles > 0 || RoundTripDomesticResultActivity.filterController.selectedMaxMiles < 0) {
                            isSatisfied = false;
                        } else if (RoundTripDomesticResultActivity.filterController.nonStopOnly) {
                            isSatisfied = false;
                        }
                    }
                } else {
                    if (RoundTripDomesticResultActivity.filterController.selectedMinMiles > 0 || RoundTripDomesticResultActivity.filterController.selectedMaxMiles < 0) {
                        isSatisfied = false;
                    } else if (RoundTripDomesticResultActivity.filterController.nonStopOnly) {
                        isSatisfied = false;
                    }
                }
            } else if (isSatisfied && RoundTripDomesticResultActivity.filterController.nonStopOnly) {
                // With no miles range set, nonStopOnly on its own still drops any flight lacking a
                // first Aprg entry that has at least one Mi value.
                if (f.getMiles().getAprg().size() > 0){
                    if (f.getMiles().getAprg().get(0).getMi().size() <= 0){
                        isSatisfied = false;
                    }
                } else {
                    isSatisfied = false;
                }
            }

            //airline code
            if (isSatisfied
                    && !RoundTripDomesticResultActivity.filterController.onwardPriceAttr.isEmpty()
                    && !RoundTripDomesticResultActivity.filterController.onwardPriceAttr.contains(f.getFlightDetails().get(0).getCarrierCode())){
                // onwardPriceAttr holds the accepted carrier codes and is matched with contains
                // against the first segment's carrier. An empty set accepts every carrier.
                isSatisfied = false;
            }

            //departure and arrival
            if(tripType.equals("OneWay")) {
                //for Oneway
                if (isSatisfied && (RoundTripDomesticResultActivity.filterController.selectedMinDepartureTime != -1
                        || RoundTripDomesticResultActivity.filterController.selectedMaxDepartureTime != -1)) {

                    // Bounds of 0 and 1439 cover the whole day in minutes (00:00 to 23:59), so
                    // parsing is skipped. With a window of 360 to 720, a departure at 13:10 (790)
                    // is dropped.
                    if (RoundTripDomesticResultActivity.filterController.selectedMinDepartureTime != 0
                            || RoundTripDomesticResultActivity.filterController.selectedMaxDepartureTime != 1439){

                        String departureTime = f.getFlightDetails().get(0).getDepartureDateTime();
                        long departureMinutes = parseTimeMinutes(f.getApiProvider(), departureTime);

                        if (departureMinutes < RoundTripDomesticResultActivity.filterController.selectedMinDepartureTime
                                || departureMinutes > RoundTripDomesticResultActivity.filterController.selectedMaxDepartureTime) {
                            isSatisfied = false;
                        }
                    }

                }

                if (isSatisfied && (RoundTripDomesticResultActivity.filterController.selectedMinArrivalTime != -1
                        || RoundTripDomesticResultActivity.filterController.selectedMaxArrivalTime != -1)) {
                    if (RoundTripDomesticResultActivity.filterController.selectedMinArrivalTime != 0
                            || RoundTripDomesticResultActivity.filterController.selectedMaxArrivalTime != 1439){

                        // Arrival is read from the last segment, so a connecting flight is judged
                        // by its final arrival, not by its first landing.
                        String arrivalTime = f.getFlightDetails().get(segments - 1).getArrivalDateTime();
                        long arrivalMinutes = parseTimeMinutes(f.getApiProvider(), arrivalTime);

                        if (arrivalMinutes < RoundTripDomesticResultActivity.filterController.selectedMinArrivalTime
                                || arrivalMinutes > RoundTripDomesticResultActivity.filterController.selectedMaxArrivalTime) {
                            isSatisfied = false;
                        }
                    }
                }
            }else if(tripType.equals("Return")) {
                // The return leg applies the same departure and arrival rules, but against the
                // separate Return bounds in filterController.
                if (isSatisfied && (RoundTripDomesticResultActivity.filterController.selectedMinDepartureReturnTime != -1
                        || RoundTripDomesticResultActivity.filterController.selectedMaxDepartureReturnTime != -1)) {

                    if (RoundTripDomesticResultActivity.filterController.selectedMinDepartureReturnTime != 0
                            || RoundTripDomesticResultActivity.filterController.selectedMaxDepartureReturnTime != 1439){

                        String departureTime = f.getFlightDetails().get(0).getDepartureDateTime();
                        long departureMinutes = parseTimeMinutes(f.getApiProvider(), departureTime);

                        if (departureMinutes < RoundTripDomesticResultActivity.filterController.selectedMinDepartureReturnTime
                                || departureMinutes > RoundTripDomesticResultActivity.filterController.selectedMaxDepartureReturnTime) {
                            isSatisfied = false;
                        }
                    }

                }

                if (isSatisfied && (RoundTripDomesticResultActivity.filterController.selectedMinArrivalReturnTime != -1
                        || RoundTripDomesticResultActivity.filterController.selectedMaxArrivalReturnTime != -1)) {
                    if (RoundTripDomesticResultActivity.filterController.selectedMinArrivalReturnTime != 0
                            || RoundTripDomesticResultActivity.filterController.selectedMaxArrivalReturnTime != 1439){

                        String arrivalTime = f.getFlightDetails().get(segments - 1).getArrivalDateTime();
                        long arrivalMinutes = parseTimeMinutes(f.getApiProvider(), arrivalTime);

                        if (arrivalMinutes < RoundTripDomesticResultActivity.filterController.selectedMinArrivalReturnTime
                                || arrivalMinutes > RoundTripDomesticResultActivity.filterController.selectedMaxArrivalReturnTime) {
                            isSatisfied = false;
                        }
                    }
                }
            }

            //total layover time between segments
            if (isSatisfied && (RoundTripDomesticResultActivity.filterController.selectedMinLayoverTime != -1
                    || RoundTripDomesticResultActivity.filterController.selectedMaxLayoverTime != -1)) {
                String arrivalDate;
                String departureDate;

                long durationMillis = 0;
                long durationMinutes;

                // Adds up the gap between each segment's arrival and the next segment's departure.
                // A one-segment flight has no gaps and totals 0. Arriving 10:00, leaving 11:30,
                // arriving 14:00 and leaving 14:45 gives 90 + 45 = 135 minutes.
                for(int i=0; i<segments-1; i++){
                    arrivalDate = f.getFlightDetails().get(i).getArrivalDateTime();
                    departureDate = f.getFlightDetails().get(i+1).getDepartureDateTime();

                    durationMillis += timeDifferenceMillis(f.getApiProvider(), departureDate, arrivalDate);
                }

                // Integer division drops partial minutes. A gap that failed to parse contributed 0
                // to the sum.
                durationMinutes = (durationMillis / (1000 * 60));

                if (durationMinutes < RoundTripDomesticResultActivity.filterController.selectedMinLayoverTime
                        || durationMinutes > RoundTripDomesticResultActivity.filterController.selectedMaxLayoverTime) {
                    isSatisfied = false;
                }
            }

            //aircraft
            if (isSatisfied
                    && !RoundTripDomesticResultActivity.filterController.returnPriceAttr.isEmpty()
                    && !CommonUtils.isListed(RoundTripDomesticResultActivity.filterController.returnPriceAttr, f.getFlightDetails().get(0).getAirCraftType())){
                // returnPriceAttr holds aircraft types, tested through CommonUtils.isListed
                // against the first segment's aircraft type. An empty set skips this check.
                isSatisfied = false;
            }

            if (isSatisfied) {
                temporaryResults.add(f);
            }
        }

        // The values are always this new list and never the source list. After a filter is
        // published, the shown list is therefore not identical to flights, and a later sort
        // reorders a copy without replacing the source.
        results.values = temporaryResults;
        return results;

    }

    /**
     * A copy of the shown list for a sort to reorder. While the shown list is the one the filter
     * starts from, the copy takes its place, so a later filter keeps the sorted order.
     */
    private ArrayList<FlightsItinearyIntems> copyToSort(List<FlightsItinearyIntems> shown) {
        ArrayList<FlightsItinearyIntems> copy = new ArrayList<FlightsItinearyIntems>(shown);
        // The comparison is by identity, not by content. The source is replaced only when the list
        // being sorted is the very object held in flights.
        if (shown == this.flights) {
            this.flights = copy;
        }
        return copy;
    }

    /**
     * Sorts a copy of the given list and returns that copy as the result values.
     */
    private FilterResults sortByDeparture(FilterResults results, List<FlightsItinearyIntems> flights, String option) {
        // Sorting a copy leaves the list the adapter currently shows untouched while
        // performFiltering runs. The reordered list reaches the adapter only through
        // publishResults.
        flights = copyToSort(flights);

        final String sortOption = option;

        Collections.sort(flights, new Comparator<FlightsItinearyIntems>() {
            @Override
            public int compare(FlightsItinearyIntems o1, FlightsItinearyIntems o2) {
                int result = 0;
                try {
                    String frst = o1.getFlightDetails().get(0).getDepartureDateTime();
                    String scnd = o2.getFlightDetails().get(0).getDepartureDateTime();

                    int startIndex1, endIndex1;
                    if (o1.getApiProvider()!=null) {
                        // The substring keeps only the time of day. With a provider it runs from
                        // after 'T' to the last ':', which drops the seconds. Without a provider
                        // it runs from the space to the end.
                        startIndex1 = frst.indexOf("T") + 1;
                        endIndex1 = frst.lastIndexOf(":");
                    } else {
                        startIndex1 = frst.indexOf(" ");
                        endIndex1 = frst.length();
                    }
                    frst = frst.substring(startIndex1, endIndex1);

                    int startIndex2, endIndex2;
                    if (o2.getApiProvider()!=null) {
                        startIndex2 = scnd.indexOf("T") + 1;
                        endIndex2 = scnd.lastIndexOf(":");
                    } else {
                        startIndex2 = scnd.indexOf(" ");
                        endIndex2 = scnd.length();
                    }
                    scnd = scnd.substring(startIndex2, endIndex2);

                    // Only hours and minutes are compared, so the calendar date plays no part: a
                    // 01:00 departure sorts before a 23:00 one whatever their days.
                    SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
                    Date date1 = format1.parse(frst);
                    Date date2 = format1.parse(scnd);

                    // Any option other than "DepartureUP" sorts in descending order.
                    if (sortOption.equals("DepartureUP")) {
                        result = date1.compareTo(date2);
                    } else {
                        result = date2.compareTo(date1);
                    }

                } catch (Exception e) {
                    // A pair that fails to parse compares as equal, so those two flights keep no
                    // defined order relative to each other.
                    e.printStackTrace();
                    result = 0;
                }

                return result;
            }
        });

        results.values = flights;
        return results;
    }

    /**
     * The list to sort is the adapter's currently visible list, which is already filtered, so a
     * sort keeps the current filter.
     */
    private FilterResults departureSort(String option) {
        FilterResults results = new FilterResults();
        List<FlightsItinearyIntems> flights;
        if (tripType.equals("OneWay")) {
            flights=RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights;
            results = sortByDeparture(results, flights,option);
        } else if (tripType.equals("Return")) {
            flights=RoundTripDomesticResultActivity.returnAdapter.visibleFlights;
            results = sortByDeparture(results, flights, option);
        }
        return results;

    }

    private FilterResults sortByDuration(FilterResults results, List<FlightsItinearyIntems> flights, String option) {
        flights = copyToSort(flights);

        final String sortOption = option;

        Collections.sort(flights, new Comparator<FlightsItinearyIntems>() {
            @Override
            public int compare(FlightsItinearyIntems o1, FlightsItinearyIntems o2) {

                try {
                    // No elapsed-time entry, or an empty or null first entry, counts as 0.
                    int elapsedTime1, elapsedTime2;
                    // A non-numeric first entry makes parseInt throw, and the catch below then
                    // treats the pair as equal.
                    elapsedTime1 = (o1.getElapsedTime().size() > 0 && o1.getElapsedTime().get(0) != null && !o1.getElapsedTime().get(0).isEmpty()) ? Integer
                            .parseInt(o1.getElapsedTime().get(0)) : 0;
                    elapsedTime2 = (o2.getElapsedTime().size() > 0 && o2.getElapsedTime().get(0) != null && !o2.getElapsedTime().get(0).isEmpty()) ? Integer
                            .parseInt(o2.getElapsedTime().get(0)) : 0;

                    if (sortOption.equals("DurationUP")) {
                        // For "DurationUP", times of 95 and 140 give -45, which puts the 95-minute
                        // flight first. Any other option reverses the order.
                        return elapsedTime1 - elapsedTime2;
                    } else {
                        return elapsedTime2 - elapsedTime1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });

        results.values = flights;
        return results;
    }

    /**
     * Same routing as departureSort: the list comes from the onward or return adapter depending on
     * tripType, and any other tripType leaves values null.
     */
    private FilterResults durationSort(String option) {
        FilterResults results = new FilterResults();
        List<FlightsItinearyIntems> flights;

        if (tripType.equals("OneWay")) {
            flights=RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights;
            results = sortByDuration(results, flights, option);
        } else if (tripType.equals("Return")) {
            flights=RoundTripDomesticResultActivity.returnAdapter.visibleFlights;
            results = sortByDuration(results, flights, option);
        }

        return results;

    }

    private FilterResults sortByPrice(FilterResults results, List<FlightsItinearyIntems> flights, String option) {
        flights = copyToSort(flights);

        final String sortOption = option;

        Collections.sort(flights, new Comparator<FlightsItinearyIntems>() {
            @Override
            public int compare(FlightsItinearyIntems o1, FlightsItinearyIntems o2) {
                int result = 0;

                try {
                    double amount1, amount2;
                    // A flight with no fare details counts as 0, so it sorts first in ascending
                    // order and last in descending order.
                    amount1 = (o1.getFareDescription().getPaxFareDetails().size() > 0) ? o1
                            .getFareDescription().getPaxFareDetails().get(0).getOtherInfo()
                            .getGrossAmount() : 0;
                    amount2 = (o2.getFareDescription().getPaxFareDetails().size() > 0) ? o2
                            .getFareDescription().getPaxFareDetails().get(0).getOtherInfo()
                            .getGrossAmount() : 0;

                    if (sortOption.equals("PriceUP")) {
                        // Both amounts are cut to int before subtracting, so 4999.9 and 4999.1
                        // compare as equal and keep no defined order between them.
                        result = (int) amount1 - (int) amount2;
                    } else {
                        result = (int) amount2 - (int) amount1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
                return result;
            }
        });

        results.values = flights;
        return results;
    }

    /**
     * Routes a price sort to the visible list of this leg's adapter, in the same way as the other
     * sort entry points.
     */
    private FilterResults priceSort(String option) {
        FilterResults results = new FilterResults();
        List<FlightsItinearyIntems> flights;

        if (tripType.equals("OneWay")) {
            flights=RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights;
            results = sortByPrice(results, flights, option);
        } else if (tripType.equals("Return")) {
            flights=RoundTripDomesticResultActivity.returnAdapter.visibleFlights;
            results = sortByPrice(results,flights, option);
        }

        return results;
    }

    private FilterResults sortByMiles(FilterResults results, List<FlightsItinearyIntems> flights, String option) {
        flights = copyToSort(flights);

        final String sortOption = option;

        Collections.sort(flights, new Comparator<FlightsItinearyIntems>() {
            @Override
            public int compare(FlightsItinearyIntems o1, FlightsItinearyIntems o2) {
                int result = 0;

                try {
                    double amount1, amount2;
                    // A missing Aprg entry or an empty Mi list counts as 0 miles, mirroring the
                    // fallback that the miles filter uses for a missing value.
                    amount1 = (o1.getMiles().getAprg().size() > 0 && o1.getMiles().getAprg().get(0).getMi().size() > 0) ? o1
                            .getMiles().getAprg().get(0).getMi().get(0).getVal() : 0;
                    amount2 = (o2.getMiles().getAprg().size() > 0 && o2.getMiles().getAprg().get(0).getMi().size() > 0) ? o2
                            .getMiles().getAprg().get(0).getMi().get(0).getVal() : 0;

                    if (sortOption.equals("MilesUP")) {
                        // Miles are truncated to int before the difference is taken, so only
                        // whole-unit differences affect the order.
                        result = (int) amount1 - (int) amount2;
                    } else {
                        result = (int) amount2 - (int) amount1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
                return result;
            }
        });

        results.values = flights;
        return results;
    }

    /**
     * Routes a miles sort to this leg's visible list. With no matching tripType the FilterResults
     * keep null values.
     */
    private FilterResults milesSort(String option) {
        FilterResults results = new FilterResults();
        List<FlightsItinearyIntems> flights;

        if (tripType.equals("OneWay")) {
            flights=RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights;
            results = sortByMiles(results, flights, option);
        } else if (tripType.equals("Return")) {
            flights=RoundTripDomesticResultActivity.returnAdapter.visibleFlights;
            results = sortByMiles(results,flights, option);
        }

        return results;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        // The command is compared with equals against String literals. A command that matches none
        // of these yields null instead of FilterResults.
        if (charSequence.equals("DepartureUP") || charSequence.equals("DepartureDOWN")) {
            return departureSort(charSequence.toString());
        } else if (charSequence.equals("DurationUP") || charSequence.equals("DurationDOWN")) {
            return durationSort(charSequence.toString());
        } else if (charSequence.equals("PriceUP") || charSequence.equals("PriceDOWN")) {
            return priceSort(charSequence.toString());
        } else if (charSequence.equals("MilesUP") || charSequence.equals("MilesDOWN")) {
            return milesSort(charSequence.toString());
        } else if (charSequence.equals("FlightsFilter")) {
            return filterFlights();
        }

        return null;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

        if (tripType.equals("OneWay")) {
            // Each result path builds its list as an ArrayList, either temporaryResults or the
            // copy from copyToSort, which is what this cast relies on.
            RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights = (ArrayList<FlightsItinearyIntems>) filterResults.values;
            RoundTripDomesticResultActivity.onwardsAdapter.notifyDataSetChanged();

            // Results are shown only when both legs have at least one flight. If either leg is
            // empty, the no-data error is shown even though the other leg still has flights.
            if (RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights.size() > 0 &&
                    RoundTripDomesticResultActivity.returnAdapter.visibleFlights.size() > 0) {
                RoundTripDomesticResultActivity.showResults();
                // The leg name comes first with its own selected index, then the other leg's
                // index. The return branch below swaps both the name and the order of the indexes.
                RoundTripDomesticResultActivity.priceSummary.loadItineraries("Onward", RoundTripDomesticResultActivity.onwardSelectedIndex,
                        RoundTripDomesticResultActivity.returnSelectedIndex, RoundTripDomesticResultActivity.agentLogin);

            }
            else {
                RoundTripDomesticResultActivity.showError(CommonUtils.ResultStatus.NO_DATA.toString());
            }
            // Scrolls back to the top after every publish, whether results or the error are shown.
            RoundTripDomesticResultActivity.onwardsRecycler.scrollToPosition(0);
        } else if (tripType.equals("Return")) {
            RoundTripDomesticResultActivity.returnAdapter.visibleFlights = (ArrayList<FlightsItinearyIntems>) filterResults.values;
            RoundTripDomesticResultActivity.returnAdapter.notifyDataSetChanged();
            if (RoundTripDomesticResultActivity.returnAdapter.visibleFlights.size() > 0 &&
                    RoundTripDomesticResultActivity.onwardsAdapter.visibleFlights.size() > 0) {
                RoundTripDomesticResultActivity.showResults();
                RoundTripDomesticResultActivity.priceSummary.loadItineraries("Return", RoundTripDomesticResultActivity.returnSelectedIndex,
                        RoundTripDomesticResultActivity.onwardSelectedIndex, RoundTripDomesticResultActivity.agentLogin);

            } else {
                RoundTripDomesticResultActivity.showError(CommonUtils.ResultStatus.NO_DATA.toString());
            }
            // Resets the return list to its first item, matching the onward branch.
            RoundTripDomesticResultActivity.returnRecycler.scrollToPosition(0);
        }
    }
}
