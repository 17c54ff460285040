/*
 * Runs a hotel search form on a tab of the home screen. The user picks a location, check-in and
 * check-out dates and guests per room, and the form hands them to a results screen. Setup waits
 * until the tab first becomes visible; setUserVisibleHint then calls initViews, which wires the
 * clicks and fills the form from the newest recent-search row, or from defaults if that fails.
 * Each picker is an activity started for a result with its own request code. onActivityResult
 * writes the returned value into the shared hotel, date or passenger field, then refreshes only
 * the matching text.
 */
package com.elvirel.hotel.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.Activity.Calender.CalenderReturnActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Hotels.HotelSearchActivity;
import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.Activity.Passenger.Hotels.HotelPassengerActivity;
import com.elvirel.Model.Calender.Calender;
import com.elvirel.Model.Flights.Airports;
import com.elvirel.Model.Hotels.HotelPassenger;
import com.elvirel.Model.Hotels.Hotels;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HotelSearchFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and reused on later onCreateView calls; every update method finds its views
     * through it, so none may run before inflation.
     */
    private View rootView;
    private Hotels hotel;
    /**
     * One entry per room, each with adult and child counts and child ages; the picker result or
     * the stored JSON replaces the whole list.
     */
    private List<HotelPassenger> passengers;
    private DatabaseHelper database;
    private AppPreferences appStore;
    /**
     * Every assignment goes through parseUsDate, either directly or after formatUsDate, so the
     * equals and before checks compare values built the same way.
     */
    private Date checkInDate, checkOutDate;
    /**
     * Makes initViews run at most once per fragment instance.
     */
    private boolean initialized = false;


    /*
     * Open Calendar Activity for setting Date
     */
    private void openCalendar(CommonUtils.JourneyType JType) {
        // Sends both current dates so the calendar can show the whole stay; JType tells it which
        // end the user tapped.
        Intent journeyIntent = new Intent(getActivity(),
                CalenderReturnActivity.class);
        journeyIntent.putExtra("OnwardDate", this.checkInDate);
        journeyIntent.putExtra("ReturnDate", this.checkOutDate);
        journeyIntent.putExtra("FlightsType", JType);

        // Request code 101 selects the calendar branch of onActivityResult.
        startActivityForResult(journeyIntent, 101);

        ((Activity) HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }


    /**
     * Any exception is printed and swallowed, so a failure part-way leaves the later listeners and
     * fields unset.
     */
    private void initViews() {
        try {

            setHasOptionsMenu(true);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_drawer);
            toolbar.setTitle(getResources().getString(R.string.tab_home_hotels));


            // Initialize Database and Preferences
            ElvirelApplication application = (ElvirelApplication) getActivity().getApplication();
            // Both must be set before loadRecentSearch, which uses the database and, through
            // setDefaultSearch, the preferences.
            this.database = application.getDatabase();
            this.appStore = application.getPreferences();

            // Set Click Listener
            rootView.findViewById(R.id.btn_searchhotels).setOnClickListener(this);
            rootView.findViewById(R.id.li_hotel_search_location).setOnClickListener(this);
            rootView.findViewById(R.id.rl_hotel_search_calender1).setOnClickListener(this);
            rootView.findViewById(R.id.rl_hotel_search_calender2).setOnClickListener(this);
            rootView.findViewById(R.id.rl_hotel_search_travelers).setOnClickListener(this);

            // Bring header to top
            rootView.findViewById(R.id.txt_hotel_search_dates_header).bringToFront();

            //SideMenu Trigger
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeTabsActivity.drawerLayout.openDrawer(3);
                }
            });


            // Initialize
            hotel = new Hotels();
            // Fresh objects that loadRecentSearch fills in place; setDefaultSearch appends its
            // single room to this empty list.
            passengers = new ArrayList<>();

            // Load Recent Search
            loadRecentSearch();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fallback form: check-in tomorrow, check-out two days later, the first popular airport as
     * location, and one room with one adult and no children.
     */
    private void setDefaultSearch() {


        checkInDate = defaultCheckInDate();
        checkOutDate = defaultCheckOutDate(checkInDate);

        Gson gson = new Gson();
        Type arrayListType = new TypeToken<List<Airports>>() {
        }.getType();
        // The popular list is stored in preferences as a JSON array of Airports.
        List<Airports> Place = gson.fromJson(appStore.getAirportsPopularList(), arrayListType);

        // City fills both location and city, and country fills both address and country, so
        // updateLocationText shows "City, Country".
        this.hotel.setLocation(Place.get(0).getCity());
        this.hotel.setAddress(Place.get(0).getCountry());
        this.hotel.setCity(Place.get(0).getCity());
        this.hotel.setCountry(Place.get(0).getCountry());

        HotelPassenger newPas = new HotelPassenger();
        newPas.setAdult(1);
        newPas.setChild(0);
        newPas.setChildAge(new ArrayList<Integer>());
        this.passengers.add(newPas);



        updateLocationText();
        updateDateViews();
        updateRoomsText();

    }

    private Date defaultCheckInDate() {
        // Tomorrow relative to the device clock; the format/parse round trip matches how every
        // other date here is stored.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return CommonUtils.parseUsDate(CommonUtils.formatUsDate(cal.getTime()));

    }

    private void updateLocationText() {

        // With no address, for example when a picked location has none, only the location is
        // shown, without a trailing comma.
        if (this.hotel.getAddress() != null && !this.hotel.getAddress().isEmpty()) {

            ((TextView) rootView.findViewById(R.id.txt_hotel_search_location)).setText(
                    this.hotel.getLocation() + ", " +
                            this.hotel.getAddress());

        } else {
            ((TextView) rootView.findViewById(R.id.txt_hotel_search_location)).setText(
                    this.hotel.getLocation());
        }


    }

    private void updateDateViews() {
        try {
            // Equal dates would show zero nights, so check-out moves to two days after check-in.
            if (this.checkInDate.equals(this.checkOutDate)) {
                this.checkOutDate = defaultCheckOutDate(this.checkInDate);
            }

            Calender CheckInCal = CommonUtils.toCalendar(this.checkInDate);
            Calender CheckOutCal = CommonUtils.toCalendar(this.checkOutDate);

            ((TextView) rootView.findViewById(R.id.txt_hotel_search_date1)).setText(CheckInCal.getMonthDate());
            ((TextView) rootView.findViewById(R.id.txt_hotel_search_year1)).setText(CheckInCal.getYear());
            ((TextView) rootView.findViewById(R.id.txt_hotel_search_date2)).setText(CheckOutCal.getMonthDate());
            ((TextView) rootView.findViewById(R.id.txt_hotel_search_year2)).setText(CheckOutCal.getYear());

            long diff = this.checkOutDate.getTime() - this.checkInDate.getTime();
            // The division rounds to whole days, so 172,800,000 ms, or an hour either side, gives 2 nights.
            long days = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

            ((TextView) rootView.findViewById(R.id.txt_hotel_search_nightcount)).setText(String.valueOf(days));

            // Any count of 1 or less, including 0, gets the singular "Night".
            if (days > 1) {
                ((TextView) rootView.findViewById(R.id.txt_hotel_search_nightheader)).setText("Nights");
            } else {
                ((TextView) rootView.findViewById(R.id.txt_hotel_search_nightheader)).setText("Night");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the summary line; for rooms of 2 adults plus 1 child and 1 adult it yields "2 Rooms,
     * 3 Adults, 1 Child". Zero adults or children leave that part out.
     */
    private void updateRoomsText() {
        String RoomAdultText = "";
        Integer NoOfRooms = this.passengers.size();
        Integer NoOfAdults = 0;
        Integer NoOfChildren = 0;

        for (int n = 0; n < NoOfRooms; n++) {
            // Adults and children are summed across all rooms.
            NoOfAdults = NoOfAdults + this.passengers.get(n).getAdult();
            NoOfChildren = NoOfChildren + this.passengers.get(n).getChild();
        }

        if (NoOfRooms == 1) {
            RoomAdultText = RoomAdultText + NoOfRooms + " Room";
        } else if (NoOfRooms > 1) {
            RoomAdultText = RoomAdultText + NoOfRooms + " Rooms";
        }

        if (NoOfAdults == 1) {
            RoomAdultText = RoomAdultText + ", " + NoOfAdults + " Adult";
        } else if (NoOfAdults > 1) {
            RoomAdultText = RoomAdultText + ", " + NoOfAdults + " Adults";
        }

        if (NoOfChildren == 1) {
            RoomAdultText = RoomAdultText + ", " + NoOfChildren + " Child";
        } else if (NoOfChildren > 1) {
            RoomAdultText = RoomAdultText + ", " + NoOfChildren + " Children";
        }


        ((TextView) rootView.findViewById(R.id.txt_hotel_search_roomcount)).setText(RoomAdultText);
    }


    /*
     * open Hotel Location Selection Activity
     */
    private void openLocationSearch() {

        Intent toHotelLocation = new Intent(getActivity(), HotelSearchActivity.class);
        // Request code 100; the result carries a whole Hotels object that replaces the current
        // one.
        startActivityForResult(toHotelLocation, 100);
        ((Activity) HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

    }


    /*
     * open Hotel passenger Selection Activity
     */
    private void openPassengerPicker() {
        Intent toPassenger = new Intent(getActivity(), HotelPassengerActivity.class);
        // The list is sent as one Serializable extra; the picker sends the edited list back under
        // the same key with request code 104.
        toPassenger.putExtra("HotelPassenger", (Serializable) this.passengers);
        startActivityForResult(toPassenger, 104);
        ((Activity) HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }


    /*
     * Set the dates and start hotel search
     */
    private void startSearch() {
        // Dates are copied into the hotel only here, at search time, because the location picker
        // replaces the hotel object.
        this.hotel.setCheckInDate(checkInDate);
        this.hotel.setCheckOutDate(checkOutDate);
        Intent toSearchResults = new Intent(getActivity(), HotelSearchResultActivity.class);
        toSearchResults.putExtra("HotelsDetails", hotel);
        toSearchResults.putExtra("HotelPassenger", (Serializable) this.passengers);
        // Started without a result, so nothing on this form changes when the results screen
        // closes.
        startActivity(toSearchResults);
        ((Activity) HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }


    public Date defaultCheckOutDate(Date CheckInDate) {
        // Two days after the given date, which sets the default stay of two nights.
        Calendar cal = Calendar.getInstance();
        cal.setTime(CheckInDate);
        cal.add(Calendar.DAY_OF_MONTH, 2);
        return CommonUtils.parseUsDate(CommonUtils.formatUsDate(cal.getTime()));

    }

    public void loadRecentSearch() {
        // Reads only the newest row by its date column, inside a transaction that is opened here
        // and ended in the finally block.
        database.openDatabase(true);
        Cursor cursor = null;
        try {
            database.beginTransaction();
            String selectSql = "SELECT * FROM RecentHotelSearch_tbl ORDER BY date DESC LIMIT 1";
            cursor = database.queryCursor(selectSql, (String[]) null);

            // A non-null cursor is read as the recent search; null means no stored search, and the
            // defaults are used.
            if (cursor != null) {
                this.hotel.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                this.hotel.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                this.hotel.setCity(cursor.getString(cursor.getColumnIndex("city")));
                this.hotel.setCountry(cursor.getString(cursor.getColumnIndex("country")));

                String CheckInDate = cursor.getString(cursor.getColumnIndex("checkin_date"));
                String CheckOutDate = cursor.getString(cursor.getColumnIndex("checkout_date"));
                String Passenger = cursor.getString(cursor.getColumnIndex("passenger"));
                // Check Check-in Date and assign it
                this.checkInDate = CommonUtils.parseUsDate(CheckInDate);
                // A stored check-in before tomorrow becomes tomorrow, so a search saved last week
                // reopens with tomorrow's date.
                Date defaultCheckIn = defaultCheckInDate();
                if (this.checkInDate.before(defaultCheckIn)) {
                    this.checkInDate = defaultCheckIn;
                }

                // Check Check-out Date and assign it
                this.checkOutDate = CommonUtils.parseUsDate(CheckOutDate);
                // A check-out on or before the adjusted check-in is reset to check-in plus two
                // days, which keeps the stay at least one night.
                if (this.checkOutDate.before(this.checkInDate) ||
                        this.checkOutDate.equals(this.checkInDate)) {

                    this.checkOutDate = defaultCheckOutDate(this.checkInDate);
                }


                Gson gson = new Gson();
                Type arrayListType = new TypeToken<List<HotelPassenger>>() {
                }.getType();
                // The passenger column holds a JSON array of HotelPassenger rooms that replaces
                // the list.
                this.passengers = gson.fromJson(Passenger, arrayListType);

                updateLocationText();
                updateDateViews();
                updateRoomsText();


                // Closed early on success; the finally block closes it only if it is still open.
                cursor.close();

            } else {
                setDefaultSearch();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure, such as a missing column or an unparsable date, falls back to defaults
            // without marking the transaction successful.
            e.printStackTrace();
            setDefaultSearch();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The transaction always ends before closeDatabase, on both the success path and the
            // error path.
            database.endTransaction();
        }
        database.closeDatabase();
    }



    /*
     * Activity Result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so backing out of a picker leaves the form unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // Check if Request Code is for Location Selection
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Replaces the whole hotel object, not just the location fields.
            this.hotel = (Hotels) data.getSerializableExtra("hotelLocation");
            updateLocationText();

        }

        // Check if Request Code is for Calendar
        else if (resultCode == Activity.RESULT_OK && requestCode == 101) {

            // The returned dates are normalised with the same format/parse round trip as the
            // default dates.
            String CheckInDate = CommonUtils.formatUsDate((Date) data.getExtras().get("OnwardDate"));
            String CheckOutDate = CommonUtils.formatUsDate((Date) data.getExtras().get("ReturnDate"));

            this.checkInDate = CommonUtils.parseUsDate(CheckInDate);
            this.checkOutDate = CommonUtils.parseUsDate(CheckOutDate);
            // updateDateViews also pushes check-out forward when the calendar returned equal
            // dates.
            updateDateViews();
        }

        // Check if Request Code is for Passenger Picker
        else if (resultCode == Activity.RESULT_OK && requestCode == 104) {
            this.passengers = (List<HotelPassenger>) data.getSerializableExtra("HotelPassenger");
            updateRoomsText();
        }


    }

    @Override
    public void onClick(View v) {
        // The five ids here are the ones given this listener in initViews; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.li_hotel_search_location:
                openLocationSearch();
                break;
            case R.id.rl_hotel_search_travelers:
                openPassengerPicker();
                break;
            case R.id.rl_hotel_search_calender1:
                openCalendar(CommonUtils.JourneyType.CHECK_IN);
                break;
            case R.id.rl_hotel_search_calender2:
                openCalendar(CommonUtils.JourneyType.CHECK_OUT);
                break;
            case R.id.btn_searchhotels:
                startSearch();
                break;


            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once; setRetainInstance keeps this instance, and so rootView and the form
        // state, across activity re-creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hotels, container, false);
            setRetainInstance(true);
        }


        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isAdded ensures getActivity is available for initViews; the flag is set first, so a
        // throwing initViews is not retried.
        if (isVisibleToUser) {
            // load your data
            if (isAdded() && !initialized) {
                initialized = true;
                initViews();
            }
        }
    }
}
