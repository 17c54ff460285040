/*
 * Filters and sorts flight itineraries for a results list, as an android.widget.Filter whose
 * constraint string picks the job: an "…UP"/"…DOWN" key sorts by departure, arrival, duration,
 * price or miles, and "FlightsFilter" applies the filter criteria. Filter bounds and lists are
 * read from the static OneWayResultActivity.sortHelper, while every sort starts from the list the
 * adapter currently shows, OneWayResultActivity.adapter.flights. Filtering always walks the base
 * list held here, which a sort may swap for its sorted copy. publishResults then installs the
 * result in the adapter, toggles the no-data error and scrolls to the top.
 */
package com.elvirel.flights.filter;

import android.widget.Filter;

import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Util.Common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FlightsFilter extends Filter {

    /**
     * Base list that filterFlights walks; it is set by the constructor and may be replaced only by
     * a sorted copy in copyToSort, never by a filter result.
     */
    private List<ResponseFlights.FlightsItinearyIntems> itineraries;

    /**
     * The list is kept by reference, so copyToSort can recognise it by identity when the adapter's
     * shown list is this same object.
     */
    public FlightsFilter(List<ResponseFlights.FlightsItinearyIntems> itineraries) {
        this.itineraries = itineraries;
    }

    // Minutes since midnight of the time part; API provider times use the "T" separator with seconds.
    private long timeToMinutes(String provider, String time) {
        long output = 0L;
        try
        {
            int hour;
            int minute;
            if (provider != null) {
                // API format, e.g. "…T14:35:00": hour is the text between "T" and the first colon,
                // minute the text between the first and last colon, giving 14*60 + 35 = 875.
                hour    = Integer.valueOf(time.substring(time.indexOf("T")+1, time.indexOf(":")));
                minute  = Integer.valueOf(time.substring(time.indexOf(":")+1, time.lastIndexOf(":")));
            } else {
                // Other format, e.g. "dd/MM/yyyy 14:35": hour is the text between the space and
                // the colon, minute everything after the colon.
                hour    = Integer.valueOf(time.substring(time.indexOf(" ")+1, time.indexOf(":")));
                minute  = Integer.valueOf(time.substring(time.indexOf(":")+1));
            }
            long toMinute = TimeUnit.HOURS.toMinutes(hour);
            output = minute+toMinute;
        }
        catch (Exception e){
            // Any parse or index failure is only logged and yields 0, so the itinerary is treated
            // as being at 00:00 by the time-of-day checks.
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Returns startDate minus endDate in milliseconds, so callers pass the later time first. API
     * strings have every "T" replaced by a space to fit "yyyy-MM-dd HH:mm:ss"; others are parsed
     * as "dd/MM/yyyy HH:mm". Any failure is logged and counts as 0 ms.
     */
    private long dateDifferenceMillis(String provider, String startDate, String endDate) {
        long output = 0L;
        try {
            Date d1 = null;
            Date d2 = null;
            if (provider!= null) {
                startDate = startDate.replaceAll("T"," ");
                endDate = endDate.replaceAll("T"," ");
                SimpleDateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                d1 = oDateFormat.parse(startDate);
                d2 = oDateFormat.parse(endDate);
            } else {
                SimpleDateFormat oDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                d1 = oDateFormat.parse(startDate);
                d2 = oDateFormat.parse(endDate);
            }
            long diff = d1.getTime() - d2.getTime();
            output = diff;
        } catch (Exception e){
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Keeps an itinerary only if it passes every active check in turn: stop count, price, miles,
     * carrier, first departure time, last arrival time, total layover and aircraft type. Each
     * check runs only while bAdd is still true, so the first failing check decides. Range checks
     * are off when both bounds are -1, and list checks are off when their list is empty; the one
     * exception is milesFilterEnabled, which still demands miles data.
     */
    private FilterResults filterFlights() {
        FilterResults oReturn = new FilterResults();
        List<ResponseFlights.FlightsItinearyIntems> results = new ArrayList<ResponseFlights.FlightsItinearyIntems>();
        // Walks the base list, not the adapter's current list, so a new filter replaces the
        // previous filter result instead of narrowing it.
        for(ResponseFlights.FlightsItinearyIntems itinearyIntems : this.itineraries) {
            boolean bAdd = false;
            int iStops = itinearyIntems.getFlightDetails().size();
            // Stops are segments minus one, matched as text against sortKey: a two-segment
            // itinerary needs sortKey to contain "1".
            bAdd = OneWayResultActivity.sortHelper.sortKey.isEmpty() || OneWayResultActivity.sortHelper.sortKey.contains(String.valueOf(iStops-1)) ? true : false;
            if (bAdd) {
                // Price range is [selectedTab, selectedSort], tested on the first passenger fare's
                // gross amount; an itinerary without fare details is dropped whenever this check
                // is on.
                if (OneWayResultActivity.sortHelper.selectedTab != -1 || OneWayResultActivity.sortHelper.selectedSort != -1) {
                    if (itinearyIntems.getFareDescription().getPaxFareDetails().size() > 0) {
                        double dAmount = itinearyIntems.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();
                        bAdd = dAmount >= OneWayResultActivity.sortHelper.selectedTab && dAmount <= OneWayResultActivity.sortHelper.selectedSort ? true : false;
                    } else {
                        bAdd = false;
                    }
                }
            }
            if (bAdd) {
                if (OneWayResultActivity.sortHelper.selectedFilter != -1 || OneWayResultActivity.sortHelper.selectedMode != -1) {
                    if (itinearyIntems.getMiles().getAprg().size() > 0) {
                        if (itinearyIntems.getMiles().getAprg().get(0).getMi().size() > 0) {
                            // The highest value in the first aprg entry's mi list stands for the
                            // itinerary. For example, values 1200, 3500 and 2000 give 3500, which
                            // must lie in [selectedFilter, selectedMode].
                            double dAmount = itinearyIntems.getMiles().getAprg().get(0).getMi().get(0).getVal();
                            for (int i = 0; i<itinearyIntems.getMiles().getAprg().get(0).getMi().size(); i++) {
                                double dampoa = itinearyIntems.getMiles().getAprg().get(0).getMi().get(i).getVal();
                                if (dampoa > dAmount) {
                                    dAmount = dampoa;
                                }
                            }
                            bAdd = dAmount >= OneWayResultActivity.sortHelper.selectedFilter && dAmount <= OneWayResultActivity.sortHelper.selectedMode ? true : false;
                        } else {
                            // Without mi values the itinerary survives only when selectedFilter is
                            // 0 or less, selectedMode is not negative and milesFilterEnabled is
                            // off.
                            if (OneWayResultActivity.sortHelper.selectedFilter > 0 || OneWayResultActivity.sortHelper.selectedMode < 0 || OneWayResultActivity.sortHelper.milesFilterEnabled) {
                                bAdd = false;
                            } else {
                                bAdd = true;
                            }
                        }
                    } else {
                        if (OneWayResultActivity.sortHelper.selectedFilter > 0 || OneWayResultActivity.sortHelper.selectedMode < 0 || OneWayResultActivity.sortHelper.milesFilterEnabled) {
                            bAdd = false;
                        } else {
                            bAdd = true;
                        }
                    }
                } else {
                    // With no miles range set, milesFilterEnabled alone keeps only itineraries
                    // that have at least one mi value in their first aprg entry.
                    if (OneWayResultActivity.sortHelper.milesFilterEnabled) {
                        if (itinearyIntems.getMiles().getAprg().size() > 0) {
                            if (itinearyIntems.getMiles().getAprg().get(0).getMi().size() > 0) {
                                bAdd = true;
                            } else {
                                bAdd = false;
                            }
                        } else {
                            bAdd = false;
                        }
                    } else {
                        bAdd = true;
                    }
                }
            }
            if (bAdd) {
                // The carrier check uses only the first segment's carrier code.
                bAdd = OneWayResultActivity.sortHelper.sortOrder.isEmpty() || OneWayResultActivity.sortHelper.sortOrder.contains(itinearyIntems.getFlightDetails().get(0).getCarrierCode()) ? true : false;
            }
            if (bAdd)  {
                // 0..1439 covers the whole day, so it does not restrict anything
                if ((OneWayResultActivity.sortHelper.departureState != -1 || OneWayResultActivity.sortHelper.arrivalState != -1) && (OneWayResultActivity.sortHelper.departureState != 0 || OneWayResultActivity.sortHelper.arrivalState != 1439)) {
                    // Departure is the first segment's time of day in minutes, compared with
                    // [departureState, arrivalState]; the date plays no part.
                    long lDepartLondMin = timeToMinutes(itinearyIntems.getApiProvider(), itinearyIntems.getFlightDetails().get(0).getDepartureDateTime());
                    bAdd = lDepartLondMin >= OneWayResultActivity.sortHelper.departureState && lDepartLondMin <= OneWayResultActivity.sortHelper.arrivalState ? true : false;
                } else {
                    bAdd = true;
                }
            }
            if(bAdd)  {
                // The arrival window reuses durationState and priceState as its lower and upper
                // minute-of-day bounds, with the same 0..1439 whole-day shortcut. An arrival of
                // the last segment at 23:10 (1390) passes 1200..1439.
                if (OneWayResultActivity.sortHelper.durationState != -1 || OneWayResultActivity.sortHelper.priceState != -1) {
                    if (OneWayResultActivity.sortHelper.durationState != 0 || OneWayResultActivity.sortHelper.priceState != 1439) {
                        long dDurationMin = timeToMinutes(itinearyIntems.getApiProvider(), itinearyIntems.getFlightDetails().get(iStops-1).getArrivalDateTime());
                        bAdd = dDurationMin >= OneWayResultActivity.sortHelper.durationState && dDurationMin <= OneWayResultActivity.sortHelper.priceState ? true : false;
                    }  else {
                        bAdd = true;
                    }
                } else {
                    bAdd = true;
                }
            }
            if (bAdd) {
                if (OneWayResultActivity.sortHelper.milesState != -1 || OneWayResultActivity.sortHelper.stopsState!= -1) {
                    // Total layover time between consecutive segments
                    long diff = 0L;
                    // Sums the gap from each segment's arrival to the next segment's departure; a
                    // single-segment itinerary runs no iterations and has 0 minutes of layover.
                    for(int i = 0; i < iStops-1; i++) {
                        String sArrivial = itinearyIntems.getFlightDetails().get(i).getArrivalDateTime();
                        String sNextDeparture = itinearyIntems.getFlightDetails().get(i+1).getDepartureDateTime();
                        diff = diff + dateDifferenceMillis(itinearyIntems.getApiProvider(), sNextDeparture, sArrivial);
                    }

                    // Integer division drops leftover milliseconds. For example, an arrival at
                    // 10:00 and a next departure at 11:30 give 5,400,000 ms, which is 90 minutes,
                    // tested against [milesState, stopsState]. This range has no whole-range
                    // shortcut.
                    long diffMinutes = diff / (60 * 1000);
                    bAdd = diffMinutes >= OneWayResultActivity.sortHelper.milesState && diffMinutes <= OneWayResultActivity.sortHelper.stopsState ? true : false;
                } else {
                    bAdd = true;
                }
            }
            if (bAdd)  {
                if (!OneWayResultActivity.sortHelper.sortLabel.isEmpty()) {
                    // The aircraft check looks only at the first segment's aircraft type, matched
                    // against sortLabel through CommonUtils.isListed.
                    if (CommonUtils.isListed(OneWayResultActivity.sortHelper.sortLabel, itinearyIntems.getFlightDetails().get(0).getAirCraftType())) {
                        bAdd = true;
                    } else {
                        bAdd = false;
                    }
                } else {
                    bAdd = true;
                }
            }
            if(bAdd) {
                results.add(itinearyIntems);
            }
        }
        // Only values is filled, and publishResults reads nothing else.
        oReturn.values = results;
        return oReturn;
    }

    /**
     * A copy of the shown list for a sort to reorder. While the shown list is the one the filter
     * starts from, the copy takes its place, so a later filter keeps the sorted order.
     */
    private ArrayList<ResponseFlights.FlightsItinearyIntems> copyToSort(List<ResponseFlights.FlightsItinearyIntems> shown) {
        ArrayList<ResponseFlights.FlightsItinearyIntems> copy = new ArrayList<ResponseFlights.FlightsItinearyIntems>(shown);
        // Identity, not equality, decides here. When the adapter shows a filter result,
        // itineraries keeps its previous order. When publishResults installs this copy, the
        // adapter and itineraries share one list again, so the next sort updates the base list
        // too.
        if (shown == itineraries) {
            itineraries = copy;
        }
        return copy;
    }

    /**
     * Sorts a copy of the adapter's list and returns that copy, so results build on
     * whatever list is currently shown.
     */
    private FilterResults sortByDeparture(final String sSortType) {
        FilterResults oReturn = new FilterResults();

        ArrayList<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(OneWayResultActivity.adapter.flights);
        Collections.sort(sorted, new Comparator<ResponseFlights.FlightsItinearyIntems>() {
            @Override
            public int compare(ResponseFlights.FlightsItinearyIntems liveItem0, ResponseFlights.FlightsItinearyIntems liveItem1) {
                int iReturn = 0;
                try {
                    String sdept1 = liveItem0.getFlightDetails().get(0).getDepartureDateTime();
                    String sdept2 = liveItem1.getFlightDetails().get(0).getDepartureDateTime();

                    // Only the time of day is compared. API strings keep the text between "T" and
                    // the last colon ("T06:05:00" becomes "06:05"); others keep everything from
                    // the space on. Because dates are dropped, a next-day 01:00 departure sorts
                    // before a 23:00 one.
                    String sTime1 = liveItem0.getApiProvider()!=null ? sdept1.substring(sdept1.indexOf("T")+1, sdept1.lastIndexOf(":")) : sdept1.substring(sdept1.indexOf(" "), sdept1.length());
                    String sTime2 = liveItem1.getApiProvider()!=null ? sdept2.substring(sdept2.indexOf("T")+1, sdept2.lastIndexOf(":")) : sdept2.substring(sdept2.indexOf(" "), sdept2.length());
                    SimpleDateFormat extractedFormat = new SimpleDateFormat("HH:mm");
                    Date date1 = extractedFormat.parse(sTime1);
                    Date date2 = extractedFormat.parse(sTime2);

                    // DepartureUP sorts earliest first, and any other key latest first. An
                    // unparsable time makes the pair compare equal, and because Collections.sort
                    // is stable, equal items keep their current relative order.
                    iReturn = sSortType.equals("DepartureUP") ? date1.compareTo(date2) : date2.compareTo(date1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iReturn = 0;
                }
                return iReturn;
            }


        });
        oReturn.values = sorted;
        return oReturn;
    }


    /**
     * Orders by the time of day of the last segment's arrival, extracted and compared as in
     * sortByDeparture; ArrivalUP is ascending and any other key is descending.
     */
    private FilterResults sortByArrival(final String sSortType) {
        FilterResults oReturn = new FilterResults();
        ArrayList<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(OneWayResultActivity.adapter.flights);
        Collections.sort(sorted, new Comparator<ResponseFlights.FlightsItinearyIntems>() {
            @Override
            public int compare(ResponseFlights.FlightsItinearyIntems liveItem0, ResponseFlights.FlightsItinearyIntems liveItem1) {
                int iReturn = 0;
                try {
                    int size = liveItem0.getFlightDetails().size();
                    String sdept1 = liveItem0.getFlightDetails().get(size-1).getArrivalDateTime();

                    size = liveItem1.getFlightDetails().size();
                    String sdept2 = liveItem1.getFlightDetails().get(size-1).getArrivalDateTime();
                    String sTime1 = liveItem0.getApiProvider()!=null ? sdept1.substring(sdept1.indexOf("T")+1, sdept1.lastIndexOf(":")) : sdept1.substring(sdept1.indexOf(" "), sdept1.length());
                    String sTime2 = liveItem1.getApiProvider()!=null ? sdept2.substring(sdept2.indexOf("T")+1, sdept2.lastIndexOf(":")) : sdept2.substring(sdept2.indexOf(" "), sdept2.length());
                    SimpleDateFormat extractedFormat = new SimpleDateFormat("HH:mm");

                    Date date1 = extractedFormat.parse(sTime1);
                    Date date2 = extractedFormat.parse(sTime2);

                    iReturn = sSortType.equals("ArrivalUP") ? date1.compareTo(date2) : date2.compareTo(date1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iReturn = 0;
                }
                return iReturn;
            }
        });
        oReturn.values = sorted;
        return oReturn;
    }

    private FilterResults sortByDuration(final String sSortType) {
        FilterResults oReturn = new FilterResults();
        ArrayList<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(OneWayResultActivity.adapter.flights);
        Collections.sort(sorted, new Comparator<ResponseFlights.FlightsItinearyIntems>() {
            @Override
            public int compare(ResponseFlights.FlightsItinearyIntems liveItem0, ResponseFlights.FlightsItinearyIntems liveItem1) {
                int iReturn = 0;
                try {

                    int iTime1 = 0; int iTime2 = 0;
                    // No elapsed-time entries, or a null or empty first entry, counts as 0, so it
                    // sorts first when ascending.
                    iTime1 = liveItem0.getElapsedTime().size() == 0 || liveItem0.getElapsedTime().get(0) == null || liveItem0.getElapsedTime().get(0).isEmpty() ? 0: Integer.parseInt(liveItem0.getElapsedTime().get(0));
                    iTime2 = liveItem1.getElapsedTime().size() == 0 || liveItem1.getElapsedTime().get(0) == null || liveItem1.getElapsedTime().get(0).isEmpty() ? 0: Integer.parseInt(liveItem1.getElapsedTime().get(0));
                    // Only the first elapsed-time entry counts. A non-numeric entry throws and is
                    // logged, and the pair compares equal because iReturn is still 0. DurationUP
                    // puts the smallest value first.
                    iReturn = sSortType.equals("DurationUP") ? iTime1-iTime2 : iTime2-iTime1;
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                return iReturn;
            }
        });
        oReturn.values = sorted;
        return oReturn;
    }

    private FilterResults sortByPrice(final String sSortType) {
        FilterResults oReturn = new FilterResults();
        ArrayList<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(OneWayResultActivity.adapter.flights);
        Collections.sort(sorted, new Comparator<ResponseFlights.FlightsItinearyIntems>() {
            @Override
            public int compare(ResponseFlights.FlightsItinearyIntems liveItem0, ResponseFlights.FlightsItinearyIntems liveItem1) {
                int iReturn = 0;
                try {
                    double dPriceOne = liveItem0.getFareDescription().getPaxFareDetails().size() > 0 ? liveItem0.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount() : 0;
                    double dPriceTwo = liveItem1.getFareDescription().getPaxFareDetails().size() > 0 ? liveItem1.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount() : 0;
                    // The casts bind before the subtraction, so prices are truncated: 100.9 and
                    // 100.2 both become 100 and compare equal. An itinerary without fare details
                    // counts as a price of 0.
                    iReturn = sSortType.equals("PriceUP") ? (int) dPriceOne - (int) dPriceTwo : (int) dPriceTwo - (int) dPriceOne;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iReturn = 0;
                }
                return iReturn;
            }
        });
        oReturn.values = sorted;
        return oReturn;
    }

    private FilterResults sortByMiles(final String sSortType) {
        FilterResults oReturn = new FilterResults();
        ArrayList<ResponseFlights.FlightsItinearyIntems> sorted = copyToSort(OneWayResultActivity.adapter.flights);
        Collections.sort(sorted, new Comparator<ResponseFlights.FlightsItinearyIntems>() {
            @Override
            public int compare(ResponseFlights.FlightsItinearyIntems liveItem0, ResponseFlights.FlightsItinearyIntems liveItem1) {
                int iReturn = 0;
                try {
                    // Each side's value is the largest mi value of its first aprg entry, as in the
                    // miles filter, or 0 without mi values.
                    double dPriceOne = 0.0;
                    if (liveItem0.getMiles().getAprg().size() > 0) {
                        if (liveItem0.getMiles().getAprg().get(0).getMi().size() > 0) {
                            dPriceOne = liveItem0.getMiles().getAprg().get(0).getMi().get(0).getVal();
                            for (int i = 0; i<liveItem0.getMiles().getAprg().get(0).getMi().size(); i++) {
                                double dampoa = liveItem0.getMiles().getAprg().get(0).getMi().get(i).getVal();
                                if (dampoa > dPriceOne) {
                                    dPriceOne = dampoa;
                                }
                            }
                        }
                    }

                    double dPriceTwo = 0.0;
                    if (liveItem1.getMiles().getAprg().size() > 0) {
                        if (liveItem1.getMiles().getAprg().get(0).getMi().size() > 0) {
                            dPriceTwo = liveItem1.getMiles().getAprg().get(0).getMi().get(0).getVal();
                            for (int i = 0; i<liveItem1.getMiles().getAprg().get(0).getMi().size(); i++) {
                                double dampoa = liveItem1.getMiles().getAprg().get(0).getMi().get(i).getVal();
                                if (dampoa > dPriceTwo) {
                                    dPriceTwo = dampoa;
                                }
                            }
                        }
                    }
                    // Values are truncated to int before subtracting, so 1500.7 and 1500.2 compare
                    // equal. MilesUP puts the smallest value first.
                    iReturn = sSortType.equals("MilesUP") ? (int) dPriceOne - (int) dPriceTwo : (int) dPriceTwo - (int) dPriceOne;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iReturn = 0;
                }
                return iReturn;
            }
        });
        oReturn.values = sorted;
        return oReturn;
    }


    /**
     * Android runs this on a worker thread and passes the result to publishResults on the UI
     * thread. The constraint must match one of the exact keys; any other key returns null instead
     * of results.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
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
        } else {
            return null;
        }
    }

    @Override
    protected void publishResults(CharSequence sConstraint, FilterResults filterResults) {
        // Every branch that returns results stores an ArrayList in values, and this cast relies on
        // that.
        OneWayResultActivity.adapter.flights = (ArrayList<ResponseFlights.FlightsItinearyIntems>) filterResults.values;
        OneWayResultActivity.adapter.notifyDataSetChanged();
        // An empty result shows the error with NO_DATA's string form; any other result clears it.
        if (OneWayResultActivity.adapter.flights.size() <= 0) {
            OneWayResultActivity.showError(CommonUtils.ResultStatus.NO_DATA.toString());
        } else {
            OneWayResultActivity.hideError();
        }
        // Scrolling to position 0 shows the top of the new order or filter result.
        OneWayResultActivity.resultList.scrollToPosition(0);
    }
}
