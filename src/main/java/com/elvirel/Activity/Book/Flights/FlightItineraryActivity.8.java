package com.elvirel.Activity.Book.Flights;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.R;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.RequestSell;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.AesCipher;
import com.elvirel.Services.Auth.AuthService;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Decorations.Loaders.LogoLoader;
import com.elvirel.Interfaces.ApiCallback;
import com.elvirel.Interfaces.ResultListener;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class FlightItineraryActivity extends AppCompatActivity implements DialogInterface.OnKeyListener, View.OnClickListener, View.OnTouchListener, ResultListener {

    private static final String TAG;

    // Helpers
    private RequestManager commonHelper;
    private DatabaseHelper dialogHelper;
    private AppPreferences userSession;
    private ResultListener callback;
    private FlightTimeFormatter flightService;
    private LoadingDialog progressDialog;
    private LogoLoader airlineLogoLoader;
    private ApiRequest bookingRequest;

    private ResponseFlights.FlightsItinearyIntems returnFlight = null;
    private ResponseBook bookResponse = null;
    private RequestBook bookRequest;
    private RequestGSTDetails gstDetails = null;
    private CardDetails cardDetails = null;
    private RelativeLayout couponLayout = null, paymentLayout, customBankLayout;
    private Bundle[] adultBundles = null;
    private Bundle[] childBundles = null;
    private Bundle[] infantBundles = null;
    /**
     * Fare slots: 0 base fare, 1 taxes, 2 convenience fee, 3 service charges, 4 agent markup, 5
     * commission, 6 total. Code that writes slots 2 and 6 needs a length of at least 7.
     */
    private double[] totalFarePrices = null;
    private double convenienceFee = 0, price;
    private String sabreKey = null,
            apiProvider = null,
            countryCode = "91",
            paymentMethod = "",
            sellRequestId = null,
            cvv = "",
            payUsdCurrency = "",
            userType = "";
    private double walletAmount,
            payUsdTotalPrice = 0.0,
            conversionRateToUsd = 0.0;
    private int paymentMode = 0,
            bookerTravelerType = 0;
    private boolean bookingInProgress = false,
            convenienceFeeApplied = false,
            isNotActualCurrency;

    // Elements
    private EditText emailField,
            mobileEditText,
            passwordField;

    private void confirmAndBook(final String reason) {
        // Wallet payment asks for confirmation and saved-card mode 1 asks for a CVV. Every other
        // case books straight away.
        if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
            final AlertDialog dialog = new AlertDialog.Builder(FlightItineraryActivity.this).create();
            dialog.setCancelable(true);
            dialog.setMessage(getResources().getString(R.string.error_wallet_confirm_message));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    bookFlight(reason);
                }
            });
            dialog.show();
            // The dialog creates its buttons when it is shown, so recolouring has to come after
            // show().
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (paymentMode == 1) {
            final Dialog dialog = new Dialog(FlightItineraryActivity.this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.dialog_payment_cvv);
            dialog.findViewById(R.id.btn_dialogcvv_pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cvv = ((EditText) dialog.findViewById(R.id.edt_dialogcvv_cvv)).getText().toString().trim();
                    // On invalid input the CVV dialog stays open and an alert explains why.
                    if (isValidCvv(cvv)) {
                        dialog.dismiss();
                        bookFlight(reason);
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
            bookFlight(reason);
        }
    }

    private void addCouponView() {
        final RelativeLayout couponcontainer = findViewById(R.id.rl_flightitinerary_couponcode);
        LinearLayout couponView = (LinearLayout) View.inflate(this, R.layout.layout_flights_itinerary_coupon, null);
        final LinearLayout successLayout = (LinearLayout) couponView.findViewById(R.id.li_couponcode_success);
        final TextView applyButton = (TextView) couponView.findViewById(R.id.txt_couponcode_apply);
        final EditText couponField = (EditText) couponView.findViewById(R.id.edt_couponcode);
        TextView successTitle = (TextView) couponView.findViewById(R.id.txt_couponcode_successtitle);
        successTitle.setText(getResources().getString(R.string.error_coupon_code_success));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Every tap shows an alert. A blank field gets the empty-code message and any
                // other text gets the invalid-code message, so no code is accepted here.
                CommonUtils.showAlertDialog(FlightItineraryActivity.this, couponField.getText().toString().isEmpty() ? getResources().getString(R.string.error_coupon_code_empty) : getResources().getString(R.string.error_coupon_code_invalid), true);
            }
        });
        couponView.findViewById(R.id.img_couponcode_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the success banner returns the view to an empty entry state.
                successLayout.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                couponField.setVisibility(View.VISIBLE);
                couponField.setText("");
            }
        });
        couponcontainer.addView(couponView);
        couponcontainer.setVisibility(View.VISIBLE);
    }

    private void bookFlight(final String reason) {
        // The flag is set before any work starts and cleared on each path that ends the attempt,
        // as seen below.
        bookingInProgress = true;
        progressDialog.show();
        progressDialog.setMessage("Hang on\nRechecking availability");
        // These are read on the main thread before the task starts and are final so the callbacks
        // can use them.
        final String email = emailField.getText().toString().trim(), // Extract email
                phone = mobileEditText.getText().toString().trim(); // Extract phone
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... arg0) {
                String url = null;
                try {
                    // The provider is "Sabre" when either sabreKey or the apiProvider field is
                    // set, and null otherwise. The local shadows the field, so the field is
                    // reached through the outer-class reference.
                    String apiProvider = (sabreKey != null) || FlightItineraryActivity.this.apiProvider != null ? "Sabre" : null; // Check above values and respond accordingly
                    bookRequest = new RequestBook();
                    bookRequest.setApiProvider(apiProvider);
                    bookRequest.setsellRequestId(sellRequestId);
                    bookRequest.setReason(reason);
                    bookRequest.setBookerTraveler(bookerTravelerType);
                    bookRequest.setPassword(AesCipher.encrypt(passwordField.getText().toString().trim(), "YOUR_ENCRYPTION_KEY"));
                    // If neither the demo session nor a user session is active, isLogin is left at
                    // its default.
                    if (userSession.isDemoLoggedIn())
                        bookRequest.setIsLogin(false);
                    else if (userSession.isUserLoggedIn())
                        bookRequest.setIsLogin(true);
                    bookRequest.setLoginUserEmail(userSession.getUserEmail());
                    // customerObj is an inner class, so it needs an enclosing RequestBook
                    // instance; a throwaway one is created for that.
                    RequestBook.customerObj customerObj = (new RequestBook()).new customerObj();
                    customerObj.setEmail(email);
                    customerObj.setCountryCode(countryCode);
                    customerObj.setPhoneNumber(phone);
                    customerObj.setRequestSell(new RequestSell());
                    customerObj.setGstNo(gstDetails.getGstNo());
                    customerObj.setGstCompanyName(gstDetails.getGstCompanyName());
                    customerObj.setGstCompanyAddress(gstDetails.getGstCompanyAddress());
                    customerObj.setGstCity(gstDetails.getGstCity());
                    customerObj.setGstState(gstDetails.getGstState());
                    customerObj.setGstPincode(gstDetails.getGstPincode());
                    customerObj.setGstEmailID(gstDetails.getGstEmailID());
                    customerObj.setGstMobileNumber(gstDetails.getGstMobileNumber());
                    ArrayList<RequestBook.CustomerDetailsObj> customerDetailsObjArrayList = new ArrayList<>();
                    // Passengers are appended in the order adults, children, infants, each tagged
                    // with its type code.
                    buildPassengerDetails(customerDetailsObjArrayList, adultBundles, "ADT");
                    buildPassengerDetails(customerDetailsObjArrayList, childBundles, "CNN");
                    buildPassengerDetails(customerDetailsObjArrayList, infantBundles, "INF");
                    customerObj.setCustomerDetails(customerDetailsObjArrayList);
                    bookRequest.setcustomer(customerObj);
                    // Once a booking has succeeded, bookResponse is kept and the request is not
                    // sent again; the SUCCESS sentinel tells onPostExecute to reuse it.
                    // serializeNulls keeps null fields in the JSON body.
                    url = (bookResponse == null) ? new GsonBuilder().serializeNulls().create().toJson(bookRequest) : CommonUtils.ResultStatus.SUCCESS.toString();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                return url;
            }

            @Override
            protected void onPostExecute(String url) {
                super.onPostExecute(url);
                // Any value other than the SUCCESS sentinel is taken as the JSON body of a new
                // BookFlight request.
                if (url.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {
                    if ((bookResponse.getUserDetails() != null) && (bookResponse.getUserDetails().getStatus() == 1))
                        new AuthService(FlightItineraryActivity.this, userSession, commonHelper, callback, dialogHelper).loginWithPassword(email, passwordField.getText().toString().trim(), false, false);
                    else {
                        progressDialog.cancel();
                        bookingInProgress = false;
                        proceedAfterBooking();
                    }
                } else {
                    bookingRequest = new ApiRequest("api/BookFlight", userSession.getUserAuthToken(), url, commonHelper, TAG, ResponseBook.class, new ApiCallback() {
                        @Override
                        public void onResponse(final CommonUtils.ResultStatus resultCode) {
                            // Results are dropped once the request is canceled. The UI work is
                            // posted with runOnUiThread so dialogs and views are only touched on
                            // the main thread.
                            if (!bookingRequest.isCanceled())
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.cancel();
                                        bookingInProgress = false;
                                        if (resultCode.equals(CommonUtils.ResultStatus.CONNECTION))
                                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_connection), true);
                                        else if (resultCode.equals(CommonUtils.ResultStatus.SERVER_ERROR))
                                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_null), true);
                                        else if (resultCode.equals(CommonUtils.ResultStatus.AUTH_ERROR))
                                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_auth), true);
                                        else showErrorDialog("FlightUnavailable", "");
                                    }
                                });
                        }

                        @Override
                        public void onSuccess(final Object responseObject) {
                            if (!bookingRequest.isCanceled())
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ResponseBook book = (ResponseBook) responseObject;
                                        if (book.getStatus() == 1) {
                                            bookResponse = book;
                                            // When the response carries user details with status
                                            // 1, the entered email and password are used to log
                                            // in, and this branch neither cancels the progress
                                            // dialog nor clears bookingInProgress. Otherwise
                                            // booking ends here.
                                            if ((bookResponse.getUserDetails() != null) && (bookResponse.getUserDetails().getStatus() == 1))
                                                new AuthService(FlightItineraryActivity.this, userSession, commonHelper, callback, dialogHelper).loginWithPassword(email, passwordField.getText().toString().trim(), false, false);
                                            else {
                                                bookingInProgress = false;
                                                progressDialog.cancel();
                                                proceedAfterBooking();
                                            }
                                        } else {
                                            progressDialog.cancel();
                                            // Clearing the stored response makes the next attempt
                                            // build and send a fresh request instead of taking the
                                            // reuse path.
                                            bookResponse = null;
                                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_null), true);
                                        }
                                    }
                                });
                        }
                    });
                }
            }
        };
        // From API 11 the task runs on the thread pool rather than the default serial executor.
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else task.execute();
    }

    // UI Setup block
    private void addPaymentTabs() {
        RelativeLayout paymentcontainer = findViewById(R.id.rl_flightitinerary_payment);
        paymentLayout = (RelativeLayout) View.inflate(this, R.layout.layout_flights_itinerary_payment, null);
        final TextView paytab1 = (TextView) paymentLayout.findViewById(R.id.txt_payment_tab1);
        final TextView paytab2 = (TextView) paymentLayout.findViewById(R.id.txt_payment_tab2);
        final TextView paytab3 = (TextView) paymentLayout.findViewById(R.id.txt_payment_tab3);
        // The first tab is selected before any listener is set, so the form opens on it.
        onPaymentTabSelected(paytab1, paytab2, paytab3);
        showCardList(userSession.getCardDetails());
        paymentcontainer.addView(paymentLayout);
        paymentcontainer.setVisibility(View.VISIBLE);
        // Set listeners to tabs
        if (userSession.getUserCurrency().equals("INR")) {
            paytab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPaymentTabSelected(view, paytab2, paytab3);
                }
            });
            paytab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPaymentTabSelected(view, paytab1, paytab3);
                }
            });
            paytab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPaymentTabSelected(view, paytab1, paytab2);
                }
            });
        } else {
            paytab1.setSelected(false);
            paytab2.setVisibility(View.GONE);
            paytab3.setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_netbanklist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_walletlist).setVisibility(View.GONE);
        }
    }

    private boolean isValidCvv(String cvv) {
        String message = null;
        // The CVV must be non-empty and at least 3 characters long. Length is not capped, and the
        // characters are not checked.
        if (cvv.isEmpty()) message = "Please enter CVV code";
        else if (cvv.length() < 3) message = "Please enter valid CVV code";
        if (message != null) {
            CommonUtils.showAlertDialog(FlightItineraryActivity.this, message, true);
            return false;
        } else return true;
    }

    private void updatePriceBreakdown() {
        if (totalFarePrices != null) {
            TextView conveniencefee = findViewById(R.id.txt_flightitinerary_conviencefee);
            TextView agentmarkup = findViewById(R.id.txt_flightitinerary_agentmarkup);
            TextView paymentmessage = findViewById(R.id.txt_flightitinerary_payusd_message);
            // The convenience fee is added at most once, because the flag blocks a second add when
            // this method runs again, and it is never added for wallet payment. For example, price
            // 5000 with fee 150 gives price 5150, slot 2 = 150 and slot 6 = 5150.
            if (!convenienceFeeApplied && !paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
                price = price + convenienceFee;
                totalFarePrices[2] = convenienceFee; // Append Convenience fee
                totalFarePrices[6] = price; // Append Total fare
                convenienceFeeApplied = true;
            }
            final String formatAmount = CommonUtils.formatAmount(String.valueOf(price));
            ((TextView) findViewById(R.id.txt_flightitinerary_bookingamount)).setText(userSession.getUserCurrencySymbol() + formatAmount);
            conveniencefee.setText("");
            agentmarkup.setVisibility(View.GONE);
            // The converted-charge message appears only for a positive conversionRateToUsd and
            // never for wallet payment.
            if ((conversionRateToUsd > 0) && (!paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key)))) {
                String paymentPrice;
                if (paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Razorpay)) || paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Paytm))) {
                    // For the two partial-payment methods, the charge is price minus walletAmount.
                    // When isNotActualCurrency is set, that amount is multiplied by
                    // payUsdTotalPrice and rounded up. For example, (5150 - 1000) * 0.012 = 49.8,
                    // which is shown as 50.
                    paymentPrice = ((isNotActualCurrency) ? CommonUtils.formatAmount(String.valueOf(Math.ceil((price - walletAmount) * payUsdTotalPrice))) : CommonUtils.formatAmount(String.valueOf((price - walletAmount))));
                } else paymentPrice = CommonUtils.formatAmount(String.valueOf(conversionRateToUsd));
                paymentmessage.setText("You will be charged " + payUsdCurrency + " " + paymentPrice + " for this booking.");
                paymentmessage.setVisibility(View.VISIBLE);
            } else paymentmessage.setVisibility(View.GONE);
            String priceBreakdown = "";
            for (int index = 0; index < totalFarePrices.length; index++) {
                // Slots that are zero or negative are left out of the breakdown.
                if (totalFarePrices[index] > 0) {
                    // This local price shadows the field. The markup line below uses this.price to
                    // reach the field's total.
                    final String price = userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(totalFarePrices[index]));
                    if (index == 2)
                        priceBreakdown = priceBreakdown + price + " " + getResources().getString(R.string.itinerary_leg_convience) + "\n";
                    else if (index == 3) {
                        // Role matching is by substring, so any userType containing one of these
                        // words gets the plain service-charge line. All other users get the
                        // per-sector-per-traveler notice.
                        if (userType.contains("SelfAgent") || userType.contains("Agent") || userType.contains("Admin") || userType.contains("Developer"))
                            priceBreakdown = priceBreakdown + price + " " + getResources().getString(R.string.itinerary_leg_servicecharge) + "\n";
                        else
                            priceBreakdown = priceBreakdown + "An extra airline service charge of " + price + " will be deducted on this booking per-sector-per-traveler." + "\n";
                    } else if (index == 4) {
                        // The ticket total shown is the current total plus the markup. For
                        // example, 5150 + 200 gives 5350.
                        String agentprice = CommonUtils.formatAmount(String.valueOf(this.price + totalFarePrices[index]));
                        agentmarkup.setText("" + price + " is added as agent markup. " + userSession.getUserCurrencySymbol() + agentprice + " will be shown as total fare on the ticket.");
                        agentmarkup.setVisibility(View.VISIBLE);
                    } else if (index == 5)
                        priceBreakdown = priceBreakdown + price + " " + getResources().getString(R.string.itinerary_leg_airhobcommission) + "\n";
                }
            }
            if (!priceBreakdown.isEmpty()) {
                conveniencefee.setText(priceBreakdown);
                conveniencefee.setVisibility(View.VISIBLE);
            } else conveniencefee.setVisibility(View.GONE);
        }
    }

    private void removeConvenienceFee() {
        // Without the flag check the fee would be subtracted from a price that never included it.
        if (convenienceFeeApplied) {
            // This reverses the add in updatePriceBreakdown. For example, 5150 - 150 restores
            // 5000, slot 2 becomes 0, and the text is redrawn.
            price = price - convenienceFee;
            totalFarePrices[2] = 0; // Remove convenience fee
            totalFarePrices[6] = price; // Append Total fare
            convenienceFeeApplied = false;
            updatePriceBreakdown();
        }
    }

    private void showFarePriceDialog() {
        final Dialog dialog = new Dialog(FlightItineraryActivity.this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fareprice);
        for (int priceIndex = 0; priceIndex < totalFarePrices.length; priceIndex++) {
            if (totalFarePrices[priceIndex] > 0) {
                LinearLayout listItemLayout = (LinearLayout) View.inflate(FlightItineraryActivity.this, R.layout.list_item_flights_fareprice, null);
                TextView pricename = listItemLayout.findViewById(R.id.txt_fareprice_title);
                TextView pricevalue = listItemLayout.findViewById(R.id.txt_fareprice_price);
                if (priceIndex == 0) pricename.setText("Base Fare");
                else if (priceIndex == 1) pricename.setText("Taxes & Surcharges");
                else if (priceIndex == 2) pricename.setText("Convenience Fee");
                else if (priceIndex == 3) pricename.setText("Service Charges");
                else if (priceIndex == 6) pricename.setText("Total Fare");
                // Markup and commission slots are labelled nowhere and are skipped before being
                // added, so the dialog lists only slots 0 to 3 and the total.
                if ((priceIndex == 5) || (priceIndex == 4)) continue;
                pricevalue.setText(userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(totalFarePrices[priceIndex])));
                LinearLayout pricelist = (LinearLayout) dialog.findViewById(R.id.li_dialogfareprice_list);
                pricelist.addView(listItemLayout);
            }
        }
        dialog.findViewById(R.id.btn_dialogfareprice_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }
}
