/*
 * Holds the origin and destination of a flight search as two Airports objects, plus the chosen
 * trip type, and drives the swap animation between them. loadRecentAirports fills both objects
 * from the two newest rows of the recent-airport table. When the cursor is null or reading throws,
 * it falls back to the first two entries of the popular-airports JSON kept in preferences. Dates
 * are clamped so departure is at least tomorrow and the return falls after departure. swapAirports
 * exchanges only the place fields of the two objects and rewrites the origin and destination views
 * held statically by FlightsFragment once each slide animation ends.
 */
package com.elvirel.flights.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elvirel.Fragment.Alliance.FlightsFragment;
import com.elvirel.Model.Flights.Airports;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AirportSelector {
    private Context appContext;
    private View rootView;
    private DatabaseHelper dbHelper;
    private AppPreferences dataSource;
    /**
     * Set by swapAirports and cleared by the matching end listener. The slide-back animation on
     * the same view can end later and call that listener again, and the cleared flag keeps the
     * second call from redoing the swap.
     */
    private boolean swapPendingFirst;
    private boolean swapPendingSecond;

    /**
     * Stays null until selectOneWayTab or onTripTabClicked sets it.
     */
    public CommonUtils.JourneyType tripType;
    /**
     * onwardAirport carries the origin, the passenger counts, the class and the departure date;
     * returnAirport carries the destination and the return date. The constructor replaces both
     * nulls with empty objects before any loader runs.
     */
    public Airports onwardAirport = null;
    public Airports returnAirport = null;

    public AirportSelector(Context context, View rootView, DatabaseHelper dbHelper, AppPreferences dataSource){
        this.appContext = context;
        this.rootView = rootView;
        this.dbHelper = dbHelper;
        this.dataSource = dataSource;
        onwardAirport = new Airports();
        returnAirport = new Airports();
    }

    /**
     * Parses the popular-airports JSON and needs at least two entries: index 0 becomes the origin
     * and index 1 the destination. Both objects get the same dates, one economy adult and no
     * children or infants. Run on day D, this gives departure D+1 and return D+3.
     */
    private void fillDefaultAirports(){
        Date defaultOnwardDate = tomorrowDate();
        Date defaultReturnDate = returnDateAfter(defaultOnwardDate);
        Gson gson = new Gson();
        Type airportType = new TypeToken<List<Airports>>(){}.getType();
        String airportsPopularList = dataSource.getAirportsPopularList();
        List<Airports> popularAirports = gson.fromJson(airportsPopularList, airportType);

        onwardAirport.setLabel(popularAirports.get(0).getLabel());
        onwardAirport.setCity(popularAirports.get(0).getCity());
        onwardAirport.setCountry(popularAirports.get(0).getCountry());
        onwardAirport.setIata(popularAirports.get(0).getIata());
        onwardAirport.setAirport(popularAirports.get(0).getAirport());
        onwardAirport.setClassname("Economy");
        onwardAirport.setAdult(1);
        onwardAirport.setChild(0);
        onwardAirport.setInfant(0);
        onwardAirport.setOnwardDate(defaultOnwardDate);
        onwardAirport.setReturnDate(defaultReturnDate);

        returnAirport.setLabel(popularAirports.get(1).getLabel());
        returnAirport.setCity(popularAirports.get(1).getCity());
        returnAirport.setCountry(popularAirports.get(1).getCountry());
        returnAirport.setIata(popularAirports.get(1).getIata());
        returnAirport.setAirport(popularAirports.get(1).getAirport());
        returnAirport.setClassname("Economy");
        returnAirport.setAdult(1);
        returnAirport.setChild(0);
        returnAirport.setInfant(0);
        returnAirport.setOnwardDate(defaultOnwardDate);
        returnAirport.setReturnDate(defaultReturnDate);
    }

    /**
     * Adds one calendar day to the current moment and keeps the time of day. Calendar rolls over
     * month and year ends, so the last day of a month yields the first of the next.
     */
    private Date tomorrowDate(){
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DAY_OF_MONTH, +1);
        return cal.getTime();
    }

    /**
     * Always two days after startDate. It serves both as the default return and as the replacement
     * when a stored return date is not after departure.
     */
    public Date returnDateAfter(Date startDate){
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.DAY_OF_MONTH, +2);
        Date returnDate = cal.getTime();
        return returnDate;
    }

    /**
     * Marks only the one-way tab and sets the type. It does not touch the second calendar's
     * visibility or the round-trip tab.
     */
    public void selectOneWayTab(){
        View btOneWay = rootView.findViewById(R.id.txt_flights_taboneway);
        btOneWay.setSelected(true);
        tripType = CommonUtils.JourneyType.ONWARD;
    }

    /**
     * A click on the already selected tab does nothing. Position 0 hides the return-date calendar
     * and position 1 shows it; any other position changes nothing.
     */
    public void onTripTabClicked(int position, View btn){
        if(btn.isSelected()){ return; }
        View btOneWay = rootView.findViewById(R.id.txt_flights_taboneway);
        View btRoundtrip = rootView.findViewById(R.id.txt_flights_tabreturn);
        View layoutCalendar2 = rootView.findViewById(R.id.rl_calender2);
        if(position == 0){
            btOneWay.setSelected(true);
            btRoundtrip.setSelected(false);
            layoutCalendar2.setVisibility(View.GONE);
            tripType = CommonUtils.JourneyType.ONWARD;
        }
        else if(position == 1){
            btOneWay.setSelected(false);
            btRoundtrip.setSelected(true);
            layoutCalendar2.setVisibility(View.VISIBLE);
            tripType = CommonUtils.JourneyType.RETURN;
        }
    }

    /**
     * The current place fields are copied into final locals before the animations start, because
     * each end listener overwrites the object the other listener reads from. Class, passenger
     * counts and dates are not swapped.
     */
    public void swapAirports(View btn){
        swapPendingFirst = true;
        swapPendingSecond = true;
        final String tempLabel = onwardAirport.getLabel();
        final String tempCity = onwardAirport.getCity();
        final String tempCountry = onwardAirport.getCountry();
        final String tempIata = onwardAirport.getIata();
        final String tempAirport = onwardAirport.getAirport();

        final String tempReturnLabel = returnAirport.getLabel();
        final String tempReturnCity = returnAirport.getCity();
        final String tempReturnCountry = returnAirport.getCountry();
        final String tempReturnIata = returnAirport.getIata();
        final String tempReturnAirport = returnAirport.getAirport();

        // Spins the swap button while the two rows slide towards each other.
        Animation cwRotation = AnimationUtils.loadAnimation(appContext, R.anim.reverse_rotation);
        btn.startAnimation(cwRotation);

        // The origin row slides down 90 px over 100 ms while the destination row slides up by the
        // same amount, so the two appear to trade places. At the end each row gets its new text
        // and slides back to 0.
        rootView.findViewById(R.id.rl_flightsname_list1)
                .animate()
                .translationY(90)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if(swapPendingFirst){
                            // The origin views take the values captured from returnAirport.
                            FlightsFragment.originTitle.setText(tempReturnCity);
                            FlightsFragment.originSubtitle.setText(tempReturnAirport);
                            FlightsFragment.originCode.setText(tempReturnIata);
                            rootView.findViewById(R.id.rl_flightsname_list1)
                                    .animate()
                                    .translationY(0);
                            swapPendingFirst = false;

                            onwardAirport.setLabel(tempReturnLabel);
                            onwardAirport.setCity(tempReturnCity);
                            onwardAirport.setCountry(tempReturnCountry);
                            onwardAirport.setIata(tempReturnIata);
                            onwardAirport.setAirport(tempReturnAirport);
                        }
                    }
                });

        // Mirror of the origin half: the destination views and returnAirport take the values
        // captured from the original onwardAirport.
        rootView.findViewById(R.id.rl_flightsname_list2)
                .animate()
                .translationY(-90)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if(swapPendingSecond){
                            FlightsFragment.destinationTitle.setText(tempCity);
                            FlightsFragment.destinationSubtitle.setText(tempAirport);
                            FlightsFragment.destinationCode.setText(tempIata);
                            rootView.findViewById(R.id.rl_flightsname_list2)
                                    .animate()
                                    .translationY(0);
                            swapPendingSecond = false;

                            returnAirport.setLabel(tempLabel);
                            returnAirport.setCity(tempCity);
                            returnAirport.setCountry(tempCountry);
                            returnAirport.setIata(tempIata);
                            returnAirport.setAirport(tempAirport);
                        }
                    }
                });
    }

    /**
     * Opens the database and reads inside a transaction. Whichever path is taken, the method
     * returns SUCCESS, so the result says nothing about whether stored or default airports were
     * used.
     */
    public CommonUtils.ResultStatus loadRecentAirports(){
        dbHelper.openDatabase(true);
        Cursor cursor = null;
        try{
            dbHelper.beginTransaction();

            // Newest first, so row 0 is the most recent search.
            String sql = "SELECT * FROM RecentAirport_tbl ORDER BY date DESC LIMIT 2";
            cursor = dbHelper.queryCursor(sql, null);
            if(cursor != null){
                // With an empty result the first getString throws, so the catch block falls back
                // to fillDefaultAirports. With a single row, returnAirport keeps whatever it held
                // before.
                cursor.moveToFirst();
                int rowCount = 0;
                // First row fills the origin and onward date, second row the destination and return date
                do{
                    String label = cursor.getString(cursor.getColumnIndex("label"));
                    String city = cursor.getString(cursor.getColumnIndex("city"));
                    String country = cursor.getString(cursor.getColumnIndex("country"));
                    String iata = cursor.getString(cursor.getColumnIndex("iata"));
                    String airport = cursor.getString(cursor.getColumnIndex("airport"));
                    String onwardDate = cursor.getString(cursor.getColumnIndex("oneway_date"));
                    String returnDate = cursor.getString(cursor.getColumnIndex("return_date"));
                    String className = cursor.getString(cursor.getColumnIndex("class"));
                    int adult = cursor.getInt(cursor.getColumnIndex("adult"));
                    int child = cursor.getInt(cursor.getColumnIndex("child"));
                    int infant = cursor.getInt(cursor.getColumnIndex("infant"));

                    if(rowCount == 0){
                        onwardAirport.setLabel(label);
                        onwardAirport.setCity(city);
                        onwardAirport.setCountry(country);
                        onwardAirport.setIata(iata);
                        onwardAirport.setAirport(airport);
                        onwardAirport.setClassname(className);
                        onwardAirport.setAdult(adult);
                        onwardAirport.setChild(child);
                        onwardAirport.setInfant(infant);
                        Date departureDate = CommonUtils.parseUsDate(onwardDate);
                        Date tomorrow = tomorrowDate();
                        // Stale departures are pushed forward. A stored departure of D-5, read on
                        // day D, becomes D+1.
                        if(departureDate.before(tomorrow)){
                            departureDate = tomorrow;
                        }
                        onwardAirport.setOnwardDate(departureDate);
                    }
                    else if(rowCount == 1){
                        returnAirport.setLabel(label);
                        returnAirport.setCity(city);
                        returnAirport.setCountry(country);
                        returnAirport.setIata(iata);
                        returnAirport.setAirport(airport);
                        returnAirport.setClassname(className);
                        returnAirport.setAdult(adult);
                        returnAirport.setChild(child);
                        returnAirport.setInfant(infant);
                        Date returnDep = CommonUtils.parseUsDate(returnDate);
                        // Relies on row 0 having already set the departure. A return equal to or
                        // before it is replaced; for example, departure D+1 with stored return D+1
                        // becomes D+3.
                        Date departure = onwardAirport.getOnwardDate();
                        if(returnDep.before(departure) || returnDep.equals(departure)){
                            returnDep = returnDateAfter(departure);
                        }
                        returnAirport.setReturnDate(returnDep);
                    }
                    rowCount++;
                }while(cursor.moveToNext());

                cursor.close();
            }
            else{
                fillDefaultAirports();
            }

            // Only reached when every row was read without throwing, so the transaction is marked
            // successful only in that case.
            dbHelper.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
            // Any failure while reading, including a date that cannot be parsed, replaces both
            // airports with the popular defaults.
            fillDefaultAirports();
        }finally{
            // Covers the case where an exception left the cursor open before its close call ran.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            dbHelper.endTransaction();
        }

        // Runs after the transaction has ended in the finally block.
        dbHelper.closeDatabase();

        return CommonUtils.ResultStatus.SUCCESS;
    }
}
