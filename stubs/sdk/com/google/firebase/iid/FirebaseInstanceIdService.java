/*
 * Stand-in for Firebase's token-refresh service (not served here): an Android Service whose
 * onTokenRefresh the app overrides; the push service that would call it is not on this machine.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
