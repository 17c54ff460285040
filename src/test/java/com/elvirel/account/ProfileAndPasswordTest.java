/*
 * Starts Home as a logged-in user through homeAs and exercises the drawer's profile and
 * change-password screens. Tapping the header background opens the profile, whose fields must
 * match the logged-in account. changePassword fills the old password and the new one twice,
 * submits, and waits until the screen closes or alerts. Callers tell those two cases apart with
 * isFinishing. After a successful change, the test also tries fresh server logins with both
 * passwords.
 */
package com.elvirel.account;

import static com.elvirel.account.AccountSteps.alert;
import static com.elvirel.account.AccountSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Auth.ChangePasswordActivity;
import com.elvirel.Activity.Auth.UserProfileActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A logged-in user's own profile and password, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndPasswordTest {

    @Test
    public void headerOpensTheOwnProfile() {
        HomeTabsActivity home = AccountSteps.homeAs("traveller@mail.example", "secret123");

        ((NavigationView) home.findViewById(R.id.nav_home_view)).getHeaderView(0).findViewById(R.id.img_navdhome_bg).performClick();
        // Gives the click 400 ms to start the profile activity before the recorded intent is read.
        StartApp.idle(400);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is launched by hand, because the shadow only records starts.
        UserProfileActivity profile = TestSupport.show(UserProfileActivity.class, next);

        assertEquals("Asha Rao", text(profile, R.id.txt_profile_username));
        assertEquals("traveller@mail.example", text(profile, R.id.txt_profile_email));
        assertEquals("9876543210", text(profile, R.id.txt_profile_mobile));
        // The balance is shown with the rupee sign and a thousands separator, 5000 becoming
        // "₹5,000".
        assertEquals("₹5,000", text(profile, R.id.txt_profile_balance));
    }

    /**
     * Returns the screen in either state, closed after success or open with an alert, so each test
     * checks the outcome it expects.
     */
    private ChangePasswordActivity changePassword(String oldPassword, String newPassword) throws Exception {
        HomeTabsActivity home = AccountSteps.homeAs("traveller@mail.example", "secret123");
        ChangePasswordActivity screen = TestSupport.show(ChangePasswordActivity.class,
                AccountSteps.drawerItem(home, R.id.nav_account_change_passowrd));
        ((EditText) screen.findViewById(R.id.edt_auth_oldpassword)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.edt_auth_newpassword)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.edt_auth_confirmpassword)).setText(newPassword);
        screen.findViewById(R.id.btn_auth_changepassword).performClick();
        // Waits until the server's answer either closes the screen or raises an alert.
        AccountSteps.untilClosedOrAlert(screen);
        return screen;
    }

    @Test
    public void passwordChangesOnTheServer() throws Exception {
        ChangePasswordActivity screen = changePassword("secret123", "newSecret9");

        assertTrue(screen.isFinishing());
        assertEquals("newSecret9", prefs().getUserPassword());
        assertTrue(AccountSteps.serverLogin("traveller@mail.example", "newSecret9").contains("\"status\":1"));
        // The old password must now be refused, showing the server replaced it.
        assertFalse(AccountSteps.serverLogin("traveller@mail.example", "secret123").contains("\"status\":1"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        ChangePasswordActivity screen = changePassword("not-mine", "newSecret9");

        assertEquals("The old password is incorrect", alert());
        assertFalse(screen.isFinishing());
        // A refused change leaves the stored password as it was before.
        assertEquals("secret123", prefs().getUserPassword());
    }

    /**
     * Works only for views that are TextViews; any other view type throws ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
