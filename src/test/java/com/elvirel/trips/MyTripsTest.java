/*
 * Runs the Trips tab end to end under Robolectric. It resets the backend, then seeds it over HTTP
 * with one booking and ten hand-added trips for the traveller. It logs in through the drawer and
 * checks three things: the first page, the next page loaded on scroll, and the new first row after
 * pull-to-refresh. The reset matters because the waits compare exact row counts (10, then 11), so
 * leftover trips from another test would stall them.
 */
package com.elvirel.trips;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Trips tab of a logged-in traveller: a booking made in the app and trips added by hand, ten a page. */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    @Test
    public void listsBookedAndAddedTripsTenAPage() throws Exception {
        BackendServer.startDefault().reset();
        String token = TripsSteps.token(TripsSteps.EMAIL, TripsSteps.PASSWORD);
        // The booking falls on this day and the ten added trips on the ten days after it. The
        // assertions expect the added trips to fill the first page and the booking to appear as
        // the eleventh row.
        LocalDate day = LocalDate.now().plusDays(20);
        TripsSteps.bookFlight(token, "AI865", day, "Asha Rao", "Ravi Rao");
        for (int i = 1; i <= 10; i++) TripsSteps.addTrip(token, "AI504", "DEL", "BLR", day.plusDays(i).toString());

        HomeTabsActivity home = TripsSteps.loginHome();
        RecyclerView list = TripsSteps.openTrips(home, 10);
        assertEquals("DEL - BLR", text(list, 0, R.id.txt_tripsdirect_iata));

        // more on scroll: the booking made in the app is the eleventh trip
        list.scrollToPosition(9);
        // Scrolling to the last row of the first page is what asks for the next page. The count
        // reaching 11 means exactly the booking was appended.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 11, 20_000);
        // Lets the RecyclerView lay out again before scrolling to the new row, so its view holder
        // exists when it is read below.
        StartApp.idle(300);
        list.scrollToPosition(10);
        StartApp.idle(300);
        assertEquals("BOM - DEL", text(list, 10, R.id.txt_tripsdirect_iata));
        // One booking with two travellers yields a single row that shows the booking's travellers,
        // not one row per passenger.
        assertEquals("Asha X 1", text(list, 10, R.id.txt_tripsdirect_usertravel));
        assertEquals("2 People Travelling", text(list, 10, R.id.txt_list_trips_people_travel));

        // pull to refresh starts again from the newest trip
        TripsSteps.addTrip(token, "UK995", "BOM", "GOI", day.toString());
        // onRefresh is called directly instead of simulating a swipe. The trip added just before
        // it is dated on the booking day, and the assertion expects it first.
        TripsSteps.tab(home).onRefresh();
        list.scrollToPosition(0);
        // Checks both conditions because the old first row stays bound until the refreshed page
        // arrives. Checking only for a holder would pass too early.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null && "BOM - GOI".equals(text(list, 0, R.id.txt_tripsdirect_iata)), 20_000);
        assertEquals("BOM - GOI", text(list, 0, R.id.txt_tripsdirect_iata));
    }

    /**
     * Reads a laid-out row. findViewHolderForAdapterPosition returns null for a row that is not on
     * screen, so callers scroll and idle first.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
