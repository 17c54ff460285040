/*
 * Opens the sign-up form before each test through the drawer header and the login screen's second
 * tab, then fills and submits it. Matching passwords must create the account, store the user as
 * logged in and close the screen with RESULT_OK. Mismatched passwords must stop at an error
 * dialog, with nothing stored and the screen still open. The outcome is checked through the
 * preferences held by the application object.
 */
package com.elvirel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign up from the drawer header: the form, then the new account logged in. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    private AuthTabActivity auth;

    @Before
    public void openSignupTab() {
        BackendServer.startDefault().reset();
        HomeTabsActivity home = StartApp.launchHome();
        ((NavigationView) home.findViewById(R.id.nav_home_view)).getHeaderView(0).findViewById(R.id.img_navdhome_bg).performClick();
        StartApp.idle(500);
        // Home starts the login screen for a result; only its intent is needed here, since these
        // tests never answer Home.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        auth = Robolectric.buildActivity(AuthTabActivity.class, intent).setup().get();
        ((TabLayout) auth.findViewById(R.id.tab_authtabs_layout)).getTabAt(1).select();
        // The pause lets the tab switch settle before the sign-up fields are filled.
        StartApp.idle(500);
    }

    private void fill(String first, String last, String email, String password, String confirm) {
        ((EditText) auth.findViewById(R.id.edt_auth_signupfirstname)).setText(first);
        ((EditText) auth.findViewById(R.id.edt_auth_signuplastname)).setText(last);
        ((EditText) auth.findViewById(R.id.edt_auth_signupemail)).setText(email);
        ((EditText) auth.findViewById(R.id.edt_auth_signuppassword)).setText(password);
        ((EditText) auth.findViewById(R.id.edt_auth_signupconfirmpassword)).setText(confirm);
        auth.findViewById(R.id.btn_auth_usersignup).performClick();
        // A fixed pause after submit rather than a wait on a condition; the success test expects
        // the screen finished within it, and the failure test expects the dialog already showing.
        StartApp.idle(1500);
    }

    private static AppPreferences prefs() {
        return ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences();
    }

    @Test
    public void newAccountIsLoggedInAndTheScreenCloses() {
        fill("Mira", "Sen", "mira@mail.example", "pass1234", "pass1234");

        // Success means the screen closed itself with RESULT_OK and the stored email and first
        // name match what was typed.
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(prefs().isUserLoggedIn());
        assertEquals("mira@mail.example", prefs().getUserEmail());
        assertEquals("Mira", prefs().getUserFirstName());
    }

    @Test
    public void mismatchedPasswordsAreRefusedBeforeSending() {
        fill("Mira", "Sen", "mira@mail.example", "pass1234", "pass9999");

        // The error is read from the latest dialog's framework message view and compared with the
        // app's string resource rather than with literal text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(auth.getString(R.string.error_passwordunmatch), message.getText().toString());
        assertFalse(auth.isFinishing());
        assertFalse(prefs().isUserLoggedIn());
    }
}
