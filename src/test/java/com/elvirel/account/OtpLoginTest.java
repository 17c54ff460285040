/*
 * Logs in by mobile number and a texted code. sendCode opens the login screen from a guest Home
 * and switches to the mobile form. It types the number and captures console output while the code
 * is sent, then returns the printed SMS line; the code is that line's last space-separated word.
 * typeCode enters a code, taps verify and waits until the screen closes or alerts. sendCode sets
 * the shared auth field, so typeCode must run after it.
 */
package com.elvirel.account;

import static com.elvirel.account.AccountSteps.alert;
import static com.elvirel.account.AccountSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Auth.ChangePasswordActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with a mobile number and the code the server texts to it. */
@RunWith(RobolectricTestRunner.class)
public class OtpLoginTest {

    /**
     * Assigned by sendCode and read by typeCode and the assertions; null until sendCode has run.
     */
    private AuthTabActivity auth;

    /** The login screen's mobile form, with a number typed and the code sent; returns the text the stand-in sent. */
    private String sendCode(String mobile) throws Exception {
        HomeTabsActivity home = AccountSteps.guestHome();
        auth = AccountSteps.openLogin(home, AccountSteps.tapHeader(home));
        auth.findViewById(R.id.cardview_auth_userotplogin).performClick();
        // Lets the switch to the mobile form settle before typing into its number field.
        StartApp.idle(800);
        ((EditText) auth.findViewById(R.id.edt_login_userloginmobile)).setText(mobile);
        AccountSteps.watchConsole();
        String printed;
        try {
            auth.findViewById(R.id.btn_auth_otpsend).performClick();
            // The code field's container becomes visible once the server has answered the send.
            // The test waits up to 10 s for that, then 800 ms more, so the SMS line is printed
            // before capture is read.
            TestSupport.idleUntil(() -> auth.findViewById(R.id.li_auth_userloginmobileotp).getVisibility() == View.VISIBLE, 10_000);
            StartApp.idle(800);
        } finally {
            printed = AccountSteps.printedLines();
        }
        // Keeps the text from the first "[backend] SMS to" marker up to the next newline, trimmed.
        // If no SMS was printed, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        return printed.substring(printed.indexOf("[backend] SMS to")).split("\n")[0].trim();
    }

    private void typeCode(String code) throws Exception {
        ((EditText) auth.findViewById(R.id.edt_auth_userloginmobileotp)).setText(code);
        auth.findViewById(R.id.btn_auth_userloginotpverify).performClick();
        // Returns once the screen has either closed or raised an alert, so both the success and
        // refusal tests can assert afterwards.
        AccountSteps.untilClosedOrAlert(auth);
    }

    @Test
    public void codeLoginWithoutAPasswordAsksToSetOne() throws Exception {
        String sms = sendCode("9123456780");
        assertTrue(sms, sms.startsWith("[backend] SMS to +91 9123456780"));

        // The code is the text after the last space of the SMS line.
        typeCode(sms.substring(sms.lastIndexOf(' ') + 1));

        assertTrue(auth.isFinishing());
        assertTrue(prefs().isUserLoggedIn());
        assertEquals("Kiran", prefs().getUserFirstName());
        // no password yet: the screen to set one opens
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        ChangePasswordActivity set = TestSupport.show(ChangePasswordActivity.class, next);
        // With no password yet, the old-password field is hidden, so only the new and confirm
        // fields are filled.
        assertEquals(View.GONE, set.findViewById(R.id.edt_auth_oldpassword).getVisibility());
        ((EditText) set.findViewById(R.id.edt_auth_newpassword)).setText("kiran2025");
        ((EditText) set.findViewById(R.id.edt_auth_confirmpassword)).setText("kiran2025");
        set.findViewById(R.id.btn_auth_changepassword).performClick();
        AccountSteps.untilClosedOrAlert(set);

        assertTrue(set.isFinishing());
        assertEquals("kiran2025", prefs().getUserPassword());
        // A fresh server login with the new password shows it was saved on the server, not only in
        // prefs.
        assertTrue(AccountSteps.serverLogin("kiran@mail.example", "kiran2025").contains("\"status\":1"));
    }

    @Test
    public void aWrongCodeIsRefusedBeforeLoggingIn() throws Exception {
        String sms = sendCode("9876543210");
        String code = sms.substring(sms.lastIndexOf(' ') + 1);

        // Picks a code sure to differ from the real one: 1000, or 1001 when the real code is 1000.
        typeCode(code.equals("1000") ? "1001" : "1000");

        assertEquals(auth.getString(R.string.error_otpinvalid), alert());
        assertFalse(auth.isFinishing());
        assertFalse(prefs().isUserLoggedIn());
    }
}
