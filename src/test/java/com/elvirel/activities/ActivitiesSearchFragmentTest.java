/*
 * Runs Home's Activities tab under Robolectric against the test backend that openTab resets. It
 * covers the suggestions grouped by category, their prices after a currency change from the
 * drawer, searches by destination, activity name and dates, and a category's See all screen.
 * Pickers and calendars are opened from the tab and filled as a person would, and their results
 * are handed back to Home. ActivitiesSteps.titles scrolls a list to its end, and the tests use
 * that scroll to load the next page of ten.
 */
package com.elvirel.activities;

import static com.elvirel.TestSupport.answer;
import static com.elvirel.activities.ActivitiesSteps.next;
import static com.elvirel.activities.ActivitiesSteps.openTab;
import static com.elvirel.activities.ActivitiesSteps.pick;
import static com.elvirel.activities.ActivitiesSteps.tab;
import static com.elvirel.activities.ActivitiesSteps.text;
import static com.elvirel.activities.ActivitiesSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elvirel.Activity.Activities.ActivitiesAllActivity;
import com.elvirel.Activity.Activities.ActivitiesSearchActivity;
import com.elvirel.Activity.Calender.CalenderReturnActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Setting.CurrencyActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The Activities tab: suggestions by category, their currency, the search and "See all". */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesSearchFragmentTest {

    /** The first card of the first category: "title / duration / price". */
    private static String firstCard(View tab) {
        // The categories list's first row holds a horizontal list of cards, and its first card is
        // read from the views, so both lists must already be laid out.
        RecyclerView cards = ((RecyclerView) tab.findViewById(R.id.Recycle_activities)).getChildAt(0).findViewById(R.id.Recycle_activities_list);
        View card = cards.getChildAt(0);
        return text(card, R.id.txt_list_activities_title) + " / " + text(card, R.id.txt_list_activities_date) + " / " + text(card, R.id.txt_list_activities_price);
    }

    @Test
    public void suggestionsAreShownByCategoryInTheUsersCurrency() throws Exception {
        HomeTabsActivity home = openTab(false);
        View tab = tab(home);
        RecyclerView categories = tab.findViewById(R.id.Recycle_activities);
        // Three category rows; the first, Water sports, holds eleven cards.
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Water sports", text(categories.getChildAt(0), R.id.txt_list_activities_header));
        assertEquals(11, ((RecyclerView) categories.getChildAt(0).findViewById(R.id.Recycle_activities_list)).getAdapter().getItemCount());
        assertEquals("Tours and sightseeing", text(categories.getChildAt(1), R.id.txt_list_activities_header));
        // Prices are shown in rupees, with a thousands separator.
        assertEquals("Dolphin watching cruise / 2 Hours / ₹1,200", firstCard(tab));

        // a search cleared before its answer comes shows the suggestions again, with no loading cards
        tab.findViewById(R.id.txt_activites_search_anywhere).performClick();
        ActivitiesSearchActivity picker = next(home, ActivitiesSearchActivity.class);
        RecyclerView places = picker.findViewById(R.id.Recycle_activities_search);
        ((EditText) picker.findViewById(R.id.edt_activities_search)).setText("goa");
        // Waits until the typed goa leaves a single row.
        TestSupport.idleUntil(() -> places.getChildCount() == 1, 10_000);
        places.getChildAt(0).performClick();
        // Hands the result to Home directly rather than through TestSupport.answer, so that Clear
        // at the next step comes before the Goa search's answer.
        shadowOf(home).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tab.findViewById(R.id.txt_activites_search_clear).performClick();
        // Half a second lets any late answer to the cleared search arrive, and that answer must
        // not replace the suggestions.
        StartApp.idle(500);
        // The empty-state layout stays hidden, and the three categories are back.
        assertEquals(View.GONE, tab.findViewById(R.id.li_activities_empty).getVisibility());
        assertEquals(3, categories.getAdapter().getItemCount());
    }

    @Test
    public void aCurrencyChangedFromTheDrawerRepricesThem() throws Exception {
        HomeTabsActivity home = openTab(false);
        ((NavigationView) home.findViewById(R.id.nav_home_view)).getMenu().performIdentifierAction(R.id.nav_account_setting_currency, 0);
        StartApp.idle(300);
        CurrencyActivity currencies = next(home, CurrencyActivity.class);
        View usd = TestSupport.withText(currencies.findViewById(R.id.recyvw_airlinesprogramsearch), "USD - US Dollar");
        while (!(usd.getParent() instanceof RecyclerView)) usd = (View) usd.getParent();
        usd.performClick();
        answer(currencies, home);

        View tab = tab(home);
        // The cards change after the currency changes, so the wait runs until the first card ends
        // in $14.4, which is ₹1,200 times 0.012.
        TestSupport.idleUntil(() -> ((RecyclerView) tab.findViewById(R.id.Recycle_activities)).getChildCount() > 0
                && firstCard(tab).endsWith("$14.4"), 10_000);
        assertEquals("Dolphin watching cruise / 2 Hours / $14.4", firstCard(tab));
    }

    @Test
    public void aSearchByDestinationActivityAndDatesShowsTenAPageAndMoreOnScroll() throws Exception {
        HomeTabsActivity home = openTab(false);
        View tab = tab(home);
        RecyclerView list = tab.findViewById(R.id.Recycle_activities);
        pick(home, R.id.txt_activites_search_anywhere, "goa", "Goa, India");
        // The first page of results holds ten.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10, 10_000);
        // The summary line joins destination, activity and dates with bullets; the fields not yet
        // picked read Anything and Anytime.
        assertEquals("Goa \u2022 Anything \u2022 Anytime", text(tab, R.id.txt_activites_search_main));
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the last card loads the next page, two more here, for twelve in all.
        titles(list);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12, 10_000);
        assertEquals(12, list.getAdapter().getItemCount());

        // Picking an activity narrows the Goa results to the one cruise.
        pick(home, R.id.txt_activites_search_anything, "cruise", "Dolphin watching cruise");
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10_000);
        assertEquals("Dolphin watching cruise", titles(list));

        // a name typed and searched with the keyboard is sent as it is, not the earlier pick's code
        tab.findViewById(R.id.txt_activites_search_anything).performClick();
        ActivitiesSearchActivity picker = next(home, ActivitiesSearchActivity.class);
        ((EditText) picker.findViewById(R.id.edt_activities_search)).setText("kayak");
        ((EditText) picker.findViewById(R.id.edt_activities_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        answer(picker, home);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1 && titles(list).equals("Mangrove kayaking"), 10_000);
        // The summary shows the typed kayak in the activity's place.
        assertEquals("Goa \u2022 kayak \u2022 Anytime", text(tab, R.id.txt_activites_search_main));
        assertEquals("Mangrove kayaking", titles(list));

        // no kayaking in the monsoon
        Calendar july = Calendar.getInstance();
        // Starts two days ahead, then steps a day at a time to the first day in July; if today is
        // in August, this reaches July of the next year.
        july.add(Calendar.DAY_OF_MONTH, 2);
        while (july.get(Calendar.MONTH) != Calendar.JULY) july.add(Calendar.DAY_OF_MONTH, 1);
        tab.findViewById(R.id.txt_activites_search_date).performClick();
        CalenderReturnActivity calendar = next(home, CalenderReturnActivity.class);
        ActivitiesSteps.tapDay(calendar.findViewById(R.id.calendar_view), july.getTime());
        // The day after the first one ends the range.
        july.add(Calendar.DAY_OF_MONTH, 1);
        ActivitiesSteps.tapDay(calendar.findViewById(R.id.calendar_view), july.getTime());
        StartApp.idle(200);
        answer(calendar, home);
        // No activity matches these dates, so the tab shows its error layout with the app's
        // message for empty results.
        TestSupport.idleUntil(() -> tab.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE, 10_000);
        assertEquals(home.getString(R.string.error_activities_empty), text(tab, R.id.txt_error_message));
    }

    @Test
    public void seeAllOfACategoryListsItPageByPage() throws Exception {
        HomeTabsActivity home = openTab(false);
        RecyclerView categories = tab(home).findViewById(R.id.Recycle_activities);
        // Taps See all on the first category, Water sports.
        categories.getChildAt(0).findViewById(R.id.li_list_activities_seeall).performClick();
        ActivitiesAllActivity all = next(home, ActivitiesAllActivity.class);
        assertEquals("Water sports", all.getTitle().toString());
        RecyclerView list = all.findViewById(R.id.Recycle_activities);
        // See all also loads ten a page; scrolling through the list loads the eleventh, matching
        // the eleven cards the tab shows for this category.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10, 10_000);
        assertEquals(10, list.getAdapter().getItemCount());
        titles(list);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 11, 10_000);
        assertEquals(11, list.getAdapter().getItemCount());
        // The cards keep the order the tab showed, starting with the dolphin cruise.
        assertTrue(titles(list).startsWith("Dolphin watching cruise, Parasailing at Calangute, Mangrove kayaking, "));
    }
}
