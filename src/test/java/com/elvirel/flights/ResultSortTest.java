/*
 * Checks the sort tabs and quick filter tabs of the one-way, domestic return and international
 * return result screens under Robolectric. Each test searches from a freshly reset home screen,
 * taps a tab, and checks the order of a text column, mostly through Screens.tapShows with the
 * expected flight codes or prices. A first tap on a sort tab sorts one way, and a second tap on
 * the same tab reverses it. Miles are checked by numeric order, through miles, rather than against
 * fixed values. The last test checks which intents a result row starts.
 */
package com.elvirel.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvirel.Activity.Flights.FlightsSearchActivity;
import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Activity.Flights.RoundTripDomesticResultActivity;
import com.elvirel.Activity.Flights.RoundTripInternationalResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Miles.MilesTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sorting the results up and down, and the quick tabs all / non-stop / with miles, on the three result screens. */
@RunWith(RobolectricTestRunner.class)
public class ResultSortTest {

    private HomeTabsActivity home;

    @Before
    public void openHome() {
        BackendServer.startDefault().reset();
        home = StartApp.launchHome();
    }

    /**
     * Keeps only the digits of each text, so "1,250 miles" gives 1250; a text without digits
     * throws NumberFormatException.
     */
    private static List<Integer> miles(RecyclerView list, int textId) {
        List<Integer> miles = new ArrayList<>();
        // Reads the column in list order, so the returned values follow the current sort.
        for (String text : Screens.column(list, textId)) miles.add(Integer.parseInt(text.replaceAll("\\D", "")));
        return miles;
    }

    @Test
    public void oneWaySortsEachWayAndFiltersByTab() throws Exception {
        home.findViewById(R.id.btn_searchflights).performClick();
        OneWayResultActivity result = TestSupport.next(home, OneWayResultActivity.class);
        RecyclerView list = Screens.rows(result, R.id.recyvw_resultoneway);
        int code = R.id.txt_resultoneway_airlinecode;
        // Departure tab: the first tap sorts ascending, the second reverses it.
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_departureup_tab), list, code, "AI 865", "6E 341", "6E 2171", "UK 995");
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_departureup_tab), list, code, "UK 995", "6E 2171", "6E 341", "AI 865");
        // the second tab sorts by arrival
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_departuredown_tab), list, code, "AI 865", "6E 2171", "6E 341", "UK 995");
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_departuredown_tab), list, code, "UK 995", "6E 341", "6E 2171", "AI 865");
        // Duration, then price, each ascending and then reversed.
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_duration_tab), list, code, "UK 995", "AI 865", "6E 2171", "6E 341");
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_duration_tab), list, code, "6E 341", "6E 2171", "AI 865", "UK 995");
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_price_tab), list, code, "6E 2171", "6E 341", "AI 865", "UK 995");
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_price_tab), list, code, "UK 995", "AI 865", "6E 341", "6E 2171");
        result.findViewById(R.id.rl_onewaysort_miles_tab).performClick();
        StartApp.idle(300);
        List<Integer> up = miles(list, R.id.txt_resultoneway_miles);
        // Non-decreasing throughout, and first strictly below last, so the check cannot pass on
        // four equal values.
        assertTrue(up.toString(), up.get(0) < up.get(3) && up.get(0) <= up.get(1) && up.get(1) <= up.get(2) && up.get(2) <= up.get(3));
        result.findViewById(R.id.rl_onewaysort_miles_tab).performClick();
        StartApp.idle(300);
        List<Integer> down = miles(list, R.id.txt_resultoneway_miles);
        // The reverse order swaps the two ends.
        assertEquals(up.get(0), down.get(3));
        assertEquals(up.get(3), down.get(0));

        // The sort is set again first; the quick tabs below keep it, so each expected list is in
        // departure order.
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_departureup_tab), list, code, "AI 865", "6E 341", "6E 2171", "UK 995");
        // Non-stop drops 6E 341, the only flight with a stop.
        Screens.tapShows(result.findViewById(R.id.txt_resultfiltertab_nonstop), list, code, "AI 865", "6E 2171", "UK 995");
        // every flight of the stand-in earns miles in some programme
        Screens.tapShows(result.findViewById(R.id.txt_resultfiltertab_flightsmiles), list, code, "AI 865", "6E 341", "6E 2171", "UK 995");
        Screens.tapShows(result.findViewById(R.id.txt_resultfiltertab_nonstop), list, code, "AI 865", "6E 2171", "UK 995");
        // All flights brings back the four in the same order.
        Screens.tapShows(result.findViewById(R.id.txt_resultfiltertab_allflights), list, code, "AI 865", "6E 341", "6E 2171", "UK 995");
    }

    @Test
    public void domesticReturnSortsEachListAndFiltersBothByTab() throws Exception {
        home.findViewById(R.id.txt_flights_tabreturn).performClick();
        home.findViewById(R.id.btn_searchflights).performClick();
        RoundTripDomesticResultActivity result = TestSupport.next(home, RoundTripDomesticResultActivity.class);
        RecyclerView onward = Screens.rows(result, R.id.recyvw_resultroundtripdomestic_onwards);
        RecyclerView back = Screens.rows(result, R.id.recyvw_resultroundtripdomestic_return);
        int code = R.id.txt_resultroundtrip_airlinecode;
        // Onward sort tabs reorder only the onward list.
        Screens.tapShows(result.findViewById(R.id.rl_roundtriponwards_departure_tab), onward, code, "AI 865", "6E 341", "6E 2171", "UK 995");
        Screens.tapShows(result.findViewById(R.id.rl_roundtriponwards_departure_tab), onward, code, "UK 995", "6E 2171", "6E 341", "AI 865");
        Screens.tapShows(result.findViewById(R.id.rl_roundtriponwards_duration_tab), onward, code, "UK 995", "AI 865", "6E 2171", "6E 341");
        Screens.tapShows(result.findViewById(R.id.rl_roundtripreturn_departure_tab), back, code, "AI 887", "6E 2172", "UK 996");
        Screens.tapShows(result.findViewById(R.id.rl_roundtripreturn_departure_tab), back, code, "UK 996", "6E 2172", "AI 887");
        // On these three return flights, ascending duration gives the same order as descending
        // departure.
        Screens.tapShows(result.findViewById(R.id.rl_roundtripreturn_duration_tab), back, code, "UK 996", "6E 2172", "AI 887");
        Screens.tapShows(result.findViewById(R.id.rl_roundtriponwards_price_tab), onward, code, "6E 2171", "6E 341", "AI 865", "UK 995");
        Screens.tapShows(result.findViewById(R.id.rl_roundtriponwards_price_tab), onward, code, "UK 995", "AI 865", "6E 341", "6E 2171");
        // Only the return list's miles are checked, for ascending order.
        result.findViewById(R.id.rl_roundtripreturn_miles_tab).performClick();
        StartApp.idle(300);
        List<Integer> up = miles(back, R.id.txt_resultroundtrip_miles);
        assertTrue(up.toString(), up.get(0) < up.get(2) && up.get(0) <= up.get(1) && up.get(1) <= up.get(2));

        // The non-stop tab filters both lists: onward drops to three without 6E 341, and the
        // return list keeps all three.
        result.findViewById(R.id.txt_resultfiltertab_nonstop).performClick();
        TestSupport.idleUntil(() -> onward.getAdapter().getItemCount() == 3, 5_000);
        assertFalse(Screens.column(onward, code).contains("6E 341"));
        assertEquals(3, back.getAdapter().getItemCount());
        result.findViewById(R.id.txt_resultfiltertab_allflights).performClick();
        TestSupport.idleUntil(() -> onward.getAdapter().getItemCount() == 4, 5_000);
        // Asserted after the wait so a timeout fails with the count.
        assertEquals(4, onward.getAdapter().getItemCount());
    }

    @Test
    public void internationalReturnSortsEachWayAndFiltersByTab() throws Exception {
        // Same DXB pick as in the filter tests, to reach the international screen.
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
        // the list comes sorted by price, cheapest first: a tap on the price tab turns it round
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_price_tab), list, price, "₹36,200", "₹34,900");
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_price_tab), list, price, "₹34,900", "₹36,200");
        // the dearer return earns more miles
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_miles_tab), list, price, "₹34,900", "₹36,200");
        Screens.tapShows(result.findViewById(R.id.rl_onewaysort_miles_tab), list, price, "₹36,200", "₹34,900");
        result.findViewById(R.id.txt_resultfiltertab_nonstop).performClick();
        StartApp.idle(300);
        // Non-stop keeps both trips, and the error layout stays hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, result.findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void aResultOpensItsMilesAndUpgrades() throws Exception {
        home.findViewById(R.id.btn_searchflights).performClick();
        OneWayResultActivity result = TestSupport.next(home, OneWayResultActivity.class);
        RecyclerView list = Screens.rows(result, R.id.recyvw_resultoneway);
        // Long-clicking row 0 opens the miles screen on tab 0.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Intent miles = shadowOf(result).getNextStartedActivity();
        assertEquals(MilesTabsActivity.class.getName(), miles.getComponent().getClassName());
        assertEquals(0, miles.getIntExtra("TabIndex", -1));
        // Air India's programme offers upgrades
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_resultoneway_upgrade).performClick();
        // getNextStartedActivity removed the long-click's intent, so this one comes from the
        // upgrade tap on row 2, which is AI 865 in the default price order.
        Intent upgrades = shadowOf(result).getNextStartedActivity();
        assertEquals(MilesTabsActivity.class.getName(), upgrades.getComponent().getClassName());
        assertEquals(1, upgrades.getIntExtra("TabIndex", -1));
    }
}
