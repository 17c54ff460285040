package com.elvirel.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One-way search: the Flights tab's form opens the result screen, which lists the stand-in's flights. */
@RunWith(RobolectricTestRunner.class)
public class OneWaySearchTest {

    @Test
    public void flightsTabSearchListsTheOneWayFlights() throws Exception {
        BackendServer.startDefault().reset();
        HomeTabsActivity home = StartApp.launchHome();
        // the form is filled from the popular airports: Mumbai to New Delhi
        assertEquals("BOM", ((TextView) home.findViewById(R.id.txt_flightsname_code1)).getText().toString());
        assertEquals("DEL", ((TextView) home.findViewById(R.id.txt_flightsname_code2)).getText().toString());

        home.findViewById(R.id.btn_searchflights).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(OneWayResultActivity.class.getName(), search.getComponent().getClassName());
        OneWayResultActivity result = Robolectric.buildActivity(OneWayResultActivity.class, search).setup().get();
        RecyclerView list = result.findViewById(R.id.recyvw_resultoneway);
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, 10_000);

        // the stand-in flies BOM-DEL four times a day, three non-stop and one via GOI; cheapest first
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, result.findViewById(R.id.layout_error).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("6E 2171", ((TextView) first.findViewById(R.id.txt_resultoneway_airlinecode)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.txt_resultoneway_duration)).getText().toString().endsWith("| Non-Stop"));
        assertTrue(((TextView) first.findViewById(R.id.txt_resultoneway_price)).getText().toString().matches("\\D+[0-9,.]+"));
        assertEquals("BOM", ((TextView) result.findViewById(R.id.txt_toolbaroneway_departure)).getText().toString());
        // the toolbar shows the route alone, and the banner the cashback of the cheapest flight (1% of 4,430)
        assertEquals("", result.getSupportActionBar().getTitle().toString());
        assertEquals("Get a minimum of ₹44.3 cashback on these flights",
                ((TextView) result.findViewById(R.id.txt_resultfiltertab_offer)).getText().toString());
    }
}
