/*
 * Books a flight paid wholly from the user's own wallet and follows it through to the Trips tab.
 * The wallet is already selected because its 5,000 covers the 4,430 fare. After book and the
 * confirming dialog, the confirmation screen shows the PNR, traveller, amount and payment method.
 * The stored profile then shows 5,000 − 4,430 = 570. Going back closes the itinerary, and the
 * Trips tab lists the one new trip.
 */
package com.elvirel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvirel.Activity.Book.Flights.BookingConfirmActivity;
import com.elvirel.Activity.Book.Flights.FlightItineraryActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.ElvirelApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Own-wallet payment: the booking is held, the ticket issued and confirmed, and the trip listed in Trips. */
@RunWith(RobolectricTestRunner.class)
public class FlightWalletBookingTest {

    @Test
    public void walletPaysTheTicketAndTheTripIsListed() throws Exception {
        HomeTabsActivity home = FlightBookingSteps.start(true);
        AppPreferences prefs = ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences();
        // 6E 2171 at 4,430; the traveller's wallet (5,000) covers it, so it is chosen already
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(home, 0);
        assertTrue(itinerary.findViewById(R.id.rl_payment_airhobwallet).isSelected());
        // The wallet row shows the full 5,000 before anything is paid.
        assertEquals("₹5,000", ((TextView) itinerary.findViewById(R.id.txt_payment_airhobwalletprice)).getText().toString());
        // The password is null here, where other tests pass an empty string, and
        // FlightBookingSteps.EMAIL is the contact email.
        FlightBookingSteps.contact(itinerary, FlightBookingSteps.EMAIL, "9876543210", null);
        FlightBookingSteps.traveller(itinerary, "Asha", "Rao");

        // With the wallet paying, book first opens an alert, and its positive button confirms the
        // payment.
        itinerary.findViewById(R.id.btn_flightsreviewitinerary_book).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 15_000);
        BookingConfirmActivity confirmation = TestSupport.next(itinerary, BookingConfirmActivity.class);
        TextView trip = confirmation.findViewById(R.id.txt_bookingConfirm_tripid);
        TestSupport.idleUntil(() -> trip.getText().toString().startsWith("Trip ID #TR"), 15_000);
        // The trip id appears before the profile comes back. This second wait holds until the
        // alerts have been sent and the stored wallet is under 5,000, so the balance check below
        // does not race it.
        TestSupport.idleUntil(() -> TestSupport.served.contains("SendBookingAlerts") && prefs.getWallet().get(0).getBalanceAmount() < 5000, 15_000);

        assertTrue(((TextView) confirmation.findViewById(R.id.txt_bookingConfirm_onwardpnr)).getText().toString().matches("PNR: [A-Z0-9]{6}"));
        assertEquals("Asha Rao", ((TextView) confirmation.findViewById(R.id.txt_travellerlist_adultname)).getText().toString());
        // The booking amount matches the fare paid from the wallet.
        assertEquals("₹4,430", ((TextView) confirmation.findViewById(R.id.txt_bookingConfirm_bookingamount)).getText().toString());
        assertEquals("Through Elvirel Wallet", ((TextView) confirmation.findViewById(R.id.txt_bookingConfirm_paymentthrough)).getText().toString());
        // the profile came back with the ticket: the wallet is 4,430 lighter
        assertEquals(570, prefs.getWallet().get(0).getBalanceAmount(), 0.01);

        // back from the confirmation closes the itinerary as booked
        confirmation.onBackPressed();
        TestSupport.answer(confirmation, itinerary);
        // The itinerary finishes once answer hands it the confirmation's result.
        assertTrue(itinerary.isFinishing());

        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(4).select();
        RecyclerView trips = home.findViewById(R.id.Recycle_trips);
        // Tab index 4 is Trips. The wait needs the adapter set, exactly one item in it and that
        // row laid out, or getChildAt(0) below would fail.
        TestSupport.idleUntil(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 1 && trips.getChildCount() == 1, 20_000);
        // The trip row shows the route as origin and destination codes joined by " - ".
        assertEquals("BOM - DEL", ((TextView) trips.getChildAt(0).findViewById(R.id.txt_tripsdirect_iata)).getText().toString());
        assertEquals("Asha", ((TextView) trips.getChildAt(0).findViewById(R.id.txt_tripsdirect_usertravel)).getText().toString());
    }
}
