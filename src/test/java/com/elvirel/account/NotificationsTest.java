/*
 * Feeds push payloads to FcmService, finds the notification it posts, and follows the
 * notification's content intent to Home. Each test then checks what Home starts for that kind of
 * push. The helper tap resets the default backend, builds the payload from alternating key/value
 * arguments, and expects notification id 100 with the payload's message as its text. A separate
 * test refreshes the push token and checks that prefs hold the token FirebaseInstanceId reports.
 */
package com.elvirel.account;

import static com.elvirel.account.AccountSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elvirel.Activity.Common.WebviewActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Trips.UserMessageActivity;
import com.elvirel.Services.Fcm.FcmInstanceIDService;
import com.elvirel.Services.Fcm.FcmService;
import com.elvirel.backend.BackendServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes: the notification FcmService posts, and what its tap opens; a new push token. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** Hands a push to FcmService, taps the notification it posts, and returns Home as the splash opens it. */
    private static HomeTabsActivity tap(String... pairs) {
        // Resetting the default backend first means each push is handled against a fresh server
        // state.
        BackendServer.startDefault().reset();
        Map<String, String> data = new HashMap<>();
        // Arguments are read two at a time, key then value: ("title", "Offers", "message", …) maps
        // title to Offers. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 100. If FcmService posted under another id, this is
        // null and the next line fails.
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals(data.get("message"), shadowOf(notification).getContentText().toString());
        // getSavedIntent returns the Intent inside the PendingIntent; homeFrom runs it through the
        // splash to Home, as a real tap would.
        return AccountSteps.homeFrom(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void offerOpensItsPageAndIsTracked() {
        // Console capture starts before the push so the tracking request's log line is caught. The
        // lines are read in finally, so they are collected even when tap throws.
        AccountSteps.watchConsole();
        HomeTabsActivity home;
        String printed;
        try {
            home = tap("title", "Offers", "message", "Summer fares are here", "header", "Summer sale",
                    "url", "http://travel.example/offers/summer", "analytics_id", "A77");
        } finally {
            printed = AccountSteps.printedLines();
        }
        // The backend prints each request it answers; this line shows the tracking call was made
        // and answered with 200.
        assertTrue(printed.contains("POST /api/InsertNotificationTracking -> 200"));

        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Summer sale", page.getStringExtra("WebviewTitle"));
        assertEquals("http://travel.example/offers/summer", page.getStringExtra("WebviewUrl"));
    }

    @Test
    public void messageOpensTheTravellersMessage() {
        // Several values carry a trailing space, and the assertions below expect the extras
        // without it.
        HomeTabsActivity home = tap("title", "Message", "message", "Neha sent you a message", "analytics_id", "A78",
                "from_userId", "U2101", "from_firstName", "Neha ", "from_lastName", "Kapoor", "flight_number", "AI 101",
                "seat_number", "12A", "user_message", "See you at the gate ");

        Intent message = shadowOf(home).getNextStartedActivity();
        assertEquals(UserMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("Neha", message.getStringExtra("Firstname"));
        assertEquals("AI 101", message.getStringExtra("Flightno"));
        assertEquals("See you at the gate", message.getStringExtra("Message"));
    }

    @Test
    public void refreshedPushTokenIsStored() {
        prefs().setDeviceToken("old-token");

        Robolectric.setupService(FcmInstanceIDService.class).onTokenRefresh();

        // The refresh must overwrite "old-token" with whatever token the SDK now reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getDeviceToken());
    }
}
