/*
 * Drives the flight search form: origin and destination airports, onward and return dates, cabin
 * class, passenger counts, and an optional loyalty program with its tier. Most form state lives in
 * the static AirportSelector, in its onwardAirport and returnAirport objects and its tripType. The
 * show methods copy that state into the views. Each tappable row in onClick starts a picker
 * activity with its own request code, from 100 to 106. onActivityResult writes the returned values
 * back into the selector or into the program and tier fields, then refreshes the matching views.
 * submitSearch validates the form and opens a one-way, domestic round-trip or international
 * round-trip result screen carrying all of it.
 */
package com.elvirel.Fragment.Alliance;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.Activity.Calender.CalenderOnwardActivity;
import com.elvirel.Activity.Calender.CalenderReturnActivity;
import com.elvirel.Activity.Class.ClassActivity;
import com.elvirel.Activity.Flights.FlightsSearchActivity;
import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Activity.Flights.RoundTripDomesticResultActivity;
import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Miles.MilesSearchActivity;
import com.elvirel.Activity.Miles.UserTierActivity;
import com.elvirel.Activity.Passenger.Flights.PassengerActivity;
import com.elvirel.Model.Calender.Calender;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.CommonUtils.JourneyType;
import com.elvirel.Util.Common.CommonUtils.ResultStatus;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.flights.filter.AirportSelector;

import java.util.Date;

public class FlightsFragment extends Fragment implements Toolbar.OnMenuItemClickListener,View.OnClickListener{

    private View rootView;
    private DatabaseHelper database;
    private AppPreferences preferences;
    /**
     * Static, so one selector is shared by every instance of this class. setupViews creates a new
     * one each time a view is first built, and every read and write of airports, dates, class and
     * passengers goes through it.
     */
    private static AirportSelector searchManager;

    /**
     * "-1" with an empty name means no program or tier has been chosen. openUserTier checks
     * programId against these defaults, and all four values are passed unchanged to the result
     * screen.
     */
    private String tierId = "-1", tierName = "";
    private String programId = "-1", programName = "";

    private void setupViews() {
        try {
            setHasOptionsMenu(true);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_drawer);
            toolbar.inflateMenu(R.menu.menu_flights);
            toolbar.setOnMenuItemClickListener(this);
            toolbar.setTitle(getResources().getString(R.string.tab_home_flights));

            ElvirelApplication application = (ElvirelApplication) getActivity().getApplication();
            database = application.getDatabase();
            preferences = application.getPreferences();
            // Created before the airport TextViews are looked up, and both must exist before
            // refreshSearchState runs at the end of this method.
            searchManager = new AirportSelector(getActivity(), rootView, database, preferences);
            originTitle = (TextView) rootView.findViewById(R.id.txt_flightsname_title1);
            originSubtitle = (TextView) rootView.findViewById(R.id.txt_flightsname_subtitle1);
            originCode = (TextView) rootView.findViewById(R.id.txt_flightsname_code1);
            destinationTitle = (TextView) rootView.findViewById(R.id.txt_flightsname_title2);
            destinationSubtitle = (TextView) rootView.findViewById(R.id.txt_flightsname_subtitle2);
            destinationCode = (TextView) rootView.findViewById(R.id.txt_flightsname_code2);

            rootView.findViewById(R.id.txt_flights_taboneway).setOnClickListener(this);
            rootView.findViewById(R.id.txt_flights_tabreturn).setOnClickListener(this);
            rootView.findViewById(R.id.img_flightsname_interchangeicon).setOnClickListener(this);
            rootView.findViewById(R.id.rl_flightsname_list1).setOnClickListener(this);
            rootView.findViewById(R.id.rl_flightsname_list2).setOnClickListener(this);
            rootView.findViewById(R.id.rl_calender1).setOnClickListener(this);
            rootView.findViewById(R.id.rl_calender2).setOnClickListener(this);
            rootView.findViewById(R.id.rl_classs).setOnClickListener(this);
            rootView.findViewById(R.id.rl_passenger).setOnClickListener(this);
            rootView.findViewById(R.id.rl_frequenflyer).setOnClickListener(this);
            rootView.findViewById(R.id.rl_usertier).setOnClickListener(this);
            rootView.findViewById(R.id.btn_searchflights).setOnClickListener(this);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) { HomeTabsActivity.drawerLayout.openDrawer(Gravity.LEFT); }
            });

            // One-way mode is selected first. refreshSearchState then fills the views from the
            // recent airports, but only if loading them succeeds.
            searchManager.selectOneWayTab();
            refreshSearchState();

        } catch (Exception e) { e.printStackTrace(); }
    }

    // When switching to the return tab, push the return date past the onward date if needed
    private void onTabSelected(int selectedIndex, View view){

        // onClick calls this before searchManager.onTripTabClicked, so view.isSelected() still
        // reports the state before this tap. The date is moved only when the return tab was not
        // already selected.
        Date onwardDate = searchManager.onwardAirport.getOnwardDate();
        Date returnDate = searchManager.returnAirport.getReturnDate();

        // Equal dates count too. If the onward and return dates fall on the same day, the return
        // date is replaced by returnDateAfter(onwardDate) and redrawn. A return date already after
        // the onward date is kept.
        if(!view.isSelected() && selectedIndex == 1 && (returnDate.before(onwardDate)
                                                        || returnDate.equals(onwardDate))){
            searchManager.returnAirport.setReturnDate(searchManager.returnDateAfter(onwardDate));
            showReturnDate();
        }
    }

    /**
     * flightsType tells the calendar which date is being picked: ONWARD when the onward row is
     * tapped in return mode, RETURN from the return row. Both dates are sent either way.
     */
    private void openReturnCalendar(CommonUtils.JourneyType flightsType){
        Intent intent = new Intent(getActivity(), CalenderReturnActivity.class);
        intent.putExtra("OnwardDate", searchManager.onwardAirport.getOnwardDate());
        intent.putExtra("ReturnDate", searchManager.returnAirport.getReturnDate());
        intent.putExtra("FlightsType", flightsType);
        // Request code 102 is handled in onActivityResult, which replaces both dates from the
        // result.
        startActivityForResult(intent, 102);

        // The transition is applied through HomeTabsActivity.appContext cast to Activity, so that
        // static field must hold an Activity when this runs.
        Activity activity = (Activity) HomeTabsActivity.appContext;
        activity.overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
    }

    private void loadTier(final String programCode){

        // Runs on the calling thread; when reached through onActivityResult and showProgram, that
        // is the main thread.
        database.openDatabase(true);

        try {
            database.beginTransaction();

            // ORDER BY TierID LIMIT 1 picks the program's first tier by TierID as the default tier
            // shown after a program is chosen.
            Cursor cursor = database.queryCursor("SELECT TierID,TierName FROM ProgramTier_tbl " +
                            "WHERE ProgramCode=? ORDER BY TierID LIMIT 1", new String[]{programCode});

            if (cursor != null) {
                // tierId and tierName change only when a cursor is returned. showTier runs inside
                // the transaction, so the tier label updates before the database is closed.
                tierId = cursor.getString(cursor.getColumnIndex("TierID"));
                tierName = cursor.getString(cursor.getColumnIndex("TierName"));

                showTier();
                cursor.close();
            }

            database.setTransactionSuccessful();
        }
        catch (Exception e) { e.printStackTrace(); }
        finally { database.endTransaction(); }

        database.closeDatabase();
    }

    private void refreshSearchState(){

        ResultStatus resultStatus = null;
        resultStatus = searchManager.loadRecentAirports();

        // On any status other than SUCCESS, none of these views are filled and they keep whatever
        // the layout shows.
        if(resultStatus == ResultStatus.SUCCESS) {
            showOriginDetails();
            showOnwardDate();
            showDestinationDetails();
            showReturnDate();
            showClassName();
            showPassengerCounts();
        }
    }

    private void openFlightsSearch(String searchType){
        Intent intent = new Intent(getActivity(), FlightsSearchActivity.class);
        intent.putExtra("SearchType", searchType);
        startActivityForResult(intent, 100);

        Activity activity = (Activity) HomeTabsActivity.appContext;
        activity.overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
    }

    /**
     * Static, so these hold the views of the most recently built form. setupViews assigns them,
     * and showOriginDetails and showDestinationDetails write to them.
     */
    public static TextView originTitle, originSubtitle, originCode;
    public static TextView destinationTitle, destinationSubtitle, destinationCode;

    private void showOriginDetails(){

        originTitle.setText(searchManager.onwardAirport.getCity());
        originSubtitle.setText(searchManager.onwardAirport.getAirport());
        originCode.setText(searchManager.onwardAirport.getIata());
    }

    private void showDestinationDetails(){

        destinationTitle.setText(searchManager.returnAirport.getCity());
        destinationSubtitle.setText(searchManager.returnAirport.getAirport());
        destinationCode.setText(searchManager.returnAirport.getIata());
    }

    private void showOnwardDate(){

        // CommonUtils.toCalendar splits the date into a month-and-day label and a year label,
        // which go into separate TextViews.
        Calender calendar = CommonUtils.toCalendar(searchManager.onwardAirport.getOnwardDate());

        TextView textDate = (TextView) rootView.findViewById(R.id.txt_calender_date1);
        textDate.setText(calendar.getMonthDate());

        TextView textYear = (TextView) rootView.findViewById(R.id.txt_calender_year1);
        textYear.setText(calendar.getYear());
    }

    private void showReturnDate(){

        Calender calendar = CommonUtils.toCalendar(searchManager.returnAirport.getReturnDate());

        TextView textDate = (TextView) rootView.findViewById(R.id.txt_calender_date2);
        textDate.setText(calendar.getMonthDate());

        TextView textYear = (TextView) rootView.findViewById(R.id.txt_calender_year2);
        textYear.setText(calendar.getYear());
    }

    private void showClassName(){
        TextView txtClassName = (TextView) rootView.findViewById(R.id.txt_class_options);
        txtClassName.setText(searchManager.onwardAirport.getClassname());
    }

    private void showPassengerCounts(){

        int adultCount = searchManager.onwardAirport.getAdult();
        int childCount = searchManager.onwardAirport.getChild();
        int infantCount = searchManager.onwardAirport.getInfant();

        TextView textAdults = (TextView) rootView.findViewById(R.id.txt_pessanger_adultscount);
        textAdults.setText(String.valueOf(adultCount));

        TextView textChild = (TextView) rootView.findViewById(R.id.txt_pessanger_childrencount);
        textChild.setText(String.valueOf(childCount));

        TextView textInfants = (TextView) rootView.findViewById(R.id.txt_pessanger_infantscount);
        textInfants.setText(String.valueOf(infantCount));

        // The children and infants rows are hidden when their count is zero; the adults count is
        // always shown.
        if(childCount > 0){ rootView.findViewById(R.id.rl_pessenger_children).setVisibility(View.VISIBLE); }
        else { rootView.findViewById(R.id.rl_pessenger_children).setVisibility(View.GONE); }

        if(infantCount > 0){ rootView.findViewById(R.id.rl_pessenger_infants).setVisibility(View.VISIBLE); }
        else { rootView.findViewById(R.id.rl_pessenger_infants).setVisibility(View.GONE); }
    }

    private void showProgram(){

        TextView txtProgram = (TextView) rootView.findViewById(R.id.txt_frequenflyer_options);
        txtProgram.setText(programName);

        // Choosing a program immediately loads its default tier. If the tier query returns
        // nothing, the earlier tier values stay.
        loadTier(programId);
    }

    private void showTier(){

        TextView txtTier = (TextView) rootView.findViewById(R.id.txt_usertier_options);
        txtTier.setText(tierName);

        // The tier row is set to full opacity once a tier name is shown.
        rootView.findViewById(R.id.rl_usertier).setAlpha(1.0f);
    }

    private void submitSearch(){
        if(validateSearch()) {

            Intent intent = null;

            // A one-way search sends a single travelDate; a round trip sends travelDateOnward and
            // travelDateReturn.
            if(searchManager.tripType == JourneyType.ONWARD){
                intent = new Intent(getActivity(), OneWayResultActivity.class);
                intent.putExtra("origin", searchManager.onwardAirport);
                intent.putExtra("destination", searchManager.returnAirport);
                intent.putExtra("travelDate", searchManager.onwardAirport.getOnwardDate());
            }
            else if(searchManager.tripType == JourneyType.RETURN){
                // A round trip counts as domestic only when both airports' country equals "India".
                // Any other pair, including one with a single Indian airport, opens the
                // international results.
                if(searchManager.onwardAirport.getCountry().equals("India") &&
                        searchManager.returnAirport.getCountry().equals("India")) {
                    intent = new Intent(getActivity(), RoundTripDomesticResultActivity.class);
                }
                else{
                    intent = new Intent(getActivity(), RoundTripInternationalResultActivity.class);
                }

                intent.putExtra("origin", searchManager.onwardAirport);
                intent.putExtra("destination", searchManager.returnAirport);
                intent.putExtra("travelDateOnward", searchManager.onwardAirport.getOnwardDate());
                intent.putExtra("travelDateReturn", searchManager.returnAirport.getReturnDate());
            }
            // Class and passenger counts are always read from onwardAirport, which is where the
            // class and passenger pickers store them.
            intent.putExtra("classType", searchManager.onwardAirport.getClassname());
            intent.putExtra("adults", searchManager.onwardAirport.getAdult());
            intent.putExtra("childs", searchManager.onwardAirport.getChild());
            intent.putExtra("infants", searchManager.onwardAirport.getInfant());
            intent.putExtra("ProgramId", programId);
            intent.putExtra("ProgramName", programName);
            intent.putExtra("TierId", tierId);
            intent.putExtra("TierName", tierName);

            startActivity(intent);

            Activity activity = (Activity) HomeTabsActivity.appContext;
            activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }
    }

    private boolean validateSearch(){
        // Short-circuits, so the date check runs only when the airports differ and at most one
        // alert is shown.
        return validateAirports() && validateReturnDate();
    }

    private boolean validateAirports(){
        // The same IATA code on both sides blocks the search.
        if(searchManager.onwardAirport.getIata().equals(searchManager.returnAirport.getIata())) {

            CommonUtils.showAlertDialog(HomeTabsActivity.appContext,
                    getResources().getString(R.string.error_airports_samename), true);
            return false;
        }
        return true;
    }

    private boolean validateReturnDate(){
        // Checked only for return trips. A return date strictly before the onward date fails,
        // while the same day passes here even though onTabSelected moves a same-day return
        // forward.
        if(searchManager.tripType == JourneyType.RETURN && (searchManager.returnAirport.getReturnDate().
                                before(searchManager.onwardAirport.getOnwardDate()))) {

            CommonUtils.showAlertDialog(HomeTabsActivity.appContext,
                    getResources().getString(R.string.error_returndate_invalid), true);
            return false;
        }
        return true;
    }

    private void openOnwardCalendar(){
        // One-way mode opens the single-date calendar with request 101. Return mode opens the
        // return calendar with both dates and ONWARD as the type, so request 102 writes both dates
        // back.
        if(searchManager.tripType == JourneyType.ONWARD) {
            Intent intent = new Intent(getActivity(), CalenderOnwardActivity.class);
            intent.putExtra("OnwardDate", searchManager.onwardAirport.getOnwardDate());
            intent.putExtra("FlightsType", JourneyType.ONWARD);
            startActivityForResult(intent, 101);

            Activity activity = (Activity) HomeTabsActivity.appContext;
            activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }
        else if(searchManager.tripType == JourneyType.RETURN){
            openReturnCalendar(JourneyType.ONWARD);
        }
    }

    private void openClassPicker(){
        Intent intent = new Intent(getActivity(), ClassActivity.class);
        startActivityForResult(intent, 103);
    }

    private void openPassengerPicker(){
        Intent intent = new Intent(getActivity(), PassengerActivity.class);
        intent.putExtra("AdultsCount", searchManager.onwardAirport.getAdult());
        intent.putExtra("ChildCount", searchManager.onwardAirport.getChild());
        intent.putExtra("InfantsCount", searchManager.onwardAirport.getInfant());
        startActivityForResult(intent, 104);
    }

    private void openMilesSearch(){
        startActivityForResult(new Intent(getActivity(), MilesSearchActivity.class), 105);

        Activity activity = (Activity) HomeTabsActivity.appContext;
        activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    private void openUserTier(){
        // The tier picker opens only after a program was picked through request 105; with the
        // defaults still in place, the tap does nothing.
        if(!programId.isEmpty() && !programId.equals("-1")) {
            Intent intent = new Intent(getActivity(), UserTierActivity.class);
            intent.putExtra("ProgramCode", programId);
            startActivityForResult(intent, 106);
        }
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled picker leaves the form unchanged. The
     * request code chooses which part of the form the returned extras update.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK && requestCode == 100){

            String searchType = data.getStringExtra("SearchType");
            String label = data.getStringExtra("label");
            String city = data.getStringExtra("city");
            String country = data.getStringExtra("country");
            String iata = data.getStringExtra("iata");
            String airport = data.getStringExtra("airport");

            // "Departure" fills onwardAirport and "Destination" fills returnAirport, matching the
            // strings openFlightsSearch sends. Any other value changes nothing.
            if(searchType.equals("Departure")){
                searchManager.onwardAirport.setLabel(label);
                searchManager.onwardAirport.setCity(city);
                searchManager.onwardAirport.setCountry(country);
                searchManager.onwardAirport.setIata(iata);
                searchManager.onwardAirport.setAirport(airport);

                showOriginDetails();
            }
            else if(searchType.equals("Destination")){
                searchManager.returnAirport.setLabel(label);
                searchManager.returnAirport.setCity(city);
                searchManager.returnAirport.setCountry(country);
                searchManager.returnAirport.setIata(iata);
                searchManager.returnAirport.setAirport(airport);

                showDestinationDetails();
            }
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 101){

            // Dates come back as Serializable extras, so they are read through getExtras().get and
            // cast.
            Date onwardDate = (Date) data.getExtras().get("OnwardDate");
            searchManager.onwardAirport.setOnwardDate(onwardDate);

            showOnwardDate();
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 102){

            Date onwardDate = (Date) data.getExtras().get("OnwardDate");
            Date returnDate = (Date) data.getExtras().get("ReturnDate");

            // Request 102 always returns both dates, whichever row opened the calendar, so both
            // are stored and redrawn.
            searchManager.onwardAirport.setOnwardDate(onwardDate);
            searchManager.returnAirport.setReturnDate(returnDate);

            showOnwardDate();
            showReturnDate();
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 103){
            String classType = data.getStringExtra("ClassType");
            searchManager.onwardAirport.setClassname(classType);

            showClassName();
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 104){

            // A missing count extra reads as 0, which also hides the matching children or infants
            // row in showPassengerCounts.
            int adultsCount = data.getIntExtra("AdultsCount", 0);
            int childCount = data.getIntExtra("ChildCount", 0);
            int infantsCount = data.getIntExtra("InfantsCount", 0);

            searchManager.onwardAirport.setAdult(adultsCount);
            searchManager.onwardAirport.setChild(childCount);
            searchManager.onwardAirport.setInfant(infantsCount);

            showPassengerCounts();
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 105){

            // showProgram then loads this program's first tier, replacing the tier fields when the
            // query returns a row.
            programId = data.getStringExtra("ProgramCode");
            programName = data.getStringExtra("ProgramName");

            showProgram();
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 106){

            tierId = data.getStringExtra("TierId");
            tierName = data.getStringExtra("TierName");

            showTier();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once. setRetainInstance keeps this instance and its fields across
        // configuration changes, so the program and tier choices survive a rotation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_flights, container, false);
            setRetainInstance(true);
            setupViews();
        }
        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the support item is handled; returning false for other items leaves them to other
        // handlers.
        switch (item.getItemId()) {

            case R.id.action_support:
                HomeTabsActivity.updateFreshchatUser();
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {

            case R.id.txt_flights_taboneway:
                // The one-way tab only delegates to the selector; the return-date adjustment
                // applies only to the return tab.
                searchManager.onTripTabClicked(0, v);
                break;

            case R.id.txt_flights_tabreturn:
                // Must come before onTripTabClicked, which may change the tab's selected state
                // that onTabSelected reads.
                onTabSelected(1, v);
                searchManager.onTripTabClicked(1, v);
                break;

            case R.id.img_flightsname_interchangeicon:
                searchManager.swapAirports(v);
                break;

            case R.id.rl_flightsname_list1:
                openFlightsSearch("Departure");
                break;

            case R.id.rl_flightsname_list2:
                openFlightsSearch("Destination");
                break;

            case R.id.rl_calender1:
                openOnwardCalendar();
                break;

            case R.id.rl_calender2:
                // The return row always opens the return calendar with RETURN, whatever the
                // current trip type.
                openReturnCalendar(JourneyType.RETURN);
                break;

            case R.id.rl_classs:
                openClassPicker();
                break;

            case R.id.rl_passenger:
                openPassengerPicker();
                break;

            case R.id.rl_frequenflyer:
                openMilesSearch();
                break;

            case R.id.rl_usertier:
                openUserTier();
                break;

            case R.id.btn_searchflights:
                submitSearch();
                break;
        }
    }
}
