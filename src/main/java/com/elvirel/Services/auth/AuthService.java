/*
 * Sends login requests to the backend and, when the reply's status is 1, writes the returned
 * profile, credentials and token into AppPreferences before telling the listener. Password and
 * contact-number logins both go through post, which builds an ApiRequest whose callback calls
 * handleProfile first and only then notifies, so the listener already finds the new values stored.
 * A null reply or one with any other status becomes FAILED with the server's message as the tag. A
 * network error is passed on as the status ApiRequest mapped it to.
 */
package com.elvirel.Services.auth;

import android.content.Context;

import com.elvirel.Model.Auth.ResponseProfile;
import com.elvirel.Services.ffp.FfpMilesStore;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ResultListener;

import org.json.JSONObject;

/**
 * Logs users in (a guest "demo" login when nobody is), re-logs a saved user, and stores the
 * profile that a login or a booking returns into AppPreferences. The listener, when there is one,
 * hears SUCCESS with the profile, or the failure with the server's message.
 */
public class AuthService {

    public static final String TAG = "AuthService";

    private final Context context;
    private final AppPreferences preferences;
    private final RequestManager requestManager;
    private final ResultListener listener;
    private final DatabaseHelper databaseHelper;

    public AuthService(Context context, AppPreferences preferences, RequestManager requestManager,
                       ResultListener listener, DatabaseHelper databaseHelper) {
        this.context = context;
        this.preferences = preferences;
        this.requestManager = requestManager;
        this.listener = listener;
        this.databaseHelper = databaseHelper;
    }

    public void login(String loginId, String password, boolean isDemo, boolean isRelogin) {
        loginWithPassword(loginId, password, isDemo, isRelogin);
    }

    public void loginWithPassword(final String loginId, final String password, final boolean isDemo, final boolean isRelogin) {
        JSONObject body = new JSONObject();
        try {
            body.put("Username", loginId);
            body.put("Password", password);
            body.put("IsDemo", isDemo);
            body.put("DeviceRegId", preferences.getDeviceToken());
            body.put("ImeiNumber", preferences.getDeviceId());
            body.put("DeviceType", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // successTag is null here, so a password login's SUCCESS carries a null tag, while the
        // contact-number login's carries "OTP".
        post("api/accounts/Login", body.toString(), loginId, password, isDemo, isRelogin, null);
    }

    public void loginViaContactNumber(String requestLoginJson) {
        // The caller's JSON is sent unchanged, and the empty login id means handleProfile leaves
        // the saved credentials as they were.
        post("api/LoginViaContactNumber", requestLoginJson, "", "", false, false, "OTP");
    }

    /** Fetches the logged-in user's profile again, e.g. after a wallet transfer. */
    public void refreshUserDetails() {
        login(preferences.getUserName(), preferences.getUserPassword(), false, true);
    }

    private void post(String path, String json, final String loginId, final String password, final boolean isDemo,
                      final boolean isRelogin, final String successTag) {
        // The empty token means ApiRequest adds no Authorization header to the login call.
        new ApiRequest(path, "", json, requestManager, TAG, ResponseProfile.class, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ResponseProfile profile = (ResponseProfile) response;
                if (profile != null && profile.getStatus() == 1) {
                    ResponseProfile.Token token = profile.getToken();
                    // A missing token becomes "", and handleProfile then keeps whatever token was
                    // stored before.
                    handleProfile(profile, token != null ? token.getAccessToken() : "", loginId, password, isDemo, isRelogin);
                    notifyListener(CommonUtils.ResultStatus.SUCCESS, 1, successTag, profile);
                } else {
                    // The server's message goes in the tag slot, with code 0 and no data.
                    notifyListener(CommonUtils.ResultStatus.FAILED, 0, profile != null ? profile.getMessage() : null, null);
                }
            }

            @Override
            public void onError(CommonUtils.ResultStatus status) {
                notifyListener(status, 0, null, null);
            }
        });
    }

    /**
     * With no listener the result is dropped, though a successful profile has already been stored
     * by then.
     */
    private void notifyListener(CommonUtils.ResultStatus status, int code, String tag, Object data) {
        if (listener != null) {
            listener.onResult(status, code, tag, data);
        }
    }

    /**
     * Stores a profile (a ResponseProfile) and the credentials it was got with. Touches no view, so
     * it may run on a background thread.
     */
    public void handleProfile(Object profileObject, String authToken, String userName, String password,
                              boolean isDemo, boolean isLoggedIn) {
        ResponseProfile profile = (ResponseProfile) profileObject;
        // For a demo login no user fields or credentials are written, only the token and flags
        // below.
        if (!isDemo) {
            preferences.setUserId(profile.getUserId());
            preferences.setUserFirstName(profile.getFirstName());
            preferences.setUserLastName(profile.getLastName());
            preferences.setUserEmail(profile.getEmail());
            preferences.setUserPhoneNumber(profile.getPhoneNumber());
            preferences.setWallet(profile.getWallet());
            // Only the first role's name is kept, and with no roles the stored role is left as it
            // was.
            if (profile.getRoles() != null && !profile.getRoles().isEmpty()) {
                preferences.setUserRole(profile.getRoles().get(0).getName());
            }
            preferences.setSubuserExist(profile.getIsSubUserExists());
            preferences.setUserPasswordSaved(profile.getIsPasswordSet());
            // A blank user name, as the contact-number login passes, keeps the credentials saved
            // by an earlier password login.
            if (userName != null && !userName.isEmpty()) {
                preferences.setUserName(userName);
                preferences.setUserPassword(password);
            }
        }
        if (authToken != null && !authToken.isEmpty()) {
            preferences.setUserAuthToken(authToken);
        }
        // The two flags are always set opposite, so exactly one of real or demo login is marked.
        preferences.setUserLoggedIn(!isDemo);
        preferences.setDemoLoggedIn(isDemo);
        // the user's frequent flyer accounts (a guest's: the bundled demo list) fill the local tables the Miles tab reads
        if (!isDemo) {
            new FfpMilesStore(context, databaseHelper).refreshMiles(preferences, requestManager, TAG, null, TAG);
        } else {
            new FfpMilesStore(context, databaseHelper).loadDefaultMiles(null, preferences, TAG);
        }
        CommonUtils.isMilesChanged = true;
        CommonUtils.tripsUpdated = true;
        CommonUtils.usersChanged = true;
    }
}
