/*
 * Adds trips through the Trips tab's add screen and checks that the reloaded list shows them.
 * openAddTrip logs in, waits for the tab's initial rows, triggers the toolbar's add action and
 * builds the add screen from Home's request, keeping that request in a field. returnToTrips later
 * answers the request with the add screen's own result and waits for the list to reach the new
 * count. One test enters a flight by hand and then opens its details. The other books a flight on
 * the server under another account, then adds it by its booking reference and picks a passenger.
 */
package com.elvirel.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Trips.TripAddActivity;
import com.elvirel.Activity.Trips.TripAddTravellerActivity;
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
import org.robolectric.shadows.ShadowActivity;

/** Adding a trip from the Trips tab's toolbar: by hand, or by a booking someone else made; the list reloads with it. */
@RunWith(RobolectricTestRunner.class)
public class AddTripTest {

    /**
     * Set by openAddTrip and read by returnToTrips and text, so openAddTrip must run first in each
     * test.
     */
    private HomeTabsActivity home;
    private RecyclerView list;
    /**
     * Home's pending request for the add screen; answering it is how the add screen's result
     * reaches Home.
     */
    private ShadowActivity.IntentForResult addRequest;

    private TripAddActivity openAddTrip(int rows) throws Exception {
        home = TripsSteps.loginHome();
        // Waits for the tab to show the given number of trips before its toolbar is used.
        list = TripsSteps.openTrips(home, rows);
        Toolbar toolbar = TripsSteps.tab(home).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_trip_add, 0);
        // Consumes Home's started request; its intent builds the add screen, and the request is
        // answered later in returnToTrips.
        addRequest = shadowOf(home).getNextStartedActivityForResult();
        return Robolectric.buildActivity(TripAddActivity.class, addRequest.intent).setup().get();
    }

    /** The add screen's result goes back to Home, which hands it to the Trips tab; the list reloads. */
    private void returnToTrips(TripAddActivity add, int rows) throws Exception {
        assertTrue(add.isFinishing());
        shadowOf(home).receiveResult(addRequest.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Waits for both the new count and a laid-out first row, up to twenty seconds, since the
        // asserts read row 0 through its view holder.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null, 20_000);
    }

    @Test
    public void tripAddedByHandIsListedWithItsDate() throws Exception {
        BackendServer.startDefault().reset();
        TripAddActivity add = openAddTrip(0);

        // Manual entry is selected first, then the flight is given as airline code, number,
        // origin, destination and a date in year-month-day form.
        add.findViewById(R.id.rb_tripadd_manual).performClick();
        ((EditText) add.findViewById(R.id.edt_tripadd_airline)).setText("AI");
        ((EditText) add.findViewById(R.id.edt_tripadd_flightno)).setText("663");
        ((EditText) add.findViewById(R.id.edt_tripadd_origin)).setText("BOM");
        ((EditText) add.findViewById(R.id.edt_tripadd_destination)).setText("GOI");
        ((EditText) add.findViewById(R.id.edt_tripadd_date)).setText("2031-03-09");
        add.findViewById(R.id.btn_tripadd_submit).performClick();
        // Submitting is waited out for up to twenty seconds on isFinishing; returnToTrips asserts
        // it again.
        TestSupport.idleUntil(add::isFinishing, 20_000);

        returnToTrips(add, 1);
        assertEquals("BOM - GOI", text(0, R.id.txt_tripsdirect_iata));
        // The list shows the typed date reformatted as a two-digit day, a short month name and the
        // year.
        assertEquals("09 Mar 2031", text(0, R.id.txt_tripsdirect_date));

        // its details: the travellers of that flight on that day (no booking tab)
        TripsDetailsTabActivity details = TripsSteps.openDetails(home, list, 0);
        assertEquals("Sun, 09 Mar", ((TextView) details.findViewById(R.id.txt_toolbaroneway_subtitle)).getText().toString());
        RecyclerView travellers = details.findViewById(R.id.Recycle_trips_traveller);
        // One traveller is expected on that flight and day; the short idle lets the row be laid
        // out before it is read.
        TestSupport.idleUntil(() -> travellers.getAdapter().getItemCount() == 1, 20_000);
        StartApp.idle(300);
        assertEquals("Asha Rao", ((TextView) travellers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_trip_traveller_username)).getText().toString());
    }

    @Test
    public void bookingOfSomeoneElseIsAddedForThePassengerPicked() throws Exception {
        BackendServer.startDefault().reset();
        // The booking is made directly on the server under another account's token, nine days from
        // today so it lies in the future, with two passengers.
        String ref = TripsSteps.bookFlight(TripsSteps.token("corporate@mail.example", "corp1234"), "UK995", LocalDate.now().plusDays(9),
                "Vikram Mehta", "Asha Rao");
        TripAddActivity add = openAddTrip(0);

        ((EditText) add.findViewById(R.id.edt_tripadd_bookingid)).setText(ref);
        add.findViewById(R.id.btn_tripadd_submit).performClick();
        // A booking reference does not finish the screen; it opens the passenger picker, so the
        // wait peeks for a started activity and leaves it for the next line to take.
        TestSupport.idleUntil(() -> shadowOf(add).peekNextStartedActivityForResult() != null, 20_000);

        // the booking's passengers: the traveller picks her own name
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        TripAddTravellerActivity picker = Robolectric.buildActivity(TripAddTravellerActivity.class, pick.intent).setup().get();
        RecyclerView passengers = picker.findViewById(R.id.dialog_trips_RecyclerView);
        StartApp.idle(300);
        // Row 1 is the booking's second passenger, shown with a title before the name.
        assertEquals("Mr Asha Rao", ((TextView) passengers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_trip_traveller_username)).getText().toString());
        picker.findViewById(R.id.btn_dialog_trips_add).performClick();
        // Pressing add with no row chosen must leave the picker open.
        assertFalse("no name picked yet", picker.isFinishing());
        passengers.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.btn_dialog_trips_add).performClick();
        // After row 1 is chosen, the same button sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is passed to the add screen, which must then finish on its own
        // within twenty seconds.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestSupport.idleUntil(add::isFinishing, 20_000);

        returnToTrips(add, 1);
        // The route shown comes from the booked flight, since no route was typed for this trip.
        assertEquals("BOM - DEL", text(0, R.id.txt_tripsdirect_iata));
        assertEquals("Vikram X 1", text(0, R.id.txt_tripsdirect_usertravel));
    }

    private String text(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
