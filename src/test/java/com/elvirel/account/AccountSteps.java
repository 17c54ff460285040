package com.elvirel.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.SplashScreen.SplashScreenActivity;
import com.elvirel.BuildConfig;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Steps the account and users tests share: Home as a guest or a saved user, the drawer, the login screen. */
public final class AccountSteps {

    private AccountSteps() {
    }

    public static AppPreferences prefs() {
        return ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** Home after the splash, as a guest, with the stand-in's data fresh. */
    public static HomeTabsActivity guestHome() {
        BackendServer.startDefault().reset();
        return StartApp.launchHome();
    }

    /** Home after the splash for a user whose login was saved before (the splash logs in again). */
    public static HomeTabsActivity homeAs(String email, String password) {
        BackendServer.startDefault().reset();
        prefs().setUserLoggedIn(true);
        prefs().setUserName(email);
        prefs().setUserPassword(password);
        return StartApp.launchHome();
    }

    /** Home as the splash opens it when started by this intent (a notification's tap, a logout). */
    public static HomeTabsActivity homeFrom(Intent splashIntent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            StartApp.idle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, next).setup().get();
        StartApp.idle(1500);
        return home;
    }

    /** Taps a drawer item and returns the intent of the screen it starts (null if none). */
    public static Intent drawerItem(HomeTabsActivity home, int itemId) {
        ((DrawerLayout) home.findViewById(R.id.drawer_home_layout)).openDrawer(Gravity.START, false);
        StartApp.idle(300);
        ((NavigationView) home.findViewById(R.id.nav_home_view)).getMenu().performIdentifierAction(itemId, 0);
        StartApp.idle(400);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the drawer and returns the header's name and wallet lines. */
    public static String drawerHeader(HomeTabsActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_home_layout)).openDrawer(Gravity.START, false);
        StartApp.idle(300);
        NavigationView drawer = home.findViewById(R.id.nav_home_view);
        return ((TextView) drawer.getHeaderView(0).findViewById(R.id.txt_navdhome_username)).getText() + " / "
                + ((TextView) drawer.getHeaderView(0).findViewById(R.id.txt_navdhome_wallet)).getText();
    }

    /** Taps the drawer header of a guest: the login screen, opened for a result. */
    public static ShadowActivity.IntentForResult tapHeader(HomeTabsActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_home_view)).getHeaderView(0).findViewById(R.id.img_navdhome_bg).performClick();
        StartApp.idle(400);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    public static AuthTabActivity openLogin(HomeTabsActivity home, ShadowActivity.IntentForResult started) {
        return TestSupport.show(AuthTabActivity.class, started.intent);
    }

    /** Logs in with email and password from the drawer; the login screen's result goes back to Home. */
    public static AuthTabActivity login(HomeTabsActivity home, String email, String password) throws InterruptedException {
        ShadowActivity.IntentForResult started = tapHeader(home);
        AuthTabActivity auth = openLogin(home, started);
        ((EditText) auth.findViewById(R.id.edt_auth_userloginemail)).setText(email);
        ((EditText) auth.findViewById(R.id.edt_auth_userloginpassword)).setText(password);
        auth.findViewById(R.id.btn_auth_userlogin).performClick();
        untilClosedOrAlert(auth);
        if (auth.isFinishing()) TestSupport.answer(auth, home);
        return auth;
    }

    /** Runs the looper until the screen closes or shows an alert (the loading dialog shows first). */
    public static void untilClosedOrAlert(Activity screen) throws InterruptedException {
        TestSupport.idleUntil(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10_000);
    }

    /** The message of the alert on top. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static PrintStream console;
    private static ByteArrayOutputStream printed;

    /** Starts keeping what is printed (the stand-in prints the texts and mails it would send). */
    public static void watchConsole() {
        console = System.out;
        printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
    }

    /** Stops keeping the printed lines and returns them. */
    public static String printedLines() {
        System.setOut(console);
        console.print(printed);
        return printed.toString();
    }

    /** Posts JSON to the stand-in, as the app does, and returns its reply. */
    public static String post(String path, String token, String json) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(BuildConfig.BASE_URL + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The stand-in's login reply for these credentials (a profile with its wallet, or the refusal). */
    public static String serverLogin(String email, String password) throws IOException {
        return post("api/accounts/Login", "", "{\"Username\":\"" + email + "\",\"Password\":\"" + password + "\"}");
    }
}
