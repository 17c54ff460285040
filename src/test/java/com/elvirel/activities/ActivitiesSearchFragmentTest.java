package com.elvirel.activities;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvirel.R;
import com.elvirel.TestSupport;
import com.elvirel.activities.search.ActivitiesSearchFragment;
import com.elvirel.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Activities tab, once visible, shows the backend's suggestions as one row of cards per category. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesSearchFragmentTest {

    @Test
    public void suggestionsAreShownOneRowPerCategory() throws Exception {
        BackendServer.startDefault().reset();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivitiesSearchFragment fragment = new ActivitiesSearchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);

        final RecyclerView categories = fragment.getView().findViewById(R.id.Recycle_activities);
        TestSupport.idleUntil(() -> categories.getAdapter() != null && categories.getChildCount() > 0, 10_000);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Water sports", ((TextView) categories.getChildAt(0).findViewById(R.id.txt_list_activities_header)).getText().toString());
        assertEquals(2, ((RecyclerView) categories.getChildAt(0).findViewById(R.id.Recycle_activities_list)).getAdapter().getItemCount());
    }
}
