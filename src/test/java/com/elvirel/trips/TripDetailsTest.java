/*
 * Checks a booked trip's details screen under Robolectric, with the backend reset and seeded over
 * HTTP. The first test books one flight three times from two accounts. It checks the booking tab,
 * then pages the travellers tab through all twelve passengers. The second test books a connecting
 * itinerary. A tap there expands the card instead of opening details, and each leg's row opens its
 * own details screen.
 */
package com.elvirel.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Trips.TripsDetailsTabActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A booked trip's details: the booking tab, and the travellers tab with everyone booked on the same flight. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailsTest {

    @Test
    public void bookingAndFellowTravellersOfTheFlight() throws Exception {
        BackendServer.startDefault().reset();
        LocalDate day = LocalDate.now().plusDays(12);
        // Three bookings of the same flight and day give 1 + 2 + 9 = 12 passengers. Only the
        // middle one belongs to the logged-in traveller, so that traveller's list shows one trip.
        TripsSteps.bookFlight(TripsSteps.token("corporate@mail.example", "corp1234"), "AI865", day, "Vikram Mehta");
        String ref = TripsSteps.bookFlight(TripsSteps.token(TripsSteps.EMAIL, TripsSteps.PASSWORD), "AI865", day, "Asha Rao", "Ravi Rao");
        TripsSteps.bookFlight(TripsSteps.token("corporate@mail.example", "corp1234"), "AI865", day, "Anil Shah", "Bela Shah",
                "Chetan Shah", "Divya Shah", "Esha Shah", "Farhan Shah", "Gita Shah", "Hari Shah", "Isha Shah");

        HomeTabsActivity home = TripsSteps.loginHome();
        RecyclerView list = TripsSteps.openTrips(home, 1);
        // Keeps the booking reference returned by bookFlight to compare with the trip id shown on
        // the booking tab.
        TripsDetailsTabActivity details = TripsSteps.openDetails(home, list, 0);

        assertEquals("BOM", text(details, R.id.txt_toolbaroneway_departure));
        assertEquals("DEL", text(details, R.id.txt_toolbaroneway_destination));
        assertEquals("Trip ID #" + ref, text(details, R.id.txt_bookingConfirm_tripid));
        assertEquals("06:00", text(details, R.id.txt_itineraryleg_terminalheaderdur1));

        // twelve on the flight: ten a page, the rest once the list is scrolled to its end
        RecyclerView travellers = TripsSteps.openTravellers(details, 10);
        // Scrolling to the last row of the first page loads the remaining two.
        travellers.scrollToPosition(9);
        TestSupport.idleUntil(() -> travellers.getAdapter().getItemCount() == 12, 10_000);
        assertEquals(12, travellers.getAdapter().getItemCount());
        travellers.scrollToPosition(0);
        // Scrolling back to the top re-binds rows 0 to 2 so their holders can be read.
        StartApp.idle(300);
        // Rows follow booking order: the other account's passenger first, then the traveller's
        // two.
        assertEquals("Mr Vikram Mehta", name(travellers, 0));
        assertEquals("Mr Asha Rao", name(travellers, 1));
        assertEquals("Mr Ravi Rao", name(travellers, 2));
        // only travellers with an account of their own can be messaged
        assertEquals(View.VISIBLE, travellers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_trip_traveller_chat).getVisibility());
        // Row 2 is the second passenger on the traveller's own booking. It is listed but shows no
        // chat icon.
        assertEquals(View.GONE, travellers.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_trip_traveller_chat).getVisibility());
    }

    @Test
    public void connectingTripExpandsAndEachLegOpensItsOwnDetails() throws Exception {
        BackendServer.startDefault().reset();
        // A flight id whose itinerary in the backend's data has two legs; the assertions below
        // check the second leg's airports and flight code.
        TripsSteps.bookFlight(TripsSteps.token(TripsSteps.EMAIL, TripsSteps.PASSWORD), "6E341X612", LocalDate.now().plusDays(12), "Asha Rao");

        HomeTabsActivity home = TripsSteps.loginHome();
        RecyclerView list = TripsSteps.openTrips(home, 1);
        // The card is the first child of the row's item view. openDetails taps the same view.
        View card = ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        card.performClick();
        // For a connecting trip, a tap expands the card in place and starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, card.findViewById(R.id.expandable_list_trips_layout).getVisibility());

        // the second leg's row: GOI to DEL
        ViewGroup legs = card.findViewById(R.id.li_list_trips_connect);
        assertEquals(2, legs.getChildCount());
        ((ViewGroup) legs.getChildAt(1)).getChildAt(0).performClick();
        TripsDetailsTabActivity details = Robolectric.buildActivity(TripsDetailsTabActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StartApp.idle(300);
        assertEquals("GOI", text(details, R.id.txt_toolbaroneway_departure));
        assertEquals("DEL", text(details, R.id.txt_toolbaroneway_destination));
        // The airline code and flight number show with a space between them.
        assertEquals("6E 612", text(details, R.id.txt_flightitineraryleg_airlinecode));
    }

    /**
     * Reads a TextView on the details screen; a missing id throws a NullPointerException.
     */
    private static String text(TripsDetailsTabActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Reads the traveller name of a row that must currently be laid out.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_trip_traveller_username)).getText().toString();
    }
}
