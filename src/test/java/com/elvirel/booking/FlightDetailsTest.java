/*
 * Drives the flight itinerary screen under Robolectric and checks the details it collects before a
 * booking can go ahead: the GST form's number check, the contact email and mobile checks, and the
 * traveller form with its passport, title and frequent-flyer fields. Each test gets an itinerary
 * from FlightBookingSteps.itinerary, opens a child screen with a click and takes it with
 * TestSupport.next. Once the child finishes, the test passes the child and the itinerary to
 * TestSupport.answer before it reads the itinerary's views. Opening a form a second time after
 * answer shows whether the values went back to the itinerary and are handed to the form again.
 */
package com.elvirel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Book.AddGSTDetailsActivity;
import com.elvirel.Activity.Book.Flights.FlightItineraryActivity;
import com.elvirel.Activity.Passenger.Flights.PassengerDetailsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The itinerary's contact, GST and traveller details, and the checks they go through. */
@RunWith(RobolectricTestRunner.class)
public class FlightDetailsTest {

    @Test
    public void gstNumberIsCheckedBeforeItIsKept() throws Exception {
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(FlightBookingSteps.start(false), 0);
        // Mumbai is in India, so GST details are offered
        itinerary.findViewById(R.id.rl_flightitinerary_gst).performClick();
        // The click only starts the GST screen, so the fields below are looked up on the activity
        // that next returns, not on the itinerary.
        AddGSTDetailsActivity gst = TestSupport.next(itinerary, AddGSTDetailsActivity.class);
        // fields and values are parallel arrays, so the i-th value goes into the i-th field. The
        // loop runs to fields.length, so values must be at least as long or the loop throws, and
        // the order must match or text lands in the wrong field.
        int[] fields = {R.id.edt_gstdetails_company, R.id.edt_gstdetails_address, R.id.edt_gstdetails_city, R.id.edt_gstdetails_state,
                R.id.edt_gstdetails_pincode, R.id.edt_gstdetails_email, R.id.edt_gstdetails_mobilenumber};
        String[] values = {"Northwind Tours", "12 Hill Road", "Mumbai", "Maharashtra", "400050", "accounts@northwind.example", "9820011111"};
        for (int i = 0; i < fields.length; i++) ((EditText) gst.findViewById(fields[i])).setText(values[i]);

        // a number whose check character is wrong is refused by api/ValidateGSTNumber
        ((EditText) gst.findViewById(R.id.edt_gstdetails_gstno)).setText("27AAPFU0939F1ZA");
        gst.findViewById(R.id.btn_gstdetails_add).performClick();
        // Waits until the backend has served the validation request, so the dialog is read only
        // after the reply could arrive; the 300 ms idle then lets the dialog be shown.
        TestSupport.idleUntil(() -> TestSupport.served.contains("api/ValidateGSTNumber"), 10_000);
        StartApp.idle(300);
        assertEquals("Your GST Number is Invalid", FlightBookingSteps.dialogText());
        // A refused number leaves the GST screen open, so the same screen takes the second number
        // below.
        assertFalse(gst.isFinishing());

        ((EditText) gst.findViewById(R.id.edt_gstdetails_gstno)).setText("27AAPFU0939F1ZV");
        gst.findViewById(R.id.btn_gstdetails_add).performClick();
        // Only an accepted number closes the form; if it stays open, the wait gives up after 10
        // seconds.
        TestSupport.idleUntil(gst::isFinishing, 10_000);
        TestSupport.answer(gst, itinerary);
        // The tick on the itinerary is the only sign checked that the GST details were kept.
        assertEquals(View.VISIBLE, itinerary.findViewById(R.id.img_flightitinerary_gst_tick).getVisibility());
    }

    @Test
    public void contactNeedsAValidEmailAndMobile() throws Exception {
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(FlightBookingSteps.start(false), 0);
        // a guest may give a password to get an account with the booking
        assertEquals(View.VISIBLE, itinerary.findViewById(R.id.edt_flightitinerary_password).getVisibility());
        assertEquals("+91", ((TextView) itinerary.findViewById(R.id.txt_flightitinerary_countrycode)).getText().toString());

        // The mobile here is valid and only the email is wrong, so the message shows the email
        // check alone; the fourth argument is the password, left empty.
        FlightBookingSteps.contact(itinerary, "asha.rao@mail", "9876543210", "");
        itinerary.findViewById(R.id.btn_flightsreviewitinerary_book).performClick();
        assertEquals("Please enter a valid email", FlightBookingSteps.dialogText());

        // too short for an Indian mobile number
        FlightBookingSteps.contact(itinerary, "asha.rao@mail.example", "98765", "");
        itinerary.findViewById(R.id.btn_flightsreviewitinerary_book).performClick();
        // Five digits are refused; the same ten-digit number passes in the next step.
        assertEquals("Please enter a valid mobile number", FlightBookingSteps.dialogText());

        FlightBookingSteps.contact(itinerary, "asha.rao@mail.example", "9876543210", "");
        itinerary.findViewById(R.id.btn_flightsreviewitinerary_book).performClick();
        // With both contact fields accepted, the next check is the traveller list, which is still
        // empty.
        assertEquals("Please enter the details of every traveller", FlightBookingSteps.dialogText());
        StartApp.idle(500);
        // The half-second idle gives a stray request time to arrive; none reaches api/BookFlight,
        // so a failed check stops the booking before the backend is called.
        assertFalse(TestSupport.served.contains("api/BookFlight"));
    }

    @Test
    public void internationalTravellerGivesBirthDatePassportAndNationality() throws Exception {
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(FlightBookingSteps.destination("dub"), 0);

        ((ViewGroup) itinerary.findViewById(R.id.li_flightitinerary_travelleradult)).getChildAt(0).performClick();
        PassengerDetailsActivity form = TestSupport.next(itinerary, PassengerDetailsActivity.class);
        // The passport section shows only for this search outside India, and the passport step
        // below fills it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.li_travellerdetails_passportdetails).getVisibility());
        // The title is set before passport fills and submits the rest, and the reopened form must
        // show it selected.
        form.findViewById(R.id.txt_travellerdetails_titlemrs).performClick();
        FlightBookingSteps.passport(form, "Asha", "Rao");
        // passport submits the form itself, so by this point the form is already finishing.
        assertTrue(form.isFinishing());

        TestSupport.answer(form, itinerary);
        assertEquals("Asha Rao", ((TextView) itinerary.findViewById(R.id.txt_travellerlist_adultname)).getText().toString());
        // the form opens again with what was given
        ((ViewGroup) itinerary.findViewById(R.id.li_flightitinerary_travelleradult)).getChildAt(0).performClick();
        PassengerDetailsActivity again = TestSupport.next(itinerary, PassengerDetailsActivity.class);
        assertEquals("Z1234567", ((EditText) again.findViewById(R.id.edt_travellerdetails_passportnumber)).getText().toString());
        // The nationality is compared with what the first form showed, not with a fixed text, so
        // the check holds whatever value passport chose.
        assertEquals(((TextView) form.findViewById(R.id.txt_travellerdetails_NationalityCountry)).getText().toString(),
                ((TextView) again.findViewById(R.id.txt_travellerdetails_NationalityCountry)).getText().toString());
        assertTrue(again.findViewById(R.id.txt_travellerdetails_titlemrs).isSelected());
    }

    @Test
    public void travellerWithoutALastNameIsRefused() throws Exception {
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(FlightBookingSteps.start(false), 0);
        // A last name of a single space counts as empty, so the check trims the text before it
        // tests it.
        PassengerDetailsActivity form = FlightBookingSteps.traveller(itinerary, "Asha", " ");
        assertEquals("Please enter last name", FlightBookingSteps.dialogText());
        assertFalse(form.isFinishing());
        // The itinerary's name label stays GONE, so the refused traveller was never added.
        assertEquals(View.GONE, itinerary.findViewById(R.id.txt_travellerlist_adultname).getVisibility());
    }

    @Test
    public void frequentFlyerNumberGoesWithTheTraveller() throws Exception {
        // the London flights are sold through a provider, which takes frequent-flyer numbers
        FlightItineraryActivity itinerary = FlightBookingSteps.itinerary(FlightBookingSteps.destination("lon"), 0);
        ((ViewGroup) itinerary.findViewById(R.id.li_flightitinerary_travelleradult)).getChildAt(0).performClick();
        PassengerDetailsActivity form = TestSupport.next(itinerary, PassengerDetailsActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.li_travellerdetails_ffp).getVisibility());
        // The programme is already filled in when the form opens, so only the membership number
        // has to be typed.
        assertEquals("[AI] Air India - Flying Returns", ((TextView) form.findViewById(R.id.edt_travellerdetails_ffp)).getText().toString());
        ((EditText) form.findViewById(R.id.edt_travellerdetails_membershipid)).setText("AI7781234");
        ((EditText) form.findViewById(R.id.edt_travellerdetails_firstname)).setText("Asha");
        ((EditText) form.findViewById(R.id.edt_travellerdetails_lastname)).setText("Rao");
        FlightBookingSteps.pickDate(form, R.id.txt_travellerdetails_dob, -30);
        form.findViewById(R.id.btn_travellerdetails_done).performClick();
        TestSupport.answer(form, itinerary);

        ((ViewGroup) itinerary.findViewById(R.id.li_flightitinerary_travelleradult)).getChildAt(0).performClick();
        PassengerDetailsActivity again = TestSupport.next(itinerary, PassengerDetailsActivity.class);
        // The membership number stays with the traveller and is refilled when the form reopens.
        assertEquals("AI7781234", ((EditText) again.findViewById(R.id.edt_travellerdetails_membershipid)).getText().toString());
    }
}
