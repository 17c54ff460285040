/*
 * Checks that a logged-in user's Miles tab shows two accounts with the server's values. It then
 * changes one account on the server through a direct HTTP request. After a pull to refresh, the
 * second row must show a new present status, a new next status and a new points tip. The app is
 * driven through Robolectric views and the shared MilesSteps helpers, while the server change goes
 * around the app with its own request made under the logged-in user's token.
 */
package com.elvirel.miles;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.BuildConfig;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.backend.BackendServer;
import com.elvirel.fragment.MilesFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's Miles tab: filled from the server at login, and fetched again by a pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MilesAccountsTest {

    @Test
    public void loginListsTheAccountsAndARefreshFetchesTheirChanges() throws Exception {
        BackendServer.startDefault().reset();
        HomeTabsActivity home = StartApp.launchHome();
        MilesSteps.login(home);

        // Waits for exactly two rows, both counted and laid out, because the assertions read rows
        // 0 and 1 through their view holders.
        RecyclerView list = MilesSteps.milesList(home, 2);
        assertEquals("Skywards", MilesSteps.text(list, 0, R.id.txt_listitemff_header));
        assertEquals("Flying Returns", MilesSteps.text(list, 1, R.id.txt_listitemff_header));
        assertEquals("Base", MilesSteps.text(list, 1, R.id.txt_listitem_ff_presentstatusvalue));
        assertEquals("12600 Points To Next Tier", MilesSteps.text(list, 1, R.id.txt_listitem_ff_staustips));

        // the account earns miles elsewhere (another device reports them to the server)
        String token = ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences().getUserAuthToken();
        // BASE_URL plus the relative path gives the full endpoint; the Bearer token saved at login
        // ties the change to the same user whose accounts the tab lists.
        HttpURLConnection http = (HttpURLConnection) new URL(BuildConfig.BASE_URL + "api/AddFFP").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"FFPProgramCode\":\"AI\",\"MembershipNumber\":\"AI7781234\",\"ManualStatus\":1,\"MilesInfo\":[{\"at\":1,\"val\":30000}]}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the written body and reads the status; 200 confirms the server
        // took the change before the app is asked to refresh.
        assertEquals(200, http.getResponseCode());

        ((MilesFragment) MilesFragment.current).onRefresh();
        // onRefresh is called directly instead of through a swipe gesture; the idle gives the
        // refresh time to run before the list is waited on again at two rows.
        StartApp.idle(3000);
        list = MilesSteps.waitForList(home, 2);
        assertEquals("Silver", MilesSteps.text(list, 1, R.id.txt_listitem_ff_presentstatusvalue));
        assertEquals("Gold", MilesSteps.text(list, 1, R.id.txt_listitem_ff_nextstatusvalue));
        assertEquals("20000 Points To Next Tier", MilesSteps.text(list, 1, R.id.txt_listitem_ff_staustips));
    }
}
