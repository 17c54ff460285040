/*
 * Takes payment for a hotel booking, then hands the paid request on to HotelsBookingActivity.
 * readIntentExtras loads the request and prices from the launching intent and starts either Paytm
 * or Razorpay; Razorpay runs card, net banking or wallet payments inside the screen's WebView.
 * Both payment paths store payableBase and chargeAmount in fields; success callbacks pass them to
 * openBooking, and some failure callbacks pass chargeAmount to reportFailure. Each outcome ends in
 * finishWithResult, which sets resultReady so onBackPressed stops asking for confirmation. The
 * booking screen's result returns through onActivityResult under request code 100 and is passed up
 * as this screen's result.
 */
package com.elvirel.Activity.Payment.Hotels;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvirel.Activity.Book.Hotels.HotelsBookingActivity;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.Model.Hotels.RequestHotelIssue;
import com.elvirel.Model.Hotels.ResponseSell;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.paytm.pgsdk.d;
import com.razorpay.Razorpay;
import com.razorpay.RazorpayWebViewClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Class to display Hotels payment screen.
 * Options - Razorpay and Paytm.
 */
public class HotelsPaymentActivity extends AppCompatActivity {

    private static final String TAG = HotelsPaymentActivity.class.getSimpleName();
    private WebView webView;
    private Razorpay razorpay;
    private RequestHotelIssue requestIssue;
    private String hotelName, chargeCurrency, checkInDate, checkOutDate;
    private List<ResponseSell.Rooms> travelerList;
    /**
     * resultReady turns true only once a result has been set, which lets back navigation close the
     * screen without the cancel dialog; isNotActualCurrency asks for the price to be converted by
     * the request's ROE.
     */
    private boolean resultReady, isNotActualCurrency;
    /**
     * payableBase is the amount before conversion and chargeAmount is the amount actually charged;
     * both are overwritten by whichever payment method starts. chargePrice comes from the intent
     * and, when above zero, replaces the price on the non-partial paths.
     */
    private double tax, baseFare, chargeAmount, payableBase, chargePrice;
    private RequestManager session;
    private AppPreferences apiConfig;
    private String userPaymentGateway = "";


    /**
     * Method to initialize views.
     */
    private void initViews() {
        try {
            // Cleared on each start, so back presses during payment open the cancel dialog instead
            // of leaving the screen.
            resultReady = false;
            chargeCurrency = "";
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Payment");

            // The cache database and preferences read here supply the session and auth token that
            // reportFailure needs, so this must run before any payment starts.
            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getCacheDatabase();
            apiConfig = application.getPreferences();

            TextView loadingTitle = findViewById(R.id.loading_bookingloadingbar_title);
            loadingTitle.setText("Initializing Your Payment");

            webView = findViewById(R.id.webview_payment);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to report payment failure.
     */
    private void reportFailure(double paymentAmount, String errorDescription) {
        // If building the JSON throws, the request still goes out with an empty body.
        String requestBody = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SellRequestId", requestIssue.getSellRequestId());
            jsonObject.put("ErrorMessage", errorDescription);
            jsonObject.put("Amount", String.valueOf(paymentAmount));
            requestBody = jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The call is fire-and-forget: both callbacks ignore the outcome, so the failure paths
        // that call this carry on without waiting for it.
        new ApiRequest("api/stays/paymentfailure", apiConfig.getUserAuthToken(), requestBody, session, TAG, ResponseDefault.class, new ApiCallback() {
            @Override
            public void onSuccess(Object success) {
                //Do nothing.
            }

            @Override
            public void onError(CommonUtils.ResultStatus resultStatus) {
                //Do nothing.
            }
        });
    }

    /**
     * Method to start Razorpay payment.
     */
    private void startRazorpayPayment(int paymentType, double price) {
        try {
            final JSONObject options;
            options = new JSONObject("{currency: " + chargeCurrency + "}");
            long finalAmount;
            // The partial-gateway branch subtracts the wallet amount and may convert the
            // remainder. For example, price 5000 and wallet 1000 give payableBase 4000; with ROE
            // 0.0126 that becomes ceil(50.4) = 51, sent as 5100 minor units.
            if (userPaymentGateway.equals(getResources().getString(R.string.itinerary_payment_partial_Razorpay))) {
                //ROE
                payableBase = (price) - requestIssue.getairhobWalletAmount();
                if (isNotActualCurrency) {
                    chargeAmount = Math.ceil(payableBase * requestIssue.getroePrice());
                } else {
                    chargeAmount = payableBase;
                }
                // Razorpay takes the amount as an integer in minor units, so the charge is
                // multiplied by 100 and rounded, e.g. 1234.56 becomes 123456.
                finalAmount = Math.round(chargeAmount * 100);
            } else {
                payableBase = price;
                // On the full-payment path a positive ChargePrice from the intent is charged
                // instead of the price, while payableBase still holds the price.
                if (chargePrice > 0) {
                    chargeAmount = chargePrice;
                    finalAmount = Math.round(chargeAmount * 100);
                } else {
                    chargeAmount = price;
                    finalAmount = Math.round(chargeAmount * 100);
                }
            }


            options.put("amount", (int) finalAmount);

            options.put("email", requestIssue.getEmail());
            options.put("contact", requestIssue.getTelephones());

            // Type 1 adds card fields, type 2 a bank, and type 3 a wallet; any other type adds no
            // method key.
            if (paymentType == 1) {
                options.put("method", "card");
                options.put("card[name]", requestIssue.getcardHolderName());
                options.put("card[number]", requestIssue.getcardNumber());
                options.put("card[expiry_month]", requestIssue.getexpMonth());
                options.put("card[expiry_year]", requestIssue.getexpYear());
                options.put("card[cvv]", requestIssue.getcvc());
            } else if (paymentType == 2) {
                options.put("method", "netbanking");
                options.put("bank", requestIssue.getbankName());
            } else if (paymentType == 3) {
                options.put("method", "wallet");
                options.put("wallet", requestIssue.getWalletName());
            }


            razorpay = new Razorpay(this) {
                @Override
                public void onSuccess(String razorpayPaymentId) {
                    // The gateway callback hops to the UI thread before touching the WebView and
                    // starting the next activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.GONE);
                            openBooking(razorpayPaymentId, payableBase, chargeAmount);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, final String errorDescription) {
                    // The failure is reported with the amount actually charged, before any UI
                    // change.
                    reportFailure(chargeAmount, errorDescription);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen is closed only while the loading bar is visible. If the
                            // error arrives with the bar hidden, the failure is still reported but
                            // the screen stays open.
                            if (findViewById(R.id.layout_bookingloadingbar).getVisibility() == View.VISIBLE) {
                                try {
                                    // The gateway's error text is parsed as JSON to pull out
                                    // error.description; if that parse fails, the generic
                                    // payment-failed string is shown instead.
                                    JSONObject jsonObject = new JSONObject(errorDescription);
                                    String errorMessage = jsonObject.getJSONObject("error").getString("description");
                                    finishWithResult(CommonUtils.ResultStatus.FAILED, "Sorry, your payment has failed\n" + errorMessage, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    finishWithResult(CommonUtils.ResultStatus.FAILED, HotelsPaymentActivity.this.getResources().getString(R.string.error_paymentFailed), false);
                                }
                                findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void paymentMethodsCallback(String response) {

                }
            };

            razorpay.setWebviewClient(new RazorpayWebViewClient(razorpay) {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page load shows the loading bar again, and onPageFinished hides it, so
                    // the bar tracks WebView navigation.
                    if (findViewById(R.id.layout_bookingloadingbar).getVisibility() == View.GONE) {
                        findViewById(R.id.layout_bookingloadingbar).setVisibility(View.VISIBLE);
                    }
                    // URLs containing "submit" or "/callback/" switch the title to finalizing;
                    // every other page shows initializing.
                    if (url.toLowerCase().contains("submit") || url.toLowerCase().contains("/callback/")) {
                        TextView loadingTitle = findViewById(R.id.loading_bookingloadingbar_title);
                        loadingTitle.setText("Finalizing Your Payment");
                    } else {
                        TextView loadingTitle = findViewById(R.id.loading_bookingloadingbar_title);
                        loadingTitle.setText("Initializing Your Payment");
                    }


                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (findViewById(R.id.layout_bookingloadingbar).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    }

                }
            });

            // The options are checked first; only after they pass is the WebView attached and the
            // payment submitted.
            razorpay.validateFields(options, new Razorpay.ValidationListener() {
                @Override
                public void onValidationSuccess() {
                    try {
                        razorpay.setWebView(webView);
                        razorpay.submit(options);
                    } catch (Exception ex) {
                    }

                }

                @Override
                public void onValidationError(Map<String, String> error) {
                    // A validation error closes nothing directly; with closeScreen false, it goes
                    // back through onBackPressed after resultReady has been set.
                    finishWithResult(CommonUtils.ResultStatus.FAILED, "Sorry, your payment has failed\n" + error.get("description"), false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
            finishWithResult(CommonUtils.ResultStatus.FAILED, this.getResources().getString(R.string.error_paymentFailed), false);
        }
    }

    /**
     * Method to start Paytm payment.
     */
    private void startPaytmPayment(ResponseBook.PaytmKeys paytmKeys, double price) {
        try {
            String payableAmount;
            com.paytm.pgsdk.e Service = com.paytm.pgsdk.e.b();
            Map<String, String> paytmParams = new HashMap<>();
            paytmParams.put("MID", paytmKeys.getMID());
            paytmParams.put("CHANNEL_ID", paytmKeys.getCHANNEL_ID());
            paytmParams.put("INDUSTRY_TYPE_ID", paytmKeys.getINDUSTRY_TYPE_ID());
            paytmParams.put("WEBSITE", paytmKeys.getWEBSITE());
            paytmParams.put("THEME", "merchant");
            paytmParams.put("REQUEST_TYPE", "DEFAULT");
            // The sell request id doubles as the order id, which is also what reportFailure sends
            // as SellRequestId.
            paytmParams.put("ORDER_ID", requestIssue.getSellRequestId());
            paytmParams.put("CUST_ID", generateCustomerId());

            // The amount rules match the Razorpay path, except that the amount is sent as a
            // decimal string from String.valueOf rather than scaled by 100, e.g. 51.0 stays
            // "51.0".
            if (userPaymentGateway.equals(this.getResources().getString(R.string.itinerary_payment_partial_Paytm))) {
                //ROE
                payableBase = (price) - requestIssue.getairhobWalletAmount();
                if (isNotActualCurrency) {
                    chargeAmount = Math.ceil(payableBase * requestIssue.getroePrice());
                    payableAmount = String.valueOf(chargeAmount);
                } else {
                    chargeAmount = payableBase;
                    payableAmount = String.valueOf(chargeAmount);
                }
            } else {
                payableBase = price;
                if (chargePrice > 0) {
                    chargeAmount = chargePrice;
                    payableAmount = String.valueOf(chargeAmount);
                } else {
                    chargeAmount = price;
                    payableAmount = String.valueOf(chargeAmount);
                }
            }
            paytmParams.put("TXN_AMOUNT", payableAmount);
            paytmParams.put("EMAIL", requestIssue.getEmail());
            paytmParams.put("MOBILE_NO", requestIssue.getTelephones());

            Service.a(new d(paytmParams), new com.paytm.pgsdk.c("https://www.checksum-server.example/GenerateChecksum.aspx", "https://www.checksum-server.example/paytmCheckSumVerify.aspx"), null);  //communication with server
            Service.a(this, true, true, new com.paytm.pgsdk.f() {
                @Override
                public void a() {

                }

                @Override
                public void a(int errorCode, String errorMessage, String failingUrl) {
                    // Each override that ends in failure hides the loading bar and passes true, so
                    // the screen finishes directly instead of going through onBackPressed.
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, errorMessage, true);
                }

                @Override
                public void a(Bundle data) {
                    webView.setVisibility(View.GONE);
                    // ORDERID from the returned bundle becomes the payment id stored on the
                    // request.
                    openBooking(data.getString("ORDERID"), payableBase, chargeAmount);
                }

                @Override
                public void a(String errorMessage) {
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, errorMessage, true);
                }

                @Override
                public void a(String inErrorMessage, Bundle inResponse) {
                    // Only this failure override reports to the server, and it shows the generic
                    // message rather than the text it received.
                    reportFailure(chargeAmount, inErrorMessage);
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, HotelsPaymentActivity.this.getResources().getString(R.string.error_paymentFailed), true);
                }

                @Override
                public void b() {
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, HotelsPaymentActivity.this.getResources().getString(R.string.error_paymentFailed), true);
                }

                @Override
                public void b(String inCoordinate) {
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, inCoordinate, true);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
            finishWithResult(CommonUtils.ResultStatus.FAILED, this.getResources().getString(R.string.error_paymentFailed), true);
        }
    }

    /**
     * Method to publish result
     */
    private void finishWithResult(final CommonUtils.ResultStatus resultStatus, String attachment, final boolean closeScreen) {
        // Posted to the UI thread because gateway callbacks may call this from elsewhere, and both
        // the view change and finishing need the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                // Must be set before onBackPressed is called below; otherwise that call would open
                // the cancel dialog again instead of closing.
                resultReady = true;
                Intent mIntent = new Intent();
                mIntent.putExtra("ErrorType", resultStatus.toString());
                mIntent.putExtra("Message", attachment);
                // RESULT_OK is used for failures too; the caller tells outcomes apart by the
                // ErrorType extra, which holds the ResultStatus name.
                setResult(RESULT_OK, mIntent);
                if (closeScreen) {
                    finish();
                } else {
                    onBackPressed();
                }

            }
        });
    }

    /**
     * Method to open booking screen.
     */
    private void openBooking(String paymentId, double paymentPrice, double chargeCaptured) {
        // The CVC is blanked before the request is put into the intent, and the request is marked
        // as paid with the gateway's payment id.
        requestIssue.setcvc("");
        requestIssue.setpaymentStatus(1);
        requestIssue.setpaymentId(paymentId);
        // The stored price is payableBase, the amount before conversion; the amount actually
        // charged travels separately as PriceToCapture.
        requestIssue.setprice(paymentPrice);

        Intent intent = new Intent(HotelsPaymentActivity.this, HotelsBookingActivity.class);
        intent.putExtra("RequestIssue", requestIssue);
        intent.putExtra("TravelerList", (ArrayList<ResponseSell.Rooms>) travelerList);
        intent.putExtra("HotelName", hotelName);
        intent.putExtra("Tax", tax);
        intent.putExtra("BaseFare", baseFare);
        intent.putExtra("PriceToCapture", chargeCaptured);
        intent.putExtra("ChargeCurrency", chargeCurrency);
        intent.putExtra("CheckInDate", checkInDate);
        intent.putExtra("CheckOutDate", checkOutDate);
        intent.putExtra("HoldBookingStatus", 0);
        intent.putExtra("MinCancelDate", new Date());
        // Request code 100 is the only code onActivityResult treats as a booking outcome.
        HotelsPaymentActivity.this.startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Method to read the intent extras.
     */
    private void readIntentExtras() {
        try {
            //Read intent extras.
            Intent intent = getIntent();
            if (intent != null) {
                requestIssue = (RequestHotelIssue) intent.getSerializableExtra("RequestIssue");
                // The traveler list is read back as Serializable and cast; openBooking casts it to
                // ArrayList again to send it on.
                travelerList = (List<ResponseSell.Rooms>) intent.getSerializableExtra("TravelerList");
                hotelName = intent.getExtras().getString("HotelName");
                tax = intent.getExtras().getDouble("Tax");
                baseFare = intent.getExtras().getDouble("BaseFare");
                userPaymentGateway = intent.getExtras().getString("UserPaymentGateway");
                chargeCurrency = intent.getExtras().getString("ChargeCurrency");
                chargePrice = intent.getExtras().getDouble("ChargePrice");
                isNotActualCurrency = intent.getExtras().getBoolean("IsNotActualCurrency");
                checkInDate = intent.getExtras().getString("CheckInDate");
                checkOutDate = intent.getExtras().getString("CheckOutDate");

                // Payment type 5 selects Paytm with keys from the intent; every other type goes to
                // Razorpay, which reads 1 to 3 as card, net banking and wallet.
                if (requestIssue.getpaymentType() == 5) {

                    ResponseBook.PaytmKeys paytmKeys = (ResponseBook.PaytmKeys) intent.getSerializableExtra("PaytmKeys");
                    //Paytm
                    startPaytmPayment(paytmKeys, requestIssue.getPrice());
                } else {
                    //Razorpay
                    startRazorpayPayment(requestIssue.getpaymentType(), requestIssue.getPrice());
                }
            } else {
                // With no intent there is nothing to charge, so the screen reports a booking
                // failure and backs out.
                finishWithResult(CommonUtils.ResultStatus.FAILED, this.getResources().getString(R.string.error_bookingFailed), false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finishWithResult(CommonUtils.ResultStatus.FAILED, this.getResources().getString(R.string.error_bookingFailed), false);
        }
    }

    /**
     * Method to generate a customer id.
     */
    private String generateCustomerId() {
        String prefix = "CUST";
        Random r = new Random(System.currentTimeMillis());
        // Because of concatenation order, this gives CUST, then 10000 or 20000, then an unpadded
        // number from 0 to 9999; for example, nextInt values 1 and 42 give "CUST2000042". The
        // generator is seeded with the current time.
        return prefix + (1 + r.nextInt(2)) * 10000 + r.nextInt(10000);
    }

    /**
     * Method to show cancel dialog.
     */
    private void showCancelDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setMessage(this.getResources().getString(R.string.error_cancelbooking));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming cancels the booking as failed; finishWithResult then closes
                        // the screen through onBackPressed.
                        finishWithResult(CommonUtils.ResultStatus.FAILED, HotelsPaymentActivity.this.getResources().getString(R.string.error_bookingFailed), false);
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // Button colors can only be set after show(), because before that the buttons do not exist
        // yet.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // initViews must run first, since the payment started from readIntentExtras uses the
        // WebView, session and preferences it sets up.
        initViews();
        readIntentExtras();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.ResultStatus resultStatus;
        String message = "";
        // Only RESULT_OK from request 100 with ErrorType equal to SUCCESS is passed on as success;
        // any other result, including a cancelled booking screen, becomes a booking failure.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String errorType = data.getStringExtra("ErrorType");
            if (CommonUtils.ResultStatus.SUCCESS.toString().equals(errorType)) {
                resultStatus = CommonUtils.ResultStatus.SUCCESS;
            } else {
                resultStatus = CommonUtils.ResultStatus.FAILED;
                message = HotelsPaymentActivity.this.getResources().getString(R.string.error_bookingFailed);
            }
        } else {
            resultStatus = CommonUtils.ResultStatus.FAILED;
            message = HotelsPaymentActivity.this.getResources().getString(R.string.error_bookingFailed);
        }
        finishWithResult(resultStatus, message, false);
    }

    @Override
    public void onBackPressed() {
        // Until a result exists, back asks for confirmation instead of leaving. Once resultReady
        // is set, the screen closes with the reverse transition animation.
        if (resultReady) {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            finish();
        } else {
            showCancelDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow gets the same cancel confirmation as back.
            showCancelDialog();
        }
        return super.onOptionsItemSelected(item);
    }
}
