/*
 * Shared UI steps for the miles tests, each driving one screen the way a user would and handing
 * back what the next step needs. Login goes through the drawer header's login screen and ends by
 * delivering a success result to Home. The list helpers select the Miles tab and wait until its
 * rows are both counted by the adapter and laid out, which the row reader relies on. The picker
 * step finds a labelled row, clicks it and returns the result the picker set.
 */
package com.elvirel.miles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Steps the miles tests share: logging in from the drawer, the Miles tab's list, a picked row. */
final class MilesSteps {

    private MilesSteps() {
    }

    /** Logs traveller@mail.example in through the drawer header's login screen. */
    static void login(HomeTabsActivity home) throws InterruptedException {
        ((NavigationView) home.findViewById(R.id.nav_home_view)).getHeaderView(0).findViewById(R.id.img_navdhome_bg).performClick();
        // The idle after the header click lets the started login screen be read from Home's
        // shadow.
        StartApp.idle(500);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The login screen is built from Home's request intent; the idle after it lets the screen
        // settle before its fields are filled.
        final AuthTabActivity auth = Robolectric.buildActivity(AuthTabActivity.class, started.intent).setup().get();
        StartApp.idle(500);
        ((EditText) auth.findViewById(R.id.edt_auth_userloginemail)).setText("traveller@mail.example");
        ((EditText) auth.findViewById(R.id.edt_auth_userloginpassword)).setText("secret123");
        auth.findViewById(R.id.btn_auth_userlogin).performClick();
        // After submit, the wait is on the login screen finishing, up to ten seconds, not on a
        // fixed pause.
        TestSupport.idleUntil(auth::isFinishing, 10_000);
        // The answer to Home is made up here rather than copied from the login screen, so Home
        // always sees RESULT_OK with an empty intent.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    /** Shows the Miles tab and waits until its list holds this many accounts. */
    static RecyclerView milesList(HomeTabsActivity home, int accounts) throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(1).select();
        return waitForList(home, accounts);
    }

    static RecyclerView waitForList(HomeTabsActivity home, final int accounts) throws InterruptedException {
        final RecyclerView list = home.findViewById(R.id.Recycle_miles);
        // Both counts must match, because the adapter count can be reached before rows are laid
        // out, and text reads rows through view holders; the wait lasts up to twenty seconds.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == accounts
                && list.getChildCount() == accounts, 20_000);
        return list;
    }

    static String text(RecyclerView list, int position, int id) {
        // A row that is not laid out gives a null view holder, which ends in a null pointer here.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Taps the row of a picker list (programs, tiers) that shows this text, and returns the picker's result. */
    static Intent pick(Activity picker, int listId, String label) {
        RecyclerView list = picker.findViewById(listId);
        // Only the currently attached children are searched, so a label scrolled out of view is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txt_dialoglistview);
            if (row.getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
                // A short idle lets the click's handler set the picker's result before it is read.
                StartApp.idle(100);
                return shadowOf(picker).getResultIntent();
            }
        }
        throw new AssertionError("no row " + label);
    }
}
