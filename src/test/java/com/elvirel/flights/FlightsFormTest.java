/*
 * Drives the home screen's flight search form under Robolectric, clicking its rows to open each
 * child screen (airport picker, calendars, cabin class, passengers, programme and tier), choosing
 * there, and checking what the form shows afterwards or what the result screen receives. Before
 * each test the backend server is reset and home relaunched, so every test starts from the default
 * route of BOM to DEL. The helpers pick and tapDay stand in for a user's taps. The helper text
 * reads a label from whichever home instance the field holds, and a test may replace that instance
 * by relaunching.
 */
package com.elvirel.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.designtool.timessquare.CalendarPickerView;
import com.elvirel.Activity.Calender.CalenderOnwardActivity;
import com.elvirel.Activity.Calender.CalenderReturnActivity;
import com.elvirel.Activity.Class.ClassActivity;
import com.elvirel.Activity.Flights.FlightsSearchActivity;
import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Miles.MilesSearchActivity;
import com.elvirel.Activity.Miles.UserTierActivity;
import com.elvirel.Activity.Passenger.Flights.PassengerActivity;
import com.elvirel.Model.Flights.Airports;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.backend.BackendServer;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Flights tab's search form: its airports, the airport picker, swap, one way or return. */
@RunWith(RobolectricTestRunner.class)
public class FlightsFormTest {

    /**
     * Reassigned when a test relaunches the app, so text and pick act on the newest home screen.
     */
    private HomeTabsActivity home;

    @Before
    public void openHome() {
        // Reset before launching so each test meets the server in the same starting state.
        BackendServer.startDefault().reset();
        home = StartApp.launchHome();
    }

    private String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the current home has no view with that id.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Opens the airport picker from a row of the form, types the text if any, taps the row of the airport. */
    private void pick(int formRow, String typed, String label) throws Exception {
        home.findViewById(formRow).performClick();
        FlightsSearchActivity picker = TestSupport.next(home, FlightsSearchActivity.class);
        LinearLayout rows = picker.findViewById(R.id.li_flightssearch_populartdata);
        // The popular list fills asynchronously, so the picker must have loaded before any typing.
        TestSupport.idleUntil(() -> rows.getChildCount() > 0, 5_000);
        // With null the popular list is used as loaded, as for the Goa pick.
        if (typed != null) {
            ((EditText) picker.findViewById(R.id.edt_toolbar_search)).setText(typed);
            // Typing refilters the list asynchronously, so this waits for the first row's Airports
            // tag to carry the wanted label; waiting on the row count alone would pass at once on
            // the rows already shown.
            TestSupport.idleUntil(() -> rows.getChildCount() > 0 && ((Airports) rows.getChildAt(0).getTag()).getLabel().equals(label), 5_000);
        }
        // The label is a text inside the row, so the click goes to its parent, the row that takes
        // the tap.
        View row = TestSupport.withText(picker.getWindow().getDecorView(), label);
        ((View) row.getParent()).performClick();
        // Callers read the form only after this step.
        TestSupport.answer(picker, home);
    }

    @Test
    public void formOpensWithTheLastSearchedAirports() throws Exception {
        assertEquals("BOM", text(R.id.txt_flightsname_code1));
        // The swap exchanges origin and destination; the idle gives the form time before the codes
        // are read.
        home.findViewById(R.id.img_flightsname_interchangeicon).performClick();
        StartApp.idle(500);
        assertEquals("DEL", text(R.id.txt_flightsname_code1));
        assertEquals("BOM", text(R.id.txt_flightsname_code2));
        // A completed one-way search is what makes DEL and BOM the last searched pair that the
        // relaunch below expects.
        home.findViewById(R.id.btn_searchflights).performClick();
        Screens.rows(TestSupport.next(home, OneWayResultActivity.class), R.id.recyvw_resultoneway);

        // Relaunching replaces the field, so text now reads from the new home screen.
        home = StartApp.launchHome();
        assertEquals("DEL", text(R.id.txt_flightsname_code1));
        assertEquals("New Delhi", text(R.id.txt_flightsname_title1));
        assertEquals("BOM", text(R.id.txt_flightsname_code2));
        // the picker lists them as recent airports, newest first
        home.findViewById(R.id.rl_flightsname_list2).performClick();
        FlightsSearchActivity picker = TestSupport.next(home, FlightsSearchActivity.class);
        LinearLayout recent = picker.findViewById(R.id.li_flightssearch_recentdata);
        TestSupport.idleUntil(() -> recent.getChildCount() > 0, 5_000);
        // One entry for each airport of the single search made above.
        assertEquals(2, recent.getChildCount());
        assertEquals("DEL", ((Airports) recent.getChildAt(0).getTag()).getIata());
    }

    @Test
    public void pickTypedAndPopularAirportsSwapThemAndSearchAReturnTrip() throws Exception {
        // The title row shows the city alone, "Dubai", not the full label.
        pick(R.id.rl_flightsname_list2, "dub", "Dubai, United Arab Emirates (DXB)");
        assertEquals("DXB", text(R.id.txt_flightsname_code2));
        assertEquals("Dubai", text(R.id.txt_flightsname_title2));
        // the current-location row first asks for the location permission
        home.findViewById(R.id.rl_flightsname_list1).performClick();
        FlightsSearchActivity located = TestSupport.next(home, FlightsSearchActivity.class);
        View here = located.findViewById(R.id.li_flightssearch_currentlocation);
        // The current-location row appears only after the picker has loaded.
        TestSupport.idleUntil(() -> here.getVisibility() == View.VISIBLE, 5_000);
        here.performClick();
        // Robolectric records the permission request instead of showing a dialog; only the first
        // requested permission is checked.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(located).getLastRequestedPermission().requestedPermissions[0]);
        // Finishing without a choice leaves the origin unchanged until the next pick sets it.
        located.finish();

        pick(R.id.rl_flightsname_list1, null, "Goa, India (GOI)");
        assertEquals("GOI", text(R.id.txt_flightsname_code1));

        home.findViewById(R.id.img_flightsname_interchangeicon).performClick();
        StartApp.idle(500);
        assertEquals("DXB", text(R.id.txt_flightsname_code1));
        assertEquals("GOI", text(R.id.txt_flightsname_code2));

        // The form starts in one-way mode, so the return date row is hidden until the return tab
        // is chosen.
        assertEquals(View.GONE, home.findViewById(R.id.rl_calender2).getVisibility());
        home.findViewById(R.id.txt_flights_tabreturn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_calender2).getVisibility());
        // A return search on DXB to GOI opens the international round-trip screen, whose intent
        // extras carry the swapped airports.
        home.findViewById(R.id.btn_searchflights).performClick();
        RoundTripInternationalResultActivity result = TestSupport.next(home, RoundTripInternationalResultActivity.class);
        assertEquals("DXB", ((Airports) result.getIntent().getSerializableExtra("origin")).getIata());
        assertEquals("GOI", ((Airports) result.getIntent().getSerializableExtra("destination")).getIata());
    }

    @Test
    public void theSameAirportAtBothEndsIsRefused() throws Exception {
        // The destination now equals the default origin, BOM.
        pick(R.id.rl_flightsname_list2, "mum", "Mumbai, India (BOM)");
        home.findViewById(R.id.btn_searchflights).performClick();
        // Short idle so a launch, if one happened, would be recorded before the check.
        StartApp.idle(300);
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(R.string.error_airports_samename),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    /** Taps the day's cell in the calendar, as a person does. */
    private static void tapDay(CalendarPickerView calendar, Date day) {
        Calendar target = Calendar.getInstance(), now = Calendar.getInstance();
        target.setTime(day);
        // Month offset from today with zero-based Calendar.MONTH: today in December and a day in
        // January of the next year give 1 * 12 + 0 - 11 = 1. Adapter position 0 is taken to be the
        // current month.
        int month = (target.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + target.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        // Builds the month view straight from the adapter instead of scrolling the calendar.
        ViewGroup monthView = (ViewGroup) calendar.getAdapter().getView(month, null, calendar);
        // Child 0 of the month view is never searched; the first later child showing the day
        // number is tapped.
        for (int w = 1; w < monthView.getChildCount(); w++) {
            View cell = TestSupport.withText(monthView.getChildAt(w), String.valueOf(target.get(Calendar.DAY_OF_MONTH)));
            if (cell != null) {
                cell.performClick();
                return;
            }
        }
        // Reached only when no child shows the day number.
        throw new AssertionError("no cell for " + day);
    }

    private static Date daysFromNow(int days) {
        // 24L makes the product a long; in int it would overflow from 25 days on, since 25 ×
        // 86,400,000 = 2,160,000,000 exceeds 2,147,483,647.
        return new Date(System.currentTimeMillis() + days * 24L * 3600 * 1000);
    }

    @Test
    public void datesClassPassengersAndProgramGoIntoTheSearch() throws Exception {
        home.findViewById(R.id.rl_calender1).performClick();
        CalenderOnwardActivity onward = TestSupport.next(home, CalenderOnwardActivity.class);
        tapDay(onward.findViewById(R.id.calendar_view), daysFromNow(10));
        TestSupport.answer(onward, home);
        // The expected text is built by CommonUtils from the same offset, so the test does not
        // hard-code a date format.
        String onwardText = CommonUtils.toCalendar(daysFromNow(10)).getMonthDate();
        assertEquals(onwardText, text(R.id.txt_calender_date1));

        // The return tab must be chosen first for the return date row to show.
        home.findViewById(R.id.txt_flights_tabreturn).performClick();
        home.findViewById(R.id.rl_calender2).performClick();
        CalenderReturnActivity back = TestSupport.next(home, CalenderReturnActivity.class);
        tapDay(back.findViewById(R.id.calendar_view), daysFromNow(14));
        StartApp.idle(100);
        TestSupport.answer(back, home);
        // Picking the return date leaves the onward date untouched.
        assertEquals(onwardText, text(R.id.txt_calender_date1));
        assertEquals(CommonUtils.toCalendar(daysFromNow(14)).getMonthDate(), text(R.id.txt_calender_date2));
        // Back to one way, so the search below opens the one-way result screen.
        home.findViewById(R.id.txt_flights_taboneway).performClick();

        home.findViewById(R.id.rl_classs).performClick();
        ClassActivity cabin = TestSupport.next(home, ClassActivity.class);
        cabin.findViewById(R.id.txt_class_options3).performClick();
        TestSupport.answer(cabin, home);
        assertEquals("Business", text(R.id.txt_class_options));

        home.findViewById(R.id.rl_passenger).performClick();
        PassengerActivity passengers = TestSupport.next(home, PassengerActivity.class);
        // From one adult and no children, one tap on each plus gives two adults and one child.
        passengers.findViewById(R.id.img_numberpicker_plus1).performClick();
        passengers.findViewById(R.id.img_numberpicker_plus2).performClick();
        passengers.findViewById(R.id.btn_passenger_ok).performClick();
        TestSupport.answer(passengers, home);
        assertEquals("2", text(R.id.txt_pessanger_adultscount));
        assertEquals("1", text(R.id.txt_pessanger_childrencount));

        home.findViewById(R.id.rl_frequenflyer).performClick();
        MilesSearchActivity programs = TestSupport.next(home, MilesSearchActivity.class);
        // Choosing the programme at position 1 also sets the tier shown to "Base".
        RecyclerView programList = Screens.rows(programs, R.id.recyvw_airlinesprogramsearch);
        programList.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.answer(programs, home);
        assertEquals("Flying Returns", text(R.id.txt_frequenflyer_options));
        assertEquals("Base", text(R.id.txt_usertier_options));
        home.findViewById(R.id.rl_usertier).performClick();
        UserTierActivity tiers = TestSupport.next(home, UserTierActivity.class);
        Screens.rows(tiers, R.id.recyle_usertier).findViewHolderForAdapterPosition(2).itemView.performClick();
        TestSupport.answer(tiers, home);
        assertEquals("Gold", text(R.id.txt_usertier_options));

        home.findViewById(R.id.btn_searchflights).performClick();
        OneWayResultActivity result = TestSupport.next(home, OneWayResultActivity.class);
        // Programme and tier reach the result screen as intent extras; tier position 2 is sent as
        // "3".
        assertEquals("AI", result.getIntent().getStringExtra("ProgramId"));
        assertEquals("3", result.getIntent().getStringExtra("TierId"));
        assertEquals(onwardText + " | 2 Adults, 1 Child", ((TextView) result.findViewById(R.id.txt_toolbaroneway_subtitle)).getText().toString());
        // the cheapest BOM-DEL business fare for two adults and a child: 2 x 9,900 + 7,425 + 3 x 1,150 tax
        RecyclerView list = Screens.rows(result, R.id.recyvw_resultoneway);
        // The price text carries a currency prefix, so only its end is compared.
        assertTrue(Screens.column(list, R.id.txt_resultoneway_price).get(0).endsWith("30,675"));
    }

    @Test
    public void passengerPickerKeepsItsLimits() throws Exception {
        home.findViewById(R.id.rl_passenger).performClick();
        PassengerActivity picker = TestSupport.next(home, PassengerActivity.class);
        // Ten taps from one adult would make eleven; the count stops at nine, and the child tap
        // then adds nothing.
        for (int i = 0; i < 10; i++) picker.findViewById(R.id.img_numberpicker_plus1).performClick();
        picker.findViewById(R.id.img_numberpicker_plus2).performClick();
        // at most nine adults and children together
        assertEquals("9", ((TextView) picker.findViewById(R.id.txt_numberpicker_adults)).getText().toString());
        assertEquals("0", ((TextView) picker.findViewById(R.id.txt_numberpicker_children)).getText().toString());
        // Seven taps down leave two adults, and three infant taps stop at two.
        for (int i = 0; i < 7; i++) picker.findViewById(R.id.img_numberpicker_minus1).performClick();
        for (int i = 0; i < 3; i++) picker.findViewById(R.id.img_numberpicker_plus3).performClick();
        // Refused, because it would leave fewer adults than infants.
        picker.findViewById(R.id.img_numberpicker_minus1).performClick();
        // no more infants than adults, and no fewer adults than infants
        assertEquals("2", ((TextView) picker.findViewById(R.id.txt_numberpicker_adults)).getText().toString());
        assertEquals("2", ((TextView) picker.findViewById(R.id.txt_numberpicker_infants)).getText().toString());
        picker.findViewById(R.id.btn_passenger_ok).performClick();
        TestSupport.answer(picker, home);
        // Home shows the infants row once there are infants and hides the children row when there
        // are none.
        assertEquals("2", text(R.id.txt_pessanger_infantscount));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_pessenger_infants).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_pessenger_children).getVisibility());
    }
}
