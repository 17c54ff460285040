package com.elvirel.Activity.Book.Flights;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Book.AddGSTDetailsActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Listeners.ApiCallback;
import com.elvirel.Listeners.ResultListener;
import com.elvirel.Model.Auth.ResponseCountryCode;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Flights.ResponseSell;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.NetworkUtil;
import com.elvirel.Services.network.RawResourceReader;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

/**
 * Review and payment screen for a chosen flight itinerary: shows the legs, collects contact and
 * traveller details, splits payment between the wallet and a gateway, and sends the sell request.
 */
public class FlightItineraryActivity extends AppCompatActivity implements DialogInterface.OnKeyListener, View.OnClickListener, View.OnTouchListener, ResultListener {

    private final static String TAG = FlightItineraryActivity.class.getSimpleName();

    private boolean combineFlights = false;

    private LoadingDialog progressDialog;
    private AppPreferences userSession;
    private RequestManager commonHelper;
    private FlightTimeFormatter flightService;
    private DatabaseHelper dialogHelper;
    private LogoLoader airlineLogoLoader;
    /**
     * The combine legs are used only for return-domestic trips with fare type Y.
     */
    private ResponseFlights.FlightsItinearyIntems oneWayFlights = null, returnFlight = null, combineOnwardFlight = null, combineReturnFlight = null;
    private RequestBook bookRequest;
    private ResponseBook bookResponse = null;
    private ApiRequest bookingRequest;
    private RequestGSTDetails gstDetails = null;
    private ResponseFlights.DestAirportsObj destAirports = null;
    private CardDetails cardDetails = null;

    private LinearLayout walletListLayout = null, layoutFare = null;
    private RelativeLayout paymentLayout, couponLayout, contactLayout, customBankLayout;
    private EditText passwordField, emailField, mobileEditText;

    private Date travelDate;
    private double price, walletAmount, elvirelPoints = 0.0, paytmAmount = 0.0, elvirelWalletPoints = 0.0,
            elvirelPointsValue = 0.0, partialRazorpayAmount = 0.0;

    /**
     * paymentMode 1 is cards, 2 net banking and 3 wallets; bookerTravelerType is 1 while the
     * own-travel row is selected.
     */
    private int searchLowPrice = 0, currencyId, paymentMode = 0, bookerTravelerType = 0;

    private String onwardCity = "", destinationCity = "", destinationCountry = "",
            onwardCountry = "", sectorType = "", tripType = "", sellKey = null, originIata = "",
            destinationIata = "", carrierCode = null, carrierCode2 = null,
            countryCode = "91", bankKey = null, bankName = null, selectedWallet = null,
            paymentMethod = "", flightType = "", cvv = "", requestId = "", userType = "";

    /**
     * Reads the search extras, draws the itinerary and then sends the sell request. Missing extras
     * throw inside the try, and the catch shows NO_DATA.
     */
    private void loadItinerary() {
        String messgae = "";
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                if (NetworkUtil.isConnected(this)) {
                    progressDialog.show();
                    progressDialog.setMessage("Hang on\nCreating your itinerary");
                    flightType = intent.getExtras().getString("FlightType");
                    onwardCity = intent.getExtras().getString("OnwardCity");
                    destinationCity = intent.getExtras().getString("DestinationCity");
                    onwardCountry = intent.getExtras().getString("OnwardCountry");
                    destinationCountry = intent.getExtras().getString("DestinationCountry");
                    originIata = intent.getExtras().getString("OriginIATA");
                    destinationIata = intent.getExtras().getString("DestinationIATA");
                    final int adults = intent.getExtras().getInt("adults");
                    final int childs = intent.getExtras().getInt("childs");
                    final int infants = intent.getExtras().getInt("infants");
                    final String trackId = intent.getExtras().getString("TrackID");
                    final String fareType = intent.getExtras().getString("FareType");
                    travelDate = (Date) intent.getExtras().get("travelDate");
                    combineFlights = intent.getExtras().getBoolean("CheckCombineFlights");
                    searchLowPrice = intent.getExtras().getInt("LowestPrice");
                    currencyId = intent.getExtras().getInt("CurrencyId");
                    requestId = intent.getExtras().getString("RequestId");
                    userType = userSession.getUserRole().trim();

                    // Domestic only when both ends are in India
                    if (onwardCountry.equals("India") && destinationCountry.equals("India")) {
                        sectorType = "D";
                    } else sectorType = "I";

                    if (flightType.equals(CommonUtils.JourneyType.ONWARD.toString())) {
                        oneWayFlights = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("OneWayFlightsData");
                        showAmountAndTerms(oneWayFlights);
                        showItineraryLegs(onwardCity + " - " + destinationCity, oneWayFlights);
                    } else if (flightType.equals(CommonUtils.JourneyType.RETURN_INTERNATIONAL.toString())) {
                        returnFlight = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("ReturnFlightsData");
                        destAirports = (ResponseFlights.DestAirportsObj) intent.getSerializableExtra("DestAirports");
                        showAmountAndTerms(returnFlight);
                        showInternationalItineraryLegs(returnFlight, destAirports, onwardCity + " - " + destinationCity, destinationCity + " - " + onwardCity);
                    } else if (flightType.equals(CommonUtils.JourneyType.RETURN_DOMESTIC.toString())) {
                        oneWayFlights = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("OneWayFlightsData");
                        returnFlight = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("ReturnFlightsData");
                        combineOnwardFlight = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("CombineOneWayFlightsData");
                        combineReturnFlight = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("CombineReturnFlightsData");

                        // The return-domestic total comes from the caller rather than from one
                        // itinerary, because two separate flights are priced together.
                        final double totalPrice = intent.getExtras().getDouble("TotalPrice");

                        showBookingAmount(totalPrice);
                        showItineraryLegs(onwardCity + " - " + destinationCity, oneWayFlights);
                        showReturnFlights(destinationCity + " - " + onwardCity, returnFlight);
                    }

                    setupContactDetails();
                    addTravellerViews(adults, childs, infants);
                    addCouponView();
                    addPaymentTabs();

                    //For Sell Request
                    AsyncTask<String, String, String> newTask = new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... options) {
                            String sellRequest = "";
                            if (flightType.equals(CommonUtils.JourneyType.ONWARD.toString())) {
                                // O marks a one-way trip; both return journey types use R.
                                tripType = "O";
                                // carrierCode and carrierCode2 start as null and are read here,
                                // after the display calls above have run.
                                loadAirlinePrograms(carrierCode, 0);
                                sellRequest = buildSellRequestJson(oneWayFlights, tripType, sectorType, trackId, originIata, destinationIata, adults, childs, infants, fareType);
                            } else if (flightType.equals(CommonUtils.JourneyType.RETURN_INTERNATIONAL.toString())) {
                                tripType = "R";
                                loadAirlinePrograms(carrierCode, 0);
                                sellRequest = buildSellRequestJson(returnFlight, tripType, sectorType, trackId, originIata, destinationIata, adults, childs, infants, fareType);
                            } else if (flightType.equals(CommonUtils.JourneyType.RETURN_DOMESTIC.toString())) {
                                tripType = "R";
                                loadAirlinePrograms(carrierCode, 0);
                                loadAirlinePrograms(carrierCode2, 1);
                                // Combined fares are sold only for fare type Y when both combined
                                // legs arrived; otherwise the separately chosen onward and return
                                // flights are sold.
                                if (fareType.equals("Y") && combineOnwardFlight != null && combineReturnFlight != null) {
                                    sellRequest = buildReturnSellRequestJson(combineOnwardFlight, combineReturnFlight, tripType, sectorType, trackId, originIata, destinationIata, adults, childs, infants, fareType);
                                } else {
                                    sellRequest = buildReturnSellRequestJson(oneWayFlights, returnFlight, tripType, sectorType, trackId, originIata, destinationIata, adults, childs, infants, fareType);
                                }
                            }
                            return sellRequest;
                        }

                        @Override
                        protected void onPostExecute(final String sellRequest) {
                            super.onPostExecute(sellRequest);
                            bookingRequest = new ApiRequest("api/sell", userSession.getUserAuthToken(), sellRequest, commonHelper, TAG, ResponseSell.class, new ApiCallback() {
                                @Override
                                public void onFailure(final CommonUtils.ResultStatus status) {
                                    // A cancelled request must not touch the UI, so both callbacks
                                    // check the flag before posting to the main thread.
                                    if (!bookingRequest.isCanceled()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.cancel();
                                                String message = "";
                                                // Statuses other than CONNECTION and AUTH_ERROR show
                                                // an empty message.
                                                if (status.equals(CommonUtils.ResultStatus.CONNECTION)) {
                                                    message = CommonUtils.ResultStatus.CONNECTION.toString();
                                                } else if (status.equals(CommonUtils.ResultStatus.AUTH_ERROR)) {
                                                    message = CommonUtils.ResultStatus.AUTH_ERROR.toString();
                                                }
                                                showError(message);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onSuccess(final Object response) {
                                    if (!bookingRequest.isCanceled()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The response is handled before the loader closes,
                                                // so the screen is filled in while the loader is
                                                // still showing.
                                                handleSellResponse(response);
                                                progressDialog.cancel();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    };
                    // From Honeycomb on, execute() runs tasks one after another; the thread pool
                    // lets the sell task run alongside other AsyncTasks.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        newTask.execute();
                    }
                    // The sell request reports its own result, so the error dialog below is
                    // skipped on this path.
                    return;
                } else messgae = CommonUtils.ResultStatus.CONNECTION.toString();
            } else messgae = CommonUtils.ResultStatus.NO_DATA.toString();
            showError(messgae);
        } catch (Exception exception) {
            exception.printStackTrace();
            progressDialog.cancel();
            showError(CommonUtils.ResultStatus.NO_DATA.toString());
        }
    }

    private void selectPaymentOption(final String paymentType) {
        if (couponLayout != null) {
            final Button bookButton = (Button) findViewById(R.id.btn_flightsreviewitinerary_book);
            final boolean check = couponLayout.isSelected();
            if (paymentType.equals(getResources().getString(R.string.itinerary_payment_razorpay))) {
                // With the wallet applied but short of the fare, only the remainder goes to the
                // gateway; e.g. price 5000 and wallet 1200 put PAY plus the currency symbol and
                // the formatted 3800 on the button.
                if (check && walletAmount < price) {
                    double payAmount = price - walletAmount;
                    paymentMethod = getResources().getString(R.string.itinerary_payment_partial_Razorpay);
                    String totalPrice = CommonUtils.formatAmount(String.valueOf(payAmount));
                    bookButton.setText("PAY " + userSession.getUserCurrencySymbol() + totalPrice);
                    updatePriceBreakdown();
                    // A cashback figure above zero is treated as already fetched and is shown
                    // again; zero triggers a new request for the partial amount.
                    if (partialRazorpayAmount > 0.0)
                        showCashback(partialRazorpayAmount, false);
                    else requestCashback(paymentMethod, payAmount, "");
                } else {
                    if (check) couponLayout.setSelected(false);
                    paymentMethod = getResources().getString(R.string.itinerary_payment_razorpay);
                    bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                    updatePriceBreakdown();
                    showCashback(elvirelPoints, false);
                }
            } else if (paymentType.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                if (!check) {
                    paymentMethod = getResources().getString(R.string.itinerary_paymentwallets_paytm);
                    bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                    updatePriceBreakdown();
                    if (paytmAmount > 0.0) {
                        showCashback(paytmAmount, false);
                    } else {
                        // A full payment passes the method twice; partial requests pass an empty
                        // third argument.
                        requestCashback(paymentMethod, price, paymentMethod);
                    }
                } else {
                    // The wallet covers the fare on its own, so it is deselected and Paytm is
                    // charged the full price instead.
                    if (walletAmount >= price) {
                        couponLayout.setSelected(false);
                        paymentMethod = getResources().getString(R.string.itinerary_paymentwallets_paytm);
                        bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                        updatePriceBreakdown();
                        if (paytmAmount > 0.0) {
                            showCashback(paytmAmount, false);
                        } else {
                            requestCashback(paymentMethod, price, paymentMethod);
                        }
                    } else {
                        double payAmount = price - walletAmount;
                        paymentMethod = getResources().getString(R.string.itinerary_payment_partial_Paytm);
                        String totalPrice = CommonUtils.formatAmount(String.valueOf(payAmount));
                        bookButton.setText("PAY " + userSession.getUserCurrencySymbol() + totalPrice);
                        updatePriceBreakdown();
                        if (elvirelPointsValue > 0.0)
                            showCashback(elvirelPointsValue, false);
                        else requestCashback(paymentMethod, payAmount, "");
                    }
                }
            } else if (paymentType.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
                // Tapping the wallet while it is unselected applies it, either alone or as part of
                // a split payment.
                if (!check) {
                    // Wallet-only payment: any card, bank or other wallet chosen earlier is
                    // cleared so only one method stays selected.
                    if (walletAmount >= price) {
                        paymentMethod = getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key);
                        bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                        updateWalletPriceBreakdown();
                        if (elvirelWalletPoints > 0.0) {
                            showCashback(elvirelWalletPoints, false);
                        } else {
                            requestCashback(paymentMethod, price, paymentMethod);
                        }
                        // paymentMode tells which payment tab holds a selection to clear: 1 is the
                        // card list, 2 net banking, 3 wallets.
                        if (paymentMode == 1) {
                            if (paymentLayout != null) {
                                selectExclusively((LinearLayout) paymentLayout.findViewById(R.id.li_payment_cardlist), couponLayout);
                                cardDetails = null;
                                cvv = "";
                            }
                        }
                        if (paymentMode == 2) {
                            if (layoutFare != null) {
                                couponLayout.setSelected(true);
                                layoutFare.findViewById(R.id.li_paymentnetbank_hdfc).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_idbi).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_sbi).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_axis).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_kotak).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_icici).setSelected(false);
                                layoutFare.findViewById(R.id.rl_paymentnetbank_custombank).setSelected(false);
                                bankKey = null;
                                bankName = null;
                            }
                        }
                        if (paymentMode == 3) {
                            if (walletListLayout != null) {
                                selectExclusively(walletListLayout, couponLayout);
                                selectedWallet = null;
                            }
                        }
                    } else {
                        couponLayout.setSelected(true);
                        paymentMethod = getResources().getString(R.string.itinerary_payment_partial_Razorpay);
                        if (paymentMode == 3) {
                            if (selectedWallet != null) {
                                if (selectedWallet.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                                    paymentMethod = getResources().getString(R.string.itinerary_payment_partial_Paytm);
                                }
                            }
                        }
                        double payAmount = price - walletAmount;
                        String totalPrice = CommonUtils.formatAmount(String.valueOf(payAmount));
                        bookButton.setText("PAY " + userSession.getUserCurrencySymbol() + totalPrice);
                        updatePriceBreakdown();

                        if (paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Paytm))) {
                            if (elvirelPointsValue > 0.0)
                                showCashback(elvirelPointsValue, false);
                            else requestCashback(paymentMethod, payAmount, "");
                        } else {
                            if (partialRazorpayAmount > 0.0)
                                showCashback(partialRazorpayAmount, false);
                            else requestCashback(paymentMethod, payAmount, "");
                        }
                    }
                } else {
                    couponLayout.setSelected(false);
                    paymentMethod = getResources().getString(R.string.itinerary_payment_razorpay);
                    if (paymentMode == 3) {
                        if (selectedWallet != null) {
                            if (selectedWallet.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                                paymentMethod = getResources().getString(R.string.itinerary_paymentwallets_paytm);
                            }
                        }
                    }
                    bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                    updatePriceBreakdown();
                    if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                        if (paytmAmount > 0.0) {
                            showCashback(paytmAmount, false);
                        } else {
                            requestCashback(paymentMethod, price, paymentMethod);
                        }
                    } else {
                        showCashback(elvirelPoints, false);
                    }
                }
            }
        } else {
            if (paymentType.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                final String orderType = getResources().getString(R.string.itinerary_paymentwallets_paytm);
                if (paytmAmount > 0.0) {
                    showCashback(paytmAmount, false);
                } else {
                    requestCashback(orderType, price, orderType);
                }
            } else {
                paymentMethod = getResources().getString(R.string.itinerary_payment_razorpay);
                showCashback(elvirelPoints, false);
            }
            updatePriceBreakdown();
        }
    }

    /**
     * Inflates the contact form, fills it from the session and attaches it to the itinerary
     * screen.
     */
    private void setupContactDetails() {
        final RelativeLayout contactDetails = (RelativeLayout) findViewById(R.id.rl_flightitinerary_contactdetails);
        // Inflated with no parent and added to the container only after every listener is set.
        contactLayout = (RelativeLayout) View.inflate(this, R.layout.layout_flights_itinerary_contact, null);

        emailField = (EditText) contactLayout.findViewById(R.id.edt_flightitinerary_email);

        mobileEditText = (EditText) contactLayout.findViewById(R.id.edt_flightitinerary_mobileno);

        passwordField = (EditText) contactLayout.findViewById(R.id.edt_flightitinerary_password);
        // Resets the face so a password input type does not switch this field to monospace.
        passwordField.setTypeface(Typeface.DEFAULT);

        final TextView codeField = (TextView) contactLayout.findViewById(R.id.txt_flightitinerary_countrycode);
        final LinearLayout ownTravelLayout = (LinearLayout) contactLayout.findViewById(R.id.li_flightitinerary_owntravel);

        // Replaces the default of 91 with the user's saved code; the label adds the plus sign.
        countryCode = userSession.getUserCountryCode();
        codeField.setText("+" + countryCode);

        final Gson gson = new Gson();
        final RawResourceReader rawResourceReader = new RawResourceReader();
        final ArrayList<String> countries = new ArrayList<>();
        final ResponseCountryCode countryCodeResponse = gson.fromJson(rawResourceReader.readRawResource(this, R.raw.country_code), ResponseCountryCode.class);
        // If the raw country file fails to parse, the picker gets an empty list.
        if (countryCodeResponse != null) {
            for (int index = 0; index < countryCodeResponse.getdata().size(); index++) {
                countries.add(((ResponseCountryCode.AuthCountryArrayData) countryCodeResponse.getdata().get(index)).getCountry());
            }
        }

        // Logged-in users get their email filled in; only guests are shown the password field.
        if (userSession.isUserLoggedIn()) {
            if (userSession.getUserEmail() != null) emailField.setText(userSession.getUserEmail());
        } else passwordField.setVisibility(View.VISIBLE);

        codeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                hideKeyboard();
                showCountryCodePicker(countries, countryCodeResponse, (TextView) view);
            }
        });

        ownTravelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Toggles whether the booker is travelling: 1 when the row becomes selected, 0
                // when it is cleared, so the selected state always matches the value.
                bookerTravelerType = (ownTravelLayout.isSelected() ? 0 : 1);
                ownTravelLayout.setSelected(bookerTravelerType != 0);
            }
        });

        // GST details are offered only when the trip starts in India.
        if (onwardCountry.equals("India")) {
            final RelativeLayout gstLayout = (RelativeLayout) contactLayout.findViewById(R.id.rl_flightitinerary_gst);
            gstLayout.setVisibility(View.VISIBLE);
            gstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Intent intent = new Intent(FlightItineraryActivity.this, AddGSTDetailsActivity.class);
                    // The current GST details are passed along so the form opens with what was
                    // entered before; 106 identifies this result when it returns.
                    intent.putExtra("GstDetails", gstDetails);
                    startActivityForResult(intent, 106);
                    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
            });
        }

        contactDetails.addView(contactLayout);
        contactDetails.setVisibility(View.VISIBLE);
    }
}
