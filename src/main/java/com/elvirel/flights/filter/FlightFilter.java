/*
 * Reorders or narrows the itinerary list shown by the round-trip result screen, running on the
 * worker thread that android.widget.Filter uses and handing the outcome to publishResults on the
 * main thread. The filter pass splits each itinerary into an outbound and a return part at the
 * first segment that lands on a destAirports code. From that split it derives stop counts, layover
 * minutes and four clock times, then runs a chain of checks in which each check runs only if the
 * ones before it passed. All criteria come from the activity's static filters, and the output goes
 * into its static adapter. The itineraries field is the shared list that the filter pass reads and
 * that a sort may swap for its sorted copy.
 */
package com.elvirel.flights.filter;

import android.widget.Filter;

import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Util.Common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Filter for round-trip itinerary results. The constraint string picks either one of the sorts or
 * the "FlightsFilter" pass, and the criteria are read from
 * RoundTripInternationalResultActivity.filters. The sorts reorder a copy of the adapter's list;
 * the filter pass builds a new list from the itineraries given here.
 */
public class FlightFilter extends Filter {

    /**
     * Source list for the filter pass. copyToSort can replace it with a sorted copy, so its order
     * follows the last sort applied while it was the shown list.
     */
    private List<ResponseFlights.FlightsItinearyIntems> itineraries;
    /**
     * Airport codes that mark the end of the outbound part. A segment whose destination equals one
     * of these codes is the last outbound segment.
     */
    private ResponseFlights.DestAirportsObj destAirports;

    /**
     * Keeps the caller's list object itself rather than a copy, so copyToSort's reference check
     * can recognise it when the adapter shows that same list.
     */
    public FlightFilter(List<ResponseFlights.FlightsItinearyIntems> flightsItinerary, ResponseFlights.DestAirportsObj destAirports) {
        itineraries = flightsItinerary;
        this.destAirports = destAirports;
    }

    // Minutes since midnight of the time part of a date-time string
    private long parseClockMinutes(String apiProvider, String dateTime) {
        // Stays 0 if parsing throws, so a malformed or empty string counts as midnight. For
        // example, "" fails at substring and yields 0.
        long minutes = 0L;
        try {
            int hours;
            int mins;
            if (apiProvider != null) {
                // With a provider the text after T is HH:mm:ss. A string ending in T07:45:00 gives
                // hours 7 and minutes 45, so 7*60+45 = 465.
                hours = Integer.valueOf(dateTime.substring(dateTime.indexOf("T") + 1, dateTime.indexOf(":")));
                mins = Integer.valueOf(dateTime.substring(dateTime.indexOf(":") + 1, dateTime.lastIndexOf(":")));
            } else {
                // Without a provider the time follows a space and ends the string. " 18:30" gives
                // 18*60+30 = 1110.
                hours = Integer.valueOf(dateTime.substring(dateTime.indexOf(" ") + 1, dateTime.indexOf(":")));
                mins = Integer.valueOf(dateTime.substring(dateTime.indexOf(":") + 1));
            }
            minutes = TimeUnit.HOURS.toMinutes(hours) + mins;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minutes;
    }

    // Milliseconds from the second date-time to the first one
    private long durationMillis(String apiProvider, String arrival, String departure) {
        // Remains 0 if either string fails to parse, so a bad time adds nothing to a layover sum.
        long diff = 0;
        try {
            Date arrivalDt, departureDt;
            if (apiProvider != null) {
                // Replacing T with a space lets one pattern read both the ISO-style provider
                // strings.
                arrival = arrival.replaceAll("T", " ");
                departure = departure.replaceAll("T", " ");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                arrivalDt = simpleDateFormat.parse(arrival);
                departureDt = simpleDateFormat.parse(departure);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                arrivalDt = dateFormat.parse(arrival);
                departureDt = dateFormat.parse(departure);
            }
            // The first argument minus the second. The result is negative when the first instant
            // is earlier, and it is in milliseconds, so callers divide by 60000 for minutes.
            diff = arrivalDt.getTime() - departureDt.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Builds a new list of the itineraries that pass every active criterion, keeping their current
     * order. An itinerary is first walked segment by segment to find its stop counts, layovers and
     * times, and the checks then run in a fixed order.
     */
    private Filter.FilterResults filterFlights() {
        FilterResults results = new FilterResults();
        List<ResponseFlights.FlightsItinearyIntems> filteredList = new ArrayList<>();
        for (ResponseFlights.FlightsItinearyIntems itinerary : itineraries) {
            boolean flag = true;
            int size = itinerary.getFlightDetails().size();
            int stops1 = 0, stops2 = 0;
            long durationMillis1 = 0, durationMillis2 = 0, duration1 = 0, duration2 = 0;
            // These stay empty when no segment reaches a destination airport, and
            // parseClockMinutes then reads them as minute 0.
            String departure1 = "", arrival1 = "", arrival2 = "";
            int stopFactor1 = 0;
            int stopFactor2 = 0;
            boolean flag2 = false;
            // Trace for segments A-B, B-X, X-C, C-A with X in destAirports: i=0 gives stops1=1 and
            // adds the B layover; i=1 matches, so arrival1 comes from B-X, i jumps to 2,
            // departure1 comes from X-C and stopFactor2 becomes 1 with the C layover added; i=3
            // sets arrival2, so stops are 1 and 1.
            for (int i = 0; i < size; i++) {
                if (!flag2) {
                    for (int j = 0; j < destAirports.getAirports().size(); j++) {
                        if (destAirports.getAirports().get(j).getcode().equals(itinerary.getFlightDetails().get(i).getDestination())) {
                            arrival1 = itinerary.getFlightDetails().get(i).getArrivalDateTime();
                            // Advances past the matched segment so the next one is read as the
                            // first return segment. The outer loop's own i++ then moves on from
                            // there.
                            i++;
                            departure1 = itinerary.getFlightDetails().get(i).getDepartureDateTime();
                            flag2 = true;
                            stopFactor1 = 0;
                            break;
                        } else {
                            // Records the number of outbound segments seen so far when the current
                            // segment does not end at this airport. Each later non-matching
                            // airport overwrites it with the same value.
                            stopFactor1 = i + 1;
                        }
                    }
                }
                if (flag2) {
                    // The final segment supplies the return arrival. Every earlier return segment
                    // counts as one return stop.
                    if (i == size - 1) {
                        arrival2 = itinerary.getFlightDetails().get(i).getArrivalDateTime();
                    } else {
                        stopFactor2++;
                    }
                }
                // Once the match resets stopFactor1 to 0, this block stops running, so stops1 and
                // duration1 keep the values from the outbound segments.
                if (stopFactor1 > 0) {
                    String arrivalTime = itinerary.getFlightDetails().get(i).getArrivalDateTime();
                    String departureTime = itinerary.getFlightDetails().get(i + 1).getDepartureDateTime();
                    // The argument order gives the next segment's departure minus this segment's
                    // arrival, which is the layover. duration1 is the running total in whole
                    // minutes.
                    durationMillis1 = durationMillis1 + durationMillis(itinerary.getApiProvider(), departureTime, arrivalTime);
                    duration1 = durationMillis1 / (60 * 1000);
                    System.out.println(duration1);
                    stops1 = stopFactor1;
                }
                if (stopFactor2 > 0) {
                    // The last segment has no following departure, so no layover is added for it,
                    // but stops2 is still updated.
                    if (size != i + 1) {
                        String arrivalTime = itinerary.getFlightDetails().get(i).getArrivalDateTime();
                        String departureTime = itinerary.getFlightDetails().get(i + 1).getDepartureDateTime();
                        durationMillis2 = durationMillis2 + durationMillis(itinerary.getApiProvider(), departureTime, arrivalTime);
                        duration2 = durationMillis2 / (60 * 1000);
                        System.out.println(duration2);
                    }
                    stops2 = stopFactor2;
                }
            }
            // A text check: each stop count's digit string must occur in stopsFilterText. For
            // example, "0,1" accepts stops of 0 and 1.
            if (!RoundTripInternationalResultActivity.filters.stopsFilterText.isEmpty()) {
                // stops
                flag = RoundTripInternationalResultActivity.filters.stopsFilterText.contains(String.valueOf(stops1)) &&
                        RoundTripInternationalResultActivity.filters.stopsFilterText.contains(String.valueOf(stops2));
            }
            if (flag) {
                // price
                if (RoundTripInternationalResultActivity.filters.departureUpSortState != -1 || RoundTripInternationalResultActivity.filters.departureDownSortState != -1) {
                    // The price is the gross amount of the first passenger fare. It must lie
                    // within departureUpSortState to departureDownSortState inclusive, and an
                    // itinerary with no fare details is dropped.
                    if (itinerary.getFareDescription().getPaxFareDetails().size() > 0) {
                        double price = itinerary.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();
                        flag = price >= RoundTripInternationalResultActivity.filters.departureUpSortState && price <= RoundTripInternationalResultActivity.filters.departureDownSortState;
                    } else
                        flag = false;
                }
            }
            if (flag) {
                // miles
                if (RoundTripInternationalResultActivity.filters.arrivalUpSortState != -1 || RoundTripInternationalResultActivity.filters.arrivalDownSortState != -1) {
                    // Uses the largest value in the first entry's list. With no miles data, the
                    // itinerary passes only when the range includes 0 and nonStopOnly is off. With
                    // no range set, nonStopOnly alone requires miles data to be present.
                    if (itinerary.getMiles().getAprg().size() > 0) {
                        if (itinerary.getMiles().getAprg().get(0).getMi().size() > 0) {
                            double miles = itinerary.getMiles().getAprg().get(0).getMi().get(0).getVal();
                            for (int i = 0; i < itinerary.getMiles().getAprg().get(0).getMi().size(); i++) {
                                double currMiles = itinerary.getMiles().getAprg().get(0).getMi().get(i).getVal();
                                if (currMiles > miles) miles = currMiles;
                            }
                            flag = miles >= RoundTripInternationalResultActivity.filters.arrivalUpSortState && miles <= RoundTripInternationalResultActivity.filters.arrivalDownSortState;
                        } else
                            flag = RoundTripInternationalResultActivity.filters.arrivalUpSortState <= 0 && RoundTripInternationalResultActivity.filters.arrivalDownSortState >= 0 && !RoundTripInternationalResultActivity.filters.nonStopOnly;
                    } else
                        flag = RoundTripInternationalResultActivity.filters.arrivalUpSortState <= 0 && RoundTripInternationalResultActivity.filters.arrivalDownSortState >= 0 && !RoundTripInternationalResultActivity.filters.nonStopOnly;
                } else
                    flag = !RoundTripInternationalResultActivity.filters.nonStopOnly || (itinerary.getMiles().getAprg().size() > 0 && itinerary.getMiles().getAprg().get(0).getMi().size() > 0);
            }
            if (flag) {
                // airlines
                if (RoundTripInternationalResultActivity.filters.timeFilterText.isEmpty()) {
                    // An empty airline text keeps every itinerary.
                    flag = true;
                } else {
                    flag = false;
                    // Passes when any segment's carrier code occurs within timeFilterText.
                    for (int i = 0; i < size; i++) {
                        String airline = itinerary.getFlightDetails().get(i).getCarrierCode();
                        if (RoundTripInternationalResultActivity.filters.timeFilterText.contains(airline)) flag = true;
                    }
                }
            }
            if (flag) {
                // departure
                if ((RoundTripInternationalResultActivity.filters.durationSortState != -1 || RoundTripInternationalResultActivity.filters.durationDownSortState != -1) && (RoundTripInternationalResultActivity.filters.durationSortState != 0 || RoundTripInternationalResultActivity.filters.durationDownSortState != 1439)) {
                    // Skipped when both bounds are -1 or the range is 0 to 1439, the full span of
                    // minutes from 00:00 to 23:59. Otherwise the first segment's departure minute
                    // must fall within the range.
                    long min = parseClockMinutes(itinerary.getApiProvider(), itinerary.getFlightDetails().get(0).getDepartureDateTime());
                    flag = min >= RoundTripInternationalResultActivity.filters.durationSortState && min <= RoundTripInternationalResultActivity.filters.durationDownSortState;
                }
            }
            if (flag) {
                // arrival
                if ((RoundTripInternationalResultActivity.filters.stopsFilterState != -1 || RoundTripInternationalResultActivity.filters.airlineFilterState != -1) && (RoundTripInternationalResultActivity.filters.stopsFilterState != 0 || RoundTripInternationalResultActivity.filters.airlineFilterState != 1439)) {
                    // Checks the arrival at the destination airport, taken from the segment that
                    // matched destAirports.
                    long min = parseClockMinutes(itinerary.getApiProvider(), arrival1);
                    flag = min >= RoundTripInternationalResultActivity.filters.stopsFilterState && min <= RoundTripInternationalResultActivity.filters.airlineFilterState;
                }
            }
            if (flag) {
                // return departure
                if ((RoundTripInternationalResultActivity.filters.priceSortState != -1 || RoundTripInternationalResultActivity.filters.priceDownSortState != -1) && (RoundTripInternationalResultActivity.filters.priceSortState != 0 || RoundTripInternationalResultActivity.filters.priceDownSortState != 1439)) {
                    // Checks the departure of the first segment after the destination airport.
                    long min = parseClockMinutes(itinerary.getApiProvider(), departure1);
                    flag = min >= RoundTripInternationalResultActivity.filters.priceSortState && min <= RoundTripInternationalResultActivity.filters.priceDownSortState;
                }
            }
            if (flag) {
                // return arrival
                if ((RoundTripInternationalResultActivity.filters.milesSortState != -1 || RoundTripInternationalResultActivity.filters.milesDownSortState != -1) && (RoundTripInternationalResultActivity.filters.milesSortState != 0 || RoundTripInternationalResultActivity.filters.milesDownSortState != 1439)) {
                    // Checks the arrival of the final segment.
                    long min = parseClockMinutes(itinerary.getApiProvider(), arrival2);
                    flag = min >= RoundTripInternationalResultActivity.filters.milesSortState && min <= RoundTripInternationalResultActivity.filters.milesDownSortState;
                }
            }
            if (flag) {
                // duration
                if (RoundTripInternationalResultActivity.filters.timeFilterState != -1 || RoundTripInternationalResultActivity.filters.durationFilterState != -1) {
                    // The sum covers layover minutes only, both outbound and return, and not time
                    // in the air. For example, layovers of 90 and 45 minutes give 135.
                    long duration = duration1 + duration2;
                    flag = duration >= RoundTripInternationalResultActivity.filters.timeFilterState && duration <= RoundTripInternationalResultActivity.filters.durationFilterState;
                }
            }
            if (flag) {
                // aircraft types
                if (!RoundTripInternationalResultActivity.filters.priceFilterText.isEmpty()) {
                    // Only the first segment's aircraft type is tested, using CommonUtils.isListed
                    // against priceFilterText.
                    String airCraftType = itinerary.getFlightDetails().get(0).getAirCraftType();
                    flag = CommonUtils.isListed(RoundTripInternationalResultActivity.filters.priceFilterText, airCraftType);
                }
            }
            if (flag) filteredList.add(itinerary);
        }
        // Always a list, possibly empty, which lets publishResults show the no-data state.
        results.values = filteredList;
        return results;
    }

    /**
     * A copy of the shown list for a sort to reorder. While the shown list is the one the filter
     * starts from, the copy takes its place, so a later filter keeps the sorted order.
     */
    private ArrayList<ResponseFlights.FlightsItinearyIntems> copyToSort(List<ResponseFlights.FlightsItinearyIntems> shown) {
        ArrayList<ResponseFlights.FlightsItinearyIntems> copy = new ArrayList<ResponseFlights.FlightsItinearyIntems>(shown);
        // A reference comparison, not a comparison of contents. After a filter pass the adapter
        // shows filteredList, so a sort then leaves itineraries as it was.
        if (shown == itineraries) {
            itineraries = copy;
        }
        return copy;
    }

    /**
     * Orders by the clock time of the first segment's departure, ignoring the date, so a departure
     * late one day sorts after an early one the next day.
     */
    private FilterResults sortByDeparture(final String value) {
        FilterResults results = new Filter.FilterResults();
        List<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(RoundTripInternationalResultActivity.adapter.itineraries);
        Collections.sort(sorted, new Comparator() {
            public int compare(ResponseFlights.FlightsItinearyIntems o1, ResponseFlights.FlightsItinearyIntems o2) {
                int compare = 0;
                try {
                    String departure1 = o1.getFlightDetails().get(0).getDepartureDateTime();
                    String departure2 = o2.getFlightDetails().get(0).getDepartureDateTime();
                    // Provider strings are cut from after T to the last colon, leaving HH:mm. The
                    // other form is cut from the space to the end.
                    int begin1 = o1.getApiProvider() != null ? departure1.indexOf("T") + 1 : departure1.indexOf(" ");
                    int end1 = o1.getApiProvider() != null ? departure1.lastIndexOf(":") : departure1.length();
                    departure1 = departure1.substring(begin1, end1);
                    int begin2 = o2.getApiProvider() != null ? departure2.indexOf("T") + 1 : departure2.indexOf(" ");
                    int end2 = o2.getApiProvider() != null ? departure2.lastIndexOf(":") : departure2.length();
                    departure2 = departure2.substring(begin2, end2);
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    Date date1 = format.parse(departure1);
                    Date date2 = format.parse(departure2);
                    // DepartureUP gives earliest first, and any other value gives the reverse.
                    compare = value.equals("DepartureUP") ? date1.compareTo(date2) : date2.compareTo(date1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If either itinerary fails to parse, the pair compares as equal.
                return compare;
            }

            // The anonymous Comparator is raw, so this is the method the sort actually calls. The
            // typed compare above is an ordinary overload that it delegates to.
            @Override
            public int compare(Object o1, Object o2) {
                return compare((ResponseFlights.FlightsItinearyIntems) o1, (ResponseFlights.FlightsItinearyIntems) o2);
            }
        });
        results.values = sorted;
        return results;
    }

    /**
     * Orders by the clock time of arrival at a destination airport. ArrivalUP gives earliest
     * first.
     */
    private FilterResults sortByArrival(final String value) {
        FilterResults results = new Filter.FilterResults();
        List<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(RoundTripInternationalResultActivity.adapter.itineraries);
        Collections.sort(sorted, new Comparator() {
            public int compare(ResponseFlights.FlightsItinearyIntems o1, ResponseFlights.FlightsItinearyIntems o2) {
                int compare = 0;
                String arrival1 = "";
                String arrival2 = "";
                try {
                    // The break exits only the airport loop, so the segment loop continues and the
                    // kept time comes from the last segment whose destination is in destAirports.
                    // If no segment matches, the empty string fails to parse and the pair compares
                    // equal.
                    for (int i = 0; i < o1.getFlightDetails().size(); i++) {
                        for (int j = 0; j < destAirports.getAirports().size(); j++) {
                            if (destAirports.getAirports().get(j).getcode().equals(o1.getFlightDetails().get(i).getDestination())) {
                                arrival1 = o1.getFlightDetails().get(i).getArrivalDateTime();
                                int begin1 = o1.getApiProvider() != null ? arrival1.indexOf("T") + 1 : arrival1.indexOf(" ");
                                int end1 = o1.getApiProvider() != null ? arrival1.lastIndexOf(":") : arrival1.length();
                                arrival1 = arrival1.substring(begin1, end1);
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < o2.getFlightDetails().size(); i++) {
                        for (int j = 0; j < destAirports.getAirports().size(); j++) {
                            if (destAirports.getAirports().get(j).getcode().equals(o2.getFlightDetails().get(i).getDestination())) {
                                arrival2 = o2.getFlightDetails().get(i).getArrivalDateTime();
                                int begin2 = o2.getApiProvider() != null ? arrival2.indexOf("T") + 1 : arrival2.indexOf(" ");
                                int end2 = o2.getApiProvider() != null ? arrival2.lastIndexOf(":") : arrival2.length();
                                arrival2 = arrival2.substring(begin2, end2);
                                break;
                            }
                        }
                    }
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    Date date1 = format.parse(arrival1);
                    Date date2 = format.parse(arrival2);
                    compare = value.equals("ArrivalUP") ? date1.compareTo(date2) : date2.compareTo(date1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return compare;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compare((ResponseFlights.FlightsItinearyIntems) o1, (ResponseFlights.FlightsItinearyIntems) o2);
            }
        });
        results.values = sorted;
        return results;
    }

    /**
     * Compares the first ElapsedTime entry as an integer, with an empty or missing entry counting
     * as 0.
     */
    private FilterResults sortByDuration(final String value) {
        FilterResults results = new Filter.FilterResults();
        List<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(RoundTripInternationalResultActivity.adapter.itineraries);
        Collections.sort(sorted, new Comparator() {
            public int compare(ResponseFlights.FlightsItinearyIntems o1, ResponseFlights.FlightsItinearyIntems o2) {
                int compare = 0;
                try {
                    int duration1 = o1.getElapsedTime().size() > 0 && o1.getElapsedTime().get(0) != null && !o1.getElapsedTime().get(0).isEmpty() ? Integer.parseInt(o1.getElapsedTime().get(0)) : 0;
                    int duration2 = o2.getElapsedTime().size() > 0 && o2.getElapsedTime().get(0) != null && !o2.getElapsedTime().get(0).isEmpty() ? Integer.parseInt(o2.getElapsedTime().get(0)) : 0;
                    // Subtracts the integer durations, so DurationUP puts the shortest first. A
                    // non-numeric entry throws, and the pair then compares as equal.
                    compare = value.equals("DurationUP") ? duration1 - duration2 : duration2 - duration1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return compare;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compare((ResponseFlights.FlightsItinearyIntems) o1, (ResponseFlights.FlightsItinearyIntems) o2);
            }
        });
        results.values = sorted;
        return results;
    }

    /**
     * Orders by the first passenger fare's gross amount, with a missing fare counted as 0.
     */
    private FilterResults sortByPrice(final String value) {
        FilterResults results = new Filter.FilterResults();
        List<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(RoundTripInternationalResultActivity.adapter.itineraries);
        Collections.sort(sorted, new Comparator() {
            public int compare(ResponseFlights.FlightsItinearyIntems o1, ResponseFlights.FlightsItinearyIntems o2) {
                int compare = 0;
                try {
                    double price1 = o1.getFareDescription().getPaxFareDetails().size() > 0 ? o1.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount() : 0;
                    double price2 = o2.getFareDescription().getPaxFareDetails().size() > 0 ? o2.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount() : 0;
                    // Each amount is cut to an int before subtracting, so 100.9 and 100.2 compare
                    // as equal.
                    compare = value.equals("PriceUP") ? (int) price1 - (int) price2 : (int) price2 - (int) price1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return compare;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compare((ResponseFlights.FlightsItinearyIntems) o1, (ResponseFlights.FlightsItinearyIntems) o2);
            }
        });
        results.values = sorted;
        return results;
    }

    /**
     * Orders by the largest miles value in the first entry's list, with missing data counted as 0.
     */
    private FilterResults sortByMiles(final String value) {
        FilterResults results = new FilterResults();
        List<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(RoundTripInternationalResultActivity.adapter.itineraries);
        Collections.sort(sorted, new Comparator() {
            public int compare(ResponseFlights.FlightsItinearyIntems o1, ResponseFlights.FlightsItinearyIntems o2) {
                int compare = 0;
                try {
                    double miles1 = o1.getMiles().getAprg().size() > 0 && o1.getMiles().getAprg().get(0).getMi().size() > 0 ? o1.getMiles().getAprg().get(0).getMi().get(0).getVal() : 0;
                    // Keeps the maximum. For values 500, 1200 and 800 the result is 1200.
                    if (o1.getMiles().getAprg().size() > 0 && o1.getMiles().getAprg().get(0).getMi().size() > 0) {
                        for (int i = 0; i < o1.getMiles().getAprg().get(0).getMi().size(); i++) {
                            double currMiles = o1.getMiles().getAprg().get(0).getMi().get(i).getVal();
                            if (currMiles > miles1) miles1 = currMiles;
                        }
                    }
                    double miles2 = o2.getMiles().getAprg().size() > 0 && o2.getMiles().getAprg().get(0).getMi().size() > 0 ? o2.getMiles().getAprg().get(0).getMi().get(0).getVal() : 0;
                    if (o2.getMiles().getAprg().size() > 0 && o2.getMiles().getAprg().get(0).getMi().size() > 0) {
                        for (int i = 0; i < o2.getMiles().getAprg().get(0).getMi().size(); i++) {
                            double currMiles = o2.getMiles().getAprg().get(0).getMi().get(i).getVal();
                            if (currMiles > miles2) miles2 = currMiles;
                        }
                    }
                    // The int casts drop fractions, so only whole-mile differences change the
                    // order.
                    compare = value.equals("MilesUP") ? (int) miles1 - (int) miles2 : (int) miles2 - (int) miles1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return compare;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compare((ResponseFlights.FlightsItinearyIntems) o1, (ResponseFlights.FlightsItinearyIntems) o2);
            }
        });
        results.values = sorted;
        return results;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // CharSequence.equals on a String matches only another String with the same text. The full
        // constraint goes on to the sort so that it can tell the UP variant from the DOWN variant.
        if (constraint.equals("DepartureUP") || constraint.equals("DepartureDOWN")) {
            return sortByDeparture(constraint.toString());
        } else if (constraint.equals("ArrivalUP") || constraint.equals("ArrivalDOWN")) {
            return sortByArrival(constraint.toString());
        } else if (constraint.equals("DurationUP") || constraint.equals("DurationDOWN")) {
            return sortByDuration(constraint.toString());
        } else if (constraint.equals("PriceUP") || constraint.equals("PriceDOWN")) {
            return sortByPrice(constraint.toString());
        } else if (constraint.equals("MilesUP") || constraint.equals("MilesDOWN")) {
            return sortByMiles(constraint.toString());
        } else if (constraint.equals("FlightsFilter")) {
            return filterFlights();
        }
        // Any other constraint yields no results object.
        return null;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Every non-null result built here is an ArrayList, which this cast relies on. The adapter
        // then shows exactly that list.
        RoundTripInternationalResultActivity.adapter.itineraries = (ArrayList<ResponseFlights.FlightsItinearyIntems>) results.values;
        RoundTripInternationalResultActivity.adapter.notifyDataSetChanged();

        // An empty list switches the screen to the no-data error, and a non-empty one hides the
        // error layout.
        if (RoundTripInternationalResultActivity.adapter.itineraries.size() <= 0)
            RoundTripInternationalResultActivity.showError(CommonUtils.ResultStatus.NO_DATA.toString());
        else
            RoundTripInternationalResultActivity.hideErrorLayout();

        // Returns to the top so the first item of the new order or selection is visible.
        RoundTripInternationalResultActivity.resultsList.scrollToPosition(0);
    }
}
