/*
 * Covers what happens between the itinerary and the ticket. The tests check how each payment
 * choice changes the pay button and the cashback quote, and how a bank, a card or Paytm is picked.
 * They also check what a failed, an unpaid or a paid gateway payment leads to. Each booking test
 * fills contact and traveller details, picks a method, clicks book and waits until the itinerary
 * starts the next screen. It then takes that screen with TestSupport.next and hands finished
 * screens back with TestSupport.answer. The outcome flags on the two gateways are set before the
 * payment screen is taken, and they decide whether a confirmation follows.
 */
package com.elvirel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Book.Flights.BookingConfirmActivity;
import com.elvirel.Activity.Book.Flights.FlightItineraryActivity;
import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Passenger.Flights.PassengerDetailsActivity;
import com.elvirel.Activity.Payment.BankSelectActivity;
import com.elvirel.Activity.Payment.Flights.PaymentActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.ElvirelApplication;
import com.razorpay.Razorpay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Choosing how to pay (with its cashback quote), booking the flight and paying through the gateway. */
@RunWith(RobolectricTestRunner.class)
public class FlightPaymentTest {

    @Test
    public void paymentChoicesQuoteTheirCashback() throws Exception {
        // AI 865 at 5,120: the traveller's wallet (5,000) pays first, the gateway the rest, 1% back on that
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(FlightBookingSteps.start(true), 2);
        TextView book = itinerary.findViewById(R.id.btn_flightsreviewitinerary_book), offer = itinerary.findViewById(R.id.txt_flightitinerary_offer);
        assertEquals("PAY ₹120", book.getText().toString());
        assertEquals("You get ₹1.2 cashback with this trip", offer.getText().toString());

        // Paytm for the rest; then without the own wallet Paytm takes the whole fare, quoted again
        itinerary.findViewById(R.id.txt_payment_tab3).performClick();
        itinerary.findViewById(R.id.li_paymentwallet_paytm).performClick();
        StartApp.idle(300);
        // Choosing Paytm while the own wallet is still selected leaves the split as it was, so the
        // button still asks for 120.
        assertEquals("PAY ₹120", book.getText().toString());
        // Clicking the wallet row again drops the wallet, so Paytm carries all 5,120 and the quote
        // becomes 5,120 × 1% = 51.2.
        itinerary.findViewById(R.id.rl_payment_airhobwallet).performClick();
        // The new quote arrives later rather than on the click, so the test waits for its text
        // before checking the button.
        TestSupport.idleUntil(() -> offer.getText().toString().contains("51.2"), 10_000);
        assertEquals("CONTINUE", book.getText().toString());
        assertEquals("You get ₹51.2 cashback with this trip", offer.getText().toString());

        // net banking with a bank beyond the six listed
        itinerary.findViewById(R.id.txt_payment_tab2).performClick();
        itinerary.findViewById(R.id.rl_paymentnetbank_custombank).performClick();
        BankSelectActivity banks = TestSupport.next(itinerary, BankSelectActivity.class);
        RecyclerView list = banks.findViewById(R.id.recyvw_bankselect);
        // The bank list fills later, so the test waits for a row before it clicks the first one.
        TestSupport.idleUntil(() -> list.getChildCount() > 0, 5_000);
        list.getChildAt(0).performClick();
        TestSupport.answer(banks, itinerary);
        // The first listed bank's name is shown on the net-banking tab once the bank screen is
        // answered.
        assertEquals("Allahabad Bank", ((TextView) itinerary.findViewById(R.id.txt_paymentnetbank_bankname)).getText().toString());

        // a new card is kept in the card list
        itinerary.findViewById(R.id.txt_payment_tab1).performClick();
        ViewGroup cards = FlightBookingSteps.addCard(itinerary);
        // Two children, with the new card at index 0, show that the added card goes to the top of
        // the list.
        assertEquals(2, cards.getChildCount());
        // Only the first and last four digits of the card are shown.
        assertEquals("4111 xxxxxxxx 1111", ((TextView) cards.getChildAt(0).findViewById(R.id.txt_paymentcard_cardnumber)).getText().toString());
        cards.getChildAt(0).performClick();
        assertTrue(cards.getChildAt(0).isSelected());
    }

    @Test
    public void guestWithAPasswordIsLoggedInAndAFailedPaymentIsShown() throws Exception {
        AppPreferences prefs = ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences();
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(FlightBookingSteps.start(false), 0);
        // A non-empty password as the fourth argument asks for an account to be made with the
        // booking.
        FlightBookingSteps.contact(itinerary, "ravi.rao@mail.example", "9876543211", "travel123");
        FlightBookingSteps.traveller(itinerary, "Ravi", "Rao");
        itinerary.findViewById(R.id.txt_payment_tab2).performClick();
        itinerary.findViewById(R.id.li_paymentnetbank_hdfc).performClick();
        itinerary.findViewById(R.id.btn_flightsreviewitinerary_book).performClick();
        // The booking is complete once the itinerary has started its next screen, so the login is
        // only checked after that.
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 15_000);
        // the booking made an account for the guest, who is now logged in with it
        assertTrue(prefs.isUserLoggedIn());
        assertEquals("ravi.rao@mail.example", prefs.getUserEmail());

        PaymentActivity payment = TestSupport.next(itinerary, PaymentActivity.class);
        // The payment screen closes itself, and the message and the missing api/IssueTicket
        // request show that no ticket follows a failed payment.
        TestSupport.idleUntil(payment::isFinishing, 10_000);
        TestSupport.answer(payment, itinerary);
        assertEquals("Sorry, your payment has failed\nOnline payment is not available", FlightBookingSteps.dialogText());
        // The itinerary stays open after the failure, so the user can book again from it.
        assertFalse(itinerary.isFinishing());
        assertFalse(TestSupport.served.contains("api/IssueTicket"));
    }

    @Test
    public void paidPaytmPaymentOfAReturnToDubaiIssuesOneTicketForBothWays() throws Exception {
        // Emirates to Dubai and back: one itinerary of both ways, sold without a provider
        HomeTabsActivity home = FlightBookingSteps.destination("DXB");
        // The return tab turns the search into a round trip, which opens the international
        // round-trip results.
        home.findViewById(R.id.txt_flights_tabreturn).performClick();
        home.findViewById(R.id.btn_searchflights).performClick();
        RoundTripInternationalResultActivity result = TestSupport.next(home, RoundTripInternationalResultActivity.class);
        RecyclerView list = result.findViewById(R.id.recyvw_resultroundtripinternational);
        // The list has to be visible and hold a row before the first result is tapped.
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, 15_000);
        list.getChildAt(0).performClick();
        FlightItineraryActivity itinerary = TestSupport.next(result, FlightItineraryActivity.class);
        TextView offer = itinerary.findViewById(R.id.txt_flightitinerary_offer);
        // The offer text marks the end of the sell, and the booking depends on it.
        TestSupport.idleUntil(() -> offer.getText().toString().startsWith("You get"), 15_000);
        FlightBookingSteps.contact(itinerary, "ravi.rao@mail.example", "9876543211", "");
        ((ViewGroup) itinerary.findViewById(R.id.li_flightitinerary_travelleradult)).getChildAt(0).performClick();
        PassengerDetailsActivity form = TestSupport.next(itinerary, PassengerDetailsActivity.class);
        // passport is used because this trip leaves India, and it submits the traveller form.
        FlightBookingSteps.passport(form, "Ravi", "Rao");
        TestSupport.answer(form, itinerary);
        itinerary.findViewById(R.id.txt_payment_tab3).performClick();
        itinerary.findViewById(R.id.li_paymentwallet_paytm).performClick();
        itinerary.findViewById(R.id.btn_flightsreviewitinerary_book).performClick();
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 15_000);

        // Paytm left unpaid comes back, and booking again opens it again
        PaymentActivity unpaid = TestSupport.next(itinerary, PaymentActivity.class);
        // With no paid outcome set, the payment screen finishes on its own and leaves the booking
        // unpaid.
        TestSupport.idleUntil(unpaid::isFinishing, 10_000);
        TestSupport.answer(unpaid, itinerary);
        // A second click on book starts a new payment screen for the same itinerary.
        itinerary.findViewById(R.id.btn_flightsreviewitinerary_book).performClick();
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 15_000);

        // The paid outcome is set before next takes the payment screen, so this second attempt is
        // the one that succeeds.
        com.paytm.pgsdk.e.setTestOutcomePaid(true);
        PaymentActivity payment = TestSupport.next(itinerary, PaymentActivity.class);
        StartApp.idle(300);
        BookingConfirmActivity confirmation = TestSupport.next(payment, BookingConfirmActivity.class);
        TextView trip = confirmation.findViewById(R.id.txt_bookingConfirm_tripid);
        // The trip id is filled in later, so the PNR checks wait for its "Trip ID #TR" prefix.
        TestSupport.idleUntil(() -> trip.getText().toString().startsWith("Trip ID #TR"), 15_000);
        // each flight once, both ways under the itinerary's one PNR
        assertEquals(1, ((ViewGroup) confirmation.findViewById(R.id.li_bookingConfirm_onwardterminal)).getChildCount());
        assertEquals(1, ((ViewGroup) confirmation.findViewById(R.id.li_bookingConfirm_returnterminal)).getChildCount());
        String pnr = ((TextView) confirmation.findViewById(R.id.txt_bookingConfirm_onwardpnr)).getText().toString();
        // A PNR is six upper-case letters or digits after "PNR: ".
        assertTrue(pnr.matches("PNR: [A-Z0-9]{6}"));
        // The return PNR equals the onward one, so both legs are under one booking.
        assertEquals(pnr, ((TextView) confirmation.findViewById(R.id.txt_bookingConfirm_returnpnr)).getText().toString());
    }

    @Test
    public void paidCardPaymentIssuesTheTicket() throws Exception {
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(FlightBookingSteps.start(false), 0);
        FlightBookingSteps.contact(itinerary, "ravi.rao@mail.example", "9876543211", "");
        FlightBookingSteps.traveller(itinerary, "Ravi", "Rao");
        // The new card is selected before book, so the click asks for its CVV instead of starting
        // payment at once.
        FlightBookingSteps.addCard(itinerary).getChildAt(0).performClick();
        itinerary.findViewById(R.id.btn_flightsreviewitinerary_book).performClick();
        // The CVV dialog is the newest one, and paying from it starts the payment screen.
        Dialog cvv = ShadowDialog.getLatestDialog();
        ((EditText) cvv.findViewById(R.id.edt_dialogcvv_cvv)).setText("123");
        cvv.findViewById(R.id.btn_dialogcvv_pay).performClick();
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 15_000);

        Razorpay.setTestOutcomePaid(true);
        PaymentActivity payment = TestSupport.next(itinerary, PaymentActivity.class);
        StartApp.idle(300);
        BookingConfirmActivity confirmation = TestSupport.next(payment, BookingConfirmActivity.class);
        TextView trip = confirmation.findViewById(R.id.txt_bookingConfirm_tripid);
        TestSupport.idleUntil(() -> trip.getText().toString().startsWith("Trip ID #TR"), 15_000);
        // The masked card number carries through to the confirmation.
        assertEquals("Through Card 4111 xxxxxxxx 1111", ((TextView) confirmation.findViewById(R.id.txt_bookingConfirm_paymentthrough)).getText().toString());
        assertEquals("Ravi Rao", ((TextView) confirmation.findViewById(R.id.txt_travellerlist_adultname)).getText().toString());
        // Alerts are sent after the confirmation is shown, so the check waits for that request.
        TestSupport.idleUntil(() -> TestSupport.served.contains("SendBookingAlerts"), 15_000);
        assertTrue(TestSupport.served.contains("SendBookingAlerts"));

        // Back leaves the confirmation, and answer hands the result down one screen at a time:
        // first the payment screen finishes, then the itinerary.
        confirmation.onBackPressed();
        TestSupport.answer(confirmation, payment);
        assertTrue(payment.isFinishing());
        TestSupport.answer(payment, itinerary);
        assertTrue(itinerary.isFinishing());
    }
}
