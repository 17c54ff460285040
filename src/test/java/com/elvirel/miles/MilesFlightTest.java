/*
 * Covers the places where frequent flyer data meets flight search. The first test opens the
 * program picker from Home's form without logging in. It filters the picker by typing and checks
 * that a chosen program fills the program field and a default tier, then picks another tier. The
 * second logs in, searches flights, finds one result row and opens its miles screen. There it
 * checks upgrades, benefits and trip miles while the tier and program are changed through list
 * dialogs. Text is read through small helpers, with texts flattening a view tree into one string
 * of its visible text.
 */
package com.elvirel.miles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Miles.MilesSearchActivity;
import com.elvirel.Activity.Miles.MilesTabsActivity;
import com.elvirel.Activity.Miles.UserTierActivity;
import com.elvirel.Adapter.Airlines.OneWayResultAdapter;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The flight search form's program and tier pickers, and a flight result's miles, upgrades and benefits. */
@RunWith(RobolectricTestRunner.class)
public class MilesFlightTest {

    /**
     * Fixed upgrade heading that precedes each route and price in the upgrades panel; the
     * assertions append the expected route and amount to it.
     */
    private static final String UPGRADE = "Business class upgrade available for below flights in exchange of mentioned amount of miles";

    @Test
    public void searchFormPicksAProgramAndATierFromTheBundledList() throws Exception {
        BackendServer.startDefault().reset();
        HomeTabsActivity home = StartApp.launchHome();

        // No login happens first, so this picker's list does not depend on a user's accounts; it
        // starts with three programs.
        home.findViewById(R.id.rl_frequenflyer).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        MilesSearchActivity programs = Robolectric.buildActivity(MilesSearchActivity.class, search.intent).setup().get();
        final RecyclerView list = programs.findViewById(R.id.recyvw_airlinesprogramsearch);
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) programs.findViewById(R.id.edt_toolbar_search)).setText("sky");
        // Typing filters the adapter, so the test waits for it to drop to one row, then idles
        // briefly so that row is laid out before pick searches the attached children.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5_000);
        StartApp.idle(200);
        // pick clicks the labelled row and returns the result the picker set; Home receives it as
        // if the picker had closed.
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_OK, MilesSteps.pick(programs, R.id.recyvw_airlinesprogramsearch, "Skywards"));
        assertEquals("Skywards", text(home, R.id.txt_frequenflyer_options));
        // Picking a program alone also fills the tier field with a default, without the tier
        // picker being opened.
        assertEquals("Blue", text(home, R.id.txt_usertier_options));

        home.findViewById(R.id.rl_usertier).performClick();
        ShadowActivity.IntentForResult tierIntent = shadowOf(home).getNextStartedActivityForResult();
        UserTierActivity tiers = Robolectric.buildActivity(UserTierActivity.class, tierIntent.intent).setup().get();
        // The tier picker is expected to offer four rows.
        assertEquals(4, ((RecyclerView) tiers.findViewById(R.id.recyle_usertier)).getAdapter().getItemCount());
        shadowOf(home).receiveResult(tierIntent.intent, Activity.RESULT_OK, MilesSteps.pick(tiers, R.id.recyle_usertier, "Gold"));
        assertEquals("Gold", text(home, R.id.txt_usertier_options));
    }

    @Test
    public void aResultsUpgradesAndBenefitsFollowTheChosenTier() throws Exception {
        BackendServer.startDefault().reset();
        HomeTabsActivity home = StartApp.launchHome();
        MilesSteps.login(home);
        // The results screen is built from the plain intent Home started; no result goes back to
        // Home from it.
        home.findViewById(R.id.btn_searchflights).performClick();
        OneWayResultActivity result = Robolectric.buildActivity(OneWayResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView flights = result.findViewById(R.id.recyvw_resultoneway);
        // Rows appear only once results arrive, so the wait is on the child count, up to ten
        // seconds.
        TestSupport.idleUntil(() -> flights.getChildCount() > 0, 10_000);
        // Walks the adapter's flights until the first leg's flight number contains the digits
        // sought; if none matches, the walk runs past the end and the list's out-of-range
        // exception ends the test.
        int position = 0;
        while (!((OneWayResultAdapter) flights.getAdapter()).flights.get(position).getFlightDetails().get(0).getFlightNum().contains("865")) position++;
        // Scrolling and idling makes the row's view holder exist; findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        flights.scrollToPosition(position);
        StartApp.idle(200);
        View row = flights.findViewHolderForAdapterPosition(position).itemView;
        assertEquals("AI 865", text(row, R.id.txt_resultoneway_airlinecode));
        assertEquals("Upgrades to Business", text(row, R.id.txt_resultoneway_upgradetext));

        // The row's upgrade area opens the miles screen with a plain activity start, read from the
        // results screen's shadow.
        row.findViewById(R.id.rl_resultoneway_upgrade).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        final MilesTabsActivity miles = Robolectric.buildActivity(MilesTabsActivity.class, next).setup().get();
        // The upgrades panel may not exist when the screen first lays out, so the wait checks for
        // null before it checks visibility.
        TestSupport.idleUntil(() -> miles.findViewById(R.id.li_upgrades_data) != null
                && miles.findViewById(R.id.li_upgrades_data).getVisibility() == View.VISIBLE, 10_000);
        assertEquals("Flying Returns", text(miles, R.id.txt_milesdetails_ffp));
        assertEquals("Base", text(miles, R.id.txt_milesdetails_tier));
        // At first the screen shows the logged-in user's account and tier, with one upgrade route
        // and its price.
        assertEquals(UPGRADE + " BOM-DEL 15,000 Miles", texts(miles.findViewById(R.id.li_upgrades_data)));

        // another tier: the screen asks the server again
        miles.findViewById(R.id.txt_milesdetails_tier).performClick();
        // Tapping the tier field opens a list dialog; the latest dialog is taken to be that one.
        ListView tiers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes a view, a position and an id; here position and id are both 2,
        // and the tier shown afterwards is the one asserted.
        tiers.performItemClick(null, 2, 2);
        // The panel's visibility is waited on again after the change; the same route's price must
        // drop from 15,000 to 12,000 miles.
        TestSupport.idleUntil(() -> miles.findViewById(R.id.li_upgrades_data).getVisibility() == View.VISIBLE, 10_000);
        assertEquals("Gold", text(miles, R.id.txt_milesdetails_tier));
        assertEquals(UPGRADE + " BOM-DEL 12,000 Miles", texts(miles.findViewById(R.id.li_upgrades_data)));

        ((TabLayout) miles.findViewById(R.id.tab_milestabs_layout)).getTabAt(2).select();
        // Tab 2 shows the benefits; the pause lets its page appear before its texts are read, and
        // only the start of the joined text is checked.
        StartApp.idle(500);
        assertTrue(texts(miles.findViewById(R.id.li_benefits_data)).startsWith("BOM-DEL Lounge Free for a Frequent Flyer Member"));

        // the miles of the trip, and the account's stored miles after it
        ((TabLayout) miles.findViewById(R.id.tab_milestabs_layout)).getTabAt(0).select();
        // Tab 0 shows the trip's miles; the expected string is the label and its values joined in
        // view-tree order.
        StartApp.idle(500);
        assertEquals("Points 516 12,916", texts(miles.findViewById(R.id.li_milesdetails_data)));

        // a program that does not cover Air India earns and upgrades nothing on it
        miles.findViewById(R.id.txt_milesdetails_ffp).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Choosing the program at list position 2 brings up the empty-miles message, so the wait
        // is on that message rather than on the data panel.
        TestSupport.idleUntil(() -> miles.findViewById(R.id.txt_milesdetails_emptymiles).getVisibility() == View.VISIBLE, 10_000);
        assertEquals("Skywards", text(miles, R.id.txt_milesdetails_ffp));
        // texts returns an empty string both for a hidden panel and for one with no visible text,
        // so this check and the upgrades check after it accept either.
        assertEquals("", texts(miles.findViewById(R.id.li_milesdetails_data)));
        ((TabLayout) miles.findViewById(R.id.tab_milestabs_layout)).getTabAt(1).select();
        StartApp.idle(500);
        assertEquals("", texts(miles.findViewById(R.id.li_upgrades_data)));
    }

    /**
     * Both helpers cast straight to TextView, so a missing id fails with a null pointer and a
     * non-text view with a class cast, instead of an assertion message.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The visible texts under a view, trimmed and joined by spaces. */
    private static String texts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected;
        // GONE and INVISIBLE count alike.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A text view ends the descent and gives its own trimmed text.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                // Empty pieces are skipped and a space is added only between pieces; children
                // giving "Points", "" and "516" produce "Points 516".
                if (!t.isEmpty()) all.append(all.length() > 0 ? " " : "").append(t);
            }
        // A view that is neither a text view nor a group, or a group with no visible text under
        // it, yields an empty string.
        return all.toString();
    }
}
