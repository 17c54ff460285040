/*
 * Runs two startup requests against the backend through ApiRequest. Each takes a RequestManager,
 * the AppPreferences store and a request tag. checkForceUpdate fetches the latest app version and
 * support contact details and copies the contacts into static CommonUtils fields. When the stored
 * version is lower, it shows a dialog that cannot be dismissed and leads only to the store page,
 * then finishes the activity. registerDevice subscribes to a notification topic and posts device
 * and locale details until one request succeeds.
 */
package com.elvirel.Services.sync;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.elvirel.listeners.ApiCallback;
import com.elvirel.DebugFlags;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.Model.Main.ResponseUpdate;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import org.json.JSONObject;

public class AppInitializer {

    /**
     * checkForceUpdate casts this to Activity to post work, start the store intent and finish, so
     * it needs an Activity there. registerDevice uses it only for resources.
     */
    private Context context;

    public AppInitializer(Context context) {
        this.context = context;
    }

    /**
     * Checks for forced application updates given the device's application version code.
     */
    public void checkForceUpdate(RequestManager requestManager, final AppPreferences preferences, String apiTag) {
        try {
            // The body carries only the device type; the auth token travels as a separate
            // ApiRequest argument.
            final JSONObject childJsonObj = new JSONObject();
            childJsonObj.put("DeviceType", 1);

            new ApiRequest("api/GetForceUpdateDetails", preferences.getUserAuthToken(), childJsonObj.toString(),
                    requestManager, apiTag, ResponseUpdate.class, new ApiCallback() {

                // The response is handled on the UI thread through runOnUiThread, because building
                // and showing the dialog must happen there. The cast to ResponseUpdate relies on
                // ResponseUpdate.class being passed to the request.
                @Override
                public void onSuccess(Object object) {
                    final Object resObject = object;
                    Activity activity = (Activity) context;

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                ResponseUpdate response = ((ResponseUpdate) resObject);
                                // A status of 0 is the only case handled. Any other status leaves
                                // the contact fields unchanged and shows no dialog.
                                if (response.getStatus() == 0) {
                                    // These are static, app-wide values, overwritten on every
                                    // successful check.
                                    CommonUtils.SUPPORT_EMAIL = response.getContactEmail();
                                    CommonUtils.SUPPORT_PHONE = response.getContactNumber();
                                    int serverAppVersion = response.getAppVersion();

                                    // Example: stored version 12 and server version 13 show the
                                    // dialog; a stored version of 13 or 14 shows nothing.
                                    if (preferences.getAppVersion() < serverAppVersion) {
                                        Activity activity = (Activity) context;
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                // With cancel disabled and only a positive button
                                                // set, back presses and outside touches do nothing.
                                                // The update button is the only way out, and it
                                                // always finishes the activity.
                                                alertDialog.setCancelable(false);
                                                alertDialog.setMessage(context.getResources().getString(R.string.error_newupdate_message));
                                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.default_btn_update),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick (DialogInterface dialog,int which){
                                                                // The market URI is tried first. If no app handles
                                                                // it, ActivityNotFoundException switches to the web
                                                                // listing. finish runs after either path.
                                                                try {
                                                                    // Redirect to market to show app update to user
                                                                    ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse("market://details?id=com.elvirel")));
                                                                } catch (ActivityNotFoundException anfe) {
                                                                    ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse("https://play.google.com/store/apps/details?id=com.elvirel")));
                                                                }
                                                                ((Activity) context).finish();
                                                            }
                                                        });
                                                // AlertDialog creates its buttons when shown, so
                                                // show must come before getButton for the colour
                                                // calls to find a button.
                                                alertDialog.show();
                                                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                // Errors are ignored; the app simply goes on with its current version and the
                // previous contact values.
                @Override
                public void onError(CommonUtils.ResultStatus resultStatus) {
                }
            });
        } catch (Exception e){
            // A JSONException from put, or any exception thrown while the request is being set up,
            // is only printed here.
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to the notification topic and registers the device with the server
     * when it has not been registered yet.
     */
    public void registerDevice(RequestManager requestManager, final AppPreferences preferences, List<String> userDefaultAirports, String apiTag) {
        try {
            // Registration runs until the server answers once. The flag is set only in onSuccess,
            // so a failed request is retried on a later call.
            if (!preferences.isAppInstalled()) {
                //check for firebase notification topic for debug mode
                if (DebugFlags.DEBUG){
                    // DebugFlags.DEBUG picks between the test and live topic names. The
                    // subscription repeats on each call until the installed flag is set.
                    FirebaseMessaging.getInstance().subscribeToTopic(context.getResources().getString(R.string.notify_topic_test)); // testing
                } else{
                    FirebaseMessaging.getInstance().subscribeToTopic(context.getResources().getString(R.string.notify_topic_live));
                }

                JSONObject childJsonObj = new JSONObject();
                // Every field comes from stored preferences; whatever the store currently returns
                // is sent, even if it has not been filled yet.
                childJsonObj.put("DeviceRegId", preferences.getDeviceToken());
                childJsonObj.put("ImeiNumber", preferences.getDeviceId());
                childJsonObj.put("DeviceType", 1);
                childJsonObj.put("TimeZone", preferences.getUserTimeZone());
                childJsonObj.put("Currency", preferences.getUserCurrency());
                childJsonObj.put("Nationality", preferences.getUserCountry());

                // A non-empty list supplies origin at index 0 and destination at index 1, matching
                // the two-entry list that loadPopularAirports returns. An empty list, such as the
                // one returned when the time zone is unchanged, falls back to a fixed pair of
                // codes.
                if(userDefaultAirports.size()>0) {
                    childJsonObj.put("Origin", userDefaultAirports.get(0));
                    childJsonObj.put("Destination", userDefaultAirports.get(1));
                }else{
                    childJsonObj.put("Origin", "BOM");
                    childJsonObj.put("Destination", "GOI");
                }

                String requestData = childJsonObj.toString();

                new ApiRequest("api/InsertDevice", preferences.getUserAuthToken(), requestData, requestManager, apiTag, ResponseDefault.class, new ApiCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        // The response object is not inspected; any success callback marks the
                        // device as registered.
                        preferences.setAppInstalled(true);
                    }

                    @Override
                    public void onError(CommonUtils.ResultStatus resultStatus) {
                    }
                });
            }
        } catch (Exception e){
            // Exceptions from building the JSON body or starting the request are printed and
            // otherwise swallowed, so the next call tries again.
            e.printStackTrace();
        }
    }
}
