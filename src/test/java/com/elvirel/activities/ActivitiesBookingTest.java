/*
 * Books the cruise's morning option for one adult through the itinerary screen. It covers a
 * refused name, failed card and Paytm payments, a payment forced to succeed, and a booking paid
 * from the wallet. openItinerary opens the cruise's details from the activities tab, logged in or
 * as a guest, clears the served request log, taps BOOK and waits for pricing. fillAndBook fills in
 * the traveller, the supplier's question, the contact and the card, then submits. Screens are
 * chained with next, results go back with answer, and close closes every screen after each test.
 */
package com.elvirel.activities;

import static com.elvirel.TestSupport.answer;
import static com.elvirel.TestSupport.served;
import static com.elvirel.activities.ActivitiesSteps.next;
import static com.elvirel.activities.ActivitiesSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Activities.ActivitiesDetailsActivity;
import com.elvirel.Activity.Activities.ActivitiesQuestionsAnsActivity;
import com.elvirel.Activity.Book.Activities.ActivitiesBookingActivity;
import com.elvirel.Activity.Book.Activities.ActivitiesItineraryActivity;
import com.elvirel.Activity.Passenger.Activities.ActivitiesPassengerDetailsActivity;
import com.elvirel.Activity.Payment.Activities.ActivitiesPaymentActivity;
import com.elvirel.Model.Activities.RequestIssue;
import com.elvirel.Model.Activities.RequestSell;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.razorpay.Razorpay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dolphin cruise's morning option for one adult (₹1,200 and 18% tax): travellers, payment and booking. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesBookingTest {

    /**
     * Kept so the wallet test can pass the itinerary's result back to the details screen and check
     * that it closes.
     */
    private ActivitiesDetailsActivity details;

    /** The cruise's details, then BOOK: its itinerary once priced. */
    private ActivitiesItineraryActivity openItinerary(boolean login) throws InterruptedException {
        details = ActivitiesDetailsTest.openDolphinCruise(ActivitiesSteps.openTab(login));
        // Clearing here means the later contains checks see only requests made from BOOK onward,
        // not those that loaded the details.
        served.clear();
        details.findViewById(R.id.btn_book_activity).performClick();
        ActivitiesItineraryActivity itinerary = next(details, ActivitiesItineraryActivity.class);
        // The option is priced asynchronously; once the loading overlay stops being visible the
        // price is shown. Waits up to 10 s.
        TestSupport.idleUntil(() -> itinerary.findViewById(R.id.layout_loading).getVisibility() != android.view.View.VISIBLE, 10_000);
        return itinerary;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the first traveller's row and enters the name as given: the name screen. */
    private static ActivitiesPassengerDetailsActivity nameTraveller(ActivitiesItineraryActivity itinerary, String first) {
        ((LinearLayout) itinerary.findViewById(R.id.li_activitiesitinerary_travellers)).getChildAt(0).performClick();
        ActivitiesPassengerDetailsActivity traveller = next(itinerary, ActivitiesPassengerDetailsActivity.class);
        // Selects the Mr title, which the booking test later expects as the passenger's title.
        traveller.findViewById(R.id.txt_travellerdetails_titlemr).performClick();
        type(traveller, R.id.edt_travellerdetails_firstname, first);
        type(traveller, R.id.edt_travellerdetails_lastname, "Menon");
        // Done either closes the name screen with its result or alerts, leaving the screen open;
        // callers check which.
        traveller.findViewById(R.id.btn_travellerdetails_done).performClick();
        return traveller;
    }

    /** The traveller's name, the supplier's question, the contact and the payment radio button given, then CONTINUE. */
    private static void fillAndBook(ActivitiesItineraryActivity itinerary, int payment) throws InterruptedException {
        // answer hands the name screen's result to the itinerary, which must record the traveller
        // before the questions are opened.
        answer(nameTraveller(itinerary, "Ravi"), itinerary);
        itinerary.findViewById(R.id.txt_activitiesitinerary_questions).performClick();
        ActivitiesQuestionsAnsActivity questions = next(itinerary, ActivitiesQuestionsAnsActivity.class);
        LinearLayout rows = questions.findViewById(R.id.li_scr_activities_questions);
        assertEquals("Hotel name for pick-up", text(rows.getChildAt(0), R.id.txt_list_questions));
        ((EditText) rows.getChildAt(0).findViewById(R.id.edt_list_questions_ans)).setText("Taj Holiday Village");
        questions.findViewById(R.id.btn_activities_questions_save).performClick();
        // The saved answers go back to the itinerary the same way as the traveller's name.
        answer(questions, itinerary);

        type(itinerary, R.id.edt_activitiesitinerary_email, "ravi@mail.example");
        type(itinerary, R.id.edt_activitiesitinerary_mobile, "9812345678");
        // payment is a radio button id, either the card one or the Paytm one; the card fields are
        // typed in either case.
        itinerary.findViewById(payment).performClick();
        type(itinerary, R.id.edt_activitiesitinerary_cardname, "Ravi Menon");
        type(itinerary, R.id.edt_activitiesitinerary_cardnumber, "4111111111111111");
        type(itinerary, R.id.edt_activitiesitinerary_expmonth, "12");
        type(itinerary, R.id.edt_activitiesitinerary_expyear, "2030");
        type(itinerary, R.id.edt_activitiesitinerary_cvv, "123");
        itinerary.findViewById(R.id.btn_activitiesitinerary_book).performClick();
        // Peeks rather than takes, so the started payment or confirmation intent stays recorded
        // for the caller's next or peek.
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 10_000);
    }

    private static String alert() {
        // Reads the message of the newest dialog; if no dialog has been shown, getLatestDialog is
        // null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @After
    public void close() {
        // Closes every screen opened in the test, so no activity carries over to the next test.
        ActivitiesSteps.closeAll();
    }

    @Test
    public void travellersAnswersAndContactAreSavedBeforePayment() throws Exception {
        ActivitiesItineraryActivity itinerary = openItinerary(false);
        assertTrue(text(itinerary, R.id.txt_activitiesitinerary_name).startsWith("Dolphin watching cruise\nMorning cruise\n"));
        // 1,200 plus 18% tax (216) gives 1,416, shown as "Total ₹1,416".
        assertEquals("Total ₹1,416", text(itinerary, R.id.txt_activitiesitinerary_price));
        assertTrue(text(itinerary, R.id.txt_activitiesitinerary_info).startsWith("Life jackets on board; arrive 15 minutes early.\nCancellation from "));

        fillAndBook(itinerary, R.id.rb_activitiesitinerary_card);
        // Both requests must come from the CONTINUE tap, since the served list was cleared at
        // BOOK.
        assertTrue(served.contains("api/activity/sell") && served.contains("api/activity/savedetails"));
        Intent payment = shadowOf(itinerary).peekNextStartedActivity();
        assertEquals(ActivitiesPaymentActivity.class.getName(), payment.getComponent().getClassName());
        RequestIssue issue = (RequestIssue) payment.getSerializableExtra("RequestIssue");
        RequestSell.Paxes pax = issue.getBookingDetails().getActivities().get(0).getPaxes().get(0);
        // The passenger fields are joined with spaces: title, first name, surname and traveller
        // type.
        assertEquals("Mr Ravi Menon ADULT", pax.gettitle() + " " + pax.getName() + " " + pax.getsurName() + " " + pax.gettype());
        assertEquals("ravi@mail.example", issue.getBookingDetails().getHolder().getemail());
        // The card radio button leads to payment type 1.
        assertEquals(1, issue.getpaymentType());
        // The price travels as a double's string, so 1416 appears as "1416.0".
        assertEquals("1416.0", issue.getPrice());
        // The tax extra is 18% of 1,200: 216.
        assertEquals(216, payment.getDoubleExtra("Tax", 0), 0.001);
    }

    @Test
    public void aTravellerWithAnEmptyNameIsRefused() throws Exception {
        ActivitiesItineraryActivity itinerary = openItinerary(false);
        // A single space counts as an empty first name; the name screen alerts and stays open.
        ActivitiesPassengerDetailsActivity traveller = nameTraveller(itinerary, " ");
        assertEquals("Please enter first name", alert());
        assertFalse(traveller.isFinishing());

        type(itinerary, R.id.edt_activitiesitinerary_email, "ravi@mail.example");
        type(itinerary, R.id.edt_activitiesitinerary_mobile, "9812345678");
        itinerary.findViewById(R.id.btn_activitiesitinerary_book).performClick();
        StartApp.idle(500);
        // With traveller 1 still unnamed, BOOK is refused with an alert before any save request is
        // sent or any screen is started.
        assertEquals("Please enter the name of traveller 1", alert());
        assertFalse(served.contains("api/activity/savedetails"));
        assertNull(shadowOf(itinerary).peekNextStartedActivity());
    }

    @Test
    public void aCardPaymentFailsIsReportedAndShown() throws Exception {
        ActivitiesItineraryActivity itinerary = openItinerary(false);
        fillAndBook(itinerary, R.id.rb_activitiesitinerary_card);
        ActivitiesPaymentActivity payment = next(itinerary, ActivitiesPaymentActivity.class);
        // With no paid outcome set, the payment fails. The test waits up to 10 s for the payment
        // screen to close and for the failure to be reported to the server.
        TestSupport.idleUntil(() -> payment.isFinishing() && served.contains("api/activity/insertpaymentfailure"), 10_000);
        assertTrue(served.contains("api/activity/insertpaymentfailure"));
        // Handing the payment screen's result back is what makes the itinerary show the failure
        // alert.
        answer(payment, itinerary);
        // The card failure gives a two-line message, while the Paytm test expects the generic
        // payment-failed string.
        assertEquals("Sorry, your payment has failed\nOnline payment is not available", alert());
        assertFalse(itinerary.isFinishing());
    }

    @Test
    public void aPaytmPaymentFailsIsReportedAndShown() throws Exception {
        ActivitiesItineraryActivity itinerary = openItinerary(false);
        fillAndBook(itinerary, R.id.rb_activitiesitinerary_paytm);
        ActivitiesPaymentActivity payment = next(itinerary, ActivitiesPaymentActivity.class);
        TestSupport.idleUntil(() -> payment.isFinishing() && served.contains("api/activity/insertpaymentfailure"), 10_000);
        assertTrue(served.contains("api/activity/insertpaymentfailure"));
        answer(payment, itinerary);
        assertEquals(itinerary.getString(R.string.error_paymentFailed), alert());
    }

    @Test
    public void aPaymentTheTestMarksPaidIsBooked() throws Exception {
        ActivitiesItineraryActivity itinerary = openItinerary(false);
        fillAndBook(itinerary, R.id.rb_activitiesitinerary_card);
        // Set before next creates the payment screen, so the payment that screen runs comes back
        // as paid.
        Razorpay.setTestOutcomePaid(true);
        ActivitiesPaymentActivity payment = next(itinerary, ActivitiesPaymentActivity.class);
        StartApp.idle(500);
        ActivitiesBookingActivity booking = next(payment, ActivitiesBookingActivity.class);
        TestSupport.idleUntil(() -> text(booking, R.id.txt_bookingConfirm_tripid).length() > 0, 10_000);

        assertTrue(text(booking, R.id.txt_bookingConfirm_tripid).matches("Booking ID #AB\\d+"));
        assertTrue(text(booking, R.id.txt_bookingConfirm_onwardpnr).matches("Ref ID #ELV\\w+"));
        assertEquals("Your Booking is Confirmed", text(booking, R.id.txt_bookingConfirm_departure));
        // The card number is masked, keeping its first four and last four digits.
        assertEquals("Through Card 4111 xxxxxxxx 1111", text(booking, R.id.txt_bookingConfirm_paymentthrough));
    }

    @Test
    public void theOwnWalletPaysAndTheBookingIsConfirmed() throws Exception {
        // Opened logged in, so the itinerary offers the user's wallet with its 5,000 balance.
        ActivitiesItineraryActivity itinerary = openItinerary(true);
        CheckBox wallet = itinerary.findViewById(R.id.chk_activitiesitinerary_wallet);
        assertEquals("Elvirel Wallet (₹5,000)", wallet.getText().toString());
        // With the wallet ticked and its balance covering the 1,416 total, the itinerary goes
        // straight to the confirmation without a payment screen.
        wallet.performClick();
        fillAndBook(itinerary, R.id.rb_activitiesitinerary_card);

        ActivitiesBookingActivity booking = next(itinerary, ActivitiesBookingActivity.class);
        // Waits up to 20 s for three things: the booking id, the alerts request, and the stored
        // wallet balance dropping below 5,000.
        TestSupport.idleUntil(() -> text(booking, R.id.txt_bookingConfirm_tripid).length() > 0 && served.contains("ActivityBookingAlerts")
                && ActivitiesSteps.prefs().getWallet().get(0).getBalanceAmount() < 5000, 20_000);
        assertTrue(text(booking, R.id.txt_bookingConfirm_tripid).matches("Booking ID #AB\\d+"));
        assertTrue(text(booking, R.id.txt_bookingConfirm_onwardpnr).matches("Ref ID #ELV\\w+"));
        assertEquals("Through Elvirel Wallet", text(booking, R.id.txt_bookingConfirm_paymentthrough));
        // 5,000 minus the 1,416 total leaves 3,584.
        assertEquals(3584, ActivitiesSteps.prefs().getWallet().get(0).getBalanceAmount(), 0.001);

        // back closes the confirmation with SUCCESS, which closes the itinerary and the details too
        booking.onBackPressed();
        // Results are passed back by hand in order: the confirmation's to the itinerary, then the
        // itinerary's to the details.
        answer(booking, itinerary);
        answer(itinerary, details);
        assertTrue(details.isFinishing());
    }
}
