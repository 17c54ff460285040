package com.elvirel.Activity.Book.Flights;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.Activity.Common.WebviewActivity;
import com.elvirel.Interfaces.ResultListener;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FlightItineraryActivity extends AppCompatActivity implements DialogInterface.OnKeyListener, View.OnClickListener, View.OnTouchListener, ResultListener {

    private static final String TAG = FlightItineraryActivity.class.getSimpleName();

    private LoadingDialog progressDialog;
    private AppPreferences userSession;
    private RequestManager commonHelper;
    private DatabaseHelper dialogHelper;
    private ApiRequest bookingRequest;
    private ResultListener callback;
    private EditText emailField;
    private EditText mobileEditText;
    private boolean bookingInProgress;

    private ResponseFlights.FlightsItinearyIntems oneWayFlights = null;
    private ResponseFlights.FlightsItinearyIntems returnFlight = null;
    private ResponseFlights.FlightsItinearyIntems combineOnwardFlight = null;
    private ResponseFlights.FlightsItinearyIntems combineReturnFlight = null;
    private RequestBook bookRequest;
    private ResponseBook bookResponse = null;
    private RequestGSTDetails gstDetails = null;
    private ResponseFlights.DestAirportsObj destAirports = null;
    private CardDetails cardDetails = null;

    private RelativeLayout couponLayout = null;

    private Bundle[] adultBundles = null;
    private Bundle[] childBundles = null;
    private Bundle[] infantBundles = null;

    private double couponAmount = 0;
    private String flightRef = null;
    private String apiProvider = null;
    private String countryCode = "91";
    private String bankKey = null;
    private String bankName = null;
    private String selectedWallet = null;
    private String paymentMethod = "";
    private String cvv = "";
    private String userType = "";


    private int paymentMode = 0;
    private int searchLowPrice = 0;

    private RelativeLayout paymentLayout;
    private RelativeLayout customBankLayout;
    private RelativeLayout contactLayout;

    private TextView  bankNameText;

    private void bookFlight() {
        hideKeyboard();
        if (isFormValid()) {
            if (userType.toLowerCase().contains("SubUser".toLowerCase()) && searchLowPrice < couponAmount) {
                final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_corporate_message);
                String lowPrice = userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(searchLowPrice));
                String price = userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(couponAmount));
                TextView messageText = dialog.findViewById(R.id.txt_corporatemessage_lable);
                messageText.setText("There’s a lower fare available for " + lowPrice + " but you’ve selected a flight with higher fare of " + price + ". Please mention a simple reason for this.");
                dialog.findViewById(R.id.btn_corporatemessage_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText reasonEditText = dialog.findViewById(R.id.edt_corporatemessage_reason);
                        String reason = reasonEditText.getText().toString().trim();
                        if (!reason.isEmpty()) {
                            dialog.dismiss();
                            confirmAndBook(reason);
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            } else {
                confirmAndBook("");
            }
        }
    }

    private boolean isFormValid() {
        return isEmailValid() && isMobileValid() && areAdultDetailsComplete() &&
                areChildDetailsComplete() && areInfantDetailsComplete() && isPaymentValid();
    }

    private boolean isEmailValid() {
        if (emailField.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_emailempty), true);
            return false;
        } else if (!Pattern.matches("^[_A-Za-z0-9\\+]+(\\.[_A-Za-z0-9]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", emailField.getText().toString())) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_emailinvalid), true);
            return false;
        }
        return true;
    }

    private boolean isMobileValid() {
        if (mobileEditText.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_mobilenumber_empty), true);
            return false;
        } else if (!CommonUtils.isValidPhoneNumber(countryCode, mobileEditText.getText().toString().trim())) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_mobilenumber_invalid), true);
            return false;
        }
        return true;
    }

    private boolean areAdultDetailsComplete() {
        if (adultBundles != null) {
            for (int i = 0; i < adultBundles.length; i++) {
                if (adultBundles[i] == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_travellerdetailsempty), true);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean areChildDetailsComplete() {
        if (childBundles != null) {
            for (int i = 0; i < childBundles.length; i++) {
                if (childBundles[i] == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_travellerdetailsempty), true);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean areInfantDetailsComplete() {
        if (infantBundles != null) {
            for (int i = 0; i < infantBundles.length; i++) {
                if (infantBundles[i] == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_travellerdetailsempty), true);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isPaymentValid() {
        if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
            return true;
        } else {
            // payment modes: 1 = card, 2 = net banking, 3 = wallet
            if (paymentMode == 1) {
                if (cardDetails == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_selectcarderror), true);
                    return false;
                }

            } else if (paymentMode == 2) {
                if (bankKey == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_selectbankerror), true);
                    return false;
                }

            } else if (paymentMode == 3) {
                if (selectedWallet == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_selectwalleterror), true);
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    private void proceedAfterBooking() {
        if (bookResponse != null && bookResponse.getStatus() == 1) {
            String bookreference = "";
            if (flightRef == null && apiProvider == null) {
                if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
                    openBookingConfirm(bookreference, bookRequest);

                } else {
                    openPayment(bookreference, bookRequest);
                }

            } else {
                if (bookResponse.getAirlinePnr().size() > 0 && bookResponse.getIsPDRSuccess() && bookResponse.getIsTIRSuccess() && bookResponse.getIsOTASuccess()) {
                    if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
                        openBookingConfirm(bookResponse.getItineraryRef(), bookRequest);
                    } else {
                        openPayment(bookResponse.getItineraryRef(), bookRequest);
                    }
                } else {
                    showErrorDialog("FlightUnavailable", "");
                }
            }

        } else {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_null), true);
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTermsPage() {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("WebviewTitle", "Terms & Conditions");
        intent.putExtra("WebviewUrl", "http://flights-portal.example/Flights/About/Terms");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    private void releaseResources() {
        progressDialog.dismiss();
        if (bookingRequest != null)
            bookingRequest.cancel();
    }

    @Override
    public void onResponse(final CommonUtils.ResultStatus status, final int statusCode, final String errorMsg, final Object data) {
        try {
            if (callback != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        bookingInProgress = false;
                        if (status.equals(CommonUtils.ResultStatus.SUCCESS)) {
                            callback = null;
                            proceedAfterBooking();
                        } else {
                            if (status.equals(CommonUtils.ResultStatus.CONNECTION)) {
                                CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_connection), true);
                            } else {
                                CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_null), true);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            String type = data.getStringExtra("TravellerType");
            Bundle bundle = data.getBundleExtra("TravellerBundle");
            showTraveller(type, bundle);
        } else if (resultCode == RESULT_OK && requestCode == 102) {
            bankKey = data.getStringExtra("BankKey");
            bankName = data.getStringExtra("Bankname");
            bankNameText.setText(bankName);
            bankNameText.setTag(bankKey);
            selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
        }else if (resultCode == RESULT_OK && requestCode == 103) {
            List<CardDetails> savedCard = new ArrayList<>();
            if (userSession.getCardDetails()!=null) {
                savedCard = userSession.getCardDetails();
            }
            CardDetails cardDetail = new CardDetails();
            cardDetail.setCardHoldername(data.getStringExtra("CardHoldername"));
            cardDetail.setCardnumber(data.getStringExtra("Cardnumber"));
            cardDetail.setExpiryMonth(data.getStringExtra("ExpiryMonth"));
            cardDetail.setExpiryYear(data.getStringExtra("ExpiryYear"));
            cardDetail.setCardname(data.getStringExtra("Cardname"));
            cvv = "";
            savedCard.add(cardDetail);
            userSession.setCardDetails(savedCard);
            showCardList(savedCard);
        } else if (resultCode == RESULT_OK && requestCode == 104) {
            String errorType = data.getStringExtra("ErrorType");
            String message = data.getStringExtra("Message");
            if (CommonUtils.ResultStatus.SUCCESS.toString().equals(errorType)) {
                Intent wallet = new Intent();
                wallet.putExtra("ErrorType", errorType);
                setResult(RESULT_OK, wallet);
                finish();
            } else {
                showErrorDialog("Failed", message);
            }
        } else if (resultCode == RESULT_OK && requestCode == 106) {
            gstDetails = (RequestGSTDetails) data.getSerializableExtra("GstDetails");
            if (gstDetails.getGstNo() != null && !gstDetails.getGstNo().isEmpty()) {
                contactLayout.findViewById(R.id.img_flightitinerary_gst_tick).setVisibility(View.VISIBLE);
            } else {
                contactLayout.findViewById(R.id.img_flightitinerary_gst_tick).setVisibility(View.GONE);
            }
        } else if (resultCode == RESULT_OK && requestCode == 105) {
            String errorType = data.getStringExtra("ErrorType");
            String message = data.getStringExtra("Message");
            if (CommonUtils.ResultStatus.SUCCESS.toString().equals(errorType)) {
                Intent flight = new Intent();
                flight.putExtra("ErrorType", errorType);
                setResult(RESULT_OK, flight);
                finish();
            } else {
                showErrorDialog("Failed", message);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.txt_flightitinerary_termscondition: {
                openTermsPage();
                break;
            }
            case R.id.txt_flightitinerary_farebreakup: {
                showFarePriceDialog();
                break;
            }
            case R.id.btn_flightsreviewitinerary_book: {
                bookFlight();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_flight_itinerary);
        initialize();
        loadItinerary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !bookingInProgress) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }
}
