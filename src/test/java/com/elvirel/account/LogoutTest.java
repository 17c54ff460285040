/*
 * Logs in through homeAs, then logs out from the drawer and confirms the dialog. It checks that
 * Home finishes, the stored name and token become empty, and a splash is started that clears the
 * task. Running that splash intent gives a guest Home. Order matters: the confirm dialog must be
 * showing before its positive button is pressed, and the splash intent is read only after Home has
 * finished.
 */
package com.elvirel.account;

import static com.elvirel.account.AccountSteps.alert;
import static com.elvirel.account.AccountSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.SplashScreen.SplashScreenActivity;
import com.elvirel.R;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log out from the drawer: confirmed, the login data cleared, the splash again and a guest. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void confirmedLogoutRestartsAsAGuest() throws Exception {
        HomeTabsActivity home = AccountSteps.homeAs("traveller@mail.example", "secret123");

        AccountSteps.drawerItem(home, R.id.nav_account_logout);
        assertEquals(home.getString(R.string.message_logout), alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout completes asynchronously after the confirmation, so this polls up to 10 s for
        // Home to finish before the stored values are checked.
        TestSupport.idleUntil(home::isFinishing, 10_000);

        assertFalse(prefs().isUserLoggedIn());
        assertEquals("", prefs().getUserName());
        assertEquals("", prefs().getUserAuthToken());
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // The flag is tested with a bit mask because other flags may be set on the same intent.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Running the recorded splash intent brings up a new Home, which must come up as a demo
        // guest.
        HomeTabsActivity guest = AccountSteps.homeFrom(splash);
        assertTrue(prefs().isDemoLoggedIn());
        assertEquals("Your Profile / Login", AccountSteps.drawerHeader(guest));
    }
}
