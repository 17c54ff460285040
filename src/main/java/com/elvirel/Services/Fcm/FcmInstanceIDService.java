/*
 * On each push token refresh, fetches the new Firebase token and passes it to Freshchat. It then
 * runs DeviceInfo's device id lookup against the app preferences and saves the token there. One
 * catch covers all steps, so an exception prints its trace and skips every step after it.
 */
package com.elvirel.Services.Fcm;

import com.elvirel.Services.network.DeviceInfo;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        try {
            userSession = ((ElvirelApplication) getApplication()).getPreferences();
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Freshchat.getInstance(this).setPushRegistrationToken(refreshedToken);
            new DeviceInfo(this).getDeviceId(userSession);
            userSession.setDeviceToken(refreshedToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AppPreferences userSession;
}
