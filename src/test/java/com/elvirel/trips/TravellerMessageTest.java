/*
 * Covers the two ways a traveller message moves through the app. Sending goes from the trip
 * details' travellers tab, to a fellow traveller's profile, to the compose screen, with the result
 * handed back to the profile. Receiving starts from an FCM data message delivered to the service,
 * whose notification is tapped and routed through the splash and home screens to the message
 * screen. Robolectric does not chain these activities, so each one is built from the intent
 * captured off the previous one. Each test resets the backend first.
 */
package com.elvirel.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Auth.UserProfileActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.SplashScreen.SplashScreenActivity;
import com.elvirel.Activity.Trips.TripsDetailsTabActivity;
import com.elvirel.Activity.Trips.UserMessageActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.Services.Fcm.FcmService;
import com.elvirel.backend.BackendServer;
import com.google.firebase.messaging.RemoteMessage;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages between fellow travellers: sending one from a traveller's profile, and opening a received one from its notification. */
@RunWith(RobolectricTestRunner.class)
public class TravellerMessageTest {

    @Test
    public void messageToAFellowTravellerIsSentButNotWhenEmpty() throws Exception {
        BackendServer.startDefault().reset();
        LocalDate day = LocalDate.now().plusDays(5);
        // The other account books the same flight on the same day first. That puts its passenger
        // at position 0 of the travellers tab, the row clicked below.
        TripsSteps.bookFlight(TripsSteps.token("corporate@mail.example", "corp1234"), "6E2171", day, "Vikram Mehta");
        TripsSteps.bookFlight(TripsSteps.token(TripsSteps.EMAIL, TripsSteps.PASSWORD), "6E2171", day, "Asha Rao");

        HomeTabsActivity home = TripsSteps.loginHome();
        TripsDetailsTabActivity details = TripsSteps.openDetails(home, TripsSteps.openTrips(home, 1), 0);
        // Two travellers: one from each of the two bookings above.
        RecyclerView travellers = TripsSteps.openTravellers(details, 2);
        travellers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click only records a started intent, and the profile screen is built from it by
        // hand.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("Mr Vikram Mehta", ((TextView) profile.findViewById(R.id.txt_profile_username)).getText().toString());

        profile.findViewById(R.id.btn_auth_userprofile_send).performClick();
        // Kept so the compose screen's result can be handed back to the profile below.
        ShadowActivity.IntentForResult compose = shadowOf(profile).getNextStartedActivityForResult();
        UserMessageActivity message = Robolectric.buildActivity(UserMessageActivity.class, compose.intent).setup().get();
        assertEquals("Message\nTo\nMr Vikram Mehta", ((TextView) message.findViewById(R.id.txt_trips_messages_header)).getText().toString());

        // a blank message is not sent
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((EditText) message.findViewById(R.id.edt_traveller_send)).setText("   ");
        message.findViewById(R.id.btn_trips_messages_send).performClick();
        StartApp.idle(500);
        // The dialog count is unchanged and the screen is not finishing. Together these show a
        // whitespace-only message neither starts a send nor closes the screen.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(message.isFinishing());

        ((EditText) message.findViewById(R.id.edt_traveller_send)).setText("See you at gate 4");
        message.findViewById(R.id.btn_trips_messages_send).performClick();
        // Sending goes to the backend asynchronously, so the test waits until the screen finishes
        // itself.
        TestSupport.idleUntil(message::isFinishing, 20_000);
        assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());
        // Robolectric does not route results between activities built separately. The result is
        // delivered by hand, and the profile's result handling is what shows the toast.
        shadowOf(profile).receiveResult(compose.intent, Activity.RESULT_OK, shadowOf(message).getResultIntent());
        assertEquals("Message Send Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedMessageOpensFromItsNotification() throws Exception {
        BackendServer.startDefault().reset();
        // the data message the backend pushes for api/SendTripNotification
        Map<String, String> push = new HashMap<>();
        push.put("title", "Message");
        push.put("message", "See you at gate 4");
        push.put("user_message", "See you at gate 4");
        push.put("from_userId", "U2001");
        push.put("from_firstName", "Vikram");
        push.put("from_lastName", "Mehta");
        push.put("flight_number", "6E 2171");
        push.put("seat_number", "");
        // Calls the service's handler directly with a data-only message, as FCM would on delivery.
        // The service posts a notification built from these fields.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage(push));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the intent saved in the content PendingIntent of notification id 100, the id this
        // test expects the service to use. That intent stands for the user tapping the
        // notification.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(100).contentIntent).getSavedIntent();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tapped).setup().get();
        // Polls up to 600 times 50 ms, about 30 seconds, for the splash to start its next screen.
        for (int i = 0; i < 600 && shadowOf(splash).peekNextStartedActivity() == null; i++) StartApp.idle(50);
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        // Home passes the message on to the message screen, which it starts as its next activity.
        UserMessageActivity message = Robolectric.buildActivity(UserMessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Message\nFrom\nVikram Mehta", ((TextView) message.findViewById(R.id.txt_trips_messages_header)).getText().toString());
        assertEquals("See you at gate 4", ((TextView) message.findViewById(R.id.txt_trips_messages)).getText().toString());

        // "View" opens the sender's profile
        message.findViewById(R.id.btn_trips_messages_send).performClick();
        Intent profile = shadowOf(message).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the sender's from_userId under the "Userid" extra. The
        // message screen finishes after starting it.
        assertEquals("U2001", profile.getStringExtra("Userid"));
        assertTrue(message.isFinishing());
    }
}
