/*
 * Drives the login screen's social-login card and checks two outcomes that never complete a login.
 * In the first, there is no network and the screen alerts a connection error. In the second, the
 * SDK's login activity is started and comes back cancelled, and the screen stays open. Each test
 * reaches the login screen through openLogin. Both end by checking that prefs still report no
 * logged-in user.
 */
package com.elvirel.account;

import static com.elvirel.account.AccountSteps.alert;
import static com.elvirel.account.AccountSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Log in with Facebook (the real SDK 3.23.1; this machine cannot reach Facebook). */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /**
     * Starts a fresh guest Home and taps the drawer header, so each test gets its own login screen
     * rather than sharing one.
     */
    private AuthTabActivity openLogin() {
        HomeTabsActivity home = AccountSteps.guestHome();
        return AccountSteps.openLogin(home, AccountSteps.tapHeader(home));
    }

    @Test
    public void withoutNetworkTheLoginFailsAndTheScreenSaysSo() {
        AuthTabActivity auth = openLogin();
        // Clearing the active network info before the tap makes the connectivity check see the
        // device as offline, so the click should alert instead of starting the SDK's activity.
        shadowOf((ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        auth.findViewById(R.id.cardview_auth_userfblogin).performClick();
        // Runs the posted work for 300 ms so the alert exists before alert() reads it.
        StartApp.idle(300);

        assertEquals(auth.getString(R.string.error_connection), alert());
        assertFalse(prefs().isUserLoggedIn());
    }

    @Test
    public void facebooksLoginScreenOpensAndAnAbortedLoginLeavesAGuest() {
        AuthTabActivity auth = openLogin();

        auth.findViewById(R.id.cardview_auth_userfblogin).performClick();
        StartApp.idle(300);

        // The SDK starts its own activity for a result; the shadow records that start instead of
        // running it, so the test can answer it by hand.
        ShadowActivity.IntentForResult started = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals("com.facebook.LoginActivity", started.intent.getComponent().getClassName());
        // RESULT_CANCELED with no data is what a user backing out of the login screen returns.
        shadowOf(auth).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        StartApp.idle(300);
        assertFalse(auth.isFinishing());
        assertFalse(prefs().isUserLoggedIn());
    }
}
