/*
 * Tests the corporate account's Users tab under Robolectric: logging in adds the tab, the list
 * pages and refreshes, and a row opens the sub-user's details. The details screen starts the
 * add-money and remove-money screens for a result. move() hands that result back by hand, so the
 * details screen updates the sub-user's balance. Worked figures: the corporate wallet holds 20000
 * (checked over HTTP in the last add test) and the first sub-user holds 1500. Each transfer
 * changes both figures by the amount moved.
 */
package com.elvirel.users;

import static com.elvirel.account.AccountSteps.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Users.UserAddMoneyActivity;
import com.elvirel.Activity.Users.UserDetailsActivity;
import com.elvirel.Activity.Users.UserRemoveMoneyActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.account.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A corporate user's Users tab: the sub-users, one's details, money added and removed. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * Set by each test through a login helper. usersTab and the drawer checks read it.
     */
    private HomeTabsActivity home;

    /** Shows the Users tab and waits for its rows (the stand-in pages them two at a time). */
    private RecyclerView usersTab(int rows) throws InterruptedException {
        TabLayout tabs = home.findViewById(R.id.tab_hometabs_layout);
        // The sixth tab, which exists only after a corporate login; a guest has five.
        tabs.getTabAt(5).select();
        RecyclerView list = home.findViewById(R.id.Recycle_users);
        // Checks the child count as well as the adapter count, because callers read rows with
        // getChildAt and need them laid out, not just in the adapter.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows, 15_000);
        StartApp.idle(500);
        return list;
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Logged in as the corporate user, the first sub-user's details (Neha Kapoor, ₹1,500). */
    private UserDetailsActivity details() throws InterruptedException {
        home = AccountSteps.homeAs("corporate@mail.example", "corp1234");
        // Waits for all three sub-users, then taps the first row.
        usersTab(3).getChildAt(0).performClick();
        StartApp.idle(300);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Checks the started screen's class before building it, so a wrong target fails here
        // rather than as a cast error.
        assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
        return TestSupport.show(UserDetailsActivity.class, next);
    }

    /** Opens the add or remove screen from the details, types the amount and sends it. */
    private <T extends Activity> T move(UserDetailsActivity details, int button, Class<T> type, int field, int send, String amount)
            throws InterruptedException {
        // The button starts the add or remove screen for a result; the recorded intent is kept to
        // return that result.
        details.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        T screen = TestSupport.show(type, started.intent);
        ((EditText) screen.findViewById(field)).setText(amount);
        screen.findViewById(send).performClick();
        // Waits until the screen either closes or shows an alert. Only a closed screen passes its
        // result code and intent back to the details screen. On an alert the screen stays open and
        // is returned, so the caller can type a new amount and send again.
        AccountSteps.untilClosedOrAlert(screen);
        if (screen.isFinishing())
            shadowOf(details).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        StartApp.idle(300);
        return screen;
    }

    @Test
    public void corporateLoginFromTheDrawerBringsTheUsersTab() throws Exception {
        home = AccountSteps.guestHome();
        // A guest sees five tabs; the corporate login adds the Users tab as the sixth.
        assertEquals(5, ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabCount());

        AccountSteps.login(home, "corporate@mail.example", "corp1234");

        TabLayout tabs = home.findViewById(R.id.tab_hometabs_layout);
        assertEquals(6, tabs.getTabCount());
        RecyclerView list = usersTab(3);
        assertEquals("Neha Kapoor", text(list.getChildAt(0), R.id.txt_manageuser_username));
    }

    @Test
    public void subUsersArePagedAndRefreshed() throws Exception {
        home = AccountSteps.homeAs("corporate@mail.example", "corp1234");

        RecyclerView list = usersTab(3);
        assertEquals("Sara Thomas", text(list.getChildAt(2), R.id.txt_manageuser_username));
        // The third sub-user's balance is formatted as rupees with no decimals.
        assertEquals("₹750", text(list.getChildAt(2), R.id.txt_manageuser_price));

        // pull to refresh: the list is fetched again from the first page
        ((UsersFragment) UsersFragment.current).onRefresh();
        list = usersTab(3);
        assertEquals("Neha Kapoor", text(list.getChildAt(0), R.id.txt_manageuser_username));
        assertEquals("Rahul Iyer", text(list.getChildAt(1), R.id.txt_manageuser_username));

        // leaving the tab and coming back lists each sub-user once
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(0).select();
        list = usersTab(3);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void rowOpensTheSubUsersDetails() throws Exception {
        UserDetailsActivity details = details();

        assertEquals("Neha Kapoor", text(details.getWindow().getDecorView(), R.id.txt_profile_username));
        assertEquals("neha@northwind.example", text(details.getWindow().getDecorView(), R.id.txt_profile_email));
        assertEquals("9820011111", text(details.getWindow().getDecorView(), R.id.txt_profile_mobile));
        assertEquals("₹1,500", text(details.getWindow().getDecorView(), R.id.txt_profile_balance));
        assertEquals("Northwind Tours Pvt Ltd", text(details.getWindow().getDecorView(), R.id.txt_profile_company));
        assertEquals("BQKPK4821F", text(details.getWindow().getDecorView(), R.id.txt_profile_pancard));
        assertEquals("12 Hill Road, Bandra", text(details.getWindow().getDecorView(), R.id.txt_profile_address));
    }

    @Test
    public void addedMoneyMovesFromTheOwnWallet() throws Exception {
        UserDetailsActivity details = details();

        // Console output is captured around the transfer. The finally block reads it back even if
        // the transfer throws.
        AccountSteps.watchConsole();
        String printed;
        try {
            move(details, R.id.btn_manageusers_addmoney, UserAddMoneyActivity.class, R.id.edt_addusers_addmoney, R.id.btn_addusers_addmoney, "500");
            StartApp.idle(500);
        } finally {
            printed = AccountSteps.printedLines();
        }

        assertEquals("Money Successfully Added", alert());
        // The backend prints the transfer email it sends to both the corporate account and the
        // sub-user.
        assertTrue(printed.contains("[backend] Email to corporate@mail.example, neha@northwind.example: Add INR 500.0"));
        // 1500 + 500 = 2000 for the sub-user, updated from the result passed back in move().
        assertEquals("₹2,000", text(details.getWindow().getDecorView(), R.id.txt_profile_balance));
        // the own wallet is fetched again, and the stand-in holds both balances
        TestSupport.idleUntil(() -> AccountSteps.drawerHeader(home).endsWith("₹19,500"), 10_000);
        assertEquals("Vikram Mehta / ₹19,500", AccountSteps.drawerHeader(home));
        ((UsersFragment) UsersFragment.current).onRefresh();
        // After a refresh the list shows the sub-user's new balance from the backend.
        assertEquals("₹2,000", text(usersTab(3).getChildAt(0), R.id.txt_manageuser_price));
    }

    @Test
    public void removedMoneyGoesBackToTheOwnWallet() throws Exception {
        UserDetailsActivity details = details();

        move(details, R.id.btn_manageusers_removemoney, UserRemoveMoneyActivity.class, R.id.edt_addusers_removemoney, R.id.btn_addusers_removemoney, "1000");

        assertEquals("Money Successfully Remove", alert());
        // 1500 − 1000 = 500 for the sub-user.
        assertEquals("₹500", text(details.getWindow().getDecorView(), R.id.txt_profile_balance));
        // The removed 1000 returns to the corporate wallet: 20000 + 1000 = 21000.
        TestSupport.idleUntil(() -> AccountSteps.drawerHeader(home).endsWith("₹21,000"), 10_000);
        assertEquals("Vikram Mehta / ₹21,000", AccountSteps.drawerHeader(home));
        ((UsersFragment) UsersFragment.current).onRefresh();
        assertEquals("₹500", text(usersTab(3).getChildAt(0), R.id.txt_manageuser_price));
    }

    @Test
    public void addRefusesZeroAndMoreThanTheOwnWallet() throws Exception {
        UserDetailsActivity details = details();

        // An amount of 0 is refused with an alert, and the screen stays open for the retries
        // below.
        UserAddMoneyActivity add = move(details, R.id.btn_manageusers_addmoney, UserAddMoneyActivity.class, R.id.edt_addusers_addmoney, R.id.btn_addusers_addmoney, "0");
        assertEquals("Transfer amount should be greater than 0", alert());
        ((EditText) add.findViewById(R.id.edt_addusers_addmoney)).setText(".");
        add.findViewById(R.id.btn_addusers_addmoney).performClick();
        StartApp.idle(300);
        assertEquals("Please enter a valid amount", alert());
        ((EditText) add.findViewById(R.id.edt_addusers_addmoney)).setText("20000.5");
        add.findViewById(R.id.btn_addusers_addmoney).performClick();
        StartApp.idle(300);
        assertTrue(alert().startsWith("Transfer amount should be less than or equal to your present balance"));
        assertFalse(add.isFinishing());
        // Logging in again over HTTP confirms the wallet was not debited.
        assertTrue(AccountSteps.serverLogin("corporate@mail.example", "corp1234").contains("\"BalanceAmount\":20000.0"));
    }

    @Test
    public void removeRefusesMoreThanTheSubUsersBalance() throws Exception {
        UserDetailsActivity details = details();

        // 1500.5 is 0.5 above the sub-user's 1500, which is refused.
        UserRemoveMoneyActivity remove = move(details, R.id.btn_manageusers_removemoney, UserRemoveMoneyActivity.class,
                R.id.edt_addusers_removemoney, R.id.btn_addusers_removemoney, "1500.5");

        assertEquals("Remove amount should be less than or equal to your present balance.", alert());
        ((EditText) remove.findViewById(R.id.edt_addusers_removemoney)).setText(".");
        remove.findViewById(R.id.btn_addusers_removemoney).performClick();
        StartApp.idle(300);
        assertEquals("Please enter a valid amount", alert());
        assertFalse(remove.isFinishing());
        // No refused attempt returns a result, so the details still show the sub-user's original
        // balance.
        assertEquals("₹1,500", text(details.getWindow().getDecorView(), R.id.txt_profile_balance));
    }
}
