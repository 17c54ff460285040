/*
 * Displays a booked trip in a toolbar header and a tabbed pager, both built from the trip passed
 * in the intent. onCreate first runs initToolbar, which loads preferences and records this
 * activity as currentContext. It also reads the trip and item index, then calls updateHeader to
 * fill the header. Only after that does setupTabs run, because it needs both the session and the
 * trip. Which tabs appear depends on whether the trip has a booking id and on the user's role.
 */
package com.elvirel.Activity.Trips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elvirel.Adapters.TripsPagerAdapter;
import com.elvirel.Model.Trips.ResponseTrips;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;

/**
 * Shows one trip's details in tabs. The trip, the item index and the subtitle are static, so they
 * outlive this activity. onBackPressed resets index and subtitle, but not tripDetails, and
 * onDestroy clears currentContext.
 */
public class TripsDetailsTabActivity extends AppCompatActivity {

    /**
     * Carrier code plus flight number written by updateHeader, e.g. airline "XY" and flight "123"
     * give "XY 123".
     */
    public static String subtitle = "";
    /**
     * Position in the trip's itemDetails that updateHeader uses when the trip has a booking id. It
     * is 0 when the intent has no "index" extra.
     */
    public static int index = 0;
    public static Context currentContext;
    public static ResponseTrips.TripDetails tripDetails;
    private AppPreferences session;

    private void initToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            session = ((ElvirelApplication) getApplication()).getPreferences();
            currentContext = this;
            readIntentExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTabs() {

        // A non-empty booking id sets isHotel and adds the booking tab, and the flag is passed on
        // to TripsPagerAdapter. For example, a booking id with role "User" gives two tabs, while
        // no booking id with a role containing "Agent" gives none.
        boolean isHotel = false;
        String role = session.getUserRole();
        TabLayout tabLayout = findViewById(R.id.tab_tripsdetails_tablayout);
        if (!tripDetails.getBookingId().isEmpty()) {
            isHotel = true;
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_trips_details_booking)));
        }
        // Agents and developers do not get the traveller tab
        if (!role.contains("Agent") && !role.contains("Developer")) {
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_trips_details_traveller)));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = findViewById(R.id.viewpager_tripsdetails);
        // The adapter is sized from the number of tabs actually added, so the pages match the tab
        // strip.
        final TripsPagerAdapter adapter = new TripsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), isHotel);
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the tab count keeps every tab's page alive while the user
        // swipes.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
        // This listener and the tab-selected listener below keep the pager and the tab strip in
        // step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                tripDetails = (ResponseTrips.TripDetails) intent.getSerializableExtra("TripsData");
                index = intent.getIntExtra("index",0);
                updateHeader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHeader() {
        // When no trip was passed, all three header views are cleared instead.
        if (tripDetails != null) {
            String subtext = "";
            FlightTimeFormatter timeFormatter = new FlightTimeFormatter();
            // Without a booking id, the header uses the trip's own origin, destination, booking
            // date and airline. With a booking id, it uses the itemDetails entry at index, so
            // index must fall within that list.
            if (tripDetails.getBookingId().isEmpty()) {
                ((TextView) findViewById(R.id.txt_toolbaroneway_departure)).setText(tripDetails.getOrigin().trim());
                ((TextView) findViewById(R.id.txt_toolbaroneway_destination)).setText(tripDetails.getDestination().trim());

                subtext = timeFormatter.formatDayMonth(tripDetails.getBookingDate().trim());
                subtitle = tripDetails.getAirline().trim() + " " + tripDetails.getFlightNumber().trim();
            } else {
                ((TextView) findViewById(R.id.txt_toolbaroneway_departure)).setText(tripDetails.getItemDetails().get(index).getOrigin());
                ((TextView) findViewById(R.id.txt_toolbaroneway_destination)).setText(tripDetails.getItemDetails().get(index).getDestination());

                timeFormatter = new FlightTimeFormatter();
                subtext = timeFormatter.formatDayMonth(tripDetails.getItemDetails().get(index).getDepartureDateTime().trim());
                subtitle = tripDetails.getItemDetails().get(index).getCarrierId().trim() + " " + tripDetails.getItemDetails().get(index).getFlightNumber().trim();
            }

            ((TextView) findViewById(R.id.txt_toolbaroneway_subtitle)).setText(subtext);
        } else {
            ((TextView) findViewById(R.id.txt_toolbaroneway_departure)).setText("");
            ((TextView) findViewById(R.id.txt_toolbaroneway_destination)).setText("");
            ((TextView) findViewById(R.id.txt_toolbaroneway_subtitle)).setText("");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips_details_tabs);
        // initToolbar must run before setupTabs, since setupTabs reads session and tripDetails,
        // and both are set there.
        initToolbar();
        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as a back press, so it also resets the static index
        // and subtitle.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back, whether from the hardware key or the up arrow, leaves with the scale and translate
        // transition.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        index = 0;
        subtitle = "";
        finish();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only while it still points at this instance, so a newer
        // instance that has already stored itself is left in place.
        if (currentContext == this) {
            currentContext = null;
        }
        super.onDestroy();
    }

}
