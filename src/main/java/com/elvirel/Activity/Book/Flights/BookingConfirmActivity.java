/*
 * Issues an airline ticket for a booking already set up on earlier screens, then shows the result
 * as a confirmation page. onCreate reads the route, flights, travellers and payment data from the
 * launching Intent, and that step starts issueTicket. issueTicket builds a JSON request on a
 * background thread and posts it to "api/IssueTicket". handleTicketResponse then fills the onward
 * and return itinerary panels, the traveller list and the fare breakdown, and fires two background
 * calls: a booking alert and a profile update. Back presses are ignored until a trip ID has been
 * shown. After that, the first back press returns a SUCCESS result to the caller.
 */
package com.elvirel.Activity.Book.Flights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestEmailAlert;
import com.elvirel.Model.Flights.RequestIssueTicket;
import com.elvirel.Model.Flights.ResponseFlights.DestAirportsObj;
import com.elvirel.Model.Flights.ResponseFlights.FlightsItinearyIntems;
import com.elvirel.Model.Flights.ResponseIssueTicket;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.DeviceInfo;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.CommonUtils.JourneyType;
import com.elvirel.Util.Common.CommonUtils.ResultStatus;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

// Shows booking confirmation, issues the ticket via the API, and reports success/failure
public class BookingConfirmActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Passed as the tag argument to every ApiRequest built here.
     */
    private static final String logTag = "BookingConfirmActivity";

    /**
     * canFinish is set only by finishWithSuccess, and bookingSucceeded only once a trip ID is
     * shown. Together they decide whether onBackPressed leaves, reports success, or does nothing.
     */
    private boolean canFinish = false, bookingSucceeded = false;
    /**
     * Holds only the issue-ticket request, so onDestroy can cancel it and its callbacks can check
     * isCanceled before touching views. The alert request is not stored here.
     */
    private ApiRequest apiTask;
    private LogoLoader logoLoader;
    private FlightTimeFormatter dateTimeUtils;

    /**
     * session supplies the auth token, login flags, user email and currency symbol. appConfig goes
     * to every ApiRequest, and serverConfig is handed only to AuthService.
     */
    private AppPreferences session;
    private DatabaseHelper serverConfig;
    private RequestManager appConfig;

    /**
     * For an international return trip, returnFlights holds the legs of both directions in one
     * list, which showOnwardAndReturnItinerary splits using destAirports.
     */
    private FlightsItinearyIntems onwardFlights = null, returnFlights = null;
    /**
     * Airport codes that count as the trip's destination; a leg landing at one of them ends the
     * onward part of a combined itinerary.
     */
    private DestAirportsObj destAirports = null;
    /**
     * originIata and destinationIata are compared against each ticketed segment's origin to decide
     * whether it is onward or return. flightType picks which itinerary layout is used.
     */
    private String onwardCity = "", destinationCity = "", originIata = "", destinationIata = "", flightType = "";

    private RequestBook requestBook;
    private CardDetails cardDetails;
    /**
     * These values are copied into the ticket request as they are; bankName is only displayed,
     * while bankKey and walletKey are the values sent to the API.
     */
    private String itineraryRef = "", paymentId = "", bankKey = "", walletKey = "", bankName = "";

    /**
     * price is sent to the API as a string and, plus the agent fee, becomes the booking amount on
     * screen.
     */
    private double price, walletAmount;
    /**
     * Read by position: 0 base fare, 1 taxes, 2 convenience fee, 3 service charges and 4 the agent
     * fee. Index 4 is read directly, so the array needs at least five entries.
     */
    private double[] totalFarePrice;

    /**
     * Chooses both which payment fields go into the request and which "Through ..." text is shown.
     */
    private int paymentType;

    private String agentFeeLabel = "";
    private String payUsdCurrency = "";
    private double payUsdTotalPrice;
    private int currencyId;
    /**
     * Sent to the API as a number, unlike price, which is sent as a string.
     */
    private double priceToCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_flight_confirm);

        // Must run before readIntentExtras, because that call starts issueTicket, which needs
        // session and appConfig and shows the loading views.
        initialize();

        readIntentExtras();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the pending issue-ticket request so its callbacks do not update views of a
        // destroyed activity.
        cancelRequest();
    }

    /**
     * While the ticket is being issued, or after an error, neither flag is set and a back press
     * does nothing. After success, the first press goes through finishWithSuccess, which sets
     * canFinish and calls back in here to close with an animation.
     */
    @Override
    public void onBackPressed() {
        if (canFinish) {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            finish();
        } else if (bookingSucceeded) {
            finishWithSuccess();
        }
    }

    /**
     * Only the error screen's retry button is registered, so any click re-sends the whole
     * issue-ticket request with the same data.
     */
    @Override
    public void onClick(View view) {

        issueTicket();

    }

    /**
     * Pulls shared preferences and databases from the application object. Any failure is only
     * logged, which leaves these fields null for later calls.
     */
    private void initialize() {

        try {
            // The cast assumes the app runs with this application class; otherwise a
            // ClassCastException lands in the catch block below.
            ElvirelApplication myApp = (ElvirelApplication) getApplication();
            session = myApp.getPreferences();
            appConfig = myApp.getCacheDatabase();
            serverConfig = myApp.getDatabase();
            logoLoader = new LogoLoader(this);
            dateTimeUtils = new FlightTimeFormatter();

            findViewById(R.id.btn_error_retry).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads all booking extras and then starts ticket issuing. If the Intent is null or has no
     * extras bundle, the parse error screen is shown instead and no request is sent.
     */
    private void readIntentExtras() {

        try {
            Intent intent = getIntent();
            if (intent != null) {
                // getExtras() returns null when no extras were attached, and the resulting
                // exception is handled by the catch block below.
                flightType = intent.getExtras().getString("FlightType");
                onwardCity = intent.getExtras().getString("OnwardCity");
                destinationCity = intent.getExtras().getString("DestinationCity");
                originIata = intent.getExtras().getString("OriginIATA");
                destinationIata = intent.getExtras().getString("DestinationIATA");

                onwardFlights = (FlightsItinearyIntems) intent.getSerializableExtra("OneWayFlightsData");
                returnFlights = (FlightsItinearyIntems) intent.getSerializableExtra("ReturnFlightsData");
                destAirports = (DestAirportsObj) intent.getSerializableExtra("DestAirports");
                requestBook = (RequestBook) intent.getSerializableExtra("RequestBook");

                itineraryRef = intent.getExtras().getString("ItineraryRef");
                cardDetails = (CardDetails) intent.getSerializableExtra("CardDetails");
                paymentId = intent.getExtras().getString("PaymentID");
                bankName = intent.getExtras().getString("BankName");
                bankKey = intent.getExtras().getString("BankKey");
                walletKey = intent.getExtras().getString("WalletKey");
                paymentType = intent.getExtras().getInt("PaymentType");
                price = intent.getExtras().getDouble("Price");
                walletAmount = intent.getExtras().getDouble("elvirelWalletAmount");
                // Expected to hold the five-entry fare breakdown described on the field; a missing
                // key leaves it null.
                totalFarePrice = intent.getExtras().getDoubleArray("TotalFarePrice");
                agentFeeLabel = intent.getExtras().getString("AgentFeeLable");
                payUsdCurrency = intent.getExtras().getString("PayUsdCurrency");
                payUsdTotalPrice = intent.getExtras().getDouble("PayUsdTotalPrice");
                currencyId = intent.getExtras().getInt("CurrencyId");
                priceToCapture = intent.getExtras().getDouble("PriceToCapture");

                // Issuing starts automatically as soon as the data is read; the user never has to
                // confirm it on this screen.
                issueTicket();
            } else {
                hideLoading();
                showError(ResultStatus.INTERNAL_ERROR.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            showError(ResultStatus.INTERNAL_ERROR.toString());
        }

        // Runs after both the success and the error paths, so the route header is filled even when
        // an error is shown.
        showRouteHeader();
    }

    /**
     * Puts the city names in the header and picks a one-way or round-trip arrow. Any other
     * flightType keeps the layout's default arrow.
     */
    private void showRouteHeader() {

        ((TextView) findViewById(R.id.txt_bookingConfirm_departure)).setText(onwardCity);
        ((TextView) findViewById(R.id.txt_bookingConfirm_destination)).setText(destinationCity);

        // flightType must be non-null here, which holds only if the "FlightType" extra was
        // present.
        if (flightType.equals(JourneyType.ONWARD.toString())) {
            ((ImageView) findViewById(R.id.img_bookingConfirm_arrow)).setImageResource(R.drawable.ic_action_arrow_oneway);
        } else if (flightType.equals(JourneyType.RETURN_INTERNATIONAL.toString())
                || flightType.equals(JourneyType.RETURN_DOMESTIC.toString())) {
            ((ImageView) findViewById(R.id.img_bookingConfirm_arrow)).setImageResource(R.drawable.ic_action_arrow_roundtrip);
        }
    }

    /**
     * Builds one row per customer from the booking request and groups the rows under adult, child
     * and infant headers in a single inflated block.
     */
    private void showTravellerDetails() {

        RelativeLayout travellerDetails = (RelativeLayout) findViewById(R.id.rl_bookingConfirm_travellerdetails);
        LinearLayout travellerView = (LinearLayout) View.inflate(this, R.layout.layout_flights_itinerary_traveller, null);

        LinearLayout adultLayout = (LinearLayout) travellerView.findViewById(R.id.li_flightitinerary_travelleradult);
        LinearLayout childLayout = (LinearLayout) travellerView.findViewById(R.id.li_flightitinerary_travellerchild);
        LinearLayout infantLayout = (LinearLayout) travellerView.findViewById(R.id.li_flightitinerary_travellerinfant);

        String passengerType = "";
        // Iterates the customers sent in the original booking request, not any list returned by
        // the ticket response.
        for (int i = 0; i < requestBook.getcustomer().getCustomerDetails().size(); i++) {
            passengerType = requestBook.getcustomer().getCustomerDetails().get(i).getPassengerType();
            String firstName = requestBook.getcustomer().getCustomerDetails().get(i).getFirstName();
            String lastName = requestBook.getcustomer().getCustomerDetails().get(i).getLastName();

            RelativeLayout travellerItem = (RelativeLayout) View.inflate(this,
                    R.layout.list_item_flights_itinerary_traveller, null);
            travellerItem.findViewById(R.id.img_travellerlist_arrowicon).setVisibility(View.GONE);
            travellerItem.findViewById(R.id.li_travellerlist_details).setVisibility(View.GONE);
            ImageView imgIcon = (ImageView) travellerItem.findViewById(R.id.img_travellerlist_adulticon);
            TextView txtName = (TextView) travellerItem.findViewById(R.id.txt_travellerlist_adultname);
            txtName.setText(firstName + " " + lastName);
            txtName.setVisibility(View.VISIBLE);

            // Only the codes "ADT", "CNN" and "INF" are placed; a customer with any other
            // passenger type gets a row that is never added to a group.
            if (passengerType.equals("ADT")) {
                imgIcon.setImageResource(R.drawable.ic_adult_selected);
                adultLayout.addView(travellerItem);
            } else if (passengerType.equals("CNN")) {
                imgIcon.setImageResource(R.drawable.ic_children_selected);
                childLayout.addView(travellerItem);
            } else if (passengerType.equals("INF")) {
                imgIcon.setImageResource(R.drawable.ic_infant_selected);
                infantLayout.addView(travellerItem);
            }

        }

        travellerDetails.addView(travellerView);
        travellerDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one line per non-zero fare part, shows the total paid, and sets the payment-method
     * text.
     */
    private void showFarePrices() {

        double serviceCharge = 0;
        // Guards the loop below for an empty array; the upper bound then stops three entries short
        // of the end.
        if (totalFarePrice.length > 0) {
            // The bound is length minus 3, so a five-entry array only visits indices 0 and 1, base
            // fare and taxes. Indices 2 and 3 appear only with seven or more entries.
            for (int i = 0; i < totalFarePrice.length - 3; i++) {

                // Zero or negative parts get no row.
                if (totalFarePrice[i] > 0) {

                    LinearLayout fareLayout = (LinearLayout) View.inflate(this,
                            R.layout.list_item_flights_fareprice, null);

                    TextView txtTitle = (TextView) fareLayout.findViewById(R.id.txt_fareprice_title);
                    TextView txtPrice = (TextView) fareLayout.findViewById(R.id.txt_fareprice_price);

                    String farePrice = "";
                    if (i == 0) {
                        txtTitle.setText("Base Fare");
                        farePrice = session.getUserCurrencySymbol()
                                + CommonUtils.formatAmount(String.valueOf(totalFarePrice[i]));

                    } else if (i == 1) {
                        txtTitle.setText("Taxes & Surcharges");
                        // The agent fee at index 4 is folded into the taxes row and remembered so
                        // it can be added to the total. Example: taxes 300 and agent fee 50 show
                        // as 350.
                        serviceCharge = totalFarePrice[4];
                        farePrice = session.getUserCurrencySymbol()
                                + CommonUtils.formatAmount(String.valueOf(totalFarePrice[i] + totalFarePrice[4]));

                    } else if (i == 2) {
                        txtTitle.setText("Convenience Fee");
                        farePrice = session.getUserCurrencySymbol()
                                + CommonUtils.formatAmount(String.valueOf(totalFarePrice[i]));
                    } else if (i == 3) {
                        txtTitle.setText("Service Charges");
                        farePrice = session.getUserCurrencySymbol()
                                + CommonUtils.formatAmount(String.valueOf(totalFarePrice[i]));
                    }
                    txtPrice.setText(farePrice);
                    ((LinearLayout) findViewById(R.id.li_bookingConfirm_totalpricelist)).addView(fareLayout);
                }

            }
        }

        // The headline amount is price plus the agent fee, but only when the taxes row was drawn;
        // if taxes are zero, serviceCharge stays 0. Example: price 4500 and fee 50 give 4550 after
        // formatting.
        String formattedPrice = CommonUtils.formatAmount(String.valueOf(price + serviceCharge));
        ((TextView) findViewById(R.id.txt_bookingConfirm_bookingamount)).setText(
                session.getUserCurrencySymbol() + formattedPrice);

        String txtPaymentThrough = "";

        // Payment types are 1 card, 2 bank, 3 wallet, 4 Elvirel wallet and 5 Paytm. Any other value
        // leaves the payment text unchanged.
        if (paymentType == 1) {
            // Only the masked card number is shown; cardDetails must be non-null for card
            // payments, or this throws.
            txtPaymentThrough = "Through Card " + CommonUtils.maskString(cardDetails.getCardnumber());
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(txtPaymentThrough);
        } else if (paymentType == 2) {
            txtPaymentThrough = "Through " + bankName;
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(txtPaymentThrough);
        } else if (paymentType == 3) {

            String wName = "";

            // Maps the wallet key sent to the API to a display name. An unknown key leaves the
            // name empty, so the text reads "Through " with nothing after it.
            if (walletKey.equals("mobikwik")) {
                wName = "MobiKwik";
            } else if (walletKey.equals("payumoney")) {
                wName = "PayUMoney";
            } else if (walletKey.equals("payzapp")) {
                wName = "PayZapp";
            } else if (walletKey.equals("airtelmoney")) {
                wName = "AirtelMoney";
            } else if (walletKey.equals("freecharge")) {
                wName = "Freecharge";
            } else if (walletKey.equals("olamoney")) {
                wName = "OlaMoney";
            }

            txtPaymentThrough = "Through " + wName;
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(txtPaymentThrough);
        } else if (paymentType == 4) {
            txtPaymentThrough = "Through Elvirel Wallet";
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(txtPaymentThrough);
        } else if (paymentType == 5) {
            txtPaymentThrough = "Through Paytm";
            ((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(txtPaymentThrough);
        }
        // The amount block is revealed only after both texts are set.
        findViewById(R.id.li_bookingConfirm_bookingamount).setVisibility(View.VISIBLE);

    }

    /**
     * Bolds everything before the first newline, so the heading line stands out from the message
     * below it.
     */
    private void showBoldMessage(String msg, TextView v) {
        Spannable spanText = new SpannableString(msg);
        // msg must contain a newline. With none, indexOf returns -1 and setSpan rejects an end
        // before the start, which is why every caller here prefixes "Booking Failed\n".
        spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, msg.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(spanText);
    }

    /**
     * Overlays the loading bar with a fixed title; hideLoading is the only thing that removes it.
     */
    private void showLoading() {
        findViewById(R.id.layout_bookingConfirmloadingbar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.loading_bookingloadingbar_title)).setText("Processing Your Booking");
    }

    private void hideLoading() {
        findViewById(R.id.layout_bookingConfirmloadingbar).setVisibility(View.GONE);
    }

    /**
     * Hides both the content and any previous error, so a retry starts from a blank screen under
     * the loading bar.
     */
    private void hideContent() {
        findViewById(R.id.scr_bookingConfirm).setVisibility(View.GONE);
        findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

    /**
     * Maps a ResultStatus name to an icon and message, then shows the error layout inside the
     * scroll view. status must be non-null.
     */
    private void showError(String status) {

        ImageView imgError = (ImageView) findViewById(R.id.img_error_icon);

        String message = "";
        // Statuses are compared by their toString() text, so callers pass
        // ResultStatus.X.toString() rather than the enum itself.
        if (status.equals(ResultStatus.CONNECTION.toString())) {

            imgError.setImageResource(R.drawable.ic_error_internet);
            message = getResources().getString(R.string.error_connection);
        } else if (status.equals(ResultStatus.INTERNAL_ERROR.toString())) {

            imgError.setImageResource(R.drawable.ic_error);
            message = getResources().getString(R.string.error_Parsing);
        } else if (status.equals(ResultStatus.TIME_OUT.toString())) {

            imgError.setImageResource(R.drawable.ic_error);
            message = getResources().getString(R.string.error_timeout);
        } else if (status.equals(ResultStatus.AUTH_ERROR.toString())) {

            imgError.setImageResource(R.drawable.ic_error);
            message = getResources().getString(R.string.error_auth);
        } else {

            // FAILED and any unrecognised status fall through to the generic HTTP status message.
            imgError.setImageResource(R.drawable.ic_error);
            message = getResources().getString(R.string.error_httpStatusError);
        }

        ((TextView) findViewById(R.id.txt_error_message)).setText(message);
        // The error layout sits inside the scroll container, so both must be visible for the
        // message to appear.
        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        findViewById(R.id.scr_bookingConfirm).setVisibility(View.VISIBLE);

    }

    /**
     * Sets the SUCCESS result and then reuses onBackPressed to close the screen.
     */
    private void finishWithSuccess() {

        // canFinish must be true before onBackPressed runs, or that call would route straight back
        // here. Clearing bookingSucceeded makes the flags point to a single branch.
        canFinish = true;
        bookingSucceeded = false;

        Intent intent = new Intent();
        intent.putExtra("ErrorType", ResultStatus.SUCCESS.toString());
        intent.putExtra("Message", "");
        setResult(Activity.RESULT_OK, intent);
        // Re-enters onBackPressed, which now takes the canFinish branch, runs the default back
        // handling and finishes with the custom animation.
        onBackPressed();
    }

    /**
     * Only cancels when a request has been created; before the first onPostExecute, apiTask is
     * still null.
     */
    private void cancelRequest() {
        if (apiTask != null) apiTask.cancel();
    }

    /*

    Start: Issue ticket section

     */

    private void issueTicket() {

        // Clears the content and error views and shows the loading bar before any work starts, so
        // a retry looks the same as the first attempt.
        hideContent();
        showLoading();

        // Captured on the UI thread so the success callback can forward it to the booking alert.
        final String sellRequestId = requestBook.getsellRequestId();

        // doInBackground only builds the JSON; the network request is set up in onPostExecute,
        // which runs on the main thread.
        AsyncTask<String, String, String> postTask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                String json = "";

                // Any exception while building the request is only logged, and the empty string is
                // still posted as the body.
                try {
                    RequestIssueTicket ticketObj = new RequestIssueTicket();

                    ticketObj.setSellRequestId(requestBook.getsellRequestId());
                    ticketObj.setItineraryRef(itineraryRef);
                    ticketObj.setpaymentId(paymentId);
                    ticketObj.setprice(String.valueOf(price));
                    ticketObj.setairhobWalletAmount(String.valueOf(walletAmount));

                    ticketObj.setpaymentType(String.valueOf(paymentType));
                    ticketObj.setCurrencyId(currencyId);
                    ticketObj.setPriceToCapture(priceToCapture);
                    // The customer list from the booking request is sent again with the ticket
                    // request.
                    ticketObj.setcustomer(requestBook.getcustomer());

                    // Payment method details
                    if (paymentType == 1) {

                        if (cardDetails != null) {
                            ticketObj.setcardNumber(cardDetails.getCardnumber());
                            ticketObj.setexpMonth(cardDetails.getExpiryMonth());
                            ticketObj.setexpYear(cardDetails.getExpiryYear());
                            ticketObj.setcardHolderName(cardDetails.getCardHoldername());
                        }
                        ticketObj.setbankName(null);
                    } else if (paymentType == 2) {
                        ticketObj.setbankName(bankKey);
                        ticketObj.setWalletName(null);
                    } else if (paymentType == 3) {
                        ticketObj.setWalletName(walletKey);
                        ticketObj.setbankName(null);
                    }

                    // Demo login takes priority and sends false. A normal login sends true, and
                    // with neither login the flag is left as RequestIssueTicket's default.
                    if (session.isDemoLoggedIn()) {
                        ticketObj.setIsLogin(false);
                    } else if (session.isUserLoggedIn()) {
                        ticketObj.setIsLogin(true);
                    }

                    ticketObj.setLoginUserEmail(session.getUserEmail());

                    String feesToDisplay = "", aFee = "";

                    // Both agent-fee fields default to empty strings. Example: a fee of 150.0
                    // sends "150.0" with agentFeeLabel; a fee of 0 sends "" and "".
                    if (totalFarePrice[4] > 0) {
                        // Agent fee
                        aFee = String.valueOf(totalFarePrice[4]);
                        feesToDisplay = agentFeeLabel;
                    }
                    ticketObj.setAgentFees(aFee);
                    ticketObj.setAgentFeesLabel(feesToDisplay);

                    // serializeNulls keeps fields set to null, such as bankName for card payments,
                    // in the JSON as explicit nulls instead of leaving them out.
                    Gson gson = new GsonBuilder().serializeNulls().create();

                    json = gson.toJson(ticketObj);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return json;
            }

            @Override
            protected void onPostExecute(final String json) {
                super.onPostExecute(json);

                // The request object is stored in apiTask so onDestroy can cancel it; the response
                // is mapped to ResponseIssueTicket before onSuccess is called.
                apiTask = new ApiRequest("api/IssueTicket",
                        session.getUserAuthToken(), json, appConfig, logTag, ResponseIssueTicket.class,
                        new ApiCallback() {

                            @Override
                            public void onSuccess(final Object response) {
                                // After a cancel, the response is dropped so no view of a finished
                                // activity is touched.
                                if (!apiTask.isCanceled()) {
                                    // View changes are posted with runOnUiThread, so they run on
                                    // the main thread whatever thread delivers the callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            handleTicketResponse(response, sellRequestId);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(final ResultStatus status) {

                                if (!apiTask.isCanceled()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            // Only connection, auth and timeout errors keep
                                            // their own message. Every other status becomes
                                            // FAILED, which showError renders with the generic
                                            // HTTP status text.
                                            if (status.equals(ResultStatus.CONNECTION))
                                                showError(ResultStatus.CONNECTION.toString());
                                            else if (status.equals(ResultStatus.AUTH_ERROR))
                                                showError(ResultStatus.AUTH_ERROR.toString());
                                            else if (status.equals(ResultStatus.TIME_OUT))
                                                showError(ResultStatus.TIME_OUT.toString());
                                            else
                                                showError(ResultStatus.FAILED.toString());
                                        }
                                    });
                                }
                            }
                        });
            }
        };

        // From API 11, plain execute() runs tasks one after another on a shared serial executor,
        // so the thread pool is used to avoid waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= 11)
            postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            postTask.execute();
    }

    /**
     * Handles a response that carries a trip ID, even one where every segment failed, by showing
     * the confirmation page with per-journey PNRs or failure messages. A missing trip ID or any
     * exception shows the FAILED error instead.
     */
    private void handleTicketResponse(Object json, String sellRequestId) {

        ResponseIssueTicket ticketObj = null;
        try {
            ticketObj = (ResponseIssueTicket) json;


            // The trip ID alone decides between a confirmation page and the error screen; the
            // failure flags are checked after this.
            if (ticketObj.getTripId() != null) {
                String tripId = ticketObj.getTripId(), eMsg = "";

                // eMsg stays "" when the server sent no messages, and the itinerary panels then
                // fall back to a default failure string.
                if (ticketObj.getErrorMessages() != null && !ticketObj.getErrorMessages().isEmpty()) {
                    eMsg = ticketObj.getErrorMessages();
                }
                // The alert is sent for every response with a trip ID, success or failure, and
                // receives the raw messages, which may be null.
                sendBookingAlerts(ticketObj, sellRequestId, ticketObj.getErrorMessages());

                // A total failure or an empty segment list marks every journey as failed through
                // the "OnwardReturn" case.
                if (ticketObj.getIsTotalBookingFailed() || ticketObj.getSegments().size() <= 0) {
                    /*
                     * For Booking Failed
                     */
                    showItinerary(true, true, "OnwardReturn", "", eMsg);
                } else {

                    for (int i = 0; i < ticketObj.getSegments().size(); i++) {

                        // Segments without PNRs are skipped; only the first PNR of each segment is
                        // examined below.
                        if (ticketObj.getSegments().get(i).getSegmentPnrs().size() <= 0) continue;

                        boolean isOnwordFailed, isReturnFailed;
                        String onOrRet, pnrNumber;

                        String origin = ticketObj.getSegments().get(i).getSegmentPnrs().get(0).getOrigin();

                        if (ticketObj.getSegments().get(i).getSegmentPnrs().get(0).getIssueTicketSuccess()) {

                            pnrNumber = ticketObj.getSegments().get(i).getSegmentPnrs().get(0).getAirlinePnr();
                            // Keeps only the text after the first "*". Example: "XY*ABC123"
                            // becomes "ABC123"; a value with no "*" is used unchanged.
                            if (pnrNumber.contains("*")) {
                                pnrNumber = pnrNumber.substring(pnrNumber.indexOf("*") + 1, pnrNumber.length());
                            }
                            isOnwordFailed = false;
                            isReturnFailed = false;
                        } else {
                            // A failed segment marks both flags, and showItinerary passes on only
                            // the one that applies to the layout in use.
                            pnrNumber = "";
                            isOnwordFailed = true;
                            isReturnFailed = true;
                        }

                        // The segment's origin tells whether it belongs to the onward or the return journey
                        if (origin == null || originIata.equals(origin)) {
                            onOrRet = "Onward";
                        } else if (destinationIata.equals(origin)) {
                            onOrRet = "Return";
                        } else {
                            continue;
                        }

                        showItinerary(isOnwordFailed, isReturnFailed, onOrRet, pnrNumber, eMsg);
                    }
                }

                ((TextView) findViewById(R.id.txt_bookingConfirm_tripid)).setText("Trip ID #" + tripId);

                // The traveller list and fares are drawn for any response with a trip ID,
                // including fully failed bookings.
                showTravellerDetails();

                showFarePrices();

                findViewById(R.id.scr_bookingConfirm).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_bookingConfirm_header).setVisibility(View.VISIBLE);
                findViewById(R.id.li_bookingConfirm_ticketdetails).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_error).setVisibility(View.GONE);

                // From here on, a back press closes the screen with a SUCCESS result, whatever the
                // per-journey outcome was.
                bookingSucceeded = true;
            } else {
                showError(ResultStatus.FAILED.toString());
            }
        } catch (Exception e) {
            // Covers a response of another type, missing segments and missing views alike.
            e.printStackTrace();
            showError(ResultStatus.FAILED.toString());
        }

        // The cast can succeed even when showError ran above, so user details from any
        // ResponseIssueTicket are passed on.
        if (ticketObj != null) {
            sendUserDetails(ticketObj.getUserDetails());
        }
    }

    /**
     * Routes one result to the right panels by flightType. An international return always uses the
     * combined itinerary with only the return flag, while a domestic return uses onOrRet to pick
     * the onward panel, the return panel, or both.
     */
    private void showItinerary(boolean isOnFailed, boolean isRetFailed, String onOrRet,
                               String pnrNumber, String eMsg) {
        // A flightType matching none of the three journey types draws nothing.
        if (!flightType.equals(JourneyType.ONWARD.toString())) {
            if (flightType.equals(JourneyType.RETURN_INTERNATIONAL.toString())) {
                showOnwardAndReturnItinerary(isRetFailed, pnrNumber, eMsg);
            } else if (flightType.equals(JourneyType.RETURN_DOMESTIC.toString())) {
                if (onOrRet.equals("Onward")) {
                    showOnwardItinerary(isOnFailed, pnrNumber, eMsg);
                } else if (onOrRet.equals("Return")) {
                    showReturnItinerary(isRetFailed, pnrNumber, eMsg);
                } else if (onOrRet.equals("OnwardReturn")) {
                    showOnwardItinerary(isOnFailed, pnrNumber, eMsg);
                    showReturnItinerary(isRetFailed, pnrNumber, eMsg);
                }
            }
        } else {
            showOnwardItinerary(isOnFailed, pnrNumber, eMsg);
        }

    }

    /**
     * On success, draws one row per onward leg with times, duration and transit gaps, then the PNR
     * in black. On failure, shows a red two-line message instead of the legs.
     */
    private void showOnwardItinerary(boolean isOnFailed, String pnrNumber, String eMsg) {

        TextView txtPnrNo = (TextView) findViewById(R.id.txt_bookingConfirm_onwardpnr);
        ((TextView) findViewById(R.id.txt_headeritinerary_onwardflights)).setText(onwardCity + " - " + destinationCity);

        // The header duration block is hidden, so only per-leg durations are shown.
        findViewById(R.id.li_headeritinerary_onwardduration).setVisibility(View.GONE);

        if (!isOnFailed) {

            // onwardFlights must be non-null here; that holds only when the "OneWayFlightsData"
            // extra was present.
            int numberOfLegs = onwardFlights.getFlightDetails().size();

            for (int index = 0; index < numberOfLegs; index++) {

                LinearLayout flightItinerary = (LinearLayout) View.inflate(this,
                        R.layout.list_item_flights_itinerary_leg, null);
                ImageView imgTerminal = (ImageView) flightItinerary.findViewById(R.id.img_flightitineraryleg_logo);
                TextView txtAirline = (TextView) flightItinerary.findViewById(R.id.txt_flightitineraryleg_airlinecode);
                TextView txtDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_duration);

                TextView txtOrgHour = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderiata1);
                TextView txtOrgDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderdur1);
                TextView txtOrgDate = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminaldate1);

                TextView txtDesHour = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderiata2);
                TextView txtDesDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderdur2);
                TextView txtDesDate = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminaldate2);

                TextView txtLayoverTime = (TextView) flightItinerary.findViewById(R.id.txt_flightitineraryleg_layovertime);
                final RelativeLayout rlLayoverTime = (RelativeLayout) flightItinerary.findViewById(R.id.rl_flightitineraryleg_layovertime);

                flightItinerary.findViewById(R.id.txt_itineraryleg_terminalname1).setVisibility(View.GONE);
                flightItinerary.findViewById(R.id.txt_itineraryleg_terminalname2).setVisibility(View.GONE);
                flightItinerary.findViewById(R.id.li_flightitineraryleg_baggageinfo).setVisibility(View.GONE);

                String carrierCode = onwardFlights.getFlightDetails().get(index).getCarrierCode().trim();
                logoLoader.loadLogo(imgTerminal, carrierCode);

                String operatedBy = "";
                // The "Operated by" note appears only when the marketing carrier code differs from
                // the validating carrier; otherwise trimming the empty note leaves a single
                // trailing space.
                if (!carrierCode.equals(onwardFlights.getFlightDetails().get(index).getValidatingCarrier())) {
                    operatedBy = "(Operated by " + onwardFlights.getFlightDetails().get(index).getValidatingCarrier() + ")";
                }

                txtAirline.setText(onwardFlights.getFlightDetails().get(index).getAirlineName().trim()
                        + "  " + carrierCode
                        + " " + onwardFlights.getFlightDetails().get(index).getFlightNum().trim()
                        + " " + operatedBy.trim());

                String arrivalTime = onwardFlights.getFlightDetails().get(index).getArrivalDateTime();
                String departTime = onwardFlights.getFlightDetails().get(index).getDepartureDateTime();
                // The arrival is passed first, and the same later-then-earlier order is used for
                // transit times below.
                long duration = dateTimeUtils.durationMinutes(arrivalTime, departTime);

                txtDuration.setText(dateTimeUtils.formatDuration(String.valueOf(duration)));

                // The last leg has no following departure, so its transit row is hidden. Every
                // other leg shows the gap from its arrival to the next leg's departure.
                if ((numberOfLegs - 1) == index) {
                    rlLayoverTime.setVisibility(View.GONE);
                } else {
                    arrivalTime = onwardFlights.getFlightDetails().get(index).getArrivalDateTime();
                    departTime = onwardFlights.getFlightDetails().get(index + 1).getDepartureDateTime();
                    long layoverTime = dateTimeUtils.durationMinutes(departTime, arrivalTime);
                    txtLayoverTime.setText("Transit Time: " + dateTimeUtils.formatDuration(String.valueOf(layoverTime)));
                    rlLayoverTime.setVisibility(View.VISIBLE);
                }

                String depTime = onwardFlights.getFlightDetails().get(index).getDepartureDateTime().trim();
                String arrTime = onwardFlights.getFlightDetails().get(index).getArrivalDateTime().trim();

                txtOrgHour.setText(onwardFlights.getFlightDetails().get(index).getOrigin().trim());
                txtDesHour.setText(onwardFlights.getFlightDetails().get(index).getDestination().trim());

                txtOrgDuration.setText(dateTimeUtils.extractTime(depTime));
                txtDesDuration.setText(dateTimeUtils.extractTime(arrTime));

                txtOrgDate.setText(dateTimeUtils.formatDayMonth(depTime));
                txtDesDate.setText(dateTimeUtils.formatDayMonth(arrTime));

                ((LinearLayout) findViewById(R.id.li_bookingConfirm_onwardterminal)).addView(flightItinerary);
            }
            // With no legs, the container stays hidden and only the PNR line is shown.
            if (numberOfLegs > 0)
                findViewById(R.id.li_bookingConfirm_onwardterminal).setVisibility(View.VISIBLE);

            txtPnrNo.setText("PNR: " + pnrNumber);
            txtPnrNo.setTextColor(Color.BLACK);
        } else {

            // The server message wins when it is non-empty; otherwise the default failure string
            // is used.
            String message = (eMsg != null && !eMsg.isEmpty()) ? eMsg :
                    getResources().getString(R.string.activities_book_failed_message);

            txtPnrNo.setTextColor(Color.RED);
            txtPnrNo.setTextSize(13);
            // Produces a bold "Booking Failed" line above the message.
            showBoldMessage("Booking Failed\n" + message, txtPnrNo);
        }

        // The onward panel is shown on both branches.
        findViewById(R.id.li_bookingConfirm_onward).setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors showOnwardItinerary for the return legs, with the header running from destination
     * back to origin and the return PNR and container views.
     */
    private void showReturnItinerary(boolean isRetFailed, String pnrNumber, String eMsg) {

        TextView txtPnrNo = (TextView) findViewById(R.id.txt_bookingConfirm_returnpnr);
        ((TextView) findViewById(R.id.txt_headeritinerary_returnflights)).setText(destinationCity + " - " + onwardCity);

        findViewById(R.id.li_headeritinerary_returnduration).setVisibility(View.GONE);

        if (!isRetFailed) {

            // returnFlights must be non-null; it comes from the "ReturnFlightsData" extra.
            int numberOfLegs = returnFlights.getFlightDetails().size();

            for (int index = 0; index < numberOfLegs; index++) {

                LinearLayout flightItinerary = (LinearLayout) View.inflate(this,
                        R.layout.list_item_flights_itinerary_leg, null);
                ImageView imgTerminal = (ImageView) flightItinerary.findViewById(R.id.img_flightitineraryleg_logo);
                TextView txtAirline = (TextView) flightItinerary.findViewById(R.id.txt_flightitineraryleg_airlinecode);
                TextView txtDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_duration);

                TextView txtOrgHour = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderiata1);
                TextView txtOrgDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderdur1);
                TextView txtOrgDate = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminaldate1);

                TextView txtDesHour = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderiata2);
                TextView txtDesDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderdur2);
                TextView txtDesDate = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminaldate2);

                TextView txtLayoverTime = (TextView) flightItinerary.findViewById(R.id.txt_flightitineraryleg_layovertime);
                final RelativeLayout rlLayoverTime = (RelativeLayout) flightItinerary.findViewById(R.id.rl_flightitineraryleg_layovertime);

                flightItinerary.findViewById(R.id.txt_itineraryleg_terminalname1).setVisibility(View.GONE);
                flightItinerary.findViewById(R.id.txt_itineraryleg_terminalname2).setVisibility(View.GONE);
                flightItinerary.findViewById(R.id.li_flightitineraryleg_baggageinfo).setVisibility(View.GONE);

                String carrierCode = returnFlights.getFlightDetails().get(index).getCarrierCode().trim();
                logoLoader.loadLogo(imgTerminal, carrierCode);

                String operatedBy = "";
                if (!carrierCode.equals(returnFlights.getFlightDetails().get(index).getValidatingCarrier())) {
                    operatedBy = "(Operated by " + returnFlights.getFlightDetails().get(index).getValidatingCarrier() + ")";
                }

                txtAirline.setText(returnFlights.getFlightDetails().get(index).getAirlineName().trim()
                        + "  " + carrierCode
                        + " " + returnFlights.getFlightDetails().get(index).getFlightNum().trim()
                        + " " + operatedBy.trim());

                String arrivalTime = returnFlights.getFlightDetails().get(index).getArrivalDateTime();
                String departTime = returnFlights.getFlightDetails().get(index).getDepartureDateTime();
                long duration = dateTimeUtils.durationMinutes(arrivalTime, departTime);

                txtDuration.setText(dateTimeUtils.formatDuration(String.valueOf(duration)));

                // As for onward legs, the final leg hides its transit row and earlier legs show
                // the wait before the next departure.
                if ((numberOfLegs - 1) == index) {
                    rlLayoverTime.setVisibility(View.GONE);
                } else {
                    arrivalTime = returnFlights.getFlightDetails().get(index).getArrivalDateTime();
                    departTime = returnFlights.getFlightDetails().get(index + 1).getDepartureDateTime();
                    long layoverTime = dateTimeUtils.durationMinutes(departTime, arrivalTime);
                    txtLayoverTime.setText("Transit Time: " + dateTimeUtils.formatDuration(String.valueOf(layoverTime)));
                    rlLayoverTime.setVisibility(View.VISIBLE);
                }

                String depTime = returnFlights.getFlightDetails().get(index).getDepartureDateTime().trim();
                String arrTime = returnFlights.getFlightDetails().get(index).getArrivalDateTime().trim();

                txtOrgHour.setText(returnFlights.getFlightDetails().get(index).getOrigin().trim());
                txtDesHour.setText(returnFlights.getFlightDetails().get(index).getDestination().trim());

                txtOrgDuration.setText(dateTimeUtils.extractTime(depTime));
                txtDesDuration.setText(dateTimeUtils.extractTime(arrTime));

                txtOrgDate.setText(dateTimeUtils.formatDayMonth(depTime));
                txtDesDate.setText(dateTimeUtils.formatDayMonth(arrTime));

                ((LinearLayout) findViewById(R.id.li_bookingConfirm_returnterminal)).addView(flightItinerary);
            }
            if (numberOfLegs > 0)
                findViewById(R.id.li_bookingConfirm_returnterminal).setVisibility(View.VISIBLE);

            txtPnrNo.setText("PNR: " + pnrNumber);
            txtPnrNo.setTextColor(Color.BLACK);
        } else {

            // Same fallback as the onward panel: server text first, then the default failure
            // string.
            String message = (eMsg != null && !eMsg.isEmpty()) ? eMsg :
                    getResources().getString(R.string.activities_book_failed_message);

            txtPnrNo.setTextColor(Color.RED);
            txtPnrNo.setTextSize(13);
            showBoldMessage("Booking Failed\n" + message, txtPnrNo);
        }

        // The return panel is shown whether the booking succeeded or failed.
        findViewById(R.id.li_bookingConfirm_return).setVisibility(View.VISIBLE);
    }

    /**
     * For one itinerary that covers both directions, walks the combined leg list in order and
     * splits it at the first leg landing at a destination airport. Legs up to that one go to the
     * onward container and later legs to the return container, and both panels show the same PNR.
     */
    private void showOnwardAndReturnItinerary(boolean isRetFailed, String pnrNumber, String eMsg) {

        TextView txtOnwardPnrNo = (TextView) findViewById(R.id.txt_bookingConfirm_onwardpnr);
        TextView txtReturnPnrNo = (TextView) findViewById(R.id.txt_bookingConfirm_returnpnr);

        ((TextView) findViewById(R.id.txt_headeritinerary_onwardflights)).setText(onwardCity + " - " + destinationCity);
        ((TextView) findViewById(R.id.txt_headeritinerary_returnflights)).setText(destinationCity + " - " + onwardCity);


        findViewById(R.id.li_headeritinerary_onwardduration).setVisibility(View.GONE);
        findViewById(R.id.li_headeritinerary_returnduration).setVisibility(View.GONE);

        if (!isRetFailed) {

            // destIndex marks the first return leg, count shows whether the leg just checked
            // missed a destination airport, and isConnecting flips once the turnaround leg has
            // been found.
            int destIndex = 0, count = 0, numberOfLegs = returnFlights.getFlightDetails().size();
            boolean isConnecting = false;

            for (int index = 0; index < numberOfLegs; index++) {

                LinearLayout flightItinerary = (LinearLayout) View.inflate(this,
                        R.layout.list_item_flights_itinerary_leg, null);
                ImageView imgTerminal = (ImageView) flightItinerary.findViewById(R.id.img_flightitineraryleg_logo);
                TextView txtAirline = (TextView) flightItinerary.findViewById(R.id.txt_flightitineraryleg_airlinecode);
                TextView txtDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_duration);

                TextView txtOrgHour = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderiata1);
                TextView txtOrgDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderdur1);
                TextView txtOrgDate = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminaldate1);

                TextView txtDesHour = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderiata2);
                TextView txtDesDuration = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminalheaderdur2);
                TextView txtDesDate = (TextView) flightItinerary.findViewById(R.id.txt_itineraryleg_terminaldate2);

                TextView txtLayoverTime = (TextView) flightItinerary.findViewById(R.id.txt_flightitineraryleg_layovertime);
                final RelativeLayout rlLayoverTime = (RelativeLayout) flightItinerary.findViewById(R.id.rl_flightitineraryleg_layovertime);

                flightItinerary.findViewById(R.id.txt_itineraryleg_terminalname1).setVisibility(View.GONE);
                flightItinerary.findViewById(R.id.txt_itineraryleg_terminalname2).setVisibility(View.GONE);
                flightItinerary.findViewById(R.id.li_flightitineraryleg_baggageinfo).setVisibility(View.GONE);

                String carrierCode = returnFlights.getFlightDetails().get(index).getCarrierCode().trim();
                logoLoader.loadLogo(imgTerminal, carrierCode);

                String operatedBy = "";
                if (!carrierCode.equals(returnFlights.getFlightDetails().get(index).getValidatingCarrier())) {
                    operatedBy = "(Operated by " + returnFlights.getFlightDetails().get(index).getValidatingCarrier() + ")";
                }

                txtAirline.setText(returnFlights.getFlightDetails().get(index).getAirlineName().trim()
                        + "  " + carrierCode
                        + " " + returnFlights.getFlightDetails().get(index).getFlightNum().trim()
                        + " " + operatedBy.trim());

                String arrivalTime = returnFlights.getFlightDetails().get(index).getArrivalDateTime();
                String departTime = returnFlights.getFlightDetails().get(index).getDepartureDateTime();
                long duration = dateTimeUtils.durationMinutes(arrivalTime, departTime);

                txtDuration.setText(dateTimeUtils.formatDuration(String.valueOf(duration)));

                String depTime = returnFlights.getFlightDetails().get(index).getDepartureDateTime().trim();
                String arrTime = returnFlights.getFlightDetails().get(index).getArrivalDateTime().trim();

                txtOrgHour.setText(returnFlights.getFlightDetails().get(index).getOrigin().trim());
                txtDesHour.setText(returnFlights.getFlightDetails().get(index).getDestination().trim());

                txtOrgDuration.setText(dateTimeUtils.extractTime(depTime));
                txtDesDuration.setText(dateTimeUtils.extractTime(arrTime));

                txtOrgDate.setText(dateTimeUtils.formatDayMonth(depTime));
                txtDesDate.setText(dateTimeUtils.formatDayMonth(arrTime));

                // Legs up to the one landing at a destination airport belong to the onward journey
                if (!isConnecting) {

                    arrivalTime = "";
                    departTime = "";

                    // Each airport that does not match adds 1 to count. A match sets count back to
                    // 0 and stops the search, so a leg landing at the destination shows no transit
                    // row.
                    for (int i = 0; i < destAirports.getAirports().size(); i++) {
                        if (destAirports.getAirports().get(i).getcode()
                                .equals(returnFlights.getFlightDetails().get(index).getDestination())) {

                            // Setting isConnecting here only affects later legs, because destIndex
                            // is index + 1 and the return branch below skips this same leg.
                            arrivalTime = returnFlights.getFlightDetails().get(index).getArrivalDateTime();
                            departTime = returnFlights.getFlightDetails().get(index + 1).getDepartureDateTime();
                            count = 0;
                            isConnecting = true;
                            destIndex = index + 1;
                            break;
                        } else {
                            count += 1;
                            // Reading index + 1 relies on a later leg existing, which holds as
                            // long as the turnaround leg is still ahead in the list.
                            arrivalTime = returnFlights.getFlightDetails().get(index).getArrivalDateTime();
                            departTime = returnFlights.getFlightDetails().get(index + 1).getDepartureDateTime();
                        }
                    }


                    // Only a leg that missed every destination airport gets a transit gap to the
                    // next leg. The turnaround at the destination is not shown as a transit.
                    if (count > 0) {
                        long layoverTime = dateTimeUtils.durationMinutes(departTime, arrivalTime);
                        txtLayoverTime.setText("Transit Time: " + dateTimeUtils.formatDuration(String.valueOf(layoverTime)));
                        rlLayoverTime.setVisibility(View.VISIBLE);
                    }

                    ((LinearLayout) findViewById(R.id.li_bookingConfirm_onwardterminal)).addView(flightItinerary);
                }

                if (isConnecting) {
                    // Legs from destIndex onward go to the return container; the turnaround leg
                    // itself fails this test in the pass where it was found.
                    if (destIndex <= index) {

                        // Within the return part, every leg but the last shows its wait before the
                        // next departure.
                        if ((numberOfLegs - 1) != index) {
                            arrivalTime = returnFlights.getFlightDetails().get(index).getArrivalDateTime();
                            departTime = returnFlights.getFlightDetails().get(index + 1).getDepartureDateTime();
                            long layoverTime = dateTimeUtils.durationMinutes(departTime, arrivalTime);
                            txtLayoverTime.setText("Transit Time: " + dateTimeUtils.formatDuration(String.valueOf(layoverTime)));
                            rlLayoverTime.setVisibility(View.VISIBLE);
                        }

                        ((LinearLayout) findViewById(R.id.li_bookingConfirm_returnterminal)).addView(flightItinerary);
                    }
                }
            }

            // Both containers are revealed together, even if every leg ended up on one side.
            if (numberOfLegs > 0) {
                findViewById(R.id.li_bookingConfirm_onwardterminal).setVisibility(View.VISIBLE);
                findViewById(R.id.li_bookingConfirm_returnterminal).setVisibility(View.VISIBLE);
            }

            // A combined itinerary has one PNR, so both panels show it.
            txtOnwardPnrNo.setText("PNR: " + pnrNumber);
            txtReturnPnrNo.setText("PNR: " + pnrNumber);

            txtOnwardPnrNo.setTextColor(Color.BLACK);
            txtReturnPnrNo.setTextColor(Color.BLACK);
        } else {

            // Both panels show the same failure text in red when the return flag is set.
            String message = (eMsg != null && !eMsg.isEmpty()) ? eMsg :
                    getResources().getString(R.string.activities_book_failed_message);

            txtOnwardPnrNo.setTextColor(Color.RED);
            txtReturnPnrNo.setTextColor(Color.RED);

            txtOnwardPnrNo.setTextSize(13);
            txtReturnPnrNo.setTextSize(13);

            showBoldMessage("Booking Failed\n" + message, txtOnwardPnrNo);
            showBoldMessage("Booking Failed\n" + message, txtReturnPnrNo);
        }

        findViewById(R.id.li_bookingConfirm_onward).setVisibility(View.VISIBLE);
        findViewById(R.id.li_bookingConfirm_return).setVisibility(View.VISIBLE);
    }

    /**
     * Reports the ticket outcome to "SendBookingAlerts" with the device's public IP, the partial
     * and total failure flags, the sell request ID and the server's error text.
     */
    private void sendBookingAlerts(final ResponseIssueTicket ticketObj,
                                   final String sellRequestId,
                                   final String errorMessage) {

        AsyncTask<String, String, String> postTask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                String json = "";

                try {
                    // The IP lookup runs in doInBackground, off the main thread.
                    DeviceInfo deviceInfo = new DeviceInfo(BookingConfirmActivity.this);
                    String ipAddress = deviceInfo.fetchPublicIp();

                    RequestEmailAlert emailObj = new RequestEmailAlert();
                    emailObj.setIpAddress(ipAddress);
                    emailObj.setIsPartialBookingFailed(ticketObj.getIsPartialBookingFailed());
                    emailObj.setIsTotalBookingFailed(ticketObj.getIsTotalBookingFailed());
                    emailObj.setSellRequestId(sellRequestId);
                    emailObj.setErrMessage(errorMessage);
                    // LocationObj is an inner class, so a new RequestEmailAlert is created only to
                    // own an empty location object.
                    emailObj.setLocation(new RequestEmailAlert().new LocationObj());

                    // Null fields, such as a missing error message, are kept in the JSON as
                    // explicit nulls.
                    Gson gson = new GsonBuilder().serializeNulls().create();

                    json = gson.toJson(emailObj);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return json;
            }

            @Override
            protected void onPostExecute(final String json) {
                super.onPostExecute(json);

                // The alert request is not stored in apiTask, so onDestroy does not cancel it.
                new ApiRequest("SendBookingAlerts",
                        session.getUserAuthToken(), json, appConfig, logTag, ResponseDefault.class,
                        new ApiCallback() {

                            // Both callbacks are empty, so the alert's outcome never changes what
                            // the user sees.
                            @Override
                            public void onSuccess(final Object response) {
                            }

                            @Override
                            public void onError(final ResultStatus status) {

                            }
                        });
            }
        };

        if (Build.VERSION.SDK_INT >= 11)
            postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            postTask.execute();
    }

    /**
     * Passes the user details returned with the ticket to AuthService.handleProfile on a
     * background thread; a null object is ignored.
     */
    private void sendUserDetails(final Object userDetailsObj) {

        if (userDetailsObj == null) return;

        AsyncTask<String, String, String> postTask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                try {
                    // AuthService gets the same preferences and both databases, with null for the
                    // fourth argument.
                    AuthService authService = new AuthService(BookingConfirmActivity.this,
                            session, appConfig, null, serverConfig);

                    // The two calls differ only in the last flag, which follows whether a normal
                    // user is logged in.
                    if (session.isUserLoggedIn()) {
                        authService.handleProfile(userDetailsObj, session.getUserAuthToken(),
                                session.getUserName(), session.getUserPassword(),
                                false, true);
                    } else {
                        authService.handleProfile(userDetailsObj, session.getUserAuthToken(),
                                session.getUserName(), session.getUserPassword(),
                                false, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The task returns nothing and has no onPostExecute, so failures stay in the log.
                return null;
            }
        };

        // Uses the same thread-pool choice as the other tasks in this class, so profile handling
        // runs alongside the alert task instead of waiting behind it.
        if (Build.VERSION.SDK_INT >= 11)
            postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            postTask.execute();
    }

    /*

    End: Issue ticket section

     */
}
