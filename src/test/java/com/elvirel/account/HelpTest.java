/*
 * Checks the help entries in Home's drawer, reached as a guest. AccountSteps.drawerItem returns
 * the Intent a drawer item started. Each test either inspects that Intent or launches it with
 * TestSupport.show to check the opened screen. The contact test grants the call permission before
 * tapping call, then reads the started intents in order: first the call, then the mail.
 */
package com.elvirel.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.elvirel.Activity.Common.WebviewActivity;
import com.elvirel.Activity.Help.ContactUsActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's help: contact us (dialler and mail), the help chat, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void contactUsCallsAndMailsTheSupportShown() {
        HomeTabsActivity home = AccountSteps.guestHome();
        // The contact screen is launched from the Intent the drawer's contact item started, so it
        // gets the same extras as in the app.
        ContactUsActivity contact = TestSupport.show(ContactUsActivity.class, AccountSteps.drawerItem(home, R.id.nav_help_contactus));
        // ACTION_CALL needs CALL_PHONE, so the permission is granted in the shadow application
        // before the call button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // the server's support number and address (api/GetForceUpdateDetails)
        assertEquals("+91 22 4000 1234", ((TextView) contact.findViewById(R.id.txt_help_number)).getText().toString());

        contact.findViewById(R.id.img_help_call).performClick();
        // getNextStartedActivity removes each recorded intent as it returns it, so the mail check
        // below gets the mailto intent and not the call again.
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: data carries the displayed number exactly, spaces included, so this assertion
        // and the text check above must change together.
        assertEquals("tel:+91 22 4000 1234", call.getData().toString());

        contact.findViewById(R.id.img_help_mail).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@elvirel.example", mail.getData().toString());
    }

    @Test
    public void helpChatOpens() {
        HomeTabsActivity home = AccountSteps.guestHome();

        // Only the started component is checked here; the screen itself is never launched.
        Intent chat = AccountSteps.drawerItem(home, R.id.nav_help_support);

        // the chat stand-in shows its conversations on the app's contact screen
        assertEquals(ContactUsActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        HomeTabsActivity home = AccountSteps.guestHome();

        Intent terms = AccountSteps.drawerItem(home, R.id.nav_help_terms);
        Intent privacy = AccountSteps.drawerItem(home, R.id.nav_help_privacy);

        // Both pages arrive in the WebviewUrl extra and differ only in their last path segment.
        assertEquals("http://travel.example/Flights/About/Terms", terms.getStringExtra("WebviewUrl"));
        assertEquals("http://travel.example/Flights/About/Privacy", privacy.getStringExtra("WebviewUrl"));
        // Only the terms intent is launched, to check that the opened screen's title matches the
        // page.
        WebviewActivity page = TestSupport.show(WebviewActivity.class, terms);
        assertEquals("Terms & Conditions", page.getTitle().toString());
    }
}
