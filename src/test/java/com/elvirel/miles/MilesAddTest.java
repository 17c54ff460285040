/*
 * Walks the add-account flow end to end. The Miles tab's toolbar action opens the add screen, a
 * program and a tier are chosen through their own picker screens, a membership number and a miles
 * value are typed, and the form is submitted. Each child screen is built by hand from the intent
 * its parent started, and its result is handed back with receiveResult, since Robolectric neither
 * runs those screens nor returns their results by itself. The list is then expected to grow from
 * two rows to three, with the new account on top.
 */
package com.elvirel.miles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Miles.MilesAddActivity;
import com.elvirel.Activity.Miles.MilesSearchActivity;
import com.elvirel.Activity.Miles.UserTierActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;
import com.elvirel.fragment.MilesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Adding a frequent flyer account by hand from the Miles tab's add button. */
@RunWith(RobolectricTestRunner.class)
public class MilesAddTest {

    @Test
    public void anAccountEnteredByHandJoinsTheList() throws Exception {
        BackendServer.startDefault().reset();
        HomeTabsActivity home = StartApp.launchHome();
        MilesSteps.login(home);
        // Waiting for the two accounts from login makes sure the tab is shown and filled before
        // its toolbar action is triggered.
        MilesSteps.milesList(home, 2);

        ((Toolbar) ((MilesFragment) MilesFragment.current).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_miles_add, 0);
        // Home started the add screen for a result; this request is kept so it can be answered
        // later with the add screen's own result.
        ShadowActivity.IntentForResult addIntent = shadowOf(home).getNextStartedActivityForResult();
        MilesAddActivity add = Robolectric.buildActivity(MilesAddActivity.class, addIntent.intent).setup().get();

        // the program: BluChip is entered by hand only (its ManualStatus), with one miles field
        add.findViewById(R.id.txt_milesadd_program).performClick();
        ShadowActivity.IntentForResult search = shadowOf(add).getNextStartedActivityForResult();
        MilesSearchActivity programs = Robolectric.buildActivity(MilesSearchActivity.class, search.intent).setup().get();
        // The picker's result intent is fed into the add screen as if the search screen had
        // returned; for this program the mode choice must then be hidden and the manual fields
        // shown.
        shadowOf(add).receiveResult(search.intent, Activity.RESULT_OK, MilesSteps.pick(programs, R.id.recyvw_airlinesprogramsearch, "BluChip"));
        assertEquals(View.GONE, add.findViewById(R.id.rg_milesadd_mode).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.li_milesadd_manual).getVisibility());

        ((EditText) add.findViewById(R.id.edt_milesadd_membership)).setText("6E3300441");
        add.findViewById(R.id.txt_milesadd_tier).performClick();
        ShadowActivity.IntentForResult tierIntent = shadowOf(add).getNextStartedActivityForResult();
        UserTierActivity tiers = Robolectric.buildActivity(UserTierActivity.class, tierIntent.intent).setup().get();
        shadowOf(add).receiveResult(tierIntent.intent, Activity.RESULT_OK, MilesSteps.pick(tiers, R.id.recyle_usertier, "Gold"));
        ((EditText) ((LinearLayout) add.findViewById(R.id.li_milesadd_miles)).getChildAt(0)).setText("21000");
        // Submitting is followed by a wait of up to ten seconds on isFinishing and then an
        // explicit assert, so a screen that never closed fails here rather than at the list check.
        add.findViewById(R.id.btn_milesadd_submit).performClick();
        TestSupport.idleUntil(add::isFinishing, 10_000);
        assertTrue(add.isFinishing());

        // Home receives the add screen's own result code and data as the answer to its original
        // request, after which the list must reach three rows.
        shadowOf(home).receiveResult(addIntent.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView list = MilesSteps.waitForList(home, 3);
        // The new account is expected in row 0, ahead of the accounts from login, with the picked
        // tier and the typed membership number.
        assertEquals("BluChip", MilesSteps.text(list, 0, R.id.txt_listitemff_header));
        assertEquals("Gold", MilesSteps.text(list, 0, R.id.txt_listitem_ff_presentstatusvalue));
        assertEquals("6E3300441", MilesSteps.text(list, 0, R.id.txt_listitem_ff_username));
        assertEquals("Skywards", MilesSteps.text(list, 1, R.id.txt_listitemff_header));
    }
}
