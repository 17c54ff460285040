/*
 * Launches the app from the splash to Home under different conditions and checks what start-up
 * leaves behind. The conditions are a guest's tabs and drawer, values saved in preferences and the
 * local program table, a re-login from saved credentials, a forced update dialog, and a start with
 * no server at all. The backend is reset before each test through the field, which the version and
 * stop tests also use to change its behaviour before launch. The checks read the resulting Home
 * screen's views or the application's preferences and database.
 */
package com.elvirel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start-up: splash to Home, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Kept so tests can change the server's version or stop it before the app launches.
     */
    private BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.startDefault();
        backend.reset();
    }

    private static AppPreferences prefs() {
        return ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences();
    }

    @Test
    public void splashOpensHomeAsGuestAndRegistersTheDevice() {
        HomeTabsActivity home = StartApp.launchHome();

        TabLayout tabs = home.findViewById(R.id.tab_hometabs_layout);
        // A guest sees five tabs, the first titled Flights; the saved user below gets a sixth.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Flights", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.txt_tablayout_title)).getText().toString());
        NavigationView drawer = home.findViewById(R.id.nav_home_view);
        ((DrawerLayout) home.findViewById(R.id.drawer_home_layout)).openDrawer(Gravity.START);
        // Opening the drawer and idling lets its header and menu reflect the guest state before
        // they are read.
        StartApp.idle(500);
        assertEquals("Login", ((TextView) drawer.getHeaderView(0).findViewById(R.id.txt_navdhome_wallet)).getText().toString());
        assertTrue(drawer.getMenu().findItem(R.id.nav_help_contactus).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.nav_account_logout).isVisible());

        // Start-up leaves a demo login with a non-empty token even though no user has logged in.
        assertTrue(prefs().isDemoLoggedIn());
        assertFalse(prefs().isUserLoggedIn());
        assertFalse(prefs().getUserAuthToken().isEmpty());
        assertTrue("api/InsertDevice answered", prefs().isAppInstalled());
        assertFalse(prefs().getAirportsList().isEmpty());
        DatabaseHelper db = ((ElvirelApplication) RuntimeEnvironment.getApplication()).getDatabase();
        // The open and close calls bracket the count query; the program table must hold at least
        // one row after start-up.
        db.openDatabase(true);
        Cursor programs = db.queryCursor("SELECT count(*) FROM ProgramCodeList_tbl", null);
        int count = programs.getInt(0);
        programs.close();
        db.closeDatabase();
        assertTrue(count > 0);
        // the server's version is not above the app's: no update dialog
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedCorporateUserIsLoggedInAgainWithTheUsersTab() {
        AppPreferences prefs = prefs();
        // Saved credentials and a first name are stored before launch; the name must afterwards be
        // replaced by the server's value, which shows a fresh login took place.
        prefs.setUserLoggedIn(true);
        prefs.setUserName("corporate@mail.example");
        prefs.setUserPassword("corp1234");
        prefs.setUserFirstName("Stale");

        HomeTabsActivity home = StartApp.launchHome();

        assertTrue(prefs.isUserLoggedIn());
        assertFalse(prefs.isDemoLoggedIn());
        assertEquals("Vikram", prefs.getUserFirstName());
        assertFalse(prefs.getUserAuthToken().isEmpty());
        TabLayout tabs = home.findViewById(R.id.tab_hometabs_layout);
        // This account gets a sixth tab, in the last position, titled Users.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Users", ((TextView) tabs.getTabAt(5).getCustomView().findViewById(R.id.txt_tablayout_title)).getText().toString());

        // the Users tab lists the account's sub-users
        tabs.getTabAt(5).select();
        // A fixed pause, then three users are expected, with the first row's name checked.
        StartApp.idle(1500);
        RecyclerView users = home.findViewById(R.id.Recycle_users);
        assertEquals(3, users.getAdapter().getItemCount());
        assertEquals("Neha Kapoor", ((TextView) users.getChildAt(0).findViewById(R.id.txt_manageuser_username)).getText().toString());
    }

    @Test
    public void newerServerVersionShowsANonCancelableUpdateDialog() {
        // The server reports version 99 before launch; the update dialog must be showing and must
        // not be cancelable.
        backend.setAppVersion(99);

        StartApp.launchHome();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());
    }

    @Test
    public void splashReachesHomeWithoutBackend() {
        // With the server stopped, start-up must still reach Home with the guest's five tabs, and
        // the device must not be marked installed.
        backend.stop();
        try {
            HomeTabsActivity home = StartApp.launchHome();
            assertEquals(5, ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabCount());
            assertFalse(prefs().isAppInstalled());
        } finally {
            // The finally restarts the default server so later tests find it running; no reset is
            // needed here, because each test resets in @Before.
            BackendServer.startDefault();
        }
    }
}
