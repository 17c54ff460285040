package com.elvirel.booking;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Book.Flights.FlightItineraryActivity;
import com.elvirel.Activity.Flights.FlightsSearchActivity;
import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Payment.CardAddActivity;
import com.elvirel.Activity.Passenger.Flights.PassengerDetailsActivity;
import com.elvirel.Activity.Setting.NationalityActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import java.util.Calendar;

import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the flight booking tests share: Home (logged in through the drawer when asked), the
 * Flights tab's search (Mumbai to New Delhi), a row of the one-way results, up to the itinerary.
 */
final class FlightBookingSteps {

    static final String EMAIL = "traveller@mail.example", PASSWORD = "secret123";

    private FlightBookingSteps() {
    }

    /** A fresh backend, its requests recorded, and Home; logged in as the traveller when asked. */
    static HomeTabsActivity start(boolean login) {
        BackendServer.startDefault().reset();
        TestSupport.recordServed();
        HomeTabsActivity home = StartApp.launchHome();
        if (login) {
            ((NavigationView) home.findViewById(R.id.nav_home_view)).getHeaderView(0).findViewById(R.id.img_navdhome_bg).performClick();
            StartApp.idle(500);
            AuthTabActivity auth = TestSupport.next(home, AuthTabActivity.class);
            StartApp.idle(200);
            ((EditText) auth.findViewById(R.id.edt_auth_userloginemail)).setText(EMAIL);
            ((EditText) auth.findViewById(R.id.edt_auth_userloginpassword)).setText(PASSWORD);
            auth.findViewById(R.id.btn_auth_userlogin).performClick();
            StartApp.idle(1500);
        }
        return home;
    }

    /** Searches from the Flights tab, taps this row of the results and waits for the sell's fare. */
    static FlightItineraryActivity itinerary(HomeTabsActivity home, int row) throws InterruptedException {
        FlightItineraryActivity itinerary = tap(results(home), row);
        TextView offer = itinerary.findViewById(R.id.txt_flightitinerary_offer);
        TestSupport.idleUntil(() -> offer.getText().toString().startsWith("You get"), 15_000);
        return itinerary;
    }

    /** Searches from the Flights tab and waits for the one-way results. */
    static OneWayResultActivity results(HomeTabsActivity home) throws InterruptedException {
        home.findViewById(R.id.btn_searchflights).performClick();
        OneWayResultActivity result = TestSupport.next(home, OneWayResultActivity.class);
        RecyclerView list = result.findViewById(R.id.recyvw_resultoneway);
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, 15_000);
        return result;
    }

    /** Taps this row of the results: the itinerary opens. */
    static FlightItineraryActivity tap(OneWayResultActivity result, int row) {
        RecyclerView list = result.findViewById(R.id.recyvw_resultoneway);
        // laid out tall enough to show every row
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.getChildAt(row).performClick();
        return TestSupport.next(result, FlightItineraryActivity.class);
    }

    /** The email and mobile number of the contact block (and a password, for a guest). */
    static void contact(FlightItineraryActivity itinerary, String email, String mobile, String password) {
        ((EditText) itinerary.findViewById(R.id.edt_flightitinerary_email)).setText(email);
        ((EditText) itinerary.findViewById(R.id.edt_flightitinerary_mobileno)).setText(mobile);
        if (password != null) ((EditText) itinerary.findViewById(R.id.edt_flightitinerary_password)).setText(password);
    }

    /** Taps the first traveller row, fills its form (Mr, the names) and hands it back; returns the form. */
    static PassengerDetailsActivity traveller(FlightItineraryActivity itinerary, String first, String last) {
        ViewGroup adults = itinerary.findViewById(R.id.li_flightitinerary_travelleradult);
        adults.getChildAt(0).performClick();
        PassengerDetailsActivity form = TestSupport.next(itinerary, PassengerDetailsActivity.class);
        form.findViewById(R.id.txt_travellerdetails_titlemr).performClick();
        ((EditText) form.findViewById(R.id.edt_travellerdetails_firstname)).setText(first);
        ((EditText) form.findViewById(R.id.edt_travellerdetails_lastname)).setText(last);
        form.findViewById(R.id.btn_travellerdetails_done).performClick();
        if (form.isFinishing()) TestSupport.answer(form, itinerary);
        return form;
    }

    /** Taps the add-card tile, fills the card form (a Visa number) and hands it back; returns the card list. */
    static ViewGroup addCard(FlightItineraryActivity itinerary) {
        ViewGroup cards = itinerary.findViewById(R.id.li_payment_cardlist);
        cards.getChildAt(cards.getChildCount() - 1).performClick();
        CardAddActivity form = TestSupport.next(itinerary, CardAddActivity.class);
        ((EditText) form.findViewById(R.id.edt_cardadd_holdername)).setText("Asha Rao");
        ((EditText) form.findViewById(R.id.edt_cardadd_cardnumber)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.edt_cardadd_expirymonth)).setText("7");
        ((EditText) form.findViewById(R.id.edt_cardadd_expiryyear)).setText("2031");
        form.findViewById(R.id.btn_cardadd_save).performClick();
        TestSupport.answer(form, itinerary);
        return cards;
    }

    /** The message of the dialog shown last. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog was shown", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        if (message == null) message = dialog.findViewById(R.id.txt_dialogerror_message);
        return message.getText().toString();
    }

    /** Home with the destination picked by typing in the Flights tab's airport search. */
    static HomeTabsActivity destination(String typed) throws InterruptedException {
        HomeTabsActivity home = start(false);
        home.findViewById(R.id.rl_flightsname_list2).performClick();
        FlightsSearchActivity picker = TestSupport.next(home, FlightsSearchActivity.class);
        LinearLayout rows = picker.findViewById(R.id.li_flightssearch_populartdata);
        ((EditText) picker.findViewById(R.id.edt_toolbar_search)).setText(typed);
        TestSupport.idleUntil(() -> rows.getChildCount() == 1, 5_000);
        rows.getChildAt(0).performClick();
        TestSupport.answer(picker, home);
        return home;
    }

    /** Fills the traveller form of a flight abroad (names, birth date, passport and its countries) and taps DONE. */
    static void passport(PassengerDetailsActivity form, String first, String last) throws InterruptedException {
        ((EditText) form.findViewById(R.id.edt_travellerdetails_firstname)).setText(first);
        ((EditText) form.findViewById(R.id.edt_travellerdetails_lastname)).setText(last);
        pickDate(form, R.id.txt_travellerdetails_dob, -30);
        ((EditText) form.findViewById(R.id.edt_travellerdetails_passportnumber)).setText("Z1234567");
        pickDate(form, R.id.txt_travellerdetails_passportdate, 5);
        pickCountry(form, R.id.txt_travellerdetails_IssueCountry);
        pickCountry(form, R.id.txt_travellerdetails_NationalityCountry);
        form.findViewById(R.id.btn_travellerdetails_done).performClick();
    }

    /** Opens the date dialog of the field, moves its year by this many years from now and confirms. */
    static void pickDate(PassengerDetailsActivity form, int field, int years) {
        form.findViewById(field).performClick();
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && shown.findViewById(R.id.numpicker_dob_year) != null) dialog = (AlertDialog) shown;
        ((NumberPicker) dialog.findViewById(R.id.numpicker_dob_year)).setValue(Calendar.getInstance().get(Calendar.YEAR) + years);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle(100);
    }

    /** Opens the country list from the field and taps its first country. */
    private static void pickCountry(PassengerDetailsActivity form, int field) throws InterruptedException {
        form.findViewById(field).performClick();
        NationalityActivity countries = TestSupport.next(form, NationalityActivity.class);
        RecyclerView list = countries.findViewById(R.id.recyvw_airlinesprogramsearch);
        TestSupport.idleUntil(() -> list.getChildCount() > 0, 5_000);
        list.getChildAt(0).performClick();
        TestSupport.answer(countries, form);
    }
}
