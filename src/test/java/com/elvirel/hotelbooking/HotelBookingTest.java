/*
 * Books Palm Grove Inn through the itinerary screen. The cases are a guest check, failed payments
 * by card and by the other payment option, a paid card booking, a full wallet payment and a wallet
 * topped up by card. Each test starts with HotelBookingSteps, which gives a fresh backend with
 * recorded requests and Home, optionally logged in, and then openItinerary. The form is filled
 * through continueWith, and the test follows the activities the itinerary starts. Backend calls
 * are checked by path in served, dialog text is read with alert, and a closed screen's result is
 * fed back with returnResult.
 */
package com.elvirel.hotelbooking;

import static com.elvirel.TestSupport.next;
import static com.elvirel.TestSupport.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Book.Hotels.HotelsBookingActivity;
import com.elvirel.Activity.Book.Hotels.HotelsItineraryActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Payment.Hotels.HotelsPaymentActivity;
import com.elvirel.Model.Hotels.RequestHotelIssue;
import com.elvirel.Model.Hotels.ResponseSell;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.ElvirelApplication;
import com.razorpay.Razorpay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Palm Grove Inn's standard room for one adult, two nights (INR 4,928): guests, payment and booking. */
@RunWith(RobolectricTestRunner.class)
public class HotelBookingTest {

    /**
     * Sets the text straight on the EditText found by id, with no typing events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A guest name, contact and card, then CONTINUE with the payment radio button given. */
    private static void continueWith(HotelsItineraryActivity itinerary, int payment, String name) {
        // Only the first name varies between callers, so a test can pass a blank one to reach the
        // guest-name check.
        type(itinerary, R.id.edt_hotelsitinerary_guestname, name);
        type(itinerary, R.id.edt_hotelsitinerary_guestsurname, "Menon");
        type(itinerary, R.id.edt_hotelsitinerary_email, "ravi@mail.example");
        type(itinerary, R.id.edt_hotelsitinerary_mobile, "9812345678");
        // The radio button picked here decides the payment path; with the card button the issue
        // request carries paymentType 1, as the first test checks.
        itinerary.findViewById(payment).performClick();
        type(itinerary, R.id.edt_hotelsitinerary_cardname, "Ravi Menon");
        type(itinerary, R.id.edt_hotelsitinerary_cardnumber, "4111111111111111");
        type(itinerary, R.id.edt_hotelsitinerary_expmonth, "12");
        type(itinerary, R.id.edt_hotelsitinerary_expyear, "2030");
        type(itinerary, R.id.edt_hotelsitinerary_cvv, "123");
        // BOOK is pressed only after every field is set, so the itinerary's checks see the whole
        // form.
        itinerary.findViewById(R.id.btn_hotelsitinerary_book).performClick();
    }

    /**
     * Reads the message of the most recent dialog Robolectric recorded; a dialog must have been
     * shown before this is called.
     */
    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The payment screen's result handed back to the itinerary, as Android does when it closes. */
    private static void returnResult(HotelsItineraryActivity itinerary, Activity closed) {
        // Every activity the itinerary started for result is queued; entries are taken off until
        // the one whose class is the closed screen's, so other launches queued before it are
        // passed over.
        Intent started;
        do started = shadowOf(itinerary).getNextStartedActivityForResult().intent;
        while (!started.getComponent().getClassName().equals(closed.getClass().getName()));
        // A result only makes sense once the screen has finished itself, so that is checked first.
        assertTrue(closed.isFinishing());
        // Delivers the closed screen's own result code and result intent to the itinerary, as the
        // system does on return.
        shadowOf(itinerary).receiveResult(started, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        // Gives the itinerary time to handle the result, such as showing the dialog that alert
        // then reads.
        StartApp.idle(300);
    }

    @Test
    public void guestsAreReviewedEnteredAndSavedBeforePayment() throws Exception {
        HomeTabsActivity home = HotelBookingSteps.start(false);
        // A 7-year-old child joins the first room's adult before the search, which is why the
        // rooms line reads 1 Adult, 1 Child.
        HotelBookingSteps.addChild(home, 7);
        HotelsItineraryActivity itinerary = HotelBookingSteps.openItinerary(home, 0);
        assertEquals("Palm Grove Inn", ((TextView) itinerary.findViewById(R.id.txt_hotelsitinerary_name)).getText().toString());
        assertEquals("Room 1: Standard Room (Room Only), 1 Adult, 1 Child, non refundable",
                ((TextView) itinerary.findViewById(R.id.txt_hotelsitinerary_rooms)).getText().toString());
        // 4,928 with 528 GST leaves 4,400 before tax, and 528 is 12% of 4,400.
        assertEquals("Total ₹4,928 (GST ₹528)", ((TextView) itinerary.findViewById(R.id.txt_hotelsitinerary_price)).getText().toString());

        // The child's name fields sit in their own list; the adult's are filled by continueWith.
        View child = ((ViewGroup) itinerary.findViewById(R.id.li_hotelitinerary_travellerchild)).getChildAt(0);
        ((EditText) child.findViewById(R.id.edt_hotelsitinerary_guestname)).setText("Mira");
        ((EditText) child.findViewById(R.id.edt_hotelsitinerary_guestsurname)).setText("Menon");
        continueWith(itinerary, R.id.rb_hotelsitinerary_card, "Ravi");
        // Saving the details is a request, so the test waits for a started activity rather than a
        // fixed time.
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 10_000);

        assertTrue(served.contains("api/stays/savedetails"));
        Intent payment = shadowOf(itinerary).peekNextStartedActivity();
        assertEquals(HotelsPaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The guest list reaches the payment screen as the serializable TravelerList extra; the
        // title Mr comes with it though none was typed.
        ResponseSell.PaxDetails guest = ((List<ResponseSell.Rooms>) payment.getSerializableExtra("TravelerList")).get(0).getPaxDetails().get(0);
        assertEquals("Mr Ravi Menon", guest.getTitle() + " " + guest.getName() + " " + guest.getSurname());
        // the child keeps the age the search asked for
        assertEquals(7, ((List<ResponseSell.Rooms>) payment.getSerializableExtra("TravelerList")).get(0).getPaxDetails().get(1).getAge());
        RequestHotelIssue issue = (RequestHotelIssue) payment.getSerializableExtra("RequestIssue");
        assertEquals(1, issue.getpaymentType());
        // The price is a floating value, so it is compared to 4,928 within 0.001.
        assertEquals(4928, issue.getPrice(), 0.001);
    }

    @Test
    public void anEmptyGuestNameIsRefusedBeforeAnythingIsSent() throws Exception {
        HotelsItineraryActivity itinerary = HotelBookingSteps.openItinerary(HotelBookingSteps.start(false), 0);
        // A first name of a single space counts as empty.
        continueWith(itinerary, R.id.rb_hotelsitinerary_card, " ");
        StartApp.idle(1000);

        assertEquals("Please enter the name of every guest", alert());
        // The refusal happens before any request: savedetails is never served and no screen is
        // started.
        assertFalse(served.contains("api/stays/savedetails"));
        assertNull(shadowOf(itinerary).peekNextStartedActivity());
    }

    @Test
    public void aCardPaymentFailsIsReportedAndShown() throws Exception {
        HotelsItineraryActivity itinerary = HotelBookingSteps.openItinerary(HotelBookingSteps.start(false), 0);
        continueWith(itinerary, R.id.rb_hotelsitinerary_card, "Ravi");
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 10_000);
        HotelsPaymentActivity payment = next(itinerary, HotelsPaymentActivity.class);
        // No paid outcome is set in this test, so it waits until the payment screen has both
        // reported the failure and finished itself.
        TestSupport.idleUntil(() -> payment.isFinishing() && served.contains("api/stays/paymentfailure"), 10_000);

        assertTrue(served.contains("api/stays/paymentfailure"));
        returnResult(itinerary, payment);
        assertEquals("Sorry, your payment has failed\nOnline payment is not available", alert());
        // After a failed payment the itinerary stays open.
        assertFalse(itinerary.isFinishing());
    }

    @Test
    public void aPaytmPaymentFailsIsReportedAndShown() throws Exception {
        HotelsItineraryActivity itinerary = HotelBookingSteps.openItinerary(HotelBookingSteps.start(false), 0);
        continueWith(itinerary, R.id.rb_hotelsitinerary_paytm, "Ravi");
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 10_000);
        HotelsPaymentActivity payment = next(itinerary, HotelsPaymentActivity.class);
        TestSupport.idleUntil(() -> payment.isFinishing() && served.contains("api/stays/paymentfailure"), 10_000);

        assertTrue(served.contains("api/stays/paymentfailure"));
        returnResult(itinerary, payment);
        // With this option the dialog shows the app's error_paymentFailed string itself, unlike
        // the two-line card message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_paymentFailed), alert());
    }

    @Test
    public void aPaymentTheTestMarksPaidIsBooked() throws Exception {
        HotelsItineraryActivity itinerary = HotelBookingSteps.openItinerary(HotelBookingSteps.start(false), 0);
        continueWith(itinerary, R.id.rb_hotelsitinerary_card, "Ravi");
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 10_000);
        // Marked paid after the payment screen was started but before next brings it up, so that
        // screen ends in success.
        Razorpay.setTestOutcomePaid(true);
        HotelsPaymentActivity payment = next(itinerary, HotelsPaymentActivity.class);
        StartApp.idle(500);
        // The confirmation is started by the payment screen, not by the itinerary.
        HotelsBookingActivity booking = next(payment, HotelsBookingActivity.class);
        TextView bookingId = booking.findViewById(R.id.txt_bookingConfirm_bookingid);
        TestSupport.idleUntil(() -> bookingId.getText().length() > 0, 10_000);

        // The id is one or more digits after #HB; its value varies, so only the form is checked.
        assertTrue(bookingId.getText().toString().matches("Booking ID #HB\\d+"));
        assertEquals("Your Booking is Confirmed", ((TextView) booking.findViewById(R.id.txt_bookingConfirm_header)).getText().toString());
        // Shows the first and last four digits of the typed card number, with the middle masked.
        assertEquals("Through Card 4111 xxxxxxxx 1111", ((TextView) booking.findViewById(R.id.txt_bookingConfirm_paymentthrough)).getText().toString());
    }

    @Test
    public void theOwnWalletPaysAndTheBookingIsConfirmed() throws Exception {
        // start(true) logs in, so the wallet box carries the traveller's 5,000 balance.
        HotelsItineraryActivity itinerary = HotelBookingSteps.openItinerary(HotelBookingSteps.start(true), 0);
        CheckBox wallet = itinerary.findViewById(R.id.chk_hotelsitinerary_wallet);
        assertEquals("Elvirel Wallet (₹5,000)", wallet.getText().toString());
        wallet.performClick();
        // Only the guest name is typed. With the wallet covering all 4,928, no contact details,
        // card or payment option are given, and BOOK leads straight to the confirmation without a
        // payment screen.
        type(itinerary, R.id.edt_hotelsitinerary_guestname, "Asha");
        type(itinerary, R.id.edt_hotelsitinerary_guestsurname, "Rao");
        itinerary.findViewById(R.id.btn_hotelsitinerary_book).performClick();
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 10_000);

        HotelsBookingActivity booking = next(itinerary, HotelsBookingActivity.class);
        TextView bookingId = booking.findViewById(R.id.txt_bookingConfirm_bookingid);
        AppPreferences prefs = ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences();
        // The booking id, the wallet debit in preferences and the alerts request each arrive at
        // their own pace. Waiting for all three keeps the asserts below from running before them.
        TestSupport.idleUntil(() -> bookingId.getText().length() > 0 && prefs.getWallet().get(0).getBalanceAmount() < 5000
                && served.contains("StayBookingAlerts"), 20_000);

        assertTrue(bookingId.getText().toString().matches("Booking ID #HB\\d+"));
        assertEquals("Through Elvirel Wallet", ((TextView) booking.findViewById(R.id.txt_bookingConfirm_paymentthrough)).getText().toString());
        // 5,000 - 4,928 = 72 is left in the wallet.
        assertEquals(72, prefs.getWallet().get(0).getBalanceAmount(), 0.001);
        assertTrue(served.contains("StayBookingAlerts"));
        // Back closes the confirmation with SUCCESS, which closes the itinerary too.
        booking.onBackPressed();
        returnResult(itinerary, booking);
        assertTrue(itinerary.isFinishing());
        // ErrorType SUCCESS is what the itinerary passes back to the screen that opened it.
        assertEquals("SUCCESS", shadowOf(itinerary).getResultIntent().getStringExtra("ErrorType"));
    }

    @Test
    public void aWalletTooSmallForTheRoomIsToppedUpByCard() throws Exception {
        // The family room: INR 8,736, of which the wallet pays 5,000 and the card the rest.
        HotelsItineraryActivity itinerary = HotelBookingSteps.openItinerary(HotelBookingSteps.start(true), 1);
        // The wallet is ticked before continueWith picks the card, so the card covers only 8,736 -
        // 5,000 = 3,736.
        itinerary.findViewById(R.id.chk_hotelsitinerary_wallet).performClick();
        continueWith(itinerary, R.id.rb_hotelsitinerary_card, "Asha");
        TestSupport.idleUntil(() -> shadowOf(itinerary).peekNextStartedActivity() != null, 10_000);
        Razorpay.setTestOutcomePaid(true);
        HotelsPaymentActivity payment = next(itinerary, HotelsPaymentActivity.class);
        StartApp.idle(500);
        HotelsBookingActivity booking = next(payment, HotelsBookingActivity.class);
        AppPreferences prefs = ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences();
        // Wait for the wallet debit to reach preferences before reading the balance.
        TestSupport.idleUntil(() -> prefs.getWallet().get(0).getBalanceAmount() < 5000, 10_000);

        assertEquals("Your Booking is Confirmed", ((TextView) booking.findViewById(R.id.txt_bookingConfirm_header)).getText().toString());
        // The whole 5,000 is spent, leaving 0.
        assertEquals(0, prefs.getWallet().get(0).getBalanceAmount(), 0.001);
    }
}
