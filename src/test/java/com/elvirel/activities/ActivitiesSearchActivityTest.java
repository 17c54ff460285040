/*
 * Opens the destination picker from the Activities tab, types a filter, taps the one remaining row
 * and checks that the tab then searches that place. Each wait polls for up to 10 seconds, because
 * the destination list and the results load after their screens appear.
 */
package com.elvirel.activities;

import static com.elvirel.TestSupport.answer;
import static com.elvirel.activities.ActivitiesSteps.next;
import static com.elvirel.activities.ActivitiesSteps.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elvirel.Activity.Activities.ActivitiesSearchActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The destination picker of the Activities tab lists the backend's destinations, narrows them as the user types and the tapped one is searched. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesSearchActivityTest {

    @Test
    public void typingNarrowsTheDestinationsAndTheTappedOneIsSearched() throws Exception {
        HomeTabsActivity home = ActivitiesSteps.openTab(false);
        View tab = ActivitiesSteps.tab(home);
        tab.findViewById(R.id.txt_activites_search_anywhere).performClick();
        ActivitiesSearchActivity picker = next(home, ActivitiesSearchActivity.class);
        assertEquals("Enter a Destination", picker.getTitle().toString());
        RecyclerView list = picker.findViewById(R.id.Recycle_activities_search);
        // The picker lists three destinations once they have loaded.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3, 10_000);
        assertEquals(3, list.getAdapter().getItemCount());

        ((EditText) picker.findViewById(R.id.edt_activities_search)).setText("MUM");
        // Typing MUM in capitals still leaves Mumbai, India; the wait also needs that row laid out
        // before its text is read.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10_000);
        assertEquals("Mumbai, India", text(list.getChildAt(0), R.id.txt_dialoglistview));

        list.getChildAt(0).performClick();
        answer(picker, home);
        // The tab's field shows the city without its country.
        assertEquals("Mumbai", text(tab, R.id.txt_activites_search_anywhere));
        RecyclerView results = tab.findViewById(R.id.Recycle_activities);
        // The adapter stays null until the results arrive; two activities match Mumbai.
        TestSupport.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2, 10_000);
        assertEquals("Heritage walk of south Mumbai, Street food trail", ActivitiesSteps.titles(results));
    }
}
