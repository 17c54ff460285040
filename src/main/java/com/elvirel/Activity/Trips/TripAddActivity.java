/*
 * Shows a form whose radio group switches between a booking panel and a manual panel, and sends
 * the filled panel to the server. A booking goes to api/BookingPassengers. The passenger list that
 * comes back opens the picker with request code 102, and onActivityResult posts api/AddTrip with
 * the chosen PassengerId. A manual entry posts api/AddTrip directly with one trip-details row.
 * Every post goes through post(), which keeps the latest ApiRequest in the request field so
 * onDestroy can cancel it. The response class passed to each post decides which branch onSuccess
 * takes.
 */
package com.elvirel.Activity.Trips;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.Model.Trips.RequestTripAdd;
import com.elvirel.Model.Trips.ResponseElvirelTravellers;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a trip by booking reference or by hand. For a booking, the server lists the booking's
 * passengers and the user picks their own name in TripAddTravellerActivity; its PassengerId goes
 * with the trip. RESULT_OK goes back once the server has stored the trip.
 */
public class TripAddActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Passed to each ApiRequest as its tag.
     */
    private static final String TAG = "TripAddActivity";

    /**
     * Supplies the auth token sent with each post.
     */
    private AppPreferences session;
    private RequestManager requestManager;
    /**
     * Made non-cancelable, so the user cannot dismiss it while a post is running; each callback
     * cancels it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds only the most recent post, since each call to post() overwrites it. The callbacks read
     * it to check for cancellation.
     */
    private ApiRequest request;

    /**
     * Needs the layout from setContentView in onCreate. Everything runs in one try block, so an
     * early failure leaves the listeners unset.
     */
    private void initViews() {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getPreferences();
            requestManager = application.getCacheDatabase();
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);

            ((RadioGroup) findViewById(R.id.rg_tripadd_mode)).setOnCheckedChangeListener(this);
            findViewById(R.id.btn_tripadd_submit).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the text, so a field holding only spaces counts as empty.
     */
    private String textOf(int fieldId) {
        return ((EditText) findViewById(fieldId)).getText().toString().trim();
    }

    /**
     * Any other checked id, including none, counts as manual mode.
     */
    private boolean isBooking() {
        return ((RadioGroup) findViewById(R.id.rg_tripadd_mode)).getCheckedRadioButtonId() == R.id.rb_tripadd_booking;
    }

    /**
     * The booking reference, ticket and travel type every request of this screen carries.
     */
    private RequestTripAdd newRequest() {
        // Built fresh from the fields at each call, so the booking reference sent after the picker
        // returns is whatever the fields hold at that moment. In manual mode the booking id and
        // ticket stay unset.
        RequestTripAdd tripAdd = new RequestTripAdd();
        tripAdd.setTravelType("Flight");
        if (isBooking()) {
            tripAdd.setBookingId(textOf(R.id.edt_tripadd_bookingid));
            tripAdd.setTicket(textOf(R.id.edt_tripadd_ticket));
        }
        return tripAdd;
    }

    private void submit() {
        if (isBooking()) {
            // Only the booking reference is required here; an empty ticket is sent as "".
            if (textOf(R.id.edt_tripadd_bookingid).isEmpty()) {
                CommonUtils.showAlertDialog(this, getString(R.string.mt_tripadd_error_booking), true);
            } else {
                post("api/BookingPassengers", newRequest(), ResponseElvirelTravellers.class);
            }
            return;
        }

        // These five fields are required. Class and seat are optional and go out as empty strings
        // when blank.
        if (textOf(R.id.edt_tripadd_airline).isEmpty() || textOf(R.id.edt_tripadd_flightno).isEmpty()
                || textOf(R.id.edt_tripadd_origin).isEmpty() || textOf(R.id.edt_tripadd_destination).isEmpty()
                || textOf(R.id.edt_tripadd_date).isEmpty()) {
            CommonUtils.showAlertDialog(this, getString(R.string.mt_tripadd_error_manual), true);
            return;
        }
        RequestTripAdd tripAdd = newRequest();
        // AddTripDetails is an inner class, so it has to be created through a RequestTripAdd
        // instance.
        RequestTripAdd.AddTripDetails details = tripAdd.new AddTripDetails();
        details.setAirlineName(textOf(R.id.edt_tripadd_airline));
        details.setFlightNumber(textOf(R.id.edt_tripadd_flightno));
        details.setOrigin(textOf(R.id.edt_tripadd_origin));
        details.setDestination(textOf(R.id.edt_tripadd_destination));
        details.setTravelDate(textOf(R.id.edt_tripadd_date));
        details.setClassType(textOf(R.id.edt_tripadd_class));
        details.setSeatNumber(textOf(R.id.edt_tripadd_seat));
        List<RequestTripAdd.AddTripDetails> tripDetails = new ArrayList<>();
        tripDetails.add(details);
        tripAdd.setTripDetails(tripDetails);
        post("api/AddTrip", tripAdd, ResponseDefault.class);
    }

    /**
     * Posts the request; a passenger list opens the name picker, a ResponseDefault ends the add.
     */
    private void post(String path, RequestTripAdd tripAdd, Class<?> responseType) {
        // Shown before the request starts; both callbacks cancel it on the UI thread.
        loadingDialog.show();
        // responseType tells ApiRequest which class to read the reply into. The callbacks rely on
        // it, so this post's class decides whether the reply opens the picker or ends the add.
        request = new ApiRequest(path, session.getUserAuthToken(), new Gson().toJson(tripAdd), requestManager, TAG, responseType, new ApiCallback() {
            @Override
            public void onSuccess(final Object response) {
                // After onDestroy has cancelled the request, a late reply is dropped without
                // touching the views.
                if (!request.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            // A ResponseElvirelTravellers only comes from the booking post; every
                            // other reply is cast to ResponseDefault.
                            if (response instanceof ResponseElvirelTravellers) {
                                pickTraveller((ResponseElvirelTravellers) response);
                            } else {
                                finishAdd((ResponseDefault) response);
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
                            // Connection and auth failures get their own messages; any other
                            // status shows the generic failure text.
                            if (status == CommonUtils.ResultStatus.CONNECTION) {
                                err = getString(R.string.error_connection);
                            } else if (status == CommonUtils.ResultStatus.AUTH_ERROR) {
                                err = getString(R.string.error_auth);
                            } else {
                                err = getString(R.string.mt_tripadd_error_failed);
                            }
                            CommonUtils.showAlertDialog(TripAddActivity.this, err, true);
                        }
                    });
                }
            }
        });
    }

    private void pickTraveller(ResponseElvirelTravellers response) {
        // The picker opens only for status 1 with at least one passenger. Any other status, a null
        // list or an empty list shows the no-passengers alert.
        if (response.getStatus() == 1 && response.getPassengerDetails() != null && response.getPassengerDetails().size() > 0) {
            Intent intent = new Intent(this, TripAddTravellerActivity.class);
            intent.putExtra("TravellerList", response);
            // Request code 102 is the one onActivityResult checks for.
            startActivityForResult(intent, 102);
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        } else {
            CommonUtils.showAlertDialog(this, getString(R.string.mt_tripadd_error_nopassengers), true);
        }
    }

    private void finishAdd(ResponseDefault response) {
        if (response.getStatus() == 1) {
            // The result is set before onBackPressed finishes the screen, so the caller receives
            // RESULT_OK.
            setResult(RESULT_OK);
            onBackPressed();
        } else {
            String message = response.getMessage();
            // The server message is trimmed; when it is null or blank the generic failure text is
            // shown instead.
            CommonUtils.showAlertDialog(this, message == null || message.trim().isEmpty() ? getString(R.string.mt_tripadd_error_failed) : message.trim(), true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Exactly one panel is visible at a time.
        boolean booking = checkedId == R.id.rb_tripadd_booking;
        findViewById(R.id.li_tripadd_booking).setVisibility(booking ? View.VISIBLE : View.GONE);
        findViewById(R.id.li_tripadd_manual).setVisibility(booking ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so any click means submit.
        submit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The traveller picked from the booking's passengers is the one the trip is added for.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            // The picker must return the passenger under the key "Traveler" as a serialized
            // PassengerDetails.
            ResponseElvirelTravellers.PassengerDetails traveller = (ResponseElvirelTravellers.PassengerDetails) data.getSerializableExtra("Traveler");
            // Re-reads the booking reference and ticket from the fields and adds the picked
            // PassengerId.
            RequestTripAdd tripAdd = newRequest();
            tripAdd.setPassengerId(traveller.getPassengerId());
            post("api/AddTrip", tripAdd, ResponseDefault.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips_add);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the window.
        loadingDialog.dismiss();
        if (request != null) {
            // Cancelling makes any later callback skip its UI work.
            request.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed already finishes the screen; the super call still runs afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the opening transition before finishing.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }
}
