/*
 * Stand-in for Firebase Cloud Messaging's receiving service (not served here): an Android Service
 * whose onMessageReceived the app overrides; a push message can be handed to it directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
