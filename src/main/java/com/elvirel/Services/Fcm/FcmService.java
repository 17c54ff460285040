/*
 * Turns incoming Firebase data messages into notifications that open the splash screen with the
 * message's fields in a bundle; messages with no data go to Freshchat when it recognizes them.
 * onMessageReceived picks the fields by title, then showNotification builds the intent, channel
 * and notification. Any exception on the data path is printed, and the message is dropped without
 * a notification.
 */
package com.elvirel.Services.Fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elvirel.Activity.SplashScreen.SplashScreenActivity;
import com.elvirel.R;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

    private NotificationManager notificationManager;

    private void showNotification(String mMessage, Bundle bundle) {
        // Milliseconds cut to an int, so the value wraps and may be negative; it serves as request
        // code and action suffix, and two calls in the same millisecond share it.
        int m = (int) System.currentTimeMillis();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        Intent Notify = new Intent(this, SplashScreenActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a splash screen already on top receives the intent
        // through onNewIntent instead of being created again.
        Notify.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP |

                Intent.FLAG_ACTIVITY_NEW_TASK);

        Notify.putExtra("bundle", bundle);
        // a unique action keeps each notification's PendingIntent distinct
        Notify.setAction("myString" + m);

        // FLAG_UPDATE_CURRENT would overwrite the extras of a matching PendingIntent; because
        // request code and action change on every call, no earlier one matches.
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, m,
                        Notify,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android 8 a notification shows only on a channel.
        String channelId = getResources().getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH));
        // setDefaults(-1) enables every default (sound, vibration, lights), and setPriority(1)
        // means high priority, which applies below Android 8 where there are no channels.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId).
                        setSmallIcon(R.drawable.ic_action_applogo).
                        setContentTitle(getResources().getString(R.string.app_name)).
                        setContentText(mMessage).
                        setTicker(mMessage).
                        setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage)).
                        setColor(getResources().getColor(R.color.colorPrimary)).setDefaults(-1).
                        setPriority(1);


        mBuilder.setContentIntent(contentIntent);
        // The fixed id 100 makes each new notification replace the one still shown, so only the
        // latest message stays visible.
        notificationManager.notify(100, mBuilder.build());
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData().size() > 0) {
            try {
                String mTitle = remoteMessage.getData().get("title");
                String mMessage = remoteMessage.getData().get("message");

                Bundle bundle = new Bundle();
                bundle.putString("title", mTitle);
                bundle.putString("analytics_id", remoteMessage.getData().get("analytics_id"));

                // A missing title throws here, as does a missing sender name or user message
                // below, and the catch then drops the notification. For example, data {title: the
                // offers key, message: "Sale"} yields a bundle with title, analytics_id, header
                // and url.
                if (mTitle.equals(getResources().getString(R.string.notify_key_offers))) {
                    bundle.putString("header", remoteMessage.getData().get("header"));
                    bundle.putString("url", remoteMessage.getData().get("url"));
                } else if (mTitle.equals(getResources().getString(R.string.notify_key_message))) {
                    bundle.putString("from_userId", remoteMessage.getData().get("from_userId"));
                    bundle.putString("from_firstName", remoteMessage.getData().get("from_firstName").trim());
                    bundle.putString("from_lastName", remoteMessage.getData().get("from_lastName").trim());
                    bundle.putString("flight_number", remoteMessage.getData().get("flight_number"));
                    bundle.putString("seat_number", remoteMessage.getData().get("seat_number"));
                    bundle.putString("user_message", remoteMessage.getData().get("user_message").trim());
                }
                showNotification(mMessage, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A message with no data that Freshchat does not recognize is ignored.
            if (Freshchat.isFreshchatNotification(remoteMessage)){
                Freshchat.getInstance(this).handleFcmMessage(remoteMessage);
            }
        }
    }
}
