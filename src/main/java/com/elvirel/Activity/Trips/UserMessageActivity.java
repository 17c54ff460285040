/*
 * Shows a message screen for one other traveller, in one of two modes chosen by the intent's
 * "isSender" flag. In send mode, sendMessage posts the typed text as JSON to
 * api/SendTripNotification behind a non-cancelable loading dialog. A status of 1 finishes with
 * RESULT_OK, and anything else shows an alert. In receive mode the incoming message is shown
 * read-only, and the button opens the sender's profile. The button label set in loadIntentData is
 * what onClick compares to choose between these actions.
 */
package com.elvirel.Activity.Trips;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Auth.UserProfileActivity;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;

import org.json.JSONObject;

public class UserMessageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserMessageActivity";

    /**
     * Kept so the callbacks can check isCanceled and cancelRequest can cancel it. It is null until
     * the first send.
     */
    private ApiRequest request;
    private LoadingDialog loadingDialog;
    private AppPreferences session;
    private RequestManager settings;

    /**
     * These traveller details come from the intent. Send mode reuses them in the request body, and
     * view mode reuses them as profile extras. They become null when the matching extras are
     * absent.
     */
    private String userId = "";
    private String firstName = "";
    private String lastName = "";
    private String flightNumber = "";
    private String seatNumber = "";

    private void initViews() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Message");
            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getPreferences();
            settings = application.getCacheDatabase();
            // Made non-cancelable so it stays up during a send. It is closed in the callbacks or
            // in cancelRequest.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);

            findViewById(R.id.btn_trips_messages_send).setOnClickListener(this);
            loadIntentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Send mode is the default when the extra is missing.
            boolean isSender = intent.getBooleanExtra("isSender", true);

            userId = intent.getStringExtra("Userid");
            String title = intent.getStringExtra("Title");
            firstName = intent.getStringExtra("Firstname");
            lastName = intent.getStringExtra("Lastname");
            flightNumber = intent.getStringExtra("Flightno");
            seatNumber = intent.getStringExtra("Seatno");
            String message = intent.getStringExtra("Message");

            String name = "";
            // The title is prefixed only when present. Title "Mr" gives "Mr " + first + " " +
            // last, while a null or empty title gives just first and last separated by one space.
            if (title != null && !title.isEmpty()) {
                name = title + " " + firstName + " " + lastName;
            } else {
                name = firstName + " " + lastName;
            }

            // The button text set here also acts as the mode switch that onClick reads.
            if (isSender) {
                ((TextView) findViewById(R.id.txt_trips_messages_header)).setText("Message\nTo\n" + name);
                ((Button) findViewById(R.id.btn_trips_messages_send)).setText(getResources().getString(R.string.trips_traveller_message_btn_send));
            } else {
                ((TextView) findViewById(R.id.txt_trips_messages_header)).setText("Message\nFrom\n" + name);

                TextView RxMsg = findViewById(R.id.txt_trips_messages);
                // In receive mode the "Message" extra must be present, since it is trimmed
                // directly.
                RxMsg.setText(message.trim());
                RxMsg.setVisibility(View.VISIBLE);

                // The input field is hidden, leaving only the received text and the view-profile
                // button.
                findViewById(R.id.edt_traveller_send).setVisibility(View.GONE);

                ((Button) findViewById(R.id.btn_trips_messages_send)).setText(getResources().getString(R.string.trips_traveller_message_btn_view));
            }
        }
    }

    private void sendMessage() {
        hideKeyboard();
        String msg = ((EditText) findViewById(R.id.edt_traveller_send)).getText().toString().trim();
        // A message that is empty after trimming sends nothing and gives no feedback.
        if(!msg.isEmpty()){
            loadingDialog.show();
            String requestInput = "";
            try {
                JSONObject jsonObject = new JSONObject();
                // The sender's name comes from the stored session. The recipient is identified by
                // userId, and the message carries the flight and seat taken from the intent.
                jsonObject.put("FromFirstName", session.getUserFirstName());
                jsonObject.put("FromLastName", session.getUserLastName());
                jsonObject.put("ToUserId", userId);
                jsonObject.put("Message", msg);
                jsonObject.put("FlightNumber", flightNumber);
                jsonObject.put("SeatNumber", seatNumber);
                requestInput = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The session token authorises the call, and the response is parsed as
            // ResponseDefault.
            request = new ApiRequest("api/SendTripNotification", session.getUserAuthToken(), requestInput, settings, TAG, ResponseDefault.class, new ApiCallback() {
                @Override
                public void onSuccess(final Object response) {
                    // Results that arrive after cancelRequest are dropped, and all UI work is
                    // posted with runOnUiThread.
                    if (!request.isCanceled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ResponseDefault profileResponse = (ResponseDefault) response;
                                // Status 1 counts as sent: the launching intent is returned with
                                // RESULT_OK and the screen closes through onBackPressed. Any other
                                // status shows the server's message instead.
                                if (profileResponse.getStatus() == 1) {
                                    loadingDialog.cancel();
                                    Intent intent = getIntent();
                                    setResult(RESULT_OK,intent);
                                    onBackPressed();
                                } else {
                                    loadingDialog.cancel();
                                    CommonUtils.showAlertDialog(UserMessageActivity.this, profileResponse.getMessage().trim(), true);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final CommonUtils.ResultStatus status) {
                    if (!request.isCanceled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.cancel();
                                String err;
                                // Connection and auth failures map to string resources, and every
                                // other status shows a fixed text.
                                if (status == CommonUtils.ResultStatus.CONNECTION) {
                                    err = getResources().getString(R.string.error_connection);
                                } else if (status == CommonUtils.ResultStatus.AUTH_ERROR) {
                                    err = getResources().getString(R.string.error_auth);
                                } else {
                                    err = "Message Not Send";
                                }
                                CommonUtils.showAlertDialog(UserMessageActivity.this, err, true);
                            }
                        });
                    }
                }
            });
        }
    }

    private void hideKeyboard() {
        try{
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hiding through the root view's window token does not depend on which view holds
            // focus.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Dismisses the dialog and cancels any pending request, so the callbacks, which check
     * isCanceled, stop updating this activity.
     */
    private void cancelRequest() {
        loadingDialog.dismiss();
        if (request != null) {
            request.cancel();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips_user_messages);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here covers leaving in the middle of a send, including by back or the up
        // arrow.
        cancelRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both the success path and the up arrow leave through here with the closing animation.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    // The button either sends a message or, for a received one, opens the sender's profile
    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        // The label is compared against the same string resources that loadIntentData set, so the
        // mode check follows those resources.
        if (button.getText().toString().equals(getResources().getString(R.string.trips_traveller_message_btn_send))) {
            sendMessage();
        } else if (button.getText().toString().equals(getResources().getString(R.string.trips_traveller_message_btn_view))) {
            // The profile screen receives the stored sender details with empty Title and Type.
            // This screen finishes, so back from the profile does not return here.
            Intent intent = new Intent(UserMessageActivity.this, UserProfileActivity.class);
            intent.putExtra("Title", "");
            intent.putExtra("Firstname", firstName);
            intent.putExtra("Lastname", lastName);
            intent.putExtra("Flightno", flightNumber);
            intent.putExtra("Seatno", seatNumber);
            intent.putExtra("Userid", userId);
            intent.putExtra("Type", "");
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
            finish();
        }
    }
}
