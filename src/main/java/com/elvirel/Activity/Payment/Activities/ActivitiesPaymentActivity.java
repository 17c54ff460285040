/*
 * Runs the payment step of an activity booking. It reads the booking request and pricing from the
 * launching intent, then charges either through Razorpay checkout in an embedded WebView or
 * through the Paytm SDK. On success it hands the updated request to the booking activity. onCreate
 * calls initViews before readIntentExtras because the gateway code needs the stores and WebView
 * set up first. The start methods write priceToCharge and chargedAmount, which the success and
 * failure callbacks read later. Each failure branch ends in finishWithResult, which returns an
 * ErrorType/Message result to the caller and sets resultSent.
 */
package com.elvirel.Activity.Payment.Activities;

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

import com.elvirel.Activity.Book.Activities.ActivitiesBookingActivity;
import com.elvirel.Model.Activities.RequestIssue;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.firebase.crash.FirebaseCrash;
import com.razorpay.Razorpay;
import com.razorpay.RazorpayWebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ActivitiesPaymentActivity extends AppCompatActivity {

    /**
     * Passed to ApiRequest when the failure report is sent.
     */
    private final static String TAG = ActivitiesPaymentActivity.class.getSimpleName();
    private Razorpay mRazorpay;
    private WebView mWebView;
    /**
     * Becomes true only inside finishWithResult. While it is false, back and up open the cancel
     * dialog instead of leaving the screen.
     */
    private boolean resultSent = false;
    private RequestIssue requestIssue;
    private RequestManager userSession;
    private AppPreferences appPreferences;

    private String activityName;
    /**
     * priceToCharge is the amount in the request's own pricing. chargedAmount is what the gateway
     * is asked to take, which may be converted or replaced by chargePrice. The start methods set
     * both before any gateway callback reads them.
     */
    private double tax, baseFare, chargedAmount, priceToCharge, chargePrice;
    private String fromDate, toDate;
    private String paymentGateway = "", chargeCurrency = "";
    /**
     * When true in a partial payment, the remaining amount is multiplied by the request's roe
     * price before it is charged.
     */
    private boolean isNotActualCurrency;

    /* ---------------------------- Library Methods Start --------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // Must run first, since readIntentExtras may start a gateway that uses the WebView,
        // preferences and cache store.
        initViews();
        readIntentExtras();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Handles the result returned by the Booking Activity
        CommonUtils.ResultStatus status = CommonUtils.ResultStatus.FAILED;
        String errorMessage = getResources().getString(R.string.error_bookingFailed);

        // Code 100 matches startActivityForResult in onPaymentSuccess. Any other request code, a
        // non-OK result, or an ErrorType other than SUCCESS keeps the failure defaults set above.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String strStatus = data.getStringExtra("ErrorType");

            if (CommonUtils.ResultStatus.SUCCESS.toString().equals(strStatus)) {
                status = CommonUtils.ResultStatus.SUCCESS;
                errorMessage = "";
            }
        }
        // Passing false sends the flow through onBackPressed, which then sees resultSent as true
        // and closes with the close animation.
        finishWithResult(status, errorMessage, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow asks for confirmation in the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            showCancelDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Once a result has been set, back leaves directly; before that it only offers to cancel.
        if (resultSent) {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            finish();
        } else {
            showCancelDialog();
        }
    }

    /* ---------------------------- Library Methods End --------------------------------*/


    /* --------------------------- Private Methods Start --------------------------------*/

    // Initialise required variables
    private void initViews() {
        try {
            //Initialise Toolbar
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            // This does not return null here, because setSupportActionBar has just installed the
            // toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Payment");

            ElvirelApplication app = (ElvirelApplication) getApplication();

            userSession = app.getCacheDatabase();
            appPreferences = app.getPreferences();

            //Initialise Views
            ((TextView) findViewById(R.id.loading_bookingloadingbar_title)).setText("Initializing Your Payment");
            mWebView = findViewById(R.id.webview_payment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends payment fail status to server on any error
    private void sendPaymentFailure(double priceToCapture, double chargePrice, String errorMessage) {

        // If building the JSON throws, minCharge keeps its empty initial value and the request
        // below is still sent.
        String minCharge = "";
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("SellRequestId", requestIssue.getSellRequestId());
            jsonParam.put("ErrorMessage", errorMessage);
            // The chargePrice parameter shadows the field. Callers pass priceToCharge here, so
            // Amount is the request-side amount and ChargedAmountForGateway is the gateway amount.
            jsonParam.put("Amount", String.valueOf(chargePrice));
            jsonParam.put("ChargedAmountForGateway", String.valueOf(priceToCapture));
            jsonParam.put("ChargedCurrency", chargeCurrency);

            minCharge = jsonParam.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both callbacks are empty, so the result of this report never changes the payment flow;
        // callers go on to finish either way.
        new ApiRequest(
                "api/activity/insertpaymentfailure",
                appPreferences.getUserAuthToken(),
                minCharge,
                userSession,
                TAG,
                ResponseDefault.class,
                new ApiCallback() {
                    @Override
                    public void onError(CommonUtils.ResultStatus status) {

                    }

                    @Override
                    public void onSuccess(Object response) {

                    }
                });
    }

    // Starts Razorpay payment process
    private void startRazorpayPayment(final int paymentType, double requestedCharge) {
        try {
            // The currency is spliced in without quotes, and org.json's lenient parser reads it as
            // a string value.
            JSONObject config = new JSONObject("{currency: " + chargeCurrency + "}");

            long requestedChargeLong;
            // Partial payment: the wallet part is taken off first. Example: a charge of 1500 with
            // a wallet amount of 500 gives priceToCharge 1000. With a roe price of 1.2374,
            // ceil(1237.4) gives 1238, which is sent as 123800 smallest currency units.
            if (paymentGateway.equals(getResources().getString(R.string.itinerary_payment_partial_Razorpay))) {
                priceToCharge = requestedCharge - requestIssue.getairhobWalletAmount();
                if (isNotActualCurrency) {
                    chargedAmount = Math.ceil(priceToCharge * Double.parseDouble(requestIssue.getroePrice()));
                    requestedChargeLong = Math.round(chargedAmount * 100);
                } else {
                    chargedAmount = priceToCharge;
                    requestedChargeLong = Math.round(chargedAmount * 100);
                }
            } else {
                priceToCharge = requestedCharge;
                // For a full payment, a positive chargePrice replaces the gateway amount, but
                // priceToCharge stays at the requested charge. A chargePrice of zero charges the
                // requested amount itself.
                if (chargePrice > 0) {
                    chargedAmount = chargePrice;
                    requestedChargeLong = Math.round(chargedAmount * 100);
                } else {
                    chargedAmount = requestedCharge;
                    requestedChargeLong = Math.round(chargedAmount * 100);
                }
            }
            // Razorpay takes the amount in the currency's smallest unit, which is why every branch
            // above multiplies by 100 and rounds.
            config.put("amount", (int) (requestedChargeLong));
            config.put("email", requestIssue.getBookingDetails().getHolder().getemail());
            config.put("contact", requestIssue.getBookingDetails().getHolder().gettelephones());

            // Types 1, 2 and 3 add card, netbanking or wallet fields. Any other type adds no
            // method key at all.
            if (paymentType == 1) {
                config.put("method", "card");
                config.put("card[name]", requestIssue.getcardHolderName());
                config.put("card[number]", requestIssue.getcardNumber());
                config.put("card[expiry_month]", requestIssue.getexpMonth());
                config.put("card[expiry_year]", requestIssue.getexpYear());
                config.put("card[cvv]", requestIssue.getcvc());
            } else if (paymentType == 2) {
                config.put("method", "netbanking");
                config.put("bank", requestIssue.getbankName());
            } else if (paymentType == 3) {
                config.put("method", "wallet");
                config.put("wallet", requestIssue.getWalletName());
            }

            // A final reference is needed so the anonymous validation listener below can capture
            // the config.
            final JSONObject checkoutConfig = config;

            mRazorpay = new Razorpay(this) {
                //Handle payment success
                @Override
                public void onSuccess(final String razorpayPaymentID) {
                    // The view work is posted with runOnUiThread, so it runs on the UI thread
                    // whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.setVisibility(View.GONE);
                            // priceToCharge becomes the request's stored price, and chargedAmount
                            // travels on as the capture price.
                            onPaymentSuccess(razorpayPaymentID, priceToCharge, chargedAmount);
                        }
                    });
                }

                //Handle payment error
                @Override
                public void onError(int code, final String response) {
                    // The failure report is sent before hopping to the UI thread, so it goes out
                    // even when the guard below skips finishing.
                    sendPaymentFailure(chargedAmount, priceToCharge, response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The visible loading overlay acts as a guard. It is hidden after the
                            // first handled error, so a later error callback does not finish again
                            // unless a new page load has shown the overlay.
                            if (findViewById(R.id.layout_bookingloadingbar).getVisibility() == View.VISIBLE) {
                                try {
                                    // Expects a body shaped like {"error":{"description":...}}.
                                    // Any parse failure falls back to the generic payment-failed
                                    // message.
                                    JSONObject jObject = new JSONObject(response);
                                    JSONObject error = jObject.getJSONObject("error");
                                    String errorMessage = error.getString("description");

                                    finishWithResult(CommonUtils.ResultStatus.FAILED, "Sorry, your payment has failed\n" + errorMessage, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    finishWithResult(CommonUtils.ResultStatus.FAILED, getResources().getString(R.string.error_paymentFailed), false);
                                }
                                findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void paymentMethodsCallback(String result) {
                }
            };

            //Initialise a WebView Client and Wrap WebView
            mRazorpay.setWebviewClient(new RazorpayWebViewClient(mRazorpay) {
                // Hides the overlay once a checkout page has loaded so the WebView content can be
                // seen.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (findViewById(R.id.layout_bookingloadingbar).getVisibility() == View.VISIBLE)
                        findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page load shows the overlay again. A URL containing "submit" or
                    // "/callback/", in any letter case, switches the title to the finalizing text.
                    if (findViewById(R.id.layout_bookingloadingbar).getVisibility() == View.GONE)
                        findViewById(R.id.layout_bookingloadingbar).setVisibility(View.VISIBLE);

                    if (url.toLowerCase().contains("submit") || url.toLowerCase().contains("/callback/"))
                        ((TextView) findViewById(R.id.loading_bookingloadingbar_title)).setText("Finalizing Your Payment");
                    else
                        ((TextView) findViewById(R.id.loading_bookingloadingbar_title)).setText("Initializing Your Payment");
                }
            });

            // The WebView is attached and the config submitted only after validation succeeds. An
            // exception thrown by submit is ignored, so the screen stays as it is.
            mRazorpay.validateFields(checkoutConfig, new Razorpay.ValidationListener() {
                @Override
                public void onValidationSuccess() {
                    try {
                        mRazorpay.setWebView(mWebView);
                        mRazorpay.submit(checkoutConfig);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onValidationError(Map<String, String> error) {
                    // If the error map has no description key, string concatenation appends the
                    // text "null" to the message.
                    finishWithResult(CommonUtils.ResultStatus.FAILED, "Sorry, your payment has failed\n" + error.get("description"), false);
                }
            });

        } catch (Exception e) {
            // Any exception while building the config, such as a non-numeric roe price or missing
            // holder details, is reported to Firebase crash reporting and ends the screen as
            // failed.
            e.printStackTrace();
            FirebaseCrash.report(e);
            findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
            finishWithResult(CommonUtils.ResultStatus.FAILED, getResources().getString(R.string.error_paymentFailed), false);
        }
    }

    // Starts Paytm payment process
    private void startPaytmPayment(ResponseBook.PaytmKeys Keys, double requestedCharge) {
        try {
            com.paytm.pgsdk.e transactionManager = com.paytm.pgsdk.e.b();
            // ORDER_ID reuses the sell request id, while CUST_ID is generated fresh on each call.
            Map<String, String> params = new HashMap<>();
            params.put("MID", Keys.getMID());
            params.put("CHANNEL_ID", Keys.getCHANNEL_ID());
            params.put("INDUSTRY_TYPE_ID", Keys.getINDUSTRY_TYPE_ID());
            params.put("WEBSITE", Keys.getWEBSITE());
            params.put("THEME", "merchant");
            params.put("REQUEST_TYPE", "DEFAULT");
            params.put("ORDER_ID", requestIssue.getSellRequestId());
            params.put("CUST_ID", generateCustomerId());
            
            // Uses the same amount rules as Razorpay, but TXN_AMOUNT is sent as a decimal string
            // in main units. Example: a chargedAmount of 1238.0 is sent as "1238.0".
            if (paymentGateway.equals(getResources().getString(R.string.itinerary_payment_partial_Paytm))) {
                priceToCharge = requestedCharge - requestIssue.getairhobWalletAmount();
                if (isNotActualCurrency) {
                    chargedAmount = Math.ceil(priceToCharge * Double.parseDouble(requestIssue.getroePrice()));
                    params.put("TXN_AMOUNT", String.valueOf(chargedAmount));
                } else {
                    chargedAmount = priceToCharge;
                    params.put("TXN_AMOUNT", String.valueOf(chargedAmount));
                }
            } else {
                priceToCharge = requestedCharge;
                if (chargePrice > 0) {
                    chargedAmount = chargePrice;
                    params.put("TXN_AMOUNT", String.valueOf(chargedAmount));
                } else {
                    chargedAmount = requestedCharge;
                    params.put("TXN_AMOUNT", String.valueOf(chargedAmount));
                }
            }
            params.put("EMAIL", requestIssue.getBookingDetails().getHolder().getemail());
            params.put("MOBILE_NO", requestIssue.getBookingDetails().getHolder().gettelephones());

            com.paytm.pgsdk.d Order = new com.paytm.pgsdk.d(params);
            transactionManager.a(Order, new com.paytm.pgsdk.c("https://www.checksum.example/GenerateChecksum.aspx", "https://www.checksum.example/paytmCheckSumVerify.aspx"), null);
            transactionManager.a(this, true, true, new com.paytm.pgsdk.f() {
                // This and most of the callbacks below hide the overlay and finish at once with
                // finish set to true, skipping the back animation.
                @Override
                public void a(String val) {
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, val, true);
                }

                @Override
                public void a(Bundle inResponse) {
                    // A success callback reads ORDERID from the returned bundle as the payment id
                    // for the booking step.
                    mWebView.setVisibility(View.GONE);
                    onPaymentSuccess(inResponse.getString("ORDERID"), priceToCharge, chargedAmount);
                }

                @Override
                public void a(int errorCode, String errorMessage, String failingUrl) {
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, errorMessage, true);
                }

                // This is the only Paytm callback that also posts a failure report, using its
                // first string as the error message.
                @Override
                public void a(String access, Bundle response) {
                    sendPaymentFailure(chargedAmount, priceToCharge, access);
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, getResources().getString(R.string.error_paymentFailed), true);
                }

                @Override
                public void a() {

                }

                @Override
                public void b() {
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, getResources().getString(R.string.error_paymentFailed), true);
                }

                @Override
                public void b(String message) {
                    findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
                    finishWithResult(CommonUtils.ResultStatus.FAILED, message, true);
                }
            });


        } catch (Exception e) {
            // Any exception while building the order ends in the same generic failure, closed
            // directly.
            e.printStackTrace();
            FirebaseCrash.report(e);
            findViewById(R.id.layout_bookingloadingbar).setVisibility(View.GONE);
            finishWithResult(CommonUtils.ResultStatus.FAILED, getResources().getString(R.string.error_paymentFailed), true);
        }
    }

    // Returns the payment result to the calling activity
    private void finishWithResult(final CommonUtils.ResultStatus errorType, final String errorMessage, final boolean finish) {
        // Posted to the UI thread because gateway callbacks may call this method from another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(View.GONE);
                // This must be set before onBackPressed runs below; otherwise back would show the
                // cancel dialog again instead of closing.
                resultSent = true;

                Intent data = new Intent();
                data.putExtra("ErrorType", errorType.toString());
                data.putExtra("Message", errorMessage);
                // RESULT_OK is set for every outcome; the caller tells success from failure only
                // by the ErrorType extra.
                setResult(RESULT_OK, data);
                // true calls finish directly. false goes through onBackPressed so the close
                // animation plays.
                if (finish)
                    finish();
                else
                    onBackPressed();
            }
        });
    }

    // Sets requestIssue with payment details and starts the Booking activity
    private void onPaymentSuccess(String paymentID, double chargeAmount, double capturePrice) {

        // The CVV is blanked before the request is put into the next intent.
        requestIssue.setcvc("");

        requestIssue.setpaymentStatus("Success");
        requestIssue.setpaymentId(paymentID);
        // The stored price becomes priceToCharge, for example 1000.0 after a wallet amount of 500
        // is taken from 1500.
        requestIssue.setprice(String.valueOf(chargeAmount));

        Intent i = new Intent(this, ActivitiesBookingActivity.class);
        i.putExtra("RequestIssue", requestIssue);
        i.putExtra("ActivityName", activityName);
        i.putExtra("Tax", tax);
        i.putExtra("BaseFare", baseFare);
        // The capture price is the amount actually charged by the gateway, possibly after
        // conversion.
        i.putExtra("PriceToCapture", capturePrice);
        i.putExtra("ChargeCurrency", chargeCurrency);
        i.putExtra("fromDate", fromDate);
        i.putExtra("toDate", toDate);
        // The booking result comes back through onActivityResult under request code 100.
        startActivityForResult(i, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    // Reads the data passed with the intent and starts the payment process
    private void readIntentExtras() {

        //variables for capturing error - if any.
        String errorMessage = getResources().getString(R.string.error_bookingFailed);

        //Read Values sent by the Activity which invokes this intent.
        try {
            Intent intent = getIntent();
            // If the intent has no extras, the getExtras() calls below throw; the catch block
            // turns that into a failed result.
            if (intent != null) {
                requestIssue = (RequestIssue) intent.getSerializableExtra("RequestIssue");
                activityName = intent.getExtras().getString("ActivityName");
                tax = intent.getExtras().getDouble("Tax");
                baseFare = intent.getExtras().getDouble("BaseFare");
                paymentGateway = intent.getExtras().getString("UserPaymentGateway");
                chargeCurrency = intent.getExtras().getString("ChargeCurrency");
                chargePrice = intent.getExtras().getDouble("ChargePrice");
                isNotActualCurrency = intent.getExtras().getBoolean("IsNotActualCurrency");
                fromDate = intent.getExtras().getString("fromDate");
                toDate = intent.getExtras().getString("toDate");

                // Payment type 5 selects Paytm and needs the PaytmKeys extra. Every other type
                // goes to Razorpay.
                if (requestIssue.getpaymentType() == 5) {
                    ResponseBook.PaytmKeys paytmKeys = (ResponseBook.PaytmKeys) intent.getSerializableExtra("PaytmKeys");
                    startPaytmPayment(paytmKeys, Double.parseDouble(requestIssue.getPrice()));
                } else
                    startRazorpayPayment(requestIssue.getpaymentType(), Double.parseDouble(requestIssue.getPrice()));
            } else
                finishWithResult(CommonUtils.ResultStatus.FAILED, errorMessage, false);
        } catch (Exception e) {
            // Also covers a non-numeric price, because the NumberFormatException from parseDouble
            // lands here.
            e.printStackTrace();
            finishWithResult(CommonUtils.ResultStatus.FAILED, errorMessage, false);
        }
    }

    // Method to generate customer Id required by Paytm SDK
    private String generateCustomerId() {
        // Seeded with the current time, so two calls in the same millisecond produce the same id.
        Random random = new Random(System.currentTimeMillis());
        // This is string concatenation, not addition. For example, a draw of 1 and then 345 gives
        // "CUST" + 20000 + 345, which is "CUST20000345".
        return "CUST" + (random.nextInt(2) + 1) * 10000 + random.nextInt(10000);
    }

    // Shows the Cancel Dialog
    private void showCancelDialog() {
        // CANCEL only closes the dialog. OK returns a booking-failed result through the
        // onBackPressed path.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setMessage(getResources().getString(R.string.error_cancelbooking));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(CommonUtils.ResultStatus.FAILED, getResources().getString(R.string.error_bookingFailed), false);
                dialog.dismiss();
            }
        });

        //Show the dialog
        dialog.show();
        // The buttons are fetched after show() because AlertDialog creates them only when the
        // dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /* --------------------------- Private Methods End --------------------------------*/
}
