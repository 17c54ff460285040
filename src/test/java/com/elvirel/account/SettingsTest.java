/*
 * Picks a currency and a nationality from the drawer as a guest. Each test launches the picker
 * from the Intent the drawer item started. pick clicks a row by its text and passes the picker's
 * result code and data back to Home with receiveResult, because the shadow does not deliver
 * results between activities itself. Home then retitles the drawer item, and prefs hold the chosen
 * code with its symbol or country name.
 */
package com.elvirel.account;

import static com.elvirel.account.AccountSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Setting.CurrencyActivity;
import com.elvirel.Activity.Setting.NationalityActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Currency and nationality from the drawer: the choice is stored and the drawer's titles change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps the picker's row with this text and hands the picker's result back to Home. */
    private static void pick(HomeTabsActivity home, Intent started, Activity picker, String label) {
        // Both pickers use this list id, so pick serves either one.
        RecyclerView list = picker.findViewById(R.id.recyvw_airlinesprogramsearch);
        // Only the rows currently attached as children are searched, so the wanted label must be
        // among the rows laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_dialoglistview)).getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
                StartApp.idle(100);
                // The result is handed back against the original started intent, so Home matches
                // it to the request it made.
                shadowOf(home).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                return;
            }
        }
        // Reached only when no attached row has the label.
        throw new AssertionError("no row " + label);
    }

    private static String title(HomeTabsActivity home, int itemId) {
        // Reads the drawer item's current title, which Home rewrites once it receives the picker's
        // result.
        return ((NavigationView) home.findViewById(R.id.nav_home_view)).getMenu().findItem(itemId).getTitle().toString();
    }

    @Test
    public void pickedCurrencyIsStoredAndTitled() {
        HomeTabsActivity home = AccountSteps.guestHome();
        Intent started = AccountSteps.drawerItem(home, R.id.nav_account_setting_currency);
        CurrencyActivity picker = TestSupport.show(CurrencyActivity.class, started);

        pick(home, started, picker, "USD - US Dollar");

        // The title is built from the picked code: "USD - US Dollar" gives "Currency - USD".
        assertEquals("Currency - USD", title(home, R.id.nav_account_setting_currency));
        assertEquals("USD", prefs().getUserCurrency());
        assertEquals("$", prefs().getUserCurrencySymbol());
    }

    @Test
    public void searchedNationalityIsStoredAndTitled() throws Exception {
        HomeTabsActivity home = AccountSteps.guestHome();
        Intent started = AccountSteps.drawerItem(home, R.id.nav_account_setting_nationality);
        NationalityActivity picker = TestSupport.show(NationalityActivity.class, started);

        ((EditText) picker.findViewById(R.id.edt_toolbar_search)).setText("indi");
        RecyclerView list = picker.findViewById(R.id.recyvw_airlinesprogramsearch);
        TestSupport.idleUntil(() -> list.getChildCount() == 1, 5_000);
        pick(home, started, picker, "IN - India");

        assertEquals("Nationality - IN", title(home, R.id.nav_account_setting_nationality));
        assertEquals("IN", prefs().getUserNationality());
        // The nationality pick stores the code and the country name separately.
        assertEquals("India", prefs().getUserCountry());
    }
}
