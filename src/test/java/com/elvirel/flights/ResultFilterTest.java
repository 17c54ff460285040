/*
 * Exercises the filter screens of the one-way, domestic return and international return result
 * lists under Robolectric. Each test searches from the home form, opens the filter screen from the
 * result's floating button, changes checkboxes or range bars, and applies. It then waits until the
 * list shows exactly the expected flights in order. box finds a filter row by tag or text, and
 * apply presses the apply button and hands control back to the result screen. waitFor polls before
 * asserting, because the lists update asynchronously.
 */
package com.elvirel.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.designtool.rangebar.RangeSeekBar;
import com.elvirel.Activity.Filter.Flights.FilterResultOneWayActivity;
import com.elvirel.Activity.Filter.Flights.FilterResultRoundTripActivity;
import com.elvirel.Activity.Flights.AirlinesTabActivity;
import com.elvirel.Activity.Flights.FlightsSearchActivity;
import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Activity.Flights.RoundTripDomesticResultActivity;
import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The filter screens of the one-way and return results: stops, airlines, alliances, price, times. */
@RunWith(RobolectricTestRunner.class)
public class ResultFilterTest {

    private HomeTabsActivity home;

    @Before
    public void openHome() {
        // Reset so every test filters the server's default flights.
        BackendServer.startDefault().reset();
        home = StartApp.launchHome();
    }

    /** The checkbox of the filter row (stops chip, airline or alliance row) that shows this text or carries this code. */
    private static AppCompatCheckBox box(ViewGroup rows, int boxId, String tagOrText) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A boxId of 0 means the rows are themselves checkboxes, as the stop chips are;
            // otherwise the checkbox is looked up inside each row.
            AppCompatCheckBox box = boxId == 0 ? (AppCompatCheckBox) rows.getChildAt(i) : rows.getChildAt(i).findViewById(boxId);
            // contentEquals compares with the CharSequence that getText returns; the first
            // matching row wins.
            if (tagOrText.equals(box.getTag()) || tagOrText.contentEquals(box.getText())) return box;
        }
        // Fails the test when no row matches.
        throw new AssertionError("no filter row " + tagOrText);
    }

    private static String selectedTab(AirlinesTabActivity airlines) {
        TabLayout tabs = airlines.findViewById(R.id.tab_alliancetabs_layout);
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    private FilterResultOneWayActivity openOneWayFilter(OneWayResultActivity result) {
        result.findViewById(R.id.flbtn_resultoneway_filter).performClick();
        return TestSupport.next(result, FilterResultOneWayActivity.class);
    }

    private static void apply(android.app.Activity filter, android.app.Activity result) {
        filter.findViewById(R.id.btn_filter_apply).performClick();
        // The result screen is checked only after TestSupport.answer.
        TestSupport.answer(filter, result);
    }

    private static void waitFor(RecyclerView list, int textId, String... codes) throws InterruptedException {
        // Polls up to five seconds while the list refreshes; equality needs the same codes in the
        // same order.
        TestSupport.idleUntil(() -> Screens.column(list, textId).equals(Arrays.asList(codes)), 5_000);
        // Asserted again so a timeout fails with both lists in the message.
        assertEquals(Arrays.asList(codes), Screens.column(list, textId));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oneWayFilterByStopsAirlinesAndPrice() throws Exception {
        home.findViewById(R.id.btn_searchflights).performClick();
        OneWayResultActivity result = TestSupport.next(home, OneWayResultActivity.class);
        RecyclerView list = Screens.rows(result, R.id.recyvw_resultoneway);
        int code = R.id.txt_resultoneway_airlinecode;

        // untouched, the filter keeps every flight; it offers non-stop and one stop
        FilterResultOneWayActivity filter = openOneWayFilter(result);
        ViewGroup stops = filter.findViewById(R.id.flowlayout_filter_stops);
        // Two stop chips are offered.
        assertEquals(2, stops.getChildCount());
        apply(filter, result);
        // Applying with no changes keeps all four flights in price order.
        waitFor(list, code, "6E 2171", "6E 341", "AI 865", "UK 995");

        filter = openOneWayFilter(result);
        box(filter.findViewById(R.id.flowlayout_filter_stops), 0, "1").performClick();
        apply(filter, result);
        // Chip "1" leaves only the flight with a stop.
        waitFor(list, code, "6E 341");

        filter = openOneWayFilter(result);
        AppCompatCheckBox oneStop = box(filter.findViewById(R.id.flowlayout_filter_stops), 0, "1");
        // The chip's state survives closing and reopening the filter, so it is unticked here
        // before the airline and price are set.
        assertTrue(oneStop.isChecked());
        oneStop.performClick();
        ((ViewGroup) box(filter.findViewById(R.id.li_filter_airlines), R.id.chkbox_filter_airlines, "6E").getParent()).performClick();
        ((RangeSeekBar<Integer>) filter.findViewById(R.id.rangebar_filter_price)).setSelectedMaxValue(4440);
        // With airline 6E ticked and the cap at 4,440, only 6E 2171 stays: its 4,430 fare is under
        // the cap, while 6E 341, the next dearest, is above it.
        apply(filter, result);
        waitFor(list, code, "6E 2171");
    }

    @Test
    public void anAllianceTicksItsAirlinesAndListsThem() throws Exception {
        home.findViewById(R.id.btn_searchflights).performClick();
        OneWayResultActivity result = TestSupport.next(home, OneWayResultActivity.class);
        RecyclerView list = Screens.rows(result, R.id.recyvw_resultoneway);
        FilterResultOneWayActivity filter = openOneWayFilter(result);
        LinearLayout alliances = filter.findViewById(R.id.li_filter_ffalliance);
        // Alliance rows keep their checkbox under chkbox_filter_type.
        AppCompatCheckBox star = box(alliances, R.id.chkbox_filter_type, "Star Alliance");
        ((ViewGroup) star.getParent()).performClick();
        // Tapping the alliance row ticks the alliance and also its member airline AI in the
        // airline list.
        assertTrue(star.isChecked());
        assertTrue(box(filter.findViewById(R.id.li_filter_airlines), R.id.chkbox_filter_airlines, "AI").isChecked());

        ((ViewGroup) star.getParent()).findViewById(R.id.img_filter_chain).performClick();
        // The chain icon opens the airline tabs screen; the idle lets its tab selection settle
        // before reading.
        AirlinesTabActivity airlines = TestSupport.next(filter, AirlinesTabActivity.class);
        StartApp.idle(300);
        assertEquals("Star Alliance", selectedTab(airlines));
        RecyclerView members = Screens.rows(airlines, R.id.Recycle_alliance);
        // The alliance has one member in the server's data.
        assertEquals(1, members.getAdapter().getItemCount());
        assertTrue(TestSupport.withText(members, "Air India (AI)") != null);
        // the second alliance's code ("2") opens its own tab
        ((ViewGroup) box(alliances, R.id.chkbox_filter_type, "oneworld").getParent()).findViewById(R.id.img_filter_chain).performClick();
        assertEquals("oneworld", selectedTab(TestSupport.next(filter, AirlinesTabActivity.class)));

        apply(filter, result);
        // With the alliance still ticked, only the AI flight remains.
        waitFor(list, R.id.txt_resultoneway_airlinecode, "AI 865");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void domesticReturnFilterAppliesToEachList() throws Exception {
        home.findViewById(R.id.txt_flights_tabreturn).performClick();
        home.findViewById(R.id.btn_searchflights).performClick();
        // A return search on the default domestic route opens the screen with separate onward and
        // return lists.
        RoundTripDomesticResultActivity result = TestSupport.next(home, RoundTripDomesticResultActivity.class);
        RecyclerView onward = Screens.rows(result, R.id.recyvw_resultroundtripdomestic_onwards);
        RecyclerView back = Screens.rows(result, R.id.recyvw_resultroundtripdomestic_return);
        int code = R.id.txt_resultroundtrip_airlinecode;

        result.findViewById(R.id.flbtn_resultroundtripdomestic_filter).performClick();
        FilterResultRoundTripActivity filter = TestSupport.next(result, FilterResultRoundTripActivity.class);
        apply(filter, result);
        // Untouched, both lists keep every flight: four onward, three back.
        waitFor(onward, code, "6E 2171", "6E 341", "AI 865", "UK 995");
        waitFor(back, code, "6E 2172", "AI 887", "UK 996");

        // flights back that leave before ten in the morning
        result.findViewById(R.id.flbtn_resultroundtripdomestic_filter).performClick();
        filter = TestSupport.next(result, FilterResultRoundTripActivity.class);
        ((RangeSeekBar<Long>) filter.findViewById(R.id.rangebar_filter_returndeparturetime)).setSelectedMaxValue(600L);
        apply(filter, result);
        // The return departure-time bar narrows only the return list; the onward list keeps all
        // four.
        waitFor(back, code, "AI 887");
        waitFor(onward, code, "6E 2171", "6E 341", "AI 865", "UK 995");

        result.findViewById(R.id.flbtn_resultroundtripdomestic_filter).performClick();
        filter = TestSupport.next(result, FilterResultRoundTripActivity.class);
        ((ViewGroup) box(filter.findViewById(R.id.li_filter_airlines), R.id.chkbox_filter_airlines, "AI").getParent()).performClick();
        apply(filter, result);
        waitFor(onward, code, "AI 865");
        waitFor(back, code, "AI 887");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void internationalReturnFilterByPrice() throws Exception {
        // Typing DXB and waiting for a single row picks it as destination, so the return search
        // opens the international screen.
        home.findViewById(R.id.rl_flightsname_list2).performClick();
        FlightsSearchActivity picker = TestSupport.next(home, FlightsSearchActivity.class);
        LinearLayout rows = picker.findViewById(R.id.li_flightssearch_populartdata);
        ((EditText) picker.findViewById(R.id.edt_toolbar_search)).setText("DXB");
        TestSupport.idleUntil(() -> rows.getChildCount() == 1, 5_000);
        rows.getChildAt(0).performClick();
        TestSupport.answer(picker, home);
        home.findViewById(R.id.txt_flights_tabreturn).performClick();
        home.findViewById(R.id.btn_searchflights).performClick();
        RoundTripInternationalResultActivity result = TestSupport.next(home, RoundTripInternationalResultActivity.class);
        RecyclerView list = Screens.rows(result, R.id.recyvw_resultroundtripinternational);
        int price = R.id.txt_resultrountripinternational_price;

        result.findViewById(R.id.flbtn_resultroundtripinternational_filter).performClick();
        FilterResultRoundTripActivity filter = TestSupport.next(result, FilterResultRoundTripActivity.class);
        apply(filter, result);
        // Two round trips, cheapest first.
        waitFor(list, price, "₹34,900", "₹36,200");

        result.findViewById(R.id.flbtn_resultroundtripinternational_filter).performClick();
        filter = TestSupport.next(result, FilterResultRoundTripActivity.class);
        ((RangeSeekBar<Integer>) filter.findViewById(R.id.rangebar_filter_price)).setSelectedMaxValue(35000);
        apply(filter, result);
        waitFor(list, price, "₹34,900");
    }
}
