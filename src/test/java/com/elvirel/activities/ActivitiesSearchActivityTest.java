package com.elvirel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Activities.ActivitiesSearchActivity;
import com.elvirel.R;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The destination picker lists the backend's destinations, narrows them as the user types and returns the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesSearchActivityTest {

    @Test
    public void typingNarrowsTheDestinationsAndTheTappedOneIsReturned() throws Exception {
        BackendServer.startDefault().reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitiesSearchActivity.class)
                .putExtra("type", "Anywhere").putExtra("title", "Enter a Destination");
        final Activity activity = Robolectric.buildActivity(ActivitiesSearchActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.Recycle_activities_search);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3, 10_000);
        assertEquals(3, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.edt_activities_search)).setText("MUM");
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10_000);
        assertEquals("Mumbai, India", ((TextView) list.getChildAt(0).findViewById(R.id.txt_dialoglistview)).getText().toString());

        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Mumbai, India", shadowOf(activity).getResultIntent().getStringExtra("label"));
        assertEquals("BOM", shadowOf(activity).getResultIntent().getStringExtra("destcode"));
    }
}
