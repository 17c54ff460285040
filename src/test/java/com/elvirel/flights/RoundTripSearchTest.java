/*
 * Drives a return search from the Flights tab through both round-trip result screens. openHome
 * resets the default backend, launches Home and switches to the return tab before each test. The
 * domestic test searches with the form as it opens; the international test first sets the second
 * place to DXB through the place picker. Screens.rows and Screens.column then wait for the result
 * lists, lay them out and read them.
 */
package com.elvirel.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Flights.FlightsSearchActivity;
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

/** Return searches from the Flights tab: two lists within India, one list of combined itineraries abroad. */
@RunWith(RobolectricTestRunner.class)
public class RoundTripSearchTest {

    private HomeTabsActivity home;

    @Before
    public void openHome() {
        // Reset before launching, so each test starts from the backend's reset state and not from
        // whatever an earlier test left.
        BackendServer.startDefault().reset();
        home = StartApp.launchHome();
        // Both tests expect a round-trip result screen, so the return tab is selected before any
        // search.
        home.findViewById(R.id.txt_flights_tabreturn).performClick();
    }

    @Test
    public void domesticReturnListsBothWaysAndTheFareOfTheChosenPair() throws Exception {
        home.findViewById(R.id.btn_searchflights).performClick();
        RoundTripDomesticResultActivity result = TestSupport.next(home, RoundTripDomesticResultActivity.class);
        RecyclerView onward = Screens.rows(result, R.id.recyvw_resultroundtripdomestic_onwards);
        RecyclerView back = Screens.rows(result, R.id.recyvw_resultroundtripdomestic_return);
        assertEquals(Arrays.asList("6E 2171", "6E 341", "AI 865", "UK 995"), Screens.column(onward, R.id.txt_resultroundtrip_airlinecode));
        assertEquals(Arrays.asList("6E 2172", "AI 887", "UK 996"), Screens.column(back, R.id.txt_resultroundtrip_airlinecode));
        TextView total = result.findViewById(R.id.txt_resultroundtripdomestic_totalamount);
        // Idle so the fare total reflects the preselected pair before it is read.
        StartApp.idle(800);
        // the cheapest pair: 6E 2171 at 4,430 and 6E 2172 at 4,330
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("8,760"));
        assertEquals("", result.getSupportActionBar().getTitle().toString());

        // Taps the third return row (adapter position 2) and leaves the onward choice alone. The
        // total rises from 8,760 to 10,380, so that return flight costs 1,620 more than 6E 2172.
        Screens.rows(result, R.id.recyvw_resultroundtripdomestic_return).findViewHolderForAdapterPosition(2).itemView.performClick();
        StartApp.idle(800);
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("10,380"));
    }

    @Test
    public void internationalReturnListsTheCombinedItineraries() throws Exception {
        home.findViewById(R.id.rl_flightsname_list2).performClick();
        FlightsSearchActivity picker = TestSupport.next(home, FlightsSearchActivity.class);
        LinearLayout rows = picker.findViewById(R.id.li_flightssearch_populartdata);
        ((EditText) picker.findViewById(R.id.edt_toolbar_search)).setText("DXB");
        // Wait until the picker's list holds exactly one match for DXB, then tap it; answer hands
        // the picker's result back to Home.
        TestSupport.idleUntil(() -> rows.getChildCount() == 1, 5_000);
        rows.getChildAt(0).performClick();
        TestSupport.answer(picker, home);

        home.findViewById(R.id.btn_searchflights).performClick();
        RoundTripInternationalResultActivity result = TestSupport.next(home, RoundTripInternationalResultActivity.class);
        RecyclerView list = Screens.rows(result, R.id.recyvw_resultroundtripinternational);
        // Emirates out, and either of its two flights back (17,700 + 17,200 or 18,500); cheapest first
        assertEquals(2, list.getAdapter().getItemCount());
        String prices = Screens.column(list, R.id.txt_resultrountripinternational_price).toString();
        // column's list prints as [a, b], and \D+ accepts the currency sign and spacing before
        // each amount. Worked sums: 17,700 + 17,200 = 34,900 and 17,700 + 18,500 = 36,200,
        // cheapest first.
        assertTrue(prices, prices.matches("\\[\\D+34,900, \\D+36,200]"));
        // The list is shown without the error layout.
        assertEquals(View.GONE, result.findViewById(R.id.layout_error).getVisibility());
        assertEquals("", result.getSupportActionBar().getTitle().toString());
    }
}
