/*
 * Runs the final booking step for an activity purchase and shows its outcome. onCreate reads the
 * booking request and price figures from the launching Intent, then submitBooking strips the
 * payment fields that do not match the chosen payment type and posts the request. The callback
 * hops to the UI thread and either renders the confirmation (status header, itinerary, travellers,
 * price breakdown) or an error panel whose retry button resubmits. Two background tasks follow
 * each parsed result: a booking alert to the server and a profile update with the returned user
 * details. Two flags gate the back button, so the screen only closes once a confirmation has been
 * shown.
 */
package com.elvirel.Activity.Book.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Model.Activities.RequestIssue;
import com.elvirel.Model.Activities.ResponseIssue;
import com.elvirel.Model.Calender.Calender;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.Model.Flights.RequestEmailAlert;
import com.elvirel.R;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.DeviceInfo;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;

public class ActivitiesBookingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String logTag = "ActivitiesBookingActivity";
    // DataManager references
    private DatabaseHelper preferences;
    /**
     * Kept so the response callbacks can check isCanceled and onDestroy can cancel it; each
     * submitBooking replaces it.
     */
    private ApiRequest issueRequest;
    private AppPreferences session;
    private RequestManager appSettings;
    /**
     * Deserialized from the Intent extra "RequestIssue"; submitBooking mutates it in place, and
     * the travellers and price sections read from it afterwards.
     */
    private RequestIssue requestIssue;
      private String activityName;
    private double tax;
    private double baseFare;
    /**
     * Copied into the request by submitBooking; baseFare and tax are only used for display.
     */
    private double priceToCapture;
    private String chargeCurrency = "";
    private String fromDate;
    private  String toDate;
    /**
     * resultReturned lets onBackPressed really finish; confirmationShown lets the first back press
     * deliver RESULT_OK. While both are false, for example during loading or on the error panel,
     * back presses are ignored.
     */
    private boolean resultReturned = false, confirmationShown = false;

    /*
     * shows error message to user
     * @param type - ResultStatus with Error message type
     */
    private void showError(CommonUtils.ResultStatus type) {
        // Both views belong to the shared error layout; every failure path in this class ends
        // here, so the icon and text are swapped on each call.
        TextView message = (TextView) findViewById(R.id.txt_error_message);
        ImageView icon = (ImageView) findViewById(R.id.img_error_icon);

        if (type == CommonUtils.ResultStatus.CONNECTION) {
            icon.setImageResource(R.drawable.ic_error_internet);
            message.setText(getResources().getString(R.string.error_connection));
        } else if (type == CommonUtils.ResultStatus.INTERNAL_ERROR) {
            icon.setImageResource(R.drawable.ic_error);
            message.setText(getResources().getString(R.string.error_Parsing));
        } else if (type == CommonUtils.ResultStatus.TIME_OUT) {
            icon.setImageResource(R.drawable.ic_error);
            message.setText(getResources().getString(R.string.error_timeout));
        } else if (type == CommonUtils.ResultStatus.AUTH_ERROR) {
            icon.setImageResource(R.drawable.ic_error);
            message.setText(getResources().getString(R.string.error_auth));
        } else {
            // FAILED and any status not matched above share the generic HTTP-status message.
            icon.setImageResource(R.drawable.ic_error);
            message.setText(getResources().getString(R.string.error_httpStatusError));
        }

        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        // The scroll container is made visible but the header is hidden, so only the error panel,
        // not an empty confirmation header, appears above the content.
        findViewById(R.id.scr_bookingConfirm).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_bookingConfirm_header).setVisibility(View.GONE);
    }

    /*
     * Shows activity booking result
     * @param result - ResponseIssue object
     */
    private void showBookingResult(Object result) {
        ResponseIssue res = null;
        try {
            // A result of another type throws ClassCastException, which the catch below turns into
            // the FAILED error panel.
            res = (ResponseIssue) result;

            if (res.getBookingID() != null) {
                String message = "";
                String status = res.getStatus();
                boolean isSuccess;

                if (status != null && !status.isEmpty()) {
                    TextView statusText = (TextView) findViewById(R.id.txt_bookingConfirm_onwardpnr);

                    // Only the exact string "CONFIRMED" counts as success; any other non-empty
                    // status is shown as a failed booking with the localized failure text and a
                    // "Pending" header.
                    if (status.equals("CONFIRMED")) {
                        statusText.setText("Ref ID #" + res.getReference().trim());
                        statusText.setTextColor(Color.BLACK);
                        message = "Your Booking is Confirmed";
                        isSuccess = true;
                    } else {
                        statusText.setTextColor(Color.RED);
                        statusText.setTextSize(13);
                        // The text before the first newline ("Booking Failed") is bolded by
                        // setBoldTitle; the string resource after it stays regular.
                        setBoldTitle("Booking Failed\n" + getResources().getString(R.string.activities_book_failed_message), statusText);
                        message = "Your Booking is Pending";
                        isSuccess = false;
                    }

                    String emailAlertMessage = "";
                    if (isSuccess) {
                        // Success alerts carry an empty error message; failure alerts carry the
                        // text of the first error when the response lists any.
                        sendBookingAlert(res.getBookingID(), emailAlertMessage, true);
                    } else {

                        if (res.getErrors() != null && res.getErrors().size() > 0) {
                            emailAlertMessage = res.getErrors().get(0).getText();
                        }
                        sendBookingAlert(res.getBookingID(), emailAlertMessage, false);
                    }

                    ((TextView) findViewById(R.id.txt_bookingConfirm_tripid)).setText("Booking ID #" + res.getBookingID());

                    showStatusHeader(message);
                    showOnwardItinerary();
                    showTravellers();
                    showPriceBreakdown();

                    findViewById(R.id.scr_bookingConfirm).setVisibility(View.VISIBLE);
                    findViewById(R.id.li_bookingConfirm_ticketdetails).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_error).setVisibility(View.GONE);

                    // Enables the back-button path that returns RESULT_OK via finishWithSuccess.
                    confirmationShown = true;
                } else {
                    // A missing or empty status is treated the same as a missing booking ID.
                    showError(CommonUtils.ResultStatus.FAILED);
                }
            } else {
                showError(CommonUtils.ResultStatus.FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(CommonUtils.ResultStatus.FAILED);
        }

        // Runs after both success and failure; res stays non-null whenever the cast worked, even
        // if a later step threw, so the user details are still sent.
        if (res != null)
            sendItineraryEmail(res.getUserDetails());
    }

    /*
     * Show message in header
     */
    private void showStatusHeader(String message) {
        // Reuses the flight header layout: the departure text carries the status message while the
        // destination text and arrow are hidden.
        findViewById(R.id.rl_bookingConfirm_header).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_bookingConfirm_departure)).setText(message);
        findViewById(R.id.txt_bookingConfirm_destination).setVisibility(View.GONE);
        findViewById(R.id.img_bookingConfirm_arrow).setVisibility(View.GONE);
    }

    /*
     * Sets bold to string upto 'divider' value
     * @param title - entire string
     * @param txt - TextView in which spannable text has to be set
     */
    private void setBoldTitle(String title, TextView txt) {
        Spannable spannable = new SpannableString(title);
        String divider = "\n";
        // The title must contain a newline: the bold span covers index 0 up to, not including, the
        // first one. For "Booking Failed\nX" it covers the 14 characters of "Booking Failed".
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, title.indexOf(divider), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(spannable);
    }

    /*
     * Sends booking alert to server
     *
     * @param bookingId    booking id
     * @param errorMessage error message
     * @param isBookingSuccess status of booking
     */
    private void sendBookingAlert(final String bookingId, final String errorMessage, final boolean isBookingSuccess) {
        // The JSON is built in doInBackground because fetchPublicIp is a network lookup; the post
        // itself is started from onPostExecute on the UI thread.
        AsyncTask<String, String, String> updateData = new AsyncTask<String, String, String>() {

            /**
             * @return Json Request
             */
            protected String buildAlertJson(String... arg) {
                String jsonParams = "";
                try {
                    // Any failure here, including the IP lookup, is swallowed and leaves
                    // jsonParams empty, which is still posted.
                    String ip = new DeviceInfo(ActivitiesBookingActivity.this).fetchPublicIp();
                    RequestEmailAlert mRequestEmailAlert = new RequestEmailAlert();
                    mRequestEmailAlert.setIpAddress(ip);
                    mRequestEmailAlert.setBookingId(bookingId);
                    mRequestEmailAlert.setErrorMessage(errorMessage);
                    mRequestEmailAlert.setIsBookingSuccess(isBookingSuccess);
                    // A fresh LocationObj is attached; serializeNulls keeps its unset fields in
                    // the JSON as explicit nulls.
                    mRequestEmailAlert.setLocation(new RequestEmailAlert().new LocationObj());
                    jsonParams = new GsonBuilder().serializeNulls().create().toJson(mRequestEmailAlert);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonParams;
            }

            /**
             * Posts the alert json to the server
             */
            protected void postBookingAlert(String alert) {
                // Calls the base onPostExecute, which does nothing; the alert's outcome is ignored
                // in both callbacks.
                super.onPostExecute(alert);
                // New API request
                new ApiRequest("ActivityBookingAlerts",
                        session.getUserAuthToken(), alert, appSettings, logTag,
                        ResponseDefault.class, new ApiCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        // no action
                    }

                    @Override
                    public void onError(CommonUtils.ResultStatus type) {
                        // no action
                    }

                });
            }

            @Override
            protected String doInBackground(String... params) {
                return buildAlertJson(params);
            }

            @Override
            protected void onPostExecute(String alert) {
                postBookingAlert(alert);
            }
        };
        // On newer platforms the task runs on the shared thread pool so it does not wait behind
        // other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            updateData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            updateData.execute();
        }
    }

    /*
     * Initializes required DataManager references
     */
    private void initServices() {
        // Must run before readIntent, since submitBooking reads session and appSettings. An
        // exception here is only logged and leaves those fields null.
        try {
            ElvirelApplication mApplication = (ElvirelApplication) getApplication();
            session = mApplication.getPreferences();
            appSettings = mApplication.getCacheDatabase();
            preferences = mApplication.getDatabase();

            // The retry button is the only view given this listener, so onClick always means
            // retry.
            findViewById(R.id.btn_error_retry).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

      /**
       * Hands the user details from the booking response to AuthService.handleProfile on a
       * background task; nothing is done when the response had no user details.
       */
      private void sendItineraryEmail(final Object userDetails) {
        if (userDetails != null) {
            AsyncTask<String, String, String> updateData = new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        AuthService mAuthService = new AuthService(ActivitiesBookingActivity.this, session,
                                appSettings, null, preferences);
                        // The two calls differ only in the last argument, which is the current
                        // logged-in state.
                        if (session.isUserLoggedIn()) {
                            mAuthService.handleProfile(userDetails, session.getUserAuthToken(),
                                    session.getUserName(), session.getUserPassword(),
                                    false, true);
                        } else {
                            mAuthService.handleProfile(userDetails, session.getUserAuthToken(),
                                    session.getUserName(), session.getUserPassword(),
                                    false, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The task result is unused; failures are only logged.
                    return null;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                updateData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                updateData.execute();
        }
    }

    /*
   * Read intent information passed by the calling activity
   */
    private void readIntent() {
        try {
            Intent mIntent = getIntent();

            // Missing numeric extras come back as 0 from getDouble, which hides the matching price
            // row in showPriceBreakdown.
            if (mIntent != null) {
                requestIssue = (RequestIssue) mIntent.getSerializableExtra("RequestIssue");
                activityName = mIntent.getExtras().getString("ActivityName");
                tax = mIntent.getExtras().getDouble("Tax");
                baseFare = mIntent.getExtras().getDouble("BaseFare");
                priceToCapture = mIntent.getExtras().getDouble("PriceToCapture");
                chargeCurrency = mIntent.getExtras().getString("ChargeCurrency");
                fromDate = mIntent.getExtras().getString("fromDate");
                toDate = mIntent.getExtras().getString("toDate");

                // The booking is submitted immediately on creation; there is no separate confirm
                // step on this screen.
                submitBooking();
            } else {
                hideLoading();
                showError(CommonUtils.ResultStatus.INTERNAL_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            showError(CommonUtils.ResultStatus.INTERNAL_ERROR);
        }
    }

    /*
     * Shows loading indicator
     */
    private void showLoading() {
        // Loading and content are mutually exclusive: submitBooking calls hideContent before this,
        // and each callback calls hideLoading before showing anything.
        findViewById(R.id.layout_bookingConfirmloadingbar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.loading_bookingloadingbar_title)).setText("Processing Your Booking");
    }

    private void hideLoading() {
        findViewById(R.id.layout_bookingConfirmloadingbar).setVisibility(View.GONE);
    }

    private void hideContent() {
        findViewById(R.id.layout_error).setVisibility(View.GONE);
        findViewById(R.id.scr_bookingConfirm).setVisibility(View.GONE);
    }

    /*
 * sends Book request to server
 */
    private void submitBooking() {
        // Also used by retry, so the error panel is hidden before the loader appears again.
        hideContent();
        showLoading();

        String inputJson = "";
        try {
            // Payment type 1 keeps card fields, 2 keeps bank fields, and any other value keeps the
            // wallet name; the fields of the other methods are nulled in the shared request object
            // before serializing.
            if (requestIssue.getpaymentType() == 1) {
                requestIssue.setbankFullName(null);
                requestIssue.setbankName(null);
                requestIssue.setWalletName(null);
            } else if (requestIssue.getpaymentType() == 2) {
                requestIssue.setcvc(null);
                requestIssue.setexpYear(null);
                requestIssue.setexpMonth(null);
                requestIssue.setcardNumber(null);
                requestIssue.setcardHolderName(null);
                requestIssue.setWalletName(null);
            } else {
                requestIssue.setcvc(null);
                requestIssue.setexpYear(null);
                requestIssue.setexpMonth(null);
                requestIssue.setcardNumber(null);
                requestIssue.setcardHolderName(null);
                requestIssue.setbankFullName(null);
                requestIssue.setbankName(null);
            }
            // Logged-in email, capture amount and currency are written last so they overwrite
            // whatever the launching screen put there.
            requestIssue.setLoginUserEmail(session.getUserEmail());
            requestIssue.setPriceToCapture(priceToCapture);
            requestIssue.setChargedCurrency(chargeCurrency);

            // serializeNulls makes the cleared payment fields appear as explicit JSON nulls rather
            // than being omitted.
            inputJson = new GsonBuilder().serializeNulls().create().toJson(requestIssue);

        } catch (Exception ex) {
            // On failure inputJson stays empty and the request is still posted, so the server's
            // error reply drives the error panel.
            ex.printStackTrace();
        }
        issueRequest = new ApiRequest("api/activity/issue",
                session.getUserAuthToken(), inputJson, appSettings, logTag,
                ResponseIssue.class, new ApiCallback() {

            @Override
            public void onSuccess(final Object result) {
                // Both callbacks check for cancellation so a response arriving after onDestroy
                // does not touch views of a destroyed activity.
                if (!issueRequest.isCanceled()) {
                    // View updates are posted to the UI thread before any view is touched.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                            showBookingResult(result);
                        }

                    });
                }
            }

            @Override
            public void onError(final CommonUtils.ResultStatus type) {
                if (!issueRequest.isCanceled()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();

                            // Only CONNECTION, AUTH_ERROR and TIME_OUT keep their own message.
                            // Every other error is shown as FAILED.
                            if (type.equals(CommonUtils.ResultStatus.CONNECTION)) {
                                showError(CommonUtils.ResultStatus.CONNECTION);
                            } else if (type.equals(CommonUtils.ResultStatus.AUTH_ERROR)) {
                                showError(CommonUtils.ResultStatus.AUTH_ERROR);
                            } else if (type.equals(CommonUtils.ResultStatus.TIME_OUT)) {
                                showError(CommonUtils.ResultStatus.TIME_OUT);
                            } else {
                                showError(CommonUtils.ResultStatus.FAILED);
                            }
                        }

                    });
                }
            }

        });
    }

    /**
     * Reuses the flight itinerary header for the activity: the icon is swapped, the duration row
     * hidden, and the title holds the activity name over its date range.
     */
    private void showOnwardItinerary() {
        findViewById(R.id.li_bookingConfirm_onward).setVisibility(View.VISIBLE);
        TextView flightName = (TextView) findViewById(R.id.txt_headeritinerary_onwardflights);
        String src = "";
        String formattedDate = "";
        String toformattedDate = "";

        ImageView imgOnward = (ImageView) findViewById(R.id.img_headeritinerary_onward_icon);

        imgOnward.setImageResource(R.drawable.ic_tab_activities);
        findViewById(R.id.li_headeritinerary_onwardduration).setVisibility(View.GONE);

        try {
            // fromDate and toDate must be in yyyy-MM-dd form; a parse failure leaves src empty, so
            // the title is blank and no span is set.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calender depCal = CommonUtils.toCalendar(sdf.parse(fromDate));
            Calender toDepCal = CommonUtils.toCalendar(sdf.parse(toDate));

            formattedDate = depCal.getMonthDate() + " " + depCal.getYear();
            toformattedDate = toDepCal.getMonthDate() + " " + toDepCal.getYear();

            // Built as "<name>\n<month-date year> - <month-date year>", the line the span below
            // shrinks.
            src = activityName + "\n" +formattedDate+" - "+toformattedDate;

        } catch (Exception e) {
            e.printStackTrace();
        }

        Spannable spannable = new SpannableString(src);
        // The 0.9 relative size covers the newline and the date line after it, so only the
        // activity name keeps full size.
        int dividerIndex = src.indexOf("\n");
        if (dividerIndex >= 0)
            spannable.setSpan(new RelativeSizeSpan(0.9f), dividerIndex, src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        flightName.setGravity(Gravity.NO_GRAVITY);
        flightName.setSingleLine(false);
        flightName.setText(spannable);
    }

    /*
     * Shows traveller list on itinerary
     */
    private void showTravellers() {

        RelativeLayout layoutAdult = (RelativeLayout) findViewById(R.id.rl_bookingConfirm_travellerdetails);
        LinearLayout rootView = (LinearLayout) View.inflate(this, R.layout.layout_flights_itinerary_traveller, null);

        LinearLayout layoutList_Adult = (LinearLayout) rootView.findViewById(R.id.li_flightitinerary_travelleradult);
        LinearLayout layoutList_Children = (LinearLayout) rootView.findViewById(R.id.li_flightitinerary_travellerchild);

        // Only the first activity in the booking details is read; its paxes are sorted into the
        // adult or child list by their type string.
        for (int i = 0; i < requestIssue.getBookingDetails().getActivities().get(0).getPaxes().size(); i++) {
            String type = requestIssue.getBookingDetails().getActivities().get(0).getPaxes().get(i).gettype();
            String name = requestIssue.getBookingDetails().getActivities().get(0).getPaxes().get(i).getName();
            String surName = requestIssue.getBookingDetails().getActivities().get(0).getPaxes().get(i).getsurName();
            RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_itinerary_traveller, null);
            layout.findViewById(R.id.img_travellerlist_arrowicon).setVisibility(View.GONE);
            layout.findViewById(R.id.li_travellerlist_details).setVisibility(View.GONE);

            ImageView img = (ImageView) layout.findViewById(R.id.img_travellerlist_adulticon);
            TextView txt = (TextView) layout.findViewById(R.id.txt_travellerlist_adultname);
            txt.setText(name + " " + surName);
            txt.setVisibility(View.VISIBLE);

            // Type matching is exact and case-sensitive; a pax of any other type gets a row
            // inflated but never added, so it does not appear.
            if (type.equals("ADULT")) {
                img.setImageResource(R.drawable.ic_adult_selected);
                layoutList_Adult.addView(layout);
            } else if (type.equals("CHILD")) {
                img.setImageResource(R.drawable.ic_children_selected);
                layoutList_Children.addView(layout);
            }
        }
        // The whole traveller block is added once per call, under the existing traveller-details
        // container.
        layoutAdult.addView(rootView);
        layoutAdult.setVisibility(View.VISIBLE);
    }

    /*
     * Shows price breakdown along with card details
     */
    private void showPriceBreakdown() {

        // The base fare row is only added when the Intent supplied a positive base fare.
        if (baseFare > 0) {
            LinearLayout rootView = (LinearLayout) View.inflate(this, R.layout.list_item_flights_fareprice, null);
            TextView title = (TextView) rootView.findViewById(R.id.txt_fareprice_title);
            TextView price = (TextView) rootView.findViewById(R.id.txt_fareprice_price);

            title.setText("Base Fare");
            price.setText(session.getUserCurrencySymbol() +
                    CommonUtils.formatAmount(String.valueOf(baseFare)));

            ((LinearLayout) findViewById(R.id.li_bookingConfirm_totalpricelist)).addView(rootView);
        }

        // An empty agent-fee string counts as 0; a non-empty one must parse as a double.
        double mAgentFees = 0;
        if (!requestIssue.getAgentFees().isEmpty()) {
            mAgentFees = Double.parseDouble(requestIssue.getAgentFees());
        }

        // Tax & Surcharges
        double totTax = tax + mAgentFees;

        // The row depends on tax alone but shows tax plus agent fees. Example: tax 180 and agent
        // fees "20" show 200, while tax 0 hides the row even with fees.
        if (tax > 0) {
            LinearLayout rootView = (LinearLayout) View.inflate(this, R.layout.list_item_flights_fareprice, null);
            TextView title = (TextView) rootView.findViewById(R.id.txt_fareprice_title);
            TextView price = (TextView) rootView.findViewById(R.id.txt_fareprice_price);

            title.setText("Taxes & Surcharges");
            price.setText(session.getUserCurrencySymbol() +
                    CommonUtils.formatAmount(String.valueOf(totTax)));

            ((LinearLayout) findViewById(R.id.li_bookingConfirm_totalpricelist)).addView(rootView);
        }

        // The total is the request price plus agent fees, not baseFare plus the shown taxes.
        // Example: price "1200" and fees "20" format 1220.0.
        String getTotalPrice = CommonUtils.formatAmount(String.valueOf(Double.parseDouble(requestIssue.getPrice()) + mAgentFees));

        ((TextView) findViewById(R.id.txt_bookingConfirm_bookingamount)).setText(session.getUserCurrencySymbol() +
                getTotalPrice);

        // The same payment-type codes as submitBooking pick the "Through ..." label: card shows
        // the masked card number, bank its full name, 3 a wallet, 4 the app's own wallet; other
        // codes leave the label unchanged.
        if (requestIssue.getpaymentType() == 1) {
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText("Through Card " +
                    CommonUtils.maskString(requestIssue.getcardNumber()));
        } else if (requestIssue.getpaymentType() == 2) {
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText("Through " +
                    requestIssue.getbankfullName());
        } else if (requestIssue.getpaymentType() == 3) {
            // Lowercase wallet keys map to display names; an unrecognized key leaves this empty,
            // so the label reads just "Through ".
            String wallet = "";
            if (requestIssue.getWalletName().equals("mobikwik")) {
                wallet = "MobiKwik";
            } else if (requestIssue.getWalletName().equals("payumoney")) {
                wallet = "PayUMoney";
            } else if (requestIssue.getWalletName().equals("payzapp")) {
                wallet = "PayZapp";
            } else if (requestIssue.getWalletName().equals("airtelmoney")) {
                wallet = "AirtelMoney";
            } else if (requestIssue.getWalletName().equals("freecharge")) {
                wallet = "Freecharge";
            } else if (requestIssue.getWalletName().equals("olamoney")) {
                wallet = "OlaMoney";
            }

            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText("Through " +
                    wallet);
        } else if (requestIssue.getpaymentType() == 4) {
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText("Through Elvirel Wallet");
        } else if (requestIssue.getpaymentType() == 5) {
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText("Through Paytm");
        }

        findViewById(R.id.li_bookingConfirm_bookingamount).setVisibility(View.VISIBLE);
    }

    /*
     * calls to finish the activity and return result to previous activity
     */
    private void finishWithSuccess() {
        // Setting resultReturned before the call below makes that onBackPressed take the finishing
        // branch instead of coming back here.
        resultReturned = true;
        confirmationShown = false;

        Intent mData = new Intent();
        // The caller gets a SUCCESS status and an empty message even when the confirmation showed
        // a failed or pending booking.
        mData.putExtra("ErrorType", CommonUtils.ResultStatus.SUCCESS.toString());
        mData.putExtra("Message", "");

        setResult(RESULT_OK, mData);
        onBackPressed();
    }

    /**
     * Cancels the pending issue request
     */
    private void cancelRequest() {
        // Null before the first submitBooking; cancel marks the request so its callbacks skip the
        // UI work.
        if (issueRequest != null)
            issueRequest.cancel();
    }

    @Override
    public void onBackPressed() {
        // After a result was set, the normal back behaviour runs with the custom transition; the
        // later finish() call covers the case where the base handler did not already close the
        // screen.
        if (resultReturned)
        {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_open_scale,
                    R.anim.activity_close_translate);
            finish();
        }
        else if (confirmationShown)
            finishWithSuccess();
    }

    @Override
    public void onClick(View v) {
        // Only the error panel's retry button is registered, so every click resubmits the same
        // request object.
        submitBooking();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flight confirmation layout is reused; the itinerary and price sections fill its
        // flight views with activity data.
        setContentView(R.layout.activity_book_flight_confirm);

        initServices();
        readIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling after super.onDestroy only flags the request; its callbacks check the flag
        // before updating views.
        cancelRequest();
    }
}
