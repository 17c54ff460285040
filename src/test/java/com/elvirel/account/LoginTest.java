/*
 * Logs in with email and password from a guest Home and checks one success and one attempt the
 * server refuses. The success test first selects the tab at index 1, so that its list is showing
 * when login completes. It then checks that the login screen closes, the drawer header shows the
 * name and balance, and the open tab reloads with the user's rows. The failure test checks that
 * the server's message is alerted and that nothing is stored.
 */
package com.elvirel.account;

import static com.elvirel.account.AccountSteps.alert;
import static com.elvirel.account.AccountSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with email and password from the drawer header. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginClosesTheScreenShowsTheUserAndReloadsTheOpenTab() throws Exception {
        HomeTabsActivity home = AccountSteps.guestHome();
        // the Miles tab is showing the guest's demo accounts
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(1).select();
        // Gives the tab 1.5 s to show its guest content first, so the later reload shows up as a
        // change in the list.
        StartApp.idle(1500);

        AuthTabActivity auth = AccountSteps.login(home, "traveller@mail.example", "secret123");

        assertTrue(auth.isFinishing());
        assertTrue(prefs().isUserLoggedIn());
        assertEquals("Asha Rao / ₹5,000", AccountSteps.drawerHeader(home));
        // told to reload, the Miles tab now lists the user's own accounts (newest first)
        RecyclerView list = home.findViewById(R.id.Recycle_miles);
        // The reload is asynchronous, so this polls for up to 20 s until both the row count and
        // the first header match, rather than reading whatever rows the guest list still shows.
        TestSupport.idleUntil(() -> list.getChildCount() == 2 && "Skywards".equals(header(list)), 20_000);
        assertEquals("Skywards", header(list));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        HomeTabsActivity home = AccountSteps.guestHome();

        AuthTabActivity auth = AccountSteps.login(home, "traveller@mail.example", "wrong-one");

        assertEquals("Invalid username or password", alert());
        assertFalse(auth.isFinishing());
        assertFalse(prefs().isUserLoggedIn());
    }

    /**
     * Reads the header of the first attached row; getChildAt(0) is null on an empty list, so
     * callers wait for a row count first.
     */
    private static String header(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_listitemff_header)).getText().toString();
    }
}
